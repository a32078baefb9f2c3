import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps the saved game in a record store, one string a record, in the order they were added.
 */
public final class PointStore {
    /**
     * The store opened by openStore, shared so that the static deleteStore can close it first.
     */
    private static RecordStore recordStore = null;

    public void openStore(String name) {
        try {
            recordStore = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Vector readRecords() {
        Vector records = new Vector();
        try {
            // Record ids count up from 1 as records are added, and none is deleted alone.
            for (int id = 1; id < recordStore.getNextRecordID(); id++) {
                records.addElement(new String(recordStore.getRecord(id)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    public void addRecord(String value) {
        try {
            byte[] data = value.getBytes();
            recordStore.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeStore() {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
                recordStore = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the store and its records. An open store is closed first, since an open store
     * cannot be deleted.
     */
    public static void deleteStore(String name) {
        try {
            new PointStore().closeStore();
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
            // already gone
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
