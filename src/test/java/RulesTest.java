/*
 * Checks the rules behind star ratings, stage unlocking, saved records and text layout by calling
 * private methods of the running canvas and scene through reflection, outside the key-driven flow.
 * The tests share the static name and score tables. The rating and stage tests put those tables
 * back with setNames when they finish, so the next test starts from the default thresholds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs, called on the running program's objects (one MIDlet, in its main menu). */
public class RulesTest {
    private static MidletHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = MidletHarness.startToMenu();
    }

    /**
     * Calls the first declared method of the type whose name and parameter count match, whatever
     * its access; target is null for static methods. Results come back boxed (Integer, Boolean)
     * for the caller to compare.
     */
    private static Object call(Class<?> type, Object target, String name, Object... args) throws Exception {
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Gives the first games games the three names and every other game COM in each place. It also
     * resets each game's score table (row g + 16, game g + 1) to its GameData.starScores values,
     * so each name sits exactly on its threshold.
     */
    private static void setNames(String gold, String silver, String bronze, int games) {
        for (int g = 0; g < 16; g++) {
            GameCanvas.playerNames[g] = g < games ? new String[]{gold, silver, bronze} : new String[]{"COM ", "COM ", "COM "};
            for (int k = 0; k < 3; k++) {
                GameCanvas.scores[g + 16][k] = GameData.starScores[g][k];
            }
        }
    }

    @Test
    public void starRatingMeetsEachGamesThresholdsAndTheShownTargets() throws Exception {
        setNames("COM ", "COM ", "COM ", 0);
        for (int g = 1; g <= 16; g++) {
            for (int rank = 0; rank < 3; rank++) {
                // Game g's table is row g + 15; rank 0 is the third-place score and rank 2 the
                // top, hence index 2 - rank.
                int target = (Integer) call(GameScene.class, null, "starThreshold", g, rank);
                assertEquals("game " + g, GameCanvas.scores[g + 15][2 - rank], target);
                assertEquals("game " + g + " at " + target, rank, call(GameScene.class, null, "starRating", g, target));
                // One point below a threshold drops a rank, so below the third-place score the
                // rating is -1.
                assertEquals("game " + g + " below " + target, rank - 1, call(GameScene.class, null, "starRating", g, target - 1));
            }
        }
        // The rating follows the table as it stands, not the first thresholds.
        GameCanvas.scores[12 + 15] = new int[]{9000, 8000, 7000};
        // Against 9000/8000/7000, 6999 misses the lowest score and gives -1, while 8000 meets the
        // second but not 9000 and gives 1.
        assertEquals(-1, call(GameScene.class, null, "starRating", 12, 6999));
        assertEquals(1, call(GameScene.class, null, "starRating", 12, 8000));
        setNames("COM ", "COM ", "COM ", 0);
    }

    @Test
    public void stagesOpenInOrderWhileMedalCountsMeetThePathTable() throws Exception {
        // {medal names given (gold, silver, bronze slots), games with them, gold, silver, bronze counts}
        Object[][] cases = {
            {"COM ", "COM ", "B", 1, 0, 0, 1}, {"COM ", "COM ", "B", 2, 0, 0, 2}, {"COM ", "COM ", "B", 6, 0, 0, 6},
            {"COM ", "S", "COM ", 6, 0, 6, 6}, {"G", "COM ", "COM ", 3, 3, 3, 3}, {"G", "COM ", "COM ", 6, 6, 6, 6},
            {"G", "COM ", "COM ", 14, 14, 14, 14}, {"G", "G", "G", 16, 16, 16, 16}};
        // The count columns treat a gold as also a silver and a bronze, and a silver as also a
        // bronze: three golds give 3, 3, 3.
        for (Object[] c : cases) {
            setNames((String) c[0], (String) c[1], (String) c[2], (Integer) c[3]);
            call(GameCanvas.class, h.canvas, "setupStageGrid");
            int[] counts = {(Integer) c[4], (Integer) c[5], (Integer) c[6]};
            // Stage 1 is always open; each next stage opens while all three counts meet the
            // requirement row of the stage before it, up to eight stages.
            int open = 1;
            while (open < 8 && counts[0] >= GameData.unlockRequirements[open - 1][0] && counts[1] >= GameData.unlockRequirements[open - 1][1]
                    && counts[2] >= GameData.unlockRequirements[open - 1][2]) {
                open++;
            }
            byte[] expected = new byte[16];
            // Each open stage owns two cells, each marked 2.
            for (int cell = 0; cell < open * 2; cell++) {
                expected[cell] = 2;
            }
            assertArrayEquals(c[0] + "/" + c[1] + "/" + c[2] + " x" + c[3], expected, (byte[]) h.field("unlockedCells"));
        }
        // A name on a score below its threshold is no medal.
        setNames("COM ", "COM ", "B", 2);
        // Lowering game 1's third score puts its bronze name one point under the threshold, so
        // only game 2's bronze counts and stage 2's first cell stays 0.
        GameCanvas.scores[16][2]--;
        call(GameCanvas.class, h.canvas, "setupStageGrid");
        assertEquals(0, ((byte[]) h.field("unlockedCells"))[2]);
        setNames("COM ", "COM ", "COM ", 0);
    }

    @Test
    public void recordsRoundTripThroughTheStoreAndScoresInsertInOrder() throws Exception {
        // Gives each saved field a value that differs from the defaults restored below, so loading
        // can only pass if the store kept it.
        GameCanvas.savedVolume = 7;
        GameCanvas.saveName = "ZED";
        ((byte[]) h.field("unlockFlags"))[3] = 1;
        GameCanvas.scores[4] = new int[]{40, 30, 20};
        GameCanvas.playerNames[9] = new String[]{"ANN", "BOB", "COM "};
        GameCanvas.scores[9 + 16] = new int[]{900, 800, 700};
        // Record 1 takes savedVolume and saveName, record 2 the unlock flags, and record 4 + 3 the
        // table in scores[4]. Record 9 + 19 takes game 10's names together with its table in
        // scores[9 + 16].
        int[] ids = {1, 2, 4 + 3, 9 + 19};
        for (int id : ids) {
            h.canvas.saveRecord(id);
        }
        // A game record holds the three names as UTF strings, then the three scores as ints.
        DataInputStream in = MidletHarness.record(9 + 19);
        assertEquals("ANN BOB COM  900 800 700", in.readUTF() + " " + in.readUTF() + " " + in.readUTF() + " "
                + in.readInt() + " " + in.readInt() + " " + in.readInt());
        GameCanvas.savedVolume = 0;
        GameCanvas.saveName = "";
        ((byte[]) h.field("unlockFlags"))[3] = 0;
        GameCanvas.scores[4] = new int[3];
        GameCanvas.playerNames[9] = new String[]{"COM ", "COM ", "COM "};
        GameCanvas.scores[9 + 16] = new int[3];
        for (int id : ids) {
            // loadRecord reports success as Boolean.TRUE.
            assertEquals("record " + id, Boolean.TRUE, call(GameCanvas.class, h.canvas, "loadRecord", id));
        }
        assertEquals(7, GameCanvas.savedVolume);
        assertEquals("ZED", GameCanvas.saveName);
        assertEquals(1, ((byte[]) h.field("unlockFlags"))[3]);
        assertArrayEquals(new int[]{40, 30, 20}, GameCanvas.scores[4]);
        assertArrayEquals(new String[]{"ANN", "BOB", "COM "}, GameCanvas.playerNames[9]);
        assertArrayEquals(new int[]{900, 800, 700}, GameCanvas.scores[9 + 16]);
        // Ordered insert: the new score takes its place, the last drops off; below all three changes nothing.
        int[][] inserts = {{35, 40, 35, 30}, {40, 40, 40, 35}, {50, 50, 40, 40}, {10, 50, 40, 40}};
        for (int[] insert : inserts) {
            h.canvas.recordScore(4, insert[0]);
            in = MidletHarness.record(4 + 3);
            assertArrayEquals("after " + insert[0], new int[]{insert[1], insert[2], insert[3]}, GameCanvas.scores[4]);
            assertArrayEquals("stored after " + insert[0], GameCanvas.scores[4], new int[]{in.readInt(), in.readInt(), in.readInt()});
        }
    }

    private static Object get(Object target, String name) throws Exception {
        // Looks only at fields declared by the object's own class, not inherited ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The lines that a paginator laid out on its first page. */
    private static String[] lines(TextPaginator pages) throws Exception {
        // lineStarts[0] and lineStarts[1] bound the first page's lines, and charBounds holds each
        // line's first and last character index as a pair.
        int[] starts = (int[]) get(pages, "lineStarts");
        int[] bounds = (int[]) get(pages, "charBounds");
        String text = (String) get(pages, "text");
        String[] lines = new String[starts[1] - starts[0]];
        for (int i = 0; i < lines.length; i++) {
            // i << 1 selects line i's pair; the last index is inclusive, hence the + 1.
            lines[i] = text.substring(bounds[i << 1], bounds[(i << 1) + 1] + 1);
        }
        return lines;
    }

    @Test
    public void textWrapsWholeWordsSplitsLongOnesWithinTheBoxAndFontAnchorsOneLine() throws Exception {
        // Face 64 is FACE_PROPORTIONAL, with style 0 (plain) and size 0 (medium).
        Font font = Font.getFont(64, 0, 0);
        TextPaginator pages = new TextPaginator();
        // Nothing set yet, then empty text: one empty page.
        pages.setText("");
        pages.drawPage(Image.createImage(240, 320).getGraphics(), 0, 0, 0);
        assertEquals(1, pages.getPageCount());
        // The box holds "bbbb cc" exactly: "aaaa" is the first line and the word wrapped after it
        // still has room for "cc".
        pages.setSize(font.stringWidth("bbbb cc") + 4, 200);
        // The break keeps its space on the first line, giving "aaaa " then "bbbb cc".
        pages.setText("aaaa bbbb cc");
        assertArrayEquals(new String[]{"aaaa ", "bbbb cc"}, lines(pages));
        // A word wider than the box is cut where the next character would not fit.
        String word = "abcdefghijklmnopqrstuvwxyz";
        pages.setSize(font.stringWidth("abcdefgh") + 4, 200);
        pages.setText(word);
        String joined = "";
        for (String line : lines(pages)) {
            // Each piece fits within the width of "abcdefgh", and joined together the pieces give
            // back the word with no character lost or repeated.
            assertTrue(line, font.stringWidth(line) <= font.stringWidth("abcdefgh"));
            joined += line;
        }
        assertEquals(word, joined);
        // drawText's vertical anchors move the text by one line, whatever its length.
        int lineHeight = (Byte) get(GameCanvas.bigText, "lineHeight");
        Image image = Image.createImage(240, 320);
        GameCanvas.bigText.drawText(image.getGraphics(), "ABCD", 20, 100, Graphics.VCENTER);
        // VCENTER lifts the text by half a line, so with a 16-pixel line it would start 8 rows
        // above y = 100; BOTTOM lifts it by a full line.
        assertEquals(100 - lineHeight / 2, MidletHarness.topRow(image));
        image = Image.createImage(240, 320);
        GameCanvas.bigText.drawText(image.getGraphics(), "ABCD", 20, 100, Graphics.BOTTOM);
        assertEquals(100 - lineHeight, MidletHarness.topRow(image));
    }
}
