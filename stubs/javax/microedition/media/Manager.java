/*
 * Stand-in for the phone's media player (JSR-135), used in place of MicroEmulator's, which needs a
 * sound device and breaks the game here. It plays nothing: its players keep their state and their
 * volume level, and that is all.
 */
package javax.microedition.media;

import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) {
        return new SilentPlayer(type);
    }

    /**
     * A player that is also its own volume control.
     */
    private static final class SilentPlayer implements Player, VolumeControl {
        private final String type;
        private int state = UNREALIZED;
        private int level = 100;
        private boolean muted;

        SilentPlayer(String type) {
            this.type = type;
        }

        private void moveTo(int next) {
            if (state == CLOSED) {
                throw new IllegalStateException("player closed");
            }
            state = next;
        }

        public void realize() {
            moveTo(Math.max(state, REALIZED));
        }

        public void prefetch() {
            moveTo(Math.max(state, PREFETCHED));
        }

        public void start() {
            moveTo(STARTED);
        }

        // Stopping a player that is not playing is allowed and leaves it as it is.
        public void stop() {
            moveTo(Math.min(state, PREFETCHED));
        }

        public void deallocate() {
            moveTo(Math.min(state, REALIZED));
        }

        public void close() {
            state = CLOSED;
        }

        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return 0;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return type;
        }

        public void setLoopCount(int count) {
        }

        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control[] getControls() {
            return new Control[] { this };
        }

        public Control getControl(String name) {
            return name.endsWith("VolumeControl") ? this : null;
        }

        public void setMute(boolean mute) {
            muted = mute;
        }

        public boolean isMuted() {
            return muted;
        }

        public int setLevel(int newLevel) {
            level = Math.max(0, Math.min(100, newLevel));
            return level;
        }

        public int getLevel() {
            return level;
        }
    }
}
