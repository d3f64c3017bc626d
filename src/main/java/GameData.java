/**
 * Holds only constant tables: sprite ids with parallel resource names, per-stage map coordinates
 * and spark areas, route, grid and unlock tables, per-stage score thresholds, and the characters
 * for each language's symbol glyphs. Nothing here computes; callers index the public arrays
 * directly and rely on the row shapes noted on each table.
 */
public final class GameData {
    /**
     * Parallel to spriteNames, with 51 entries each: entry i is the id for the name at index i.
     * Ids are not consecutive, since 22 to 28 and 37 to 41 never appear and 62 sits at index 27,
     * so an id cannot serve as an index into these arrays.
     */
    public static final short[] spriteIds = new short[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 29, 30, 31, 32, 33, 62, 34, 35, 36, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61};
    public static final String[] spriteNames = new String[]{"houzi", "qiqiu1", "qiqiu2", "texiao1", "sprite_shuiguo1", "sprite_shuiguo2", "sprite_shuiguo3", "sprite_shuiguo4", "sprite_shuiguo5", "sprite_shuiguo6", "sprite_huaduo", "sprite_yezi", "texiao2", "texiao3", "sprite_xingxing1", "texiao_yanhuo1", "sprite_xingxing2", "texiao_yanhuo2", "sprite_xingxing3", "texiao_yanhuo3", "sprite_xingxing4", "texiao_yanhuo4", "qiniao", "xiaoyu1", "xiaoyu2", "xiaoyu3", "eyu", "shayu", "shirenyu1", "shirenyu2", "yazi_fei", "houzi_tiao", "sprite_yezi2", "texiao8", "ban", "qie", "bingkuai1", "bingkuai2", "bingkuai3", "qie_pao", "zhuzi1", "zhuzi2", "zhuzi3", "zhuzi4", "zhuzi5", "qie_move", "liwu1", "liwu2", "liwu3", "zhong", "liwu4"};
    /**
     * stageImagePositions and walkerPositions each hold an x, y pair per stage (16 entries): where
     * the stage's image is drawn on the map, and where the walker stands at that stage.
     */
    public static final short[] stageImagePositions = new short[]{28, 77, 23, 126, 16, 170, 52, 221, 92, 165, 154, 176, 139, 119, 103, 44};
    /**
     * Stage n reads indexes 2n and 2n+1 of either table, so stage 3's walker stands at (121, 258)
     * and its image sits at (52, 221).
     */
    public static final short[] walkerPositions = new short[]{57, 120, 105, 162, 76, 213, 121, 258, 138, 212, 182, 206, 171, 160, 159, 116};
    /**
     * x, y, width and height of the area where sparks play over a newly opened stage, stages 2..8.
     */
    public static final short[] sparkAreas = new short[]{50, 139, 67, 31, 27, 184, 50, 39, 76, 229, 64, 28, 109, 185, 44, 39, 161, 179, 40, 34, 148, 134, 50, 35, 119, 81, 56, 43};
    /**
     * Eight rows of four values from 0 to 8, the same row count as the x, y pairs in the position
     * tables above.
     */
    public static final byte[][] routeTable = new byte[][]{{0, 8, 2, 0}, {1, 7, 3, 0}, {2, 5, 4, 0}, {5, 0, 0, 3}, {2, 6, 4, 3}, {7, 0, 0, 5}, {8, 0, 6, 2}, {0, 0, 7, 1}};
    /**
     * A 4 by 4 grid in which each number from 1 to 16 appears exactly once.
     */
    public static final byte[][] gridTable = new byte[][]{{11, 12, 15, 1}, {10, 3, 6, 2}, {16, 14, 5, 9}, {8, 7, 13, 4}};
    /**
     * Eight rows of three even values, each row non-decreasing; the last row is all zero.
     */
    public static final byte[][] unlockRequirements = new byte[][]{{0, 0, 2}, {0, 0, 4}, {0, 2, 6}, {0, 4, 8}, {2, 6, 10}, {4, 8, 12}, {6, 10, 14}, {0, 0, 0}};
    /**
     * Sixteen rows of four thresholds, each strictly decreasing, e.g. row 0 steps 5000, 2500, 500,
     * 100.
     */
    public static final short[][] levelUpScores = new short[][]{{5000, 2500, 500, 100}, {2000, 1000, 300, 100}, {3000, 1200, 300, 60}, {2500, 1000, 250, 30}, {4000, 1200, 400, 100}, {4500, 2000, 1000, 300}, {3000, 1500, 600, 60}, {5000, 2000, 800, 30}, {2500, 1000, 250, 30}, {3000, 1200, 300, 50}, {4500, 2300, 1000, 500}, {2500, 1000, 250, 30}, {2500, 1000, 250, 30}, {4500, 2300, 900, 450}, {2500, 1000, 250, 30}, {2500, 1000, 250, 30}};
    /**
     * Sixteen rows of three, also strictly decreasing within each row.
     */
    public static final short[][] starScores = new short[][]{{3000, 2000, 1500}, {3500, 2500, 1500}, {3000, 2000, 1000}, {2500, 2000, 1500}, {4000, 3000, 1500}, {4000, 3000, 2000}, {5000, 4000, 3000}, {4000, 3000, 1500}, {2500, 2000, 1000}, {3000, 2000, 1000}, {3000, 2500, 2000}, {3500, 3000, 2000}, {2000, 1500, 1000}, {3000, 2000, 1000}, {1500, 1000, 500}, {2500, 2000, 1000}};
    /**
     * One row per language, matching the five entries of BitmapFont's extra-glyph tables: each row
     * starts with the same 12 symbols and has 12 plus that language's extra count. With symbolBase
     * 36 and the 48-glyph full set, the last symbol lands on the last loaded glyph; language 3 has
     * 28 symbols, and 36 + 27 = 63 is the last of 64 images.
     */
    public static final char[][] symbolSets = new char[][]{{'.', ',', '/', '?', '!', '@', '[', ']', ':', '$', '-', ';'}, {'.', ',', '/', '?', '!', '@', '[', ']', ':', '$', '-', ';', '\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd'}, {'.', ',', '/', '?', '!', '@', '[', ']', ':', '$', '-', ';', '#', '&', '<', '>', '%', '|', '*', '~', '='}, {'.', ',', '/', '?', '!', '@', '[', ']', ':', '$', '-', ';', '\ufffd', '#', '&', '\ufffd', '<', '\ufffd', '>', '\ufffd', '%', '|', '*', '~', '\ufffd', '\ufffd', '=', '_'}, {'.', ',', '/', '?', '!', '@', '[', ']', ':', '$', '-', ';', '\ufffd', '&', '\ufffd', '#', '\ufffd', '<', '\'', '>'}};
    /**
     * Each row is exactly the tail of the matching symbolSets row after its 12 shared symbols, so
     * the row lengths 0, 12, 9, 16 and 8 equal the per-language extra glyph counts.
     */
    public static final char[][] symbolSetsAlt = new char[][]{{}, {'\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd', '\ufffd'}, {'#', '&', '<', '>', '%', '|', '*', '~', '='}, {'\ufffd', '#', '&', '\ufffd', '<', '\ufffd', '>', '\ufffd', '%', '|', '*', '~', '\ufffd', '\ufffd', '=', '_'}, {'\ufffd', '&', '\ufffd', '#', '\ufffd', '<', '\'', '>'}};
}
