/*
 * Runs the game MIDlet in a headless MicroEmulator and checks it through its own keys, its private
 * canvas fields and the pixels it paints. The emulator starts once per class, and each test then
 * calls start, which wipes the "mankatha" record store, optionally seeds it and relaunches the
 * MIDlet. Keys go through press or action, which return only after the event thread has handled
 * the key, so the fields read next already reflect it. After every test, exitGame leaves through
 * the menu's Exit row so the next start begins from a stopped MIDlet.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real EMidlet in MicroEmulator without a window, presses keys through the emulator and
 * reads what the game shows or stores.
 */
public class CardGameTest {
    /**
     * Values of the canvas's screen field. MENU_TEXT is the colour the tests look for in menu
     * rows.
     */
    private static final int GAMEMENU = 9;
    private static final int INPLAY = 17;
    private static final int SELPLAYER = 18;
    private static final int MENU_TEXT = 0xFDC672;
    // the flat colours of the placeholder pictures
    private static final int MENU2 = 0x1E3466;
    private static final int SELECT_PLAYER = 0x4A1E66;
    private static final int HELP = 0x1E6655;
    private static final int ABOUT = 0x661E1E;

    private DisplayAccess display;
    private Canvas canvas;

    @BeforeClass
    public static void startEmulator() throws Exception {
        // The 240x320 device size here must match the image size pixels() paints into.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "EMidlet"});
        // The emulator launches the MIDlet itself, so this first instance is exited and every test
        // launches its own through start.
        CardGameTest first = new CardGameTest();
        first.attach();
        first.exitGame();
    }

    /** Starts the MIDlet again in the same emulator, with the given records saved before it. */
    private void start(String... saved) throws Exception {
        try {
            // Deleting first means the store holds exactly the seeded records, or nothing.
            RecordStore.deleteRecordStore("mankatha");
        } catch (Exception e) {
            // no store yet
        }
        if (saved.length > 0) {
            RecordStore store = RecordStore.openRecordStore("mankatha", true);
            for (String value : saved) {
                // The seeded values are digits, so their char count is also their byte count.
                store.addRecord(value.getBytes(), 0, value.length());
            }
            store.closeRecordStore();
        }
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        attach();
    }

    /** Leaves the game the way a player does: the menu, then Exit. */
    @After
    public void exitGame() throws Exception {
        // Some tests call exitGame themselves; when the @After call comes, running is already
        // false and it returns here.
        if (!(Boolean) field("running")) {
            return;
        }
        if (screen() != GAMEMENU) {
            // Outside the menu, the wait lets a paused round finish, then pound brings up the
            // menu.
            waitFor("round end", () -> !(Boolean) field("paused"));
            press(Canvas.KEY_POUND);
        }
        // Row 6 is Exit. UP wraps there from the first row, and the bound of 6 presses stops the
        // loop if it never arrives.
        for (int i = 0; i < 6 && intField("menuIndex") != 6; i++) {
            action(Canvas.UP);
        }
        action(Canvas.FIRE);
        waitFor("exit", () -> !(Boolean) field("running"));
    }

    private void attach() throws Exception {
        // The MIDlet sets its canvas asynchronously, so the display is polled until a Canvas is
        // current.
        waitFor("canvas", () -> MIDletBridge.getMIDletAccess().getDisplayAccess()
                .getCurrent() instanceof Canvas);
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        canvas = (Canvas) display.getCurrent();
        waitFor("menu", () -> screen() == GAMEMENU);
    }

    private Object field(String name) throws Exception {
        // getDeclaredField only sees fields declared on the canvas's own class, not on its
        // superclasses.
        Field field = canvas.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    private int intField(String name) throws Exception {
        return (Integer) field(name);
    }

    private int screen() throws Exception {
        return intField("screen");
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(String what, Condition condition) throws Exception {
        // Polls every 20 ms and fails after 15 s. A condition that already holds returns before
        // any sleep.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Presses a key and waits until the emulator's event thread has handled it. */
    private void press(int keyCode) throws Exception {
        display.keyPressed(keyCode);
        final CountDownLatch handled = new CountDownLatch(1);
        // The countdown runs on the same event thread, queued behind the key event, so it cannot
        // run until the key has been handled.
        display.getDisplay().callSerially(handled::countDown);
        handled.await();
    }

    private void action(int gameAction) throws Exception {
        // Maps the game action to this device's key code, so tests never hard-code keys.
        press(canvas.getKeyCode(gameAction));
    }

    private static Vector<String> records() throws Exception {
        Vector<String> values = new Vector<String>();
        // Opening with create set yields an empty store instead of an exception when none exists.
        RecordStore store = RecordStore.openRecordStore("mankatha", true);
        // Reads ids 1 up to the next id, so it relies on there being no gaps between ids.
        for (int id = 1; id < store.getNextRecordID(); id++) {
            values.add(new String(store.getRecord(id)));
        }
        store.closeRecordStore();
        return values;
    }

    /** The colours the display shows in a rectangle. */
    private int[] pixels(int x, int y, int width, int height) {
        Image image = Image.createImage(240, 320);
        // The whole current screen is painted offscreen, then only the rectangle is read, with
        // width as the scan length.
        display.paint(image.getGraphics());
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, x, y, width, height);
        return rgb;
    }

    private int pixel(int x, int y) {
        // The mask drops the alpha byte so results compare with the 24-bit colour constants.
        return pixels(x, y, 1, 1)[0] & 0xffffff;
    }

    /** True when the menu shows the Continue row. */
    private boolean continueShown() {
        // Any one MENU_TEXT pixel in the 120x20 band starting at (60,80) counts as the Continue
        // row.
        int[] rgb = pixels(60, 80, 120, 20);
        for (int colour : rgb) {
            if ((colour & 0xffffff) == MENU_TEXT) {
                return true;
            }
        }
        return false;
    }

    /** New Game, the avatar steps given, FIRE: the board is up. */
    private void newGame(int... steps) throws Exception {
        action(Canvas.FIRE);
        // Steps are sent only once the avatar sprite exists, so none is lost while the screen
        // loads.
        waitFor("avatar screen", () -> field("playerSprite") != null && screen() == SELPLAYER);
        for (int step : steps) {
            action(step);
        }
        action(Canvas.FIRE);
        waitFor("board", () -> screen() == INPLAY);
    }

    /** The first FIRE of a round shows the coin; the steps choose it; FIRE places the stake. */
    private void placeStake(int... steps) throws Exception {
        action(Canvas.FIRE);
        for (int step : steps) {
            action(step);
        }
        action(Canvas.FIRE);
        assertTrue((Boolean) field("betPlaced"));
    }

    /** Continue on the saved game in the store. */
    private void continueGame() throws Exception {
        // With Continue shown, one UP from New Game reaches it. With it hidden, UP would wrap to
        // Exit.
        action(Canvas.UP);
        action(Canvas.FIRE);
        waitFor("board", () -> screen() == INPLAY);
    }

    /** FIRE until a side's card matches and the round or the game is over. */
    private void playRound() throws Exception {
        // 39 cards hold 3 matches, so a round ends within 37 draws.
        for (int draw = 0; draw < 37 && (Boolean) field("betPlaced") && screen() == INPLAY; draw += 2) {
            action(Canvas.FIRE);
            // A draw is done when the round is closed and unpaused, or when the stake has been
            // cleared.
            waitFor("draw", () -> !(Boolean) field("roundOpen") && !(Boolean) field("paused")
                    || !(Boolean) field("betPlaced"));
        }
        waitFor("round end", () -> !(Boolean) field("paused"));
    }

    private int points() throws Exception {
        // Both stakes are held outside the totals, so a 10 stake shows 400 - 2*10 = 380 until the
        // round settles.
        return intField("playerPoints") + intField("computerPoints");
    }

    @Test
    public void startShowsMenuWithNewGameHighlighted() throws Exception {
        start();
        assertEquals(MENU_TEXT, pixel(60, 115));
        assertFalse(continueShown());
    }

    @Test
    public void exitSavesTotalsWithStakeRefundedAndAvatar() throws Exception {
        start();
        newGame(Canvas.RIGHT);
        placeStake();
        // The default stake of 10 comes from each side: 200 - 10 = 190.
        assertEquals(190, intField("playerPoints"));
        assertEquals(190, intField("computerPoints"));
        exitGame();
        // The saved totals are 200, the stake handed back, and avatar 1 after the single RIGHT.
        assertEquals("[200, 200, 1]", records().subList(0, 3).toString());
        // A null context shows the emulator has let the exited MIDlet go.
        assertNull(MIDletBridge.getMIDletContext((EMidlet) field("midlet")));
    }

    @Test
    public void savedGameIsClearedOnceRead() throws Exception {
        start("150", "250", "0");
        assertTrue(continueShown());
        // The store is empty as soon as the game has read the seeded values.
        assertEquals("[]", records().toString());
        action(Canvas.FIRE);
        exitGame();
        for (String value : records()) {
            // After a New Game, only fresh totals of 200 or avatar 0 may be saved, never the
            // seeded 150 or 250.
            assertTrue(value, value.equals("200") || value.equals("0"));
        }
    }

    @Test
    public void boardShowsOnceAvatarIsChosen() throws Exception {
        start();
        action(Canvas.FIRE);
        // The top-left pixel tells each picture apart by its flat colour.
        waitFor("avatar screen", () -> pixel(5, 5) == SELECT_PLAYER);
        action(Canvas.FIRE);
        waitFor("board", () -> pixel(5, 5) == MENU2);
    }

    @Test
    public void soundEntryTogglesAndVolumeStepOnlyConfirms() throws Exception {
        start();
        // DOWN from New Game (row 2) reaches row 3, the sound entry.
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        action(Canvas.FIRE);
        assertFalse((Boolean) field("soundOn"));
        action(Canvas.FIRE);
        action(Canvas.FIRE);
        assertTrue((Boolean) field("soundOn"));
        action(Canvas.FIRE);
        // The two LEFT steps change the volume, and the final FIRE only confirms it, leaving sound
        // on and returning to the menu.
        action(Canvas.LEFT);
        action(Canvas.LEFT);
        action(Canvas.FIRE);
        assertEquals(3, intField("volumeLevel"));
        assertTrue((Boolean) field("soundOn"));
        assertEquals(GAMEMENU, screen());
    }

    @Test
    public void wonRoundPaysTwiceTheStakeAndStartsAFreshRound() throws Exception {
        start();
        newGame();
        // Rounds are played until each side has won one, since the deck decides who wins.
        boolean playerWon = false;
        boolean computerWon = false;
        // At most 10 rounds, so a deck that keeps favouring one side cannot loop forever.
        for (int round = 0; round < 10 && !(playerWon && computerWon); round++) {
            placeStake();
            // Placing the stake takes one card from the 40-card deck, and the deck is full again
            // after the round.
            assertEquals(39, ((Vector) field("cardDeck")).size());
            int player = intField("playerPoints");
            playRound();
            // Payouts return the whole pot, so the sum goes back to 400.
            assertEquals(400, points());
            assertEquals(40, ((Vector) field("cardDeck")).size());
            assertEquals(INPLAY, screen());
            // Captured after the stake: with 190 held, a won round pays 20 and gives 210, while a
            // lost round leaves 190.
            playerWon |= intField("playerPoints") > player;
            computerWon |= intField("playerPoints") == player;
        }
    }

    @Test
    public void continueRestoresSavedTotalsAndAvatar() throws Exception {
        start("120", "280", "1");
        continueGame();
        assertEquals(120, intField("playerPoints"));
        assertEquals(280, intField("computerPoints"));
        assertEquals(1, intField("selectedPlayer"));
    }

    @Test
    public void sideLeftAtZeroEndsGameInAMenuThatAnswers() throws Exception {
        start("10", "10", "0");
        continueGame();
        // A stake of 10 leaves both sides at 0, so the round's loser cannot go on and the game
        // ends.
        placeStake();
        playRound();
        assertEquals(GAMEMENU, screen());
        // Ending resets both totals to 200.
        assertEquals(200, intField("playerPoints"));
        assertEquals(200, intField("computerPoints"));
        int row = intField("menuIndex");
        action(Canvas.DOWN);
        // A single DOWN moving the index by one shows the menu still handles keys after the game
        // ends.
        assertEquals(row + 1, intField("menuIndex"));
    }

    @Test
    public void menuWrapsPastHiddenContinue() throws Exception {
        start();
        action(Canvas.UP);
        // With Continue (row 1) hidden, UP from New Game wraps to Exit (row 6), and DOWN from 6
        // wraps past row 1 to row 2.
        assertEquals(6, intField("menuIndex"));
        action(Canvas.DOWN);
        assertEquals(2, intField("menuIndex"));
    }

    @Test
    public void poundPausesAndContinueResumesTheSameRoundAfterACall() throws Exception {
        start();
        newGame();
        placeStake();
        // Compared after resuming to prove the same round continues rather than a new one.
        int target = intField("targetFrame");
        press(Canvas.KEY_POUND);
        assertTrue(continueShown());
        // a call hides and shows the game while it waits behind the menu
        display.setCurrent(new Form("call"));
        // Hiding the game writes its three records, and showing it again empties the store.
        waitFor("hidden", () -> records().size() == 3);
        display.setCurrent(canvas);
        waitFor("shown", () -> records().isEmpty());
        assertTrue(continueShown());
        action(Canvas.UP);
        // With Continue shown, the first UP lands on row 1 and the second wraps to 6, so DOWN now
        // returns to 1.
        action(Canvas.UP);
        assertEquals(6, intField("menuIndex"));
        action(Canvas.DOWN);
        assertEquals(1, intField("menuIndex"));
        action(Canvas.FIRE);
        waitFor("board", () -> screen() == INPLAY);
        assertEquals(190, intField("playerPoints"));
        assertEquals(190, intField("computerPoints"));
        assertEquals(target, intField("targetFrame"));
        assertTrue((Boolean) field("betPlaced"));
    }

    @Test
    public void avatarStepsForwardAndBack() throws Exception {
        start();
        newGame(Canvas.RIGHT, Canvas.RIGHT, Canvas.LEFT);
        assertEquals(1, intField("selectedPlayer"));
    }

    @Test
    public void nextCoinStakesTwentyFromBoth() throws Exception {
        start();
        newGame();
        placeStake(Canvas.RIGHT);
        // One RIGHT selects 20, taken from both sides: 400 - 2*20 = 360.
        assertEquals(20, intField("betAmount"));
        assertEquals(360, points());
    }

    @Test
    public void stakeOneSideCannotCoverIsLoweredAndCoinFollows() throws Exception {
        start("40", "200", "0");
        continueGame();
        // LEFT picks a stake the player's 40 cannot cover, so it is lowered to 20, and the coin's
        // frame follows the new stake.
        placeStake(Canvas.LEFT);
        assertEquals(20, intField("betAmount"));
        assertEquals(1, ((Sprite) field("coinSprite")).getFrame());
        assertEquals(20, intField("playerPoints"));
        assertEquals(180, intField("computerPoints"));
    }

    @Test
    public void helpAndAboutOpenTheirPicturesAndReturn() throws Exception {
        start();
        // Two DOWNs from New Game (row 2) reach row 4, Help. The menu keeps that row on return, so
        // one more DOWN reaches row 5, About.
        action(Canvas.DOWN);
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        assertEquals(HELP, pixel(5, 5));
        action(Canvas.FIRE);
        assertEquals(GAMEMENU, screen());
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        assertEquals(ABOUT, pixel(5, 5));
        action(Canvas.FIRE);
        assertEquals(GAMEMENU, screen());
    }

    @Test
    public void hidingSavesTheGameAndShowingClearsItAndPlayGoesOn() throws Exception {
        start();
        newGame(Canvas.RIGHT);
        placeStake();
        display.setCurrent(new Form("call"));
        waitFor("hidden", () -> records().size() == 3);
        // Saved totals count the held stake as returned, while the live totals still hold it out
        // (380).
        assertEquals("[200, 200, 1]", records().toString());
        display.setCurrent(canvas);
        waitFor("shown", () -> records().isEmpty());
        assertEquals(INPLAY, screen());
        assertTrue((Boolean) field("betPlaced"));
        assertEquals(380, points());
        playRound();
        assertEquals(400, points());
    }
}
