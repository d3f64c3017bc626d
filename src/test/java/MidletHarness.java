import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMIDlet in MicroEmulator's headless host inside the test JVM and drives it the way
 * the phone does: key codes go through the canvas's own keyPressed and keyReleased, and the
 * game loop runs in its own thread. Waits run frames without pacing (GameCanvas.skipSleep);
 * key presses are made right after a paced frame has begun, so that the frame's queue reset
 * cannot drop them.
 */
final class MidletHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static final long TIMEOUT_MS = 30000;

    final MIDlet midlet;
    final GameCanvas canvas;

    private MidletHarness(MIDlet midlet, GameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /** Starts the MIDlet the way the host does and waits for its canvas to be shown. */
    static MidletHarness start() throws Exception {
        Headless.main(new String[]{"--usesystemclassloader", "MainMIDlet"});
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
        h.frames(12);
        h.press(FIRE);
        h.waitState(0);
        h.press(FIRE);
        h.waitState(-4);
        return h;
    }

    /** The canvas's game scene (GameCanvas keeps it in a private static field). */
    static GameScene scene() throws Exception {
        Field field = GameCanvas.class.getDeclaredField("battleMenu");
        field.setAccessible(true);
        return (GameScene) field.get(null);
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
            int frame = GameCanvas.frameCount;
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            while (GameCanvas.frameCount == frame) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no frame ran; state " + GameCanvas.currentState);
                }
                Thread.sleep(1);
            }
        }
    }

    /** Runs n frames without pacing. */
    void fastFrames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            canvas.skipSleep = true;
            frames(1);
        }
    }

    /** Presses and releases a key within one frame. */
    void press(int key) throws Exception {
        hold(key);
        canvas.keyReleased(key);
        frames(2);
    }

    /** Presses a key and keeps it down. */
    void hold(int key) throws Exception {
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

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs frames without pacing until the condition holds. */
    void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; state " + GameCanvas.currentState
                        + (scene() != null ? ", scene state " + scene().state : ""));
            }
            canvas.skipSleep = true;
            Thread.sleep(2);
        }
    }

    void waitState(final int state) throws Exception {
        waitFor("canvas state " + state, new Condition() {
            public boolean holds() {
                return GameCanvas.currentState == state && GameCanvas.targetState == state;
            }
        });
    }
}
