import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordsTest {
    /** One MIDlet for the class (the persistence test starts it again); each test starts and ends in the main menu. */
    private static MidletHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = MidletHarness.startToMenu();
    }

    private static void assertCursor(int row, int col) throws Exception {
        // Row and column are compared as one "row,col" string, so a failure shows both.
        assertEquals("cursor", row + "," + col, h.field("cursorRow") + "," + h.field("cursorCol"));
    }

    /**
     * Paints the canvas once with each big-font glyph swapped for a 7x16 block of its own colour,
     * and reads back the text of the score (y 155) and name (y 175) lines of the three columns.
     */
    private static String[] shownTable() throws Exception {
        Field field = BitmapFont.class.getDeclaredField("glyphs");
        field.setAccessible(true);
        Image[] glyphs = (Image[]) field.get(GameCanvas.bigText);
        Image[] saved = (Image[]) glyphs.clone();
        // Glyph k (0..35) is filled with colour k+1. A pixel's RGB minus 1 then gives the glyph
        // back, and the white background falls outside 0..35.
        for (int k = 0; k < 36; k++) {
            glyphs[k] = Image.createImage(7, 16);
            Graphics block = glyphs[k].getGraphics();
            block.setColor(k + 1);
            block.fillRect(0, 0, 7, 16);
        }
        Image screen = Image.createImage(240, 320);
        Method paint = GameCanvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(h.canvas, screen.getGraphics());
        // The real glyphs are put back straight after the one paint, so later frames draw the real
        // font.
        System.arraycopy(saved, 0, glyphs, 0, 36);
        String[] text = {"", "", "", "", "", ""};
        int[] line = new int[240];
        for (int i = 0; i < 2; i++) {
            // Reads rows 163 and 183, 8 px below the score line (155) and the name line (175),
            // through the middle of the 16-px blocks.
            screen.getRGB(line, 0, 240, 0, 163 + i * 20, 240, 1);
            // Steps 7 px, one glyph per step. On a miss it backs off 6, so the scan moves 1 px at
            // a time until it meets a glyph's left edge.
            for (int x = 0; x < 240; x += 7) {
                int k = (line[x] & 0xffffff) - 1;
                if (k >= 0 && k < 36) {
                    // The column comes from x: near 57 it is 0, near 120 it is 1, near 183 it is
                    // 2. Glyphs 0..25 are A..Z and 26..35 are 0..9.
                    text[i * 3 + Math.round((x - 57) / 63f)] += (char) (k < 26 ? 'A' + k : '0' + k - 26);
                } else {
                    x -= 6;
                }
            }
        }
        return text;
    }

    @Test
    public void recordsGridWrapsOpensStagesByMedalCountsAndShowsAGamesTable() throws Exception {
        ResultsTest.choose(h, 3, -15);
        assertCursor(0, 0);
        // {key, row, column} after each press. The 4x4 grid wraps both ways, for example Up from
        // row 0 goes to row 3.
        int[][] moves = {{MidletHarness.UP, 3, 0}, {MidletHarness.LEFT, 3, 3}, {MidletHarness.DOWN, 0, 3},
            {MidletHarness.RIGHT, 0, 0}, {MidletHarness.RIGHT, 0, 1}, {MidletHarness.RIGHT, 0, 2}};
        for (int[] move : moves) {
            h.press(move[0]);
            assertCursor(move[1], move[2]);
        }
        // No medals yet: only stage 1 (cells 0, 1) is open, and stage 2's cell does not open.
        assertArrayEquals(new byte[]{2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, (byte[]) h.field("unlockedCells"));
        // Fire on cell 0,2, which belongs to the shut stage 2, must leave the records screen (-15)
        // unchanged.
        h.press(MidletHarness.FIRE);
        h.frames(2);
        assertEquals(-15, GameCanvas.currentState);
        h.press(MidletHarness.RIGHT_SOFT);
        h.waitState(-4);
        // Bronze in games 11 and 12 and gold in 15 (cell 0,2): 3 bronzes meet stage 1's row of
        // unlockRequirements (2) but not stage 2's (4), so stage 2 opens and stage 3 stays shut.
        GameCanvas.playerNames[10][2] = "AA";
        GameCanvas.playerNames[11][2] = "BB";
        GameCanvas.playerNames[14][0] = "XYZ";
        ResultsTest.choose(h, 3, -15);
        assertArrayEquals(new byte[]{2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, (byte[]) h.field("unlockedCells"));
        h.press(MidletHarness.FIRE);
        h.waitState(-16);
        // "COM " shows as COM because the space draws no glyph.
        assertArrayEquals(new String[]{"1500", "1000", "500", "XYZ", "COM", "COM"}, shownTable());
        h.press(MidletHarness.RIGHT_SOFT);
        h.waitState(-15);
        h.press(MidletHarness.RIGHT_SOFT);
        h.waitState(-4);
        // Back to no medals, so the other test in the class is not affected by these names.
        for (int g = 0; g < 16; g++) {
            GameCanvas.playerNames[g] = new String[]{"COM ", "COM ", "COM "};
        }
    }

    @Test
    public void settingsProgressNamesAndScoresAreLoadedWhenTheMidletStartsAgain() throws Exception {
        // Saved: volume 3 (record 1), stage 1 opened by New game (record 2), a name and score in
        // game 12's table as its name entry records them (record 30; ResultsTest plays that).
        ResultsTest.choose(h, 5, 2);
        for (int key : new int[]{MidletHarness.RIGHT, MidletHarness.DOWN, MidletHarness.RIGHT, MidletHarness.RIGHT, MidletHarness.RIGHT}) {
            h.press(key);
        }
        h.press(MidletHarness.FIRE);
        h.waitState(-4);
        assertEquals(3, GameCanvas.savedVolume);
        ResultsTest.choose(h, 2, -19);
        ResultsTest.confirmPanel(h, -17);
        GameCanvas.playerNames[11][2] = "DG";
        // Table index 27 (12 + 15) is game 12's, whose names are at index 11. The name is set
        // before the score is recorded, in the order the name entry keeps.
        h.canvas.recordScore(12 + 15, 2500);
        // Exit from the menu, then start again with the statics a new VM would have (hiding the
        // old canvas raised the overlay flags).
        h.press(MidletHarness.RIGHT_SOFT);
        ResultsTest.choose(h, 8, -20);
        ResultsTest.confirmPanel(h, -22);
        h.hold(MidletHarness.RIGHT_SOFT);
        h.waitFor("exit", new MidletHarness.Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) h.field("running"));
            }
        });
        // The values a new VM would start with. Seeing 3 again after the restart shows that the
        // store was loaded.
        GameCanvas.savedVolume = 0;
        GameCanvas.saveName = "";
        GameCanvas.playing = false;
        h = MidletHarness.restart(h.midlet);
        GameCanvas.pauseOverlay = false;
        GameCanvas.musicPausedOverlay = false;
        h.waitState(-11);
        assertEquals(3, GameCanvas.savedVolume);
        assertArrayEquals(new String[]{"COM ", "COM ", "DG"}, GameCanvas.playerNames[11]);
        // 2500 is below both listed scores, so it takes third place.
        assertArrayEquals(new int[]{3500, 3000, 2500}, GameCanvas.scores[12 + 15]);
        // Music on at the prompt keeps the loaded volume; the menu opens on Continue (stage 1 is open).
        h.frames(12);
        h.press(MidletHarness.UP);
        h.press(MidletHarness.FIRE);
        h.waitState(0);
        h.press(MidletHarness.FIRE);
        h.waitState(-4);
        assertEquals(3, GameCanvas.savedVolume);
        assertEquals(1, h.canvas.menuIndex);
        assertEquals(1, ((byte[]) h.field("unlockFlags"))[0]);
    }
}
