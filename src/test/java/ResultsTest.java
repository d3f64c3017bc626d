import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Random;


import org.junit.Test;

public class ResultsTest {
    /**
     * The cups game. Its names are at playerNames[11], its scores at scores[27] (GAME + 15), and
     * its record is 30 (GAME + 18).
     */
    private static final int GAME = 12;

    /** A private int of the game scene (delay, score, finalScore...). */
    static int sceneInt(String name) throws Exception {
        Field field = GameScene.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(MidletHarness.scene());
    }

    static void waitScene(MidletHarness h, final String field, final int from, final int to) throws Exception {
        h.waitFor(field + " in " + from + ".." + to, new MidletHarness.Condition() {
            public boolean holds() throws Exception {
                // "state" is read from the scene's appliedState. Any other name is read as a
                // private int of the scene.
                int value = field.equals("state") ? MidletHarness.scene().appliedState : sceneInt(field);
                return value >= from && value <= to;
            }
        });
    }

    /** In the main or pause menu, once it is open, moves down to the item, confirms it and waits for the screen. */
    static void choose(final MidletHarness h, int item, int state) throws Exception {
        h.waitFor("menu open", new MidletHarness.Condition() {
            public boolean holds() throws Exception {
                // The menu takes keys only once its panel is fully open (animStep 5).
                return GameCanvas.currentState == -4 && ((Integer) h.field("animStep")) == 5;
            }
        });
        while (h.canvas.menuIndex != item) {
            h.press(MidletHarness.DOWN);
        }
        h.press(MidletHarness.FIRE);
        h.waitState(state);
    }

    /** Confirms an opening panel (stage page, exit prompt) once it is open and waits for the next screen. */
    static void confirmPanel(final MidletHarness h, int state) throws Exception {
        h.waitFor("panel open", new MidletHarness.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) h.field("animStep")) == 5;
            }
        });
        h.press(MidletHarness.FIRE);
        h.waitState(state);
    }

    /** From the main menu, before any stage is open: New game, stage 1 on the map, its second game (12, the cups). */
    static void startCups(final MidletHarness h) throws Exception {
        // A fixed seed, so every run gets the same cup shuffles.
        GameCanvas.random = new Random(7);
        choose(h, 2, -19);
        confirmPanel(h, -17);
        h.press(MidletHarness.FIRE);
        h.waitState(-18);
        h.press(MidletHarness.DOWN);
        h.press(MidletHarness.FIRE);
        h.waitState(-13);
        h.press(MidletHarness.FIRE);
        h.waitState(-5);
        waitScene(h, "phase", 20, 20);
        h.press(MidletHarness.FIRE);
        // Waits for game 12's scene state, 58 (46 + 12).
        waitScene(h, "state", 46 + GAME, 46 + GAME);
        assertEquals(GAME, GameScene.currentGame);
    }

    /**
     * Plays the cups game, finding the prize each round until the score reaches target, then
     * misses it, and waits for the end-of-game tally to finish.
     */
    static int playCups(final MidletHarness h, int target) throws Exception {
        while (true) {
            // The array is read live through this reference, so the waits below see each new
            // frame's values.
            final int[] stats = MidletHarness.scene().stats;
            h.waitFor("cups at rest", new MidletHarness.Condition() {
                public boolean holds() {
                    return stats[7] == 1 || stats[7] == 3;
                }
            });
            // At rest with 1, a round has to be started with Fire before a cup can be picked.
            if (stats[7] == 1) {
                h.press(MidletHarness.FIRE);
                continue;
            }
            // stats[12] is the prize's cup. Once the target is reached, the next of the three cups
            // is picked, so the round misses.
            int pick = stats[2] >= target ? (stats[12] + 1) % 3 : stats[12];
            while (stats[13] != pick) {
                h.press(MidletHarness.RIGHT);
            }
            // The score is taken before Fire, because the miss ends the game.
            int score = stats[2];
            h.press(MidletHarness.FIRE);
            if (score >= target) {
                waitScene(h, "state", 42, 42);
                // The tally has finished only once the delay is in this window.
                waitScene(h, "delay", 180, 190);
                return score;
            }
            h.waitFor("next round", new MidletHarness.Condition() {
                public boolean holds() {
                    return stats[7] == 1;
                }
            });
        }
    }

    @Test
    public void endOfGameTallyNameEntryRetryBackToMapAndAllGoldCelebratedOnce() throws Exception {
        MidletHarness h = MidletHarness.startToMenu();
        startCups(h);
        // Meanwhile gold has been won in every game (a name on the top score): the next map visit celebrates.
        for (int g = 0; g < 16; g++) {
            GameCanvas.playerNames[g][0] = "GOLD";
        }
        // Aiming at the table's third score makes the result rank third, so the name entry opens.
        int score = playCups(h, GameCanvas.scores[GAME + 15][2]);
        // The tally moves the whole score over, then a third-place score asks for a name: D (key 3), G (key 4).
        assertEquals(0, sceneInt("finalScore"));
        assertEquals(score, sceneInt("score"));
        h.press(MidletHarness.FIRE);
        waitScene(h, "delay", 300, 300);
        for (int key : new int[]{'3', MidletHarness.RIGHT, '4', MidletHarness.LEFT_SOFT, MidletHarness.FIRE}) {
            h.press(key);
        }
        waitScene(h, "delay", 200, 200);
        // The old third score drops off and the new one takes its place.
        int[] expected = {3500, 3000, score};
        h.press(MidletHarness.FIRE);
        // Retry: the same game starts afresh, and the name and score are in the table and the store.
        waitScene(h, "state", 46 + GAME, 46 + GAME);
        assertEquals(GAME, GameScene.currentGame);
        assertEquals(0, MidletHarness.scene().stats[2]);
        assertArrayEquals(new String[]{"GOLD", "COM ", "DG"}, GameCanvas.playerNames[GAME - 1]);
        assertArrayEquals(expected, GameCanvas.scores[GAME + 15]);
        // Record 30 holds the three names as UTF, then the three scores as ints.
        DataInputStream in = MidletHarness.record(GAME + 18);
        assertArrayEquals(GameCanvas.playerNames[GAME - 1], new String[]{in.readUTF(), in.readUTF(), in.readUTF()});
        assertArrayEquals(expected, new int[]{in.readInt(), in.readInt(), in.readInt()});
        in = MidletHarness.record(1);
        // Record 1 starts with one byte, followed by the saved name.
        in.readByte();
        assertEquals("DG", in.readUTF());
        // A score of 0 ranks nowhere: no name, straight to the retry prompt; down picks Back to map,
        // and with gold in all 16 games the map opens on the celebration, once.
        playCups(h, 0);
        h.press(MidletHarness.FIRE);
        waitScene(h, "delay", 200, 200);
        h.press(MidletHarness.DOWN);
        h.press(MidletHarness.FIRE);
        h.waitState(-21);
        h.press(MidletHarness.FIRE);
        h.waitState(-17);
        h.press(MidletHarness.RIGHT_SOFT);
        h.waitState(-4);
        h.press(MidletHarness.FIRE);
        h.waitState(-17);
        // Three more frames still on the map show that the celebration does not open a second
        // time.
        h.frames(3);
        assertEquals(-17, GameCanvas.currentState);
        // A score of 0 leaves the table as it was.
        assertArrayEquals(expected, GameCanvas.scores[GAME + 15]);
    }
}
