import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {

    /** One MIDlet for both tests; each starts and ends in the main menu. */
    private static MidletHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = MidletHarness.startToMenu();
    }

    private static void choose(int item, int state) throws Exception {
        ResultsTest.choose(h, item, state);
    }

    /** Waits for a display event without running fast frames (which would run up the idle timer). */
    private static void await(MidletHarness.Condition condition) throws Exception {
        // Polls every 5 ms for up to 30 s, then fails with an AssertionError.
        for (long end = System.currentTimeMillis() + 30000; !condition.holds(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("display event did not come");
            }
        }
    }

    private static void pressAll(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            h.press(key);
        }
    }

    @Test
    public void soundSettingsKeepVolumeWithinBoundsAndConfirmSavesRecordOne() throws Exception {
        // The class has no fixed test order, so this expects a MIDlet with music off; the test
        // itself ends with savedVolume back at 0.
        assertEquals(0, GameCanvas.savedVolume);
        choose(5, 2);
        h.press(MidletHarness.RIGHT);
        assertEquals("music on", 1, GameCanvas.savedVolume);
        // Choosing another track stops the menu track that plays.
        Field field = SoundPlayer.class.getDeclaredField("players");
        field.setAccessible(true);
        // players is private, so it is read by reflection; slot 0 is taken as the menu track that
        // music-on just started.
        Player menuTrack = ((Player[]) field.get(GameCanvas.soundPlayer))[0];
        assertEquals(Player.STARTED, menuTrack.getState());
        // Choosing another track must leave the menu track no longer in STARTED.
        GameCanvas.soundPlayer.selectTrack(1);
        assertTrue(menuTrack.getState() != Player.STARTED);
        h.press(MidletHarness.DOWN);
        // Down moves to the volume row; left from the volume of 1 gives 0.
        h.press(MidletHarness.LEFT);
        assertEquals((byte) 0, h.field("volume"));
        // From 0, eleven presses would reach 11, so 10 shows the row stops at its upper bound.
        pressAll(MidletHarness.RIGHT, 11);
        assertEquals((byte) 10, h.field("volume"));
        h.press(MidletHarness.LEFT);
        // Fire confirms: the menu comes back, and record 1 begins with the saved volume as a byte.
        h.press(MidletHarness.FIRE);
        h.waitState(-4);
        assertEquals(9, GameCanvas.savedVolume);
        assertEquals(9, MidletHarness.record(1).readByte());
        // Again: the volume row opens at the saved 9; music off on the top row saves 0.
        choose(5, 2);
        assertEquals((byte) 9, h.field("volume"));
        h.press(MidletHarness.LEFT);
        h.press(MidletHarness.FIRE);
        h.waitState(-4);
        assertEquals(0, GameCanvas.savedVolume);
        assertEquals(0, MidletHarness.record(1).readByte());
    }

    @Test
    public void pauseMenuResumesSoundHelpQuitAndHidingShowsTheOverlay() throws Exception {
        ResultsTest.startCups(h);
        final GameScene scene = MidletHarness.scene();
        final int[] stats = scene.stats;
        // After fire the cup shuffle is running (stats[7] == 2); the left soft key then opens the
        // pause menu, which also reports state -4 but with inGame set.
        h.press(MidletHarness.FIRE);
        assertEquals("shuffling", 2, stats[7]);
        h.press(MidletHarness.LEFT_SOFT);
        h.waitState(-4);
        assertTrue(GameCanvas.inGame);
        // Resume returns to the game state -5 without rebuilding the scene, so the same scene and
        // stats array must come back.
        choose(1, -5);
        // The same shuffle goes on to the choice.
        h.waitFor("choice", new MidletHarness.Condition() {
            public boolean holds() {
                return stats[7] == 3;
            }
        });
        assertSame(scene, MidletHarness.scene());
        assertSame(stats, scene.stats);
        // Scene state is 46 plus the game number; 58 means game 12 is still applied.
        assertEquals(46 + 12, scene.appliedState);
        // Hidden and shown again: the overlay is up and the frames stop until the left soft key.
        // (Paced frames from here, so that the idle timer cannot raise the overlay first.)
        h.canvas.skipSleep = false;
        final Display display = Display.getDisplay(h.midlet);
        // Showing another Displayable hides the canvas, and hiding must raise the pause overlay.
        display.setCurrent(new Form("elsewhere"));
        await(new MidletHarness.Condition() {
            public boolean holds() {
                return GameCanvas.pauseOverlay && !h.canvas.isShown();
            }
        });
        display.setCurrent(h.canvas);
        await(new MidletHarness.Condition() {
            public boolean holds() {
                return h.canvas.isShown();
            }
        });
        // The first wait lets the canvas settle after it is shown; no frame may then be counted in
        // the following 300 ms.
        Thread.sleep(200);
        int frame = GameCanvas.frameCount;
        Thread.sleep(300);
        assertEquals(frame, GameCanvas.frameCount);
        h.canvas.keyPressed(MidletHarness.LEFT_SOFT);
        h.canvas.keyReleased(MidletHarness.LEFT_SOFT);
        assertFalse(GameCanvas.pauseOverlay);
        // Two frames after the overlay closes, the shuffle is still at the choice and has not
        // restarted.
        h.frames(2);
        assertEquals(3, stats[7]);
        // Sound and Help open from the pause menu and come back to it; Quit, Yes: the stage page.
        h.press(MidletHarness.LEFT_SOFT);
        h.waitState(-4);
        choose(2, 2);
        h.press(MidletHarness.FIRE);
        h.waitState(-4);
        choose(3, 1);
        h.press(MidletHarness.RIGHT_SOFT);
        h.waitState(-4);
        assertTrue(GameCanvas.inGame);
        // Quit asks first; fire answers Yes, leaving the game for the stage page (-18).
        choose(4, -6);
        h.press(MidletHarness.FIRE);
        h.waitState(-18);
        assertFalse(GameCanvas.inGame);
        // The stage page goes back to the map (-17) and the map goes back to the main menu, so the
        // next test starts there.
        h.press(MidletHarness.RIGHT_SOFT);
        h.waitState(-17);
        h.press(MidletHarness.RIGHT_SOFT);
        h.waitState(-4);
    }
}
