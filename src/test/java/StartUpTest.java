/*
 * Boots the MIDlet from scratch and checks the order of screen states it passes through on the way
 * to the main menu. It also checks that answering Yes to the music prompt sets the saved volume.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartUpTest {

    @Test
    public void startUpRunsLogosLoadingMusicPromptTitleThenMainMenu() throws Exception {
        final StringBuffer seen = new StringBuffer();
        // Polls the shared state field and records each change until the main menu (-4) is
        // reached, so brief start-up screens can be seen without stepping frames.
        Thread watcher = new Thread() {
            public void run() {
                // 99 is not a state the test expects, so the first state read always differs from
                // it and gets recorded.
                int last = 99;
                while (GameCanvas.currentState != -4) {
                    if (GameCanvas.currentState != last) {
                        last = GameCanvas.currentState;
                        seen.append(last).append(' ');
                    }
                    Thread.yield();
                }
            }
        };
        watcher.start();
        MidletHarness h = MidletHarness.start();
        h.waitState(-11);
        h.frames(12);
        // The prompt opens on No; up moves to Yes, and Yes turns the music on.
        h.press(MidletHarness.UP);
        h.press(MidletHarness.FIRE);
        h.waitState(0);
        // Yes turns the music on with a saved volume of 6.
        assertEquals(6, GameCanvas.savedVolume);
        h.press(MidletHarness.FIRE);
        h.waitState(-4);
        watcher.join(5000);
        // 0 and -1 are optional in the pattern because the watcher may not see them.
        assertTrue("start-up order was " + seen, seen.toString().matches("(0 )?(-1 )?-2 -9 -3 -11 0 "));
    }
}
