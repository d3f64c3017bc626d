import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test per game (1..16): each starts its game from the map through the stage page and the
 * game's intro page, sends the game's keys, sees the score or the play move on them, and plays on
 * to the end-of-game screen (42) and back to the map.
 */
public class GamesTest {
    /**
     * Short aliases for the harness key codes used throughout.
     */
    private static final int UP = MidletHarness.UP, DOWN = MidletHarness.DOWN, LEFT = MidletHarness.LEFT,
            RIGHT = MidletHarness.RIGHT, FIRE = MidletHarness.FIRE, LEFT_SOFT = MidletHarness.LEFT_SOFT,
            RIGHT_SOFT = MidletHarness.RIGHT_SOFT;
    /** One MIDlet per test JVM; every test starts by finding its way back to the map. */
    private static MidletHarness h;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // This runs once for the class, so every test shares this MIDlet and its state.
        h = MidletHarness.startToMenu();
    }

    @Test
    public void game1FruitSkewerSpearsFruitAndEndsWhenTimeRunsOut() throws Exception {
        final GameScene s = startGame(1);
        h.press(RIGHT);
        // One press of 6 takes the skewer from column 3 to column 4.
        assertEquals("6 moves the skewer one column right", 4, s.stats[3]);
        h.hold(FIRE);
        h.waitFor("a fruit on the skewer", () -> s.stats[5] != 0);
        h.release(FIRE);
        int shown = endsToMap(s);
        // This game keeps its score in stats[13], not in stats[2] like most others.
        assertEquals(s.stats[13], shown);
    }

    @Test
    public void game2FlowerCatchWalksWhileHeldAndEndsWhenTimeRunsOut() throws Exception {
        final GameScene s = startGame(2);
        h.hold(RIGHT);
        // The condition is a MidletHarness.Condition written as a lambda; holds() may throw.
        h.waitFor("walking right", () -> s.sprites[0].x > 180);
        h.release(RIGHT);
        int x = s.sprites[0].x;
        h.frames(3);
        assertEquals("letting go stops the walk", x, s.sprites[0].x);
        int shown = endsToMap(s);
        assertEquals(s.stats[2], shown);
    }

    @Test
    public void game3BalloonNumbersPopsTheBalloonOfTheKeyedNumber() throws Exception {
        final GameScene s = startGame(3);
        // Each row of bounds is a line, one per balloon colour (spriteId 1 or 2), and [1] is its
        // y.
        final int[][] lines = (int[][]) field(s, "bounds");
        // A balloon (id 1 or 2) well inside the line of its colour, so it still touches it next frame.
        int i = stepUntil(() -> {
            for (int j = 1; j < s.sprites.length; j++) {
                Actor b = s.sprites[j];
                // With the line at y 100, only balloons with y from 117 to 131 qualify. The line
                // then sits between the balloon's top (y - 32) and 16 above its y, so it is still
                // touched one frame later.
                if (b.visibility > 1 && b.spriteId <= 2 && b.y - 32 < lines[b.spriteId - 1][1]
                        && b.y > lines[b.spriteId - 1][1] + 16) {
                    return j;
                }
            }
            return -1;
        });
        assertEquals(0, s.stats[2]);
        // pressNow acts in the very next frame, before the balloon rises off the line. '0' + value
        // is the key code of that digit.
        pressNow('0' + s.sprites[i].value);
        h.frames(2);
        assertTrue("the pop scores", s.stats[2] > 0);
        int shown = endsToMap(s);
        assertEquals(s.stats[2], shown);
    }

    @Test
    public void game4LeafHopLandsOnItsLeafJumpsToAnotherAndEndsInTheWater() throws Exception {
        final GameScene s = startGame(4);
        // stats[8] is 0 while the monkey stands on a leaf and 1 while it is in the air.
        h.waitFor("landed with no key", () -> s.stats[8] == 0 || s.appliedState != 50);
        assertEquals("the monkey lands on the leaf under it", 50, s.appliedState);
        h.press(FIRE);
        h.waitFor("jumping", () -> s.stats[8] == 1 || s.appliedState != 50);
        h.waitFor("landed again", () -> s.stats[8] == 0 || s.appliedState != 50);
        assertEquals("the jump lands on a leaf", 50, s.appliedState);
        h.waitFor("in the water", () -> s.appliedState == 42);
        assertEquals("the fall into the water hides the monkey", 0, s.sprites[0].visibility);
        assertFalse("a hidden monkey is not drawn", drawsAnything(s.sprites[0]));
        int shown = endsToMap(s);
        assertTrue("scored for staying dry", shown > 0);
        // The frame that drops the monkey in still adds its 2 points after the score is taken.
        assertEquals(s.stats[2] - 2, shown);
    }

    @Test
    public void game5FishFeastSwimsUpWhileHeldAndEndsWhenTimeRunsOut() throws Exception {
        final GameScene s = startGame(5);
        // 312 is the lowest y the swimmer sinks to when no key is held.
        h.waitFor("sunk to the bottom", () -> s.sprites[0].y == 312);
        h.hold(FIRE);
        h.waitFor("swimming up", () -> s.sprites[0].y < 200);
        h.release(FIRE);
        h.waitFor("sinking again", () -> s.stats[1] > 0);
        int shown = endsToMap(s);
        assertEquals(s.stats[2], shown);
    }

    @Test
    public void game6NumberDucksScoresAKeyedNumberAndWrongDigitsCostTime() throws Exception {
        final GameScene s = startGame(6);
        int i = stepUntil(() -> {
            for (int j = 0; j < s.sprites.length; j++) {
                if (s.sprites[j].visibility == 2 && s.sprites[j].spriteId == 36) {
                    return j;
                }
            }
            return -1;
        });
        String number = String.valueOf(s.sprites[i].value);
        for (int k = 0; k < number.length(); k++) {
            h.press(number.charAt(k));
        }
        assertEquals("the keyed duck falls", 8, s.sprites[i].moveMode);
        assertEquals("(6 - difficulty 3) * 20 + 10", 70, s.stats[2]);
        // No number starts with 0, so every 0 is a wrong digit; the time (1000, 1 a frame) runs
        // out within 100 of them (3 frames each) only because each costs time.
        pressUntil('0', () -> s.appliedState == 42);
        int shown = endsToMap(s);
        assertEquals(70, shown);
    }

    @Test
    public void game7PiranhaDodgeSwimsWithTheArrowsAndEndsOnTheThirdBite() throws Exception {
        final GameScene s = startGame(7);
        final int x = s.sprites[0].x;
        h.hold(RIGHT);
        h.waitFor("swimming right", () -> s.sprites[0].x > x + 20);
        h.release(RIGHT);
        assertEquals("letting go stops the swim", 0, s.stats[0]);
        int shown = endsToMap(s);
        assertEquals(s.stats[2], shown);
        // Life starts at 1000, and 1000 - 3 * 350 = -50.
        assertEquals("three bites of 350", -50, s.stats[12]);
    }

    @Test
    public void game8OddOneOutScoresTheOddPictureAndEndsWhenTimeRunsOut() throws Exception {
        final GameScene s = startGame(8);
        h.waitFor("board shown", () -> s.stats[15] >= 0);
        // stats[4] is the odd cell, stats[0] the board width; stats[16], stats[17] the frame.
        pressUntil(RIGHT, () -> s.stats[16] == s.stats[4] % s.stats[0]);
        pressUntil(DOWN, () -> s.stats[17] == s.stats[4] / s.stats[0]);
        h.press(FIRE);
        assertEquals("50 + 30 * difficulty 1", 80, s.stats[2]);
        int shown = endsToMap(s);
        assertEquals(80, shown);
    }

    @Test
    public void game9IceStackStacksABlockDroppedOverTheTowerAndEndsOnOneDroppedOffIt() throws Exception {
        final GameScene s = startGame(9);
        dropWhen(s, true);
        h.waitFor("block landed", () -> s.stats[1] != 2);
        assertEquals("stacked on the base", 1, s.stats[1]);
        assertEquals(50, s.stats[2]);
        dropWhen(s, false);
        // Stops when a new block is carried (stats[1] back to 1) or the scene leaves state 55.
        h.waitFor("block gone", () -> s.stats[1] == 1 || s.appliedState != 55);
        assertEquals("a block dropped off the tower ends the game", 42, s.appliedState);
        assertEquals(50, endsToMap(s));
    }

    /**
     * Drops the block the penguin (sprite 0) carries (stats[1] 1) once it is over the tower's top
     * (sprite stats[4], at first the base) or well off it.
     */
    private static void dropWhen(final GameScene s, final boolean over) throws Exception {
        stepUntil(() -> {
            int off = Math.abs(s.sprites[0].x - s.sprites[s.stats[4]].x);
            // The probe returns 0 to stop, and -1 to run another frame. The block must be carried
            // (stats[1] 1) with stats[10] at 0. It counts as over the tower within 8 pixels, and
            // off it beyond 60.
            return s.stats[1] == 1 && s.stats[10] == 0 && (over ? off < 8 : off > 60) ? 0 : -1;
        });
        pressNow(FIRE);
        h.frames(2);
        // stats[1] is 2 while the block falls.
        assertEquals("dropping", 2, s.stats[1]);
    }

    @Test
    public void game10SnowflakeKeysBreaksAHeldFlakeAndEndsOnTheFourthLost() throws Exception {
        final GameScene s = startGame(10);
        h.waitFor("a flake", () -> ((short[][]) field(s, "grid"))[0][0] == 1);
        // grid[0][6] holds the flake's digit, and 48 + digit is its key code.
        int key = 48 + ((short[][]) field(s, "grid"))[0][6];
        h.hold(key);
        h.waitFor("flake broken", () -> s.stats[2] > 0);
        h.release(key);
        // Each broken flake scores a multiple of 25.
        assertEquals(0, s.stats[2] % 25);
        endsToMap(s);
        // stats[0] counts flakes lost; the fourth ends the game.
        assertTrue(s.stats[0] > 3);
    }

    @Test
    public void game11BeadColumnsClearsAMatchAndEndsWhenBeadsReachTheBottom() throws Exception {
        final GameScene s = startGame(11);
        // Pull the lowest beads of a column down (8) and throw them up (2) under the column where
        // they join the most beads of their kind; five or more vanish.
        for (int tries = 0; tries < 3 && s.stats[2] == 0 && s.appliedState == 57; tries++) {
            int best = 0;
            // Each move encodes a column pair as from * 7 + to, giving 49 in all. On ties the
            // earliest move is kept.
            for (int move = 0; move < 49; move++) {
                if (chain(s, move / 7, move % 7) > chain(s, best / 7, best % 7)) {
                    best = move;
                }
            }
            moveBeadCursor(s, best / 7);
            h.press(DOWN);
            // stats[15] equal to stats[14] marks the pulled beads as held.
            h.waitFor("beads held", () -> s.stats[15] == s.stats[14]);
            moveBeadCursor(s, best % 7);
            h.press(UP);
            assertEquals(0, s.stats[9]);
            // A matched bead counts its depth down in value and scores 10 as it pops.
            h.waitFor("matched beads popped", () -> {
                for (Actor b : s.sprites) {
                    if (s.appliedState == 57 && b.visibility > 0 && b.value > 0) {
                        return false;
                    }
                }
                return true;
            });
        }
        assertTrue("score " + s.stats[2], s.stats[2] > 0 && s.stats[2] % 10 == 0);
        endsToMap(s);
    }

    private static void moveBeadCursor(final GameScene s, final int col) throws Exception {
        // The direction is fixed by the first comparison. The press repeats until the column
        // matches or the game ends.
        pressUntil(col > s.stats[4] ? RIGHT : LEFT, () -> s.stats[4] == col || s.appliedState != 57);
    }

    /** How many beads of one kind touch after the lowest run of column from is thrown under column to. */
    private static int chain(GameScene s, int from, int to) throws Exception {
        short[][] grid = (short[][]) field(s, "grid");
        // Seven columns of 16 rows; kind 0 means an empty cell.
        int[][] kinds = new int[7][16];
        int[] lowest = {-1, -1, -1, -1, -1, -1, -1};
        for (int c = 0; c < 7; c++) {
            for (int r = 0; r < 16; r++) {
                kinds[c][r] = grid[c][r] > 0 ? s.sprites[grid[c][r]].spriteId : 0;
                // lowest ends as the deepest filled row of each column, or -1 if the column is
                // empty.
                lowest[c] = kinds[c][r] > 0 ? r : lowest[c];
            }
        }
        int kind = lowest[from] < 0 ? 0 : kinds[from][lowest[from]];
        int n = 0;
        // Lifts the run of one kind upward from the lowest bead; n counts how many were lifted.
        for (int r = lowest[from]; r >= 0 && kinds[from][r] == kind; r--, n++) {
            kinds[from][r] = 0;
        }
        // When throwing back under the same column, the run returns to where it was: with lowest 5
        // and n 2, that is rows 4 and 5. Otherwise it goes just under column to's lowest bead, or
        // to row 0 when that column is empty.
        int top = from == to ? lowest[to] - n + 1 : lowest[to] + 1;
        // Beads past row 15 are dropped, so a full column cannot overflow the array.
        for (int r = top; r < top + n && r < 16; r++) {
            kinds[to][r] = kind;
        }
        // The fill starts at top, clamped into the grid. Throwing from an empty column gives 0.
        return kind > 0 ? flood(kinds, to, Math.min(top, 15), kind) : 0;
    }

    private static int flood(int[][] kinds, int c, int r, int kind) {
        // Visited cells are zeroed, so each bead counts once; the fill recurses at most 112 deep.
        if (c < 0 || c > 6 || r < 0 || r > 15 || kinds[c][r] != kind) {
            return 0;
        }
        kinds[c][r] = 0;
        return 1 + flood(kinds, c - 1, r, kind) + flood(kinds, c + 1, r, kind) + flood(kinds, c, r - 1, kind)
                + flood(kinds, c, r + 1, kind);
    }

    @Test
    public void game12HiddenPrizeScoresARightGuessAndEndsOnAWrongOne() throws Exception {
        final GameScene s = startGame(12);
        for (int round = 0; round < 2; round++) {
            h.waitFor("boxes ready", () -> s.stats[7] == 1);
            h.press(FIRE);
            h.waitFor("swaps done", () -> s.stats[7] == 3);
            // Round 0 picks the prize box stats[12]. Round 1 picks the box after it, which is
            // always wrong: with the prize in box 2, it picks 0.
            int pick = (s.stats[12] + round) % 3;
            pressUntil(RIGHT, () -> s.stats[13] == pick);
            h.press(FIRE);
        }
        endsToMap(s);
        // A map run plays at difficulty 8: the right guess paid 8 * 40.
        assertEquals(320, s.stats[2]);
    }

    @Test
    public void game13DrumMemoryScoresARightBeatAndEndsOnAWrongDrum() throws Exception {
        final GameScene s = startGame(13);
        // A tune value of 0..3 maps to up, right, down, left in that order.
        int[] drums = {UP, RIGHT, DOWN, LEFT};
        h.press(FIRE);
        h.waitFor("tune played", () -> s.stats[0] == 3);
        short[][] tune = (short[][]) field(s, "grid");
        h.press(drums[tune[0][0]]);
        assertEquals(50, s.stats[2]);
        // One drum past the right one can never be right, so the game ends here.
        h.press(drums[(tune[1][0] + 1) % 4]);
        endsToMap(s);
        // The wrong beat adds nothing to the 50 already scored.
        assertEquals(50, s.stats[2]);
    }

    @Test
    public void game14MoleKeysBopsAMoleWithItsDigitAndEndsWhenTimeRunsOut() throws Exception {
        final GameScene s = startGame(14);
        for (int tries = 0; tries < 10 && s.stats[2] == 0; tries++) {
            h.waitFor("a mole up", () -> mole(s) >= 0);
            // 49 + hole is the key code of 1..9. Math.max keeps the key valid if the mole dropped
            // after the wait.
            h.press(49 + Math.max(0, mole(s)));
        }
        // The loop stops at the first bop, so exactly one 25 is scored.
        assertEquals(25, s.stats[2]);
        endsToMap(s);
        assertEquals(0, s.stats[3]);
    }

    /** A hole (0..8) whose mole may be hit (kind 1 or 2), or -1. */
    private static int mole(GameScene s) {
        for (int i = 0; i < 9; i++) {
            // stats[4 + hole] carries the pop-up kind in its hundreds.
            if (s.stats[i + 4] / 100 == 1 || s.stats[i + 4] / 100 == 2) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void game15CardPairsClearsAPairAndEndsWhenTimeRunsOut() throws Exception {
        final GameScene s = startGame(15);
        short[][] cards = (short[][]) field(s, "grid");
        int first = 0;
        int second = 1;
        // The cards are four to a row; this finds the first card after cell 0 that matches it.
        while (cards[second / 4][second % 4] != cards[0][0]) {
            second++;
        }
        for (int cell : new int[]{first, second}) {
            // Down first to the card's row, then right to its column.
            pressUntil(DOWN, () -> s.stats[5] == cell / 4);
            pressUntil(RIGHT, () -> s.stats[4] == cell % 4);
            h.press(FIRE);
        }
        h.waitFor("pair cleared", () -> s.stats[2] > 0);
        assertEquals(30, s.stats[2]);
        endsToMap(s);
    }

    @Test
    public void game16StarNumbersCatchesAStarInTheFrameAndEndsWhenLifeRunsOut() throws Exception {
        final GameScene s = startGame(16);
        for (int tries = 0; tries < 10 && s.stats[1] == 0; tries++) {
            h.waitFor("a star in the frame", () -> star(s) > 0 || s.appliedState != 62);
            // 48 + number is the digit's key code. Math.max avoids sending 0 if the star left the
            // frame.
            h.press(48 + Math.max(1, star(s)));
        }
        assertTrue(s.stats[1] > 0);
        endsToMap(s);
        assertTrue(s.stats[0] <= 0);
    }

    /** The number of a live star whose centre is inside the frame, or 0. */
    private static int star(GameScene s) throws Exception {
        int[] frame = ((int[][]) field(s, "bounds"))[0];
        for (int i = 1; i < s.sprites.length; i++) {
            Actor a = s.sprites[i];
            // frame is x, y, width, height, and a star's centre is 16 above its y. A frame of 80,
            // 100, 80, 60 takes stars with |x - 120| < 40 and |y - 16 - 130| < 30.
            if (a.visibility > 1 && a.value > 0 && Math.abs(a.x - (frame[0] + frame[2] / 2)) < frame[2] / 2
                    && Math.abs(a.y - 16 - (frame[1] + frame[3] / 2)) < frame[3] / 2) {
                return a.value;
            }
        }
        return 0;
    }
    /**
     * Walks from wherever the MIDlet is to the map, then to game id's stage, its stage page and
     * intro page, and starts it: loading (46), then fire into state 46 + id. Returns the scene.
     */
    private static GameScene startGame(final int id) throws Exception {
        toMap();
        // Stage s holds grid cells 2s-2 and 2s-1; right steps the map through stages 1..8.
        int cell = 0;
        // Scans grid cells row by row for the game id.
        while (GameData.gridTable[cell / 4][cell % 4] != id) {
            cell++;
        }
        // Cell 5 gives stage 3, as its second game.
        final int stage = cell / 2 + 1;
        pressUntil(RIGHT, () -> num(h.canvas, "stage") == stage);
        h.press(FIRE);
        h.waitState(-18);
        // The stage page starts on one of its two games; a single down selects the other.
        if (num(h.canvas, "stageGameIndex") != cell % 2) {
            h.press(DOWN);
        }
        h.press(FIRE);
        h.waitState(-13);
        h.press(FIRE);
        h.waitState(-5);
        final GameScene s = MidletHarness.scene();
        assertEquals(id, GameScene.currentGame);
        assertEquals(46, s.state);
        // Phase 20 marks the loading as finished.
        h.waitFor("loading done", () -> s.appliedState == 46 && num(s, "phase") == 20);
        // A fixed seed per game makes each test's run repeatable.
        GameCanvas.random = new Random(id);
        h.press(FIRE);
        h.waitFor("game " + id + " running", () -> s.appliedState == 46 + id);
        return s;
    }

    /** Paints the actor on a white image on the thread that paints the canvas; true if a pixel changed. */
    private static boolean drawsAnything(final Actor actor) throws Exception {
        final Image image = Image.createImage(240, 320);
        final Object done = new Object();
        synchronized (done) {
            // done is locked before the call is queued, and released only by wait. So notify
            // cannot fire before wait starts, and the wait is capped at 30 seconds.
            Display.getDisplay(h.midlet).callSerially(() -> {
                // clipRect is shared and static, so it is restored for the canvas's own painting.
                int[] kept = AnimationManager.clipRect.clone();
                AnimationManager.setClipRect(0, 0, 240, 320);
                actor.paint(image.getGraphics(), 0, 0);
                AnimationManager.setClipRect(kept[0], kept[1], kept[2], kept[3]);
                synchronized (done) {
                    done.notify();
                }
            });
            done.wait(30000);
        }
        // topRow is 0 or more once any pixel differs from the white background.
        return MidletHarness.topRow(image) >= 0;
    }

    /** Waits for the end-of-game screen (42) and leaves it for the map; returns the tallied score. */
    private static int endsToMap(final GameScene s) throws Exception {
        h.waitFor("end screen", () -> s.appliedState == 42);
        // The canvas stays in state -5 while the scene shows its end screen.
        assertEquals(-5, GameCanvas.currentState);
        int score = toMap();
        assertFalse(GameCanvas.inGame);
        return score;
    }

    /**
     * Brings the MIDlet to the map (-17) from the main menu, a game, its end screens, the pause
     * menu or a menu page; also the recovery after a test that failed midway. Returns the score
     * the end screen tallied, or -1 if it passed none.
     */
    private static int toMap() throws Exception {
        int score = -1;
        // The map counts as reached only when no transition is pending either. The loop gives up
        // after 100 steps.
        for (int step = 0; GameCanvas.currentState != -17 || GameCanvas.targetState != -17; step++) {
            assertTrue("map not reached; state " + GameCanvas.currentState, step < 100);
            final GameScene s = MidletHarness.scene();
            int at = GameCanvas.currentState;
            // An overlay takes keys first and is closed with the left soft key.
            if (GameCanvas.pauseOverlay || GameCanvas.musicPausedOverlay) {
                pressNow(LEFT_SOFT);
            } else if (GameCanvas.targetState == -17) {
                h.waitState(-17);
            } else if (at == -5 && s.appliedState == 42) {
                int delay = num(s, "delay");
                if (delay < 53) {
                    // Below delay 53 the score is still being tallied.
                    h.waitFor("score tally", () -> num(s, "delay") >= 53);
                } else {
                    // Fire ends the tally, then opens the retry / map prompt (delay 193..200) or,
                    // for a ranking score, name entry (300: left soft, then yes at 400); at 200
                    // "retry" is turned off before the confirm.
                    score = delay >= 193 ? num(s, "score") : score;
                    h.press(delay == 300 ? LEFT_SOFT : delay == 200 && (Boolean) field(s, "active") ? UP : FIRE);
                }
            } else if (at == -4 && GameCanvas.inGame && h.canvas.menuIndex != 4) {
                h.press(UP); // pause menu: up to Quit
            } else {
                // Main menu, story page, quit prompt: fire; stage and intro page: back; a game: pause.
                h.press(at == -18 || at == -13 ? RIGHT_SOFT : at == -5 ? LEFT_SOFT : FIRE);
            }
        }
        return score;
    }

    private static void pressUntil(int key, MidletHarness.Condition done) throws Exception {
        // Up to 100 presses, then a failure naming the key.
        for (int i = 0; i < 100 && !done.holds(); i++) {
            h.press(key);
        }
        assertTrue("no result from key " + key, done.holds());
    }

    /** Presses and releases a key just after a frame has begun, to act in the next frame. */
    private static void pressNow(int key) {
        // Calling the canvas directly skips the harness's frame pacing, so the key is seen in the
        // next frame.
        h.canvas.keyPressed(key);
        h.canvas.keyReleased(key);
    }

    interface Probe {
        int find() throws Exception;
    }

    /** Runs paced frames until the probe finds something (>= 0) and returns it. */
    private static int stepUntil(Probe probe) throws Exception {
        for (int i = 0; i < 300; i++) {
            // skipSleep is reset each turn so every frame keeps its normal pacing. The cap is 300
            // frames.
            h.canvas.skipSleep = false;
            h.frames(1);
            int found = probe.find();
            if (found >= 0) {
                return found;
            }
        }
        throw new AssertionError("not found; scene state " + MidletHarness.scene().appliedState);
    }

    /** Reads a private field of the scene or the canvas. */
    private static Object field(Object o, String name) throws Exception {
        // Only fields declared on GameScene or GameCanvas themselves are found, not inherited
        // ones.
        Field f = (o instanceof GameScene ? GameScene.class : GameCanvas.class).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static int num(Object o, String name) throws Exception {
        // Number covers short and int fields alike.
        return ((Number) field(o, name)).intValue();
    }
}
