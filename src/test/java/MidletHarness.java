import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts MainMIDlet in MicroEmulator's headless host inside the test JVM and drives it the way
 * the phone does: key codes go through the canvas's own keyPressed and keyReleased, and the
 * game loop runs in its own thread. Waits run frames without pacing (GameCanvas.skipSleep);
 * key presses are made right after a paced frame has begun, so that the frame's queue reset
 * cannot drop them.
 */
final class MidletHarness {
    /**
     * Negative key codes for the arrows, fire and the soft keys, passed straight to keyPressed and
     * keyReleased. Digit keys are passed as their characters, as '3'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Wall-clock limit on a stall, that is on time with no new frame, not on a whole wait.
     */
    private static final long TIMEOUT_MS = 30000;
    /**
     * Most frames a single waitFor may run before it fails.
     */
    private static final int FRAME_LIMIT = 3000;

    final MIDlet midlet;
    final GameCanvas canvas;

    private MidletHarness(MIDlet midlet, GameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /** Starts the MIDlet the way the host does and waits for its canvas to be shown. */
    static MidletHarness start() throws Exception {
        // The record store is kept in memory: each run starts as on a new phone, and no other run's
        // file (~/.microemulator) changes what the game loads.
        Headless.main(new String[]{"--rms", "memory", "--usesystemclassloader", "MainMIDlet"});
        // Polls every 5 ms for up to 30 s, since the canvas is shown after the MIDlet has started.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas) {
                return new MidletHarness(midlet, (GameCanvas) Display.getDisplay(midlet).getCurrent());
            }
            Thread.sleep(5);
        }
        throw new AssertionError("the MIDlet showed no GameCanvas");
    }

    /** Starts the MIDlet and answers the start-up screens up to the main menu (state -4). */
    static MidletHarness startToMenu() throws Exception {
        MidletHarness h = start();
        h.waitState(-11);
        // Paced frames before the first answer. The restart test waits the same 12 before
        // answering the same prompt.
        h.frames(12);
        h.press(FIRE);
        h.waitState(0);
        h.press(FIRE);
        h.waitState(-4);
        return h;
    }

    /** The canvas's game scene (GameCanvas keeps it in a private static field). */
    static GameScene scene() throws Exception {
        Field field = GameCanvas.class.getDeclaredField("scene");
        field.setAccessible(true);
        // The field is static, so it is read with a null target.
        return (GameScene) field.get(null);
    }

    /** Reads record id of the game's record store "Game1". */
    static DataInputStream record(int id) throws Exception {
        // With false, the store must already exist: openRecordStore throws rather than creating
        // it.
        RecordStore store = RecordStore.openRecordStore("Game1", false);
        try {
            // getRecord returns a copy of the bytes, so the stream can still be read after the
            // store is closed in finally.
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
        } finally {
            store.closeRecordStore();
        }
    }

    /** The first row of a 240x320 image that holds a pixel other than white, or -1. */
    static int topRow(Image image) {
        int[] rgb = new int[240];
        for (int y = 0; y < 320; y++) {
            image.getRGB(rgb, 0, 240, 0, y, 240, 1);
            for (int pixel : rgb) {
                // The alpha byte is masked off, so only the colour decides whether a pixel is
                // white.
                if ((pixel & 0xFFFFFF) != 0xFFFFFF) {
                    return y;
                }
            }
        }
        return -1;
    }

    /** Reads a private field of the canvas. */
    Object field(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    /** Waits until n more frames have run. */
    void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Each pass waits for frameCount to move by one. Every frame gets the full 30 s on its
            // own.
            int frame = GameCanvas.frameCount;
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            while (GameCanvas.frameCount == frame) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no frame ran; state " + GameCanvas.currentState + (GameCanvas.pauseOverlay ? ", pause overlay up" : ""));
                }
                Thread.sleep(1);
            }
        }
    }

    /** Runs n frames without pacing. */
    void fastFrames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // The idle timer is reset before every unpaced frame, or a long run of them could open
            // the pause overlay.
            keepAwake();
            canvas.skipSleep = true;
            frames(1);
        }
    }

    /** Presses and releases a key within one frame. */
    void press(int key) throws Exception {
        // hold lets a paced frame begin before the key goes down. The release in the same frame
        // then makes a tap the game sees as one press.
        hold(key);
        canvas.keyReleased(key);
        frames(2);
    }

    /** Presses a key and keeps it down. */
    void hold(int key) throws Exception {
        // Paced before the press: the key must come after the frame's queue reset, or the reset
        // can drop it.
        canvas.skipSleep = false;
        frames(1);
        canvas.keyPressed(key);
    }

    /** Releases a held key. */
    void release(int key) throws Exception {
        canvas.skipSleep = false;
        frames(1);
        canvas.keyReleased(key);
        frames(2);
    }

    /**
     * Waits stand for a player who is there: the canvas's idle timer is held at 0, so that its
     * pause after 450 frames without a key does not stop the frames a wait is counting on.
     */
    private void keepAwake() throws Exception {
        Field field = GameCanvas.class.getDeclaredField("idleTimer");
        field.setAccessible(true);
        // The timer is held at 0 rather than raised or cleared elsewhere, so only the harness's
        // own waits are kept awake.
        field.setInt(canvas, 0);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Runs frames without pacing until the condition holds. The limit is counted in the game's
     * frames, so that a busy machine only makes a wait longer: it fails after FRAME_LIMIT frames,
     * or when no frame has run for TIMEOUT_MS.
     */
    void waitFor(String what, Condition condition) throws Exception {
        int start = GameCanvas.frameCount;
        int last = start;
        // Each new frame pushes the stall deadline out by another 30 s. A slow machine only delays
        // the failure, while FRAME_LIMIT still counts frames.
        long stalled = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.holds()) {
            if (GameCanvas.frameCount != last) {
                last = GameCanvas.frameCount;
                stalled = System.currentTimeMillis() + TIMEOUT_MS;
            }
            // The limit is measured from the first frame of this wait. For example, start 100
            // fails once the game reaches frame 3101.
            if (last - start > FRAME_LIMIT || System.currentTimeMillis() > stalled) {
                throw new AssertionError("timed out waiting for " + what + " after " + (last - start) + " frames; state "
                        + GameCanvas.currentState + (scene() != null ? ", scene state " + scene().state : ""));
            }
            keepAwake();
            canvas.skipSleep = true;
            Thread.sleep(2);
        }
        // Paced again: unpaced frames left running while the test works could use up the game's
        // idle time (450 frames without a key open the pause overlay, and frames stop counting).
        canvas.skipSleep = false;
    }

    void waitState(final int state) throws Exception {
        waitFor("canvas state " + state, new Condition() {
            public boolean holds() {
                // Both states must match. While the target state differs from the current one, a
                // screen change is still under way.
                return GameCanvas.currentState == state && GameCanvas.targetState == state;
            }
        });
    }

    /** Like press, but the two frames that act on the key run unpaced. */
    void tap(int key) throws Exception {
        hold(key);
        canvas.keyReleased(key);
        fastFrames(2);
        // fastFrames leaves skipSleep on, so pacing is set back here.
        canvas.skipSleep = false;
    }

    /** Moves the main-menu cursor down to the item (1..8). */
    void select(int item) throws Exception {
        // Down wraps, so 8 taps reach any reachable item from any start. An item the menu skips
        // ends the loop and fails below.
        for (int n = 0; n < 8 && canvas.menuIndex != item; n++) {
            tap(DOWN);
        }
        if (canvas.menuIndex != item) {
            throw new AssertionError("menu item " + item + " cannot be reached");
        }
    }

    /** Waits until a prompt or page panel has opened (animStep 5): before that it takes no keys. */
    void waitPanelOpen() throws Exception {
        waitFor("the panel to open", new Condition() {
            public boolean holds() throws Exception {
                // animStep is an int field and comes back boxed as an Integer.
                return ((Integer) field("animStep")).intValue() == 5;
            }
        });
    }

    /**
     * Starts the MIDlet again in the same emulator, as the phone does after the player left the
     * old one (its record stores are kept), and waits for the new MIDlet's canvas.
     */
    static MidletHarness restart(MIDlet old) throws Exception {
        Field field = Common.class.getDeclaredField("instance");
        field.setAccessible(true);
        ((Common) field.get(null)).initMIDlet(true);
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            // The old MIDlet can still be current for a while, so only a different MainMIDlet
            // counts.
            if (midlet instanceof MainMIDlet && midlet != old && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas) {
                return new MidletHarness(midlet, (GameCanvas) Display.getDisplay(midlet).getCurrent());
            }
            Thread.sleep(5);
        }
        throw new AssertionError("the MIDlet did not start again");
    }
}
