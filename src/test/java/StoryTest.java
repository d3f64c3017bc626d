/*
 * Drives the new-game flow and the story map through one shared harness, reading private MIDlet
 * fields by name through the helpers at the bottom. The first test checks that New game opens the
 * stage-1 page and marks progress, and that once progress exists a reset prompt keeps or clears
 * the unlock flags and the per-game best records 19..34. The second test walks the map route,
 * opens each game of a stage and its paged description, and finally loads and starts a game.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.lang.reflect.Field;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game and the story map. The map test runs last: it ends inside a game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    /**
     * Shared by both tests, so menu, records and progress carry over from the first test to the
     * second.
     */
    private static MidletHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = MidletHarness.startToMenu();
    }

    @Test
    public void newGameOpensStageOneAndItsResetPromptClearsRecordsAndProgress() throws Exception {
        // Without progress New game opens the stage-1 page; closing it opens the map.
        assertEquals(0, progress()[0]);
        openPage();
        // Opening the page sets the first unlock flag, and record 2 stores the same flag.
        assertEquals(1, progress()[0]);
        assertEquals(1, MidletHarness.record(2).readByte());
        h.tap(MidletHarness.RIGHT_SOFT);
        h.waitState(-4);
        // Saved records to lose: each game's best entry (records 19..34: names, then scores).
        for (int g = 0; g < 16; g++) {
            GameCanvas.playerNames[g][0] = "ACE ";
            GameCanvas.scores[16 + g][0] = 9999;
            h.canvas.saveRecord(19 + g);
        }
        // With progress it asks first: No keeps everything, Yes clears it and opens the page.
        answerResetPrompt(MidletHarness.RIGHT_SOFT, -4);
        assertEquals(1, progress()[0]);
        assertEquals("ACE ", MidletHarness.record(34).readUTF());
        answerResetPrompt(MidletHarness.FIRE, -19);
        assertEquals(0, ((Byte) h.field("levelIndex")).intValue());
        DataInputStream flags = MidletHarness.record(2);
        // After Yes, the first 9 unlock flags are zero both in memory and in record 2.
        for (int i = 0; i < 9; i++) {
            assertEquals(0, progress()[i]);
            assertEquals(0, flags.readByte());
        }
        // Each record is rebuilt from defaults: three "COM " names read with readUTF, then three
        // ints equal to that game's star scores.
        for (int g = 0; g < 16; g++) {
            DataInputStream saved = MidletHarness.record(19 + g);
            for (int i = 0; i < 3; i++) {
                assertEquals("COM ", GameCanvas.playerNames[g][i]);
                assertEquals("COM ", saved.readUTF());
            }
            for (int i = 0; i < 3; i++) {
                assertEquals(GameData.starScores[g][i], GameCanvas.scores[16 + g][i]);
                assertEquals(GameData.starScores[g][i], saved.readInt());
            }
        }
        closePage();
        h.tap(MidletHarness.RIGHT_SOFT);
        h.waitState(-4);
    }

    @Test
    public void storyMapFollowsTheRouteAndStartsTheChosenGame() throws Exception {
        // Progress after the first test is checked, not assumed. Without progress, New game goes
        // through the stage page to the map. With progress, menu item 1 opens the map (-17)
        // directly.
        if (progress()[0] == 0) {
            openPage();
        } else {
            h.select(1);
            h.tap(MidletHarness.FIRE);
            h.waitState(-17);
        }
        // Stage 3 holds grid cells 4 and 5 (row 1, columns 0 and 1); down chooses the second.
        walk(new int[]{2, 3});
        h.tap(MidletHarness.FIRE);
        h.waitState(-18);
        // The first pass takes the stage's default game. The second goes back to the stage screen
        // (-18) and presses down to take the other game. In each pass the game screen (-13) puts
        // the cursor on row 1 at that column.
        for (int sub = 0; sub < 2; sub++) {
            if (sub == 1) {
                h.tap(MidletHarness.RIGHT_SOFT);
                h.waitState(-18);
                h.tap(MidletHarness.DOWN);
            }
            assertEquals(sub, stageGameIndex());
            h.tap(MidletHarness.FIRE);
            h.waitState(-13);
            assertEquals(1, ((Byte) h.field("cursorRow")).intValue());
            assertEquals(sub, ((Byte) h.field("cursorCol")).intValue());
        }
        h.tap(MidletHarness.RIGHT_SOFT);
        h.tap(MidletHarness.RIGHT_SOFT);
        h.waitState(-17);
        // Right walks the route on to 8, left walks it back and stops at 1.
        walk(new int[]{4, 5, 6, 7, 8, 7, 6, 5, 4, 3, 2, 1, 1});
        // Stage 1, cell 0 (up chooses it again): game 11, whose page scrolls within its two pages.
        h.tap(MidletHarness.FIRE);
        h.waitState(-18);
        h.tap(MidletHarness.UP);
        assertEquals(0, stageGameIndex());
        h.tap(MidletHarness.FIRE);
        h.waitState(-13);
        assertEquals(2, ((TextPaginator) h.field("pageView")).getPageCount());
        int[] keys = {MidletHarness.UP, MidletHarness.DOWN, MidletHarness.DOWN, MidletHarness.UP, MidletHarness.UP};
        // The page index is clamped to 0..1, so up on page 0 and down on page 1 leave it
        // unchanged.
        int[] pages = {0, 1, 1, 0, 0};
        for (int i = 0; i < keys.length; i++) {
            h.tap(keys[i]);
            assertEquals(pages[i], ((Byte) h.field("pageIndex")).intValue());
        }
        // The other game of stage 1, cell 1: fire loads it (scene state 46), and once it has loaded
        // fire starts it: game 12, scene state 58.
        h.tap(MidletHarness.RIGHT_SOFT);
        h.waitState(-18);
        h.tap(MidletHarness.DOWN);
        h.tap(MidletHarness.FIRE);
        h.waitState(-13);
        int game = GameData.gridTable[0][1];
        // Fire is held for one frame and then released, which switches to the scene state (-5)
        // with scene state 46 while the game loads.
        h.hold(MidletHarness.FIRE);
        h.frames(1);
        h.canvas.keyReleased(MidletHarness.FIRE);
        assertEquals(-5, GameCanvas.currentState);
        assertEquals(46, MidletHarness.scene().state);
        assertEquals(game, GameScene.currentGame);
        final Field phase = GameScene.class.getDeclaredField("phase");
        phase.setAccessible(true);
        // Waits until the scene's private phase reads 20; only then does fire move the scene state
        // to 46 + game.
        h.waitFor("the game to load", new MidletHarness.Condition() {
            public boolean holds() throws Exception {
                return phase.getByte(MidletHarness.scene()) == 20;
            }
        });
        assertEquals(46, MidletHarness.scene().state);
        h.tap(MidletHarness.FIRE);
        assertEquals(46 + game, MidletHarness.scene().state);
    }

    /**
     * Taps right when the target stage is higher than the current one, and left otherwise. Because
     * of this, a target equal to the current stage checks that left does not move.
     */
    private static void walk(int[] route) throws Exception {
        for (int i = 0; i < route.length; i++) {
            h.tap(route[i] > stage() ? MidletHarness.RIGHT : MidletHarness.LEFT);
            assertEquals(route[i], stage());
        }
    }

    private static void openPage() throws Exception {
        h.select(2);
        h.tap(MidletHarness.FIRE);
        h.waitState(-19);
        closePage();
    }

    /**
     * The map it leads to always opens at stage 1.
     */
    private static void closePage() throws Exception {
        h.waitPanelOpen();
        h.tap(MidletHarness.FIRE);
        h.waitState(-17);
        assertEquals(1, stage());
    }

    /**
     * Menu item 2 with progress shows the reset prompt (-20). The key is pressed only once the
     * panel is open, and then the given screen is awaited.
     */
    private static void answerResetPrompt(int key, int screen) throws Exception {
        h.select(2);
        h.tap(MidletHarness.FIRE);
        h.waitState(-20);
        h.waitPanelOpen();
        h.tap(key);
        h.waitState(screen);
    }

    private static byte[] progress() throws Exception {
        return (byte[]) h.field("unlockFlags");
    }

    private static int stageGameIndex() throws Exception {
        return ((Byte) h.field("stageGameIndex")).intValue();
    }

    private static int stage() throws Exception {
        return ((Byte) h.field("stage")).intValue();
    }
}
