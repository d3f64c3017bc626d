/*
 * Drives the main menu through one shared MIDlet, reaching each screen by its menu item and
 * checking the state it opens and the key that leads back to the menu (state -4). The harness is
 * static, and each test carries on from where the last one stopped. Name order therefore matters:
 * the help test runs first and leaves the menu open, while the menu test ends on screen -22 and
 * never comes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu and the pages it opens. The menu test runs last: it ends on More games (-22). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    private static MidletHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = MidletHarness.startToMenu();
    }

    @Test
    public void helpAndAboutPagesMoveWithinBoundsAndBackReturnsToMenu() throws Exception {
        // Each row is {menu item, state it opens}.
        int[][] pages = {{6, 1}, {7, -8}};
        for (int i = 0; i < pages.length; i++) {
            h.select(pages[i][0]);
            h.tap(MidletHarness.FIRE);
            h.waitState(pages[i][1]);
            int last = ((TextPaginator) h.field("pageView")).getPageCount() - 1;
            assertTrue("page " + pages[i][1] + " has more than one page", last > 0);
            // UP on the first page must leave the index at 0.
            h.tap(MidletHarness.UP);
            assertEquals(0, pageIndex());
            // Runs one tap past the end to show that DOWN stops at the last page: with last = 2
            // the taps give 1, 2, then 2 again.
            for (int n = 1; n <= last + 1; n++) {
                h.tap(MidletHarness.DOWN);
                assertEquals(Math.min(n, last), pageIndex());
            }
            // Mirrors the walk back up, again one tap past the start: n = -1 expects 0.
            for (int n = last - 1; n >= -1; n--) {
                h.tap(MidletHarness.UP);
                assertEquals(Math.max(n, 0), pageIndex());
            }
            h.tap(MidletHarness.RIGHT_SOFT);
            h.waitState(-4);
        }
    }

    @Test
    public void mainMenuMovesThroughItemsAndEachOpensItsScreen() throws Exception {
        // Before the stage-1 page has been closed, Continue (item 1) is skipped both ways.
        assertEquals(0, ((byte[]) h.field("unlockFlags"))[0]);
        // From Exit (8), UP steps through 7 down to 2, then skips Continue and wraps to 8.
        h.select(8);
        for (int item = 7; item >= 1; item--) {
            h.tap(MidletHarness.UP);
            assertEquals(item > 1 ? item : 8, h.canvas.menuIndex);
        }
        // DOWN from 8 wraps past Continue to New game (2).
        h.tap(MidletHarness.DOWN);
        assertEquals(2, h.canvas.menuIndex);
        // {item, screen, key that leaves it}: Records, Sound (fire confirms), Help, About, Exit (No).
        int[][] screens = {{3, -15, MidletHarness.RIGHT_SOFT}, {5, 2, MidletHarness.FIRE},
            {6, 1, MidletHarness.RIGHT_SOFT}, {7, -8, MidletHarness.RIGHT_SOFT}, {8, -20, MidletHarness.RIGHT_SOFT}};
        for (int i = 0; i < screens.length; i++) {
            open(screens[i][0], screens[i][1]);
            h.tap(screens[i][2]);
            h.waitState(-4);
            // Leaving a screen puts the cursor back on the item that opened it.
            assertEquals(screens[i][0], h.canvas.menuIndex);
        }
        // New game opens the stage-1 page; closing it opens the map, and back the menu on Continue.
        open(2, -19);
        h.tap(MidletHarness.FIRE);
        h.waitState(-17);
        h.tap(MidletHarness.RIGHT_SOFT);
        h.waitState(-4);
        // Once the stage-1 page has been closed, the menu comes back on Continue, and UP and DOWN
        // now pass through it.
        assertEquals(1, h.canvas.menuIndex);
        h.tap(MidletHarness.UP);
        assertEquals(8, h.canvas.menuIndex);
        h.tap(MidletHarness.DOWN);
        assertEquals(1, h.canvas.menuIndex);
        // New game now opens state -20, the same state the Exit item opens.
        int[][] later = {{1, -17}, {2, -20}};
        for (int i = 0; i < later.length; i++) {
            open(later[i][0], later[i][1]);
            h.tap(MidletHarness.RIGHT_SOFT);
            h.waitState(-4);
        }
        open(4, -22);
    }

    private static void open(int item, int screen) throws Exception {
        h.select(item);
        h.tap(MidletHarness.FIRE);
        h.waitState(screen);
        // These two states open a panel that takes no keys until it has finished opening.
        if (screen == -20 || screen == -19) {
            h.waitPanelOpen();
        }
    }

    private static int pageIndex() throws Exception {
        return ((Byte) h.field("pageIndex")).intValue();
    }
}
