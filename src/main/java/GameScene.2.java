import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
    // Host canvas and current scene state.
    private GameCanvas host;
    protected int state;
    protected int state2;
    private int difficulty = 5;
    private Image hudImage;
    private Image arrowImage;

    // Shared counters and entity pool.
    public static int frameCounter = 0;
    public static int bonusScore = 0;
    public Actor[] actors;

    // Particle/effect pool.
    private SpriteEffect[] effects;
    private byte effectCount = 0;
    private byte actorCount = 0;

    // Level-specific resources and counters.
    private Image[] images;
    public int[] stats;
    private int[][] spawnTable;
    private int finalScore = 0;
    /** Clears runs of three or more equal stack entries, compacts the stack and reports whether it is still full. */
    private boolean resolveMatches() {
        int run = 1;
        int lastCopy = -1;
        for (int i = 0; i < 7; i++) {
            // The stack occupies stats[5..11]; a run counts consecutive equal nonzero entries, and
            // lastCopy starts at -1 so the first entry always opens a new run.
            if (stats[i + 5] == lastCopy) {
                run++;
            } else {
                // A run of three or more is cleared only when it ends at a differing entry; a run
                // that reaches the bottom slot is handled after the loop.
                if (run > 2 && lastCopy > 0) {
                    // Each cleared run refills the timer by 120 per entry, capped at 1000; a run
                    // of 3 adds 360.
                    stats[18] += run * 120;
                    if (stats[18] > 1000) {
                        stats[18] = 1000;
                    }

                    int k = run;
                    while (k > 0) {
                        if (k > 3) {
                            // Entries past the third in a run score more: with difficulty 5 the
                            // fifth entry (k = 5) gives (2 << 1) * 1 * 5 = 20, while the first
                            // three give 5 each.
                            stats[13] += (k - 3 << 1) * (6 - difficulty) * 5;
                            spawnEffect((k - 3 << 1) * (6 - difficulty) * 5,
                                    stats[3] * stats[0] + 35 + 10 + SpriteEffect.randomBelow(10),
                                    stats[4] + 20 + (i - k) * stats[1] + SpriteEffect.randomBelow(10), 2, 7 + SpriteEffect.randomBelow(4));
                        } else {
                            stats[13] += (6 - difficulty) * 5;
                            spawnEffect((6 - difficulty) * 5, stats[3] * stats[0] + 35 + 10 + SpriteEffect.randomBelow(10),
                                    stats[4] + 20 + (i - k) * stats[1] + SpriteEffect.randomBelow(10), 2, 7 + SpriteEffect.randomBelow(4));
                        }
                        // The score plus bonusScore is checked against descending thresholds in
                        // rewardTable[0]; a higher band lowers difficulty, which raises every
                        // later score through (6 - difficulty).
                        if (stats[13] + bonusScore > GameData.rewardTable[0][0]) {
                            difficulty = 1;
                            stats[17] = 0;
                        } else if (stats[13] + bonusScore > GameData.rewardTable[0][1]) {
                            difficulty = 2;
                            // stats[17] is the percentage of progress through the current band;
                            // with thresholds 300 and 200 and a score of 250 it is 50.
                            stats[17] = (stats[13] + bonusScore - GameData.rewardTable[0][1]) * 100 / (GameData.rewardTable[0][0] - GameData.rewardTable[0][1]);
                        } else if (stats[13] + bonusScore > GameData.rewardTable[0][2]) {
                            difficulty = 3;
                            stats[17] = (stats[13] + bonusScore - GameData.rewardTable[0][2]) * 100 / (GameData.rewardTable[0][1] - GameData.rewardTable[0][2]);
                        } else if (stats[13] + bonusScore > GameData.rewardTable[0][3]) {
                            difficulty = 4;
                            stats[17] = (stats[13] + bonusScore - GameData.rewardTable[0][3]) * 100 / (GameData.rewardTable[0][2] - GameData.rewardTable[0][3]);
                        } else {
                            stats[17] = (stats[13] + bonusScore) * 100 / GameData.rewardTable[0][3];
                        }
                        // The entry at stats[i + 5 - k] is cleared, walking the run from its last
                        // entry (k = 1) back to its first (k = run).
                        stats[i + 5 - k] = 0;
                        spawnScoreEffect((short) 3, 2, stats[3] * stats[0] + 35, stats[4] + 20 + (i - k) * stats[1]);
                        k--;
                    }

                    run = 1;
                    lastCopy = stats[i + 5];
                    stats[15] = 0;
                } else {
                    run = 1;
                    lastCopy = stats[i + 5];
                }
            }
        }

        // This handles a run that ends at the last slot, stats[11]; it is cleared upward from slot
        // 11 for run entries.
        if (run > 2 && lastCopy > 0) {
            for (int k = 0; k < run; k++) {
                if (k > 2) {
                    stats[13] += (k - 2 << 1) * (6 - difficulty) * 5;
                    spawnEffect((k - 2 << 1) * (6 - difficulty) * 5,
                            stats[3] * stats[0] + 35 + 10 + SpriteEffect.randomBelow(10),
                            stats[4] + 20 + (6 - k) * stats[1] + SpriteEffect.randomBelow(10), 2, 7 + SpriteEffect.randomBelow(4));
                } else {
                    stats[13] += (6 - difficulty) * 5;
                    spawnEffect((6 - difficulty) * 5, stats[3] * stats[0] + 35 + 10 + SpriteEffect.randomBelow(10),
                            stats[4] + 20 + (6 - k) * stats[1] + SpriteEffect.randomBelow(10), 2, 7 + SpriteEffect.randomBelow(4));
                }
                spawnScoreEffect((short) 3, 2, stats[3] * stats[0] + 35, stats[4] + 20 + (6 - k) * stats[1]);
                stats[11 - k] = 0;
            }
            stats[15] = 0;
        }

        // Remaining nonzero entries are packed toward stats[5] in their original order, and the
        // rest become 0.
        int[] tempRows = new int[7];
        int m = 0;
        for (int i = 0; i < 7; i++) {
            if (stats[i + 5] > 0) {
                tempRows[m] = stats[i + 5];
                m++;
            }
        }

        for (int i = 0; i < 7; i++) {
            stats[i + 5] = tempRows[i];
        }

        // A nonzero bottom slot after compaction means all seven slots are still filled.
        if (stats[11] > 0) {
            return true;
        }
        return false;
    }

    /** Per-frame update of the falling-block scene: spawns rows, handles caught blocks and counts down the timer. */
    private void updateFallingBlocks() {
        boolean isSpawnable = true;
        for (int i = 0; i < 24; i++) {
            // New rows spawn only when every visible block sits between y = 48 and the top of the
            // fourth row.
            if (actors[i].visibility != 0 && (actors[i].y >= 3 * stats[1] + 48 - 2 || actors[i].y < 48)) {
                isSpawnable = false;
                break;
            }
        }

        if (isSpawnable) {
            // stats[2] is the number of blocks per row; each one takes the next free actor among
            // the first 24.
            int remaining = stats[2];
            for (int j = 0; j < 24 && remaining > 0; j++) {
                if (actors[j].visibility == 0) {
                    remaining--;
                    int rand = SpriteEffect.randomBelow(100);
                    // stats[19] is a cooldown: a special block (57 or 61) appears with about a 5%
                    // chance, then not again for 50 frames.
                    if (stats[19] <= 0 && rand <= 4) {
                        stats[19] = 50;
                        int randType = SpriteEffect.randomBelow(2);
                        int type;
                        if (randType == 0) {
                            type = 57;
                        } else {
                            type = 61;
                        }
                        // The column is remaining % stats[2], so blocks are placed from right to
                        // left; the spawn y sits one row above the line at y = 48.
                        spawnSprite(j, (short) type, 2, 2, remaining % stats[2] * stats[0] + 35, 48 - stats[1], 0, 0, 0, 0, 0);
                    } else {
                        // With difficulty 5 only type 4 appears; each step lower adds one more
                        // block type, up to types 4 to 9 at difficulty 1.
                        int type = SpriteEffect.randomBelow(7 - difficulty) + 4;
                        spawnSprite(j, (short) type, 2, 2, remaining % stats[2] * stats[0] + 35, 48 - stats[1], 0, 0, 0, 0, 0);
                    }
                }
            }
        }

        if (stats[19] > 0) {
            stats[19]--;
        }

        boolean isFalling = false;
        for (int j = 0; j < 24; j++) {
            if (actors[j].visibility != 0 && actors[j].y < 48) {
                isFalling = true;
                break;
            }
        }

        // All visible blocks move down 5 pixels together until none remains above y = 48.
        if (isFalling) {
            for (int i = 0; i < 24; i++) {
                if (actors[i].visibility != 0) {
                    actors[i].y += 5;
                }
            }
        }

        // stats[12] raises the catcher by that amount per frame down to y = 48; otherwise it drops
        // 28 per frame back to y = 220.
        if (stats[12] > 0) {
            if (stats[4] - stats[12] > 48) {
                stats[4] -= stats[12];
            } else {
                stats[4] = 48;
            }
        } else if (stats[4] + 28 < 220) {
            stats[4] += 28;
        } else {
            stats[4] = 220;
        }

        for (int i = 0; i < 24; i++) {
            // A block is caught only when it is in the catcher's column and overlaps a
            // 4-pixel-wide strip from the catcher down to the bottom of the screen.
            if (actors[i].visibility != 0 && (actors[i].x - 35) / stats[0] == stats[3]
                    && SpriteEffect.hitTest(actors[i].getHitBox(50), new int[]{stats[3] * stats[0] + 35 - 2, stats[4], 4, 320 - stats[4]}) == 1) {
                actors[i].visibility = 0;
                // Type 57 refills the timer to full; types 58 and 61 clear the whole stack; type
                // 59 gives a flat score.
                if (actors[i].spriteId == 57) {
                    stats[18] = 1000;
                    spawnScoreEffect((short) 60, 2, actors[i].x, actors[i].y);
                    spawnScoreEffect((short) 3, 2, actors[i].x, actors[i].y);
                } else if (actors[i].spriteId == 58 || actors[i].spriteId == 61) {
                    spawnScoreEffect((short) 3, 2, actors[i].x, actors[i].y);
                    for (int j = 0; j < 7; j++) {
                        if (stats[j + 5] > 0) {
                            spawnScoreEffect((short) 3, 2, stats[3] * stats[0] + 35, stats[4] + 20 + j * stats[1]);
                            stats[j + 5] = 0;
                        }
                    }
                } else if (actors[i].spriteId == 59) {
                    spawnScoreEffect((short) 3, 2, actors[i].x, actors[i].y);
                    stats[13] += (6 - difficulty) * 150;
                    spawnEffect((6 - difficulty) * 150, actors[i].x, actors[i].y, 2, 9);
                } else {
                    // An ordinary block is pushed on top at stats[5], shifting entries down into
                    // the first empty slot; if no slot is empty, nothing is pushed.
                    for (int j = 0; j < 7; j++) {
                        if (stats[j + 5] == 0) {
                            int k = j;
                            while (k > 0) {
                                stats[k + 5] = stats[k + 4];
                                k--;
                            }
                            stats[5] = actors[i].spriteId;
                            stats[14] = actors[i].spriteId - 4;
                            stats[15] = 3;
                            break;
                        }
                    }
                    if (stats[11] != 0) {
                        // The second call runs even after the end state is set, clearing any runs
                        // left by the first compaction.
                        if (resolveMatches()) {
                            finalScore = stats[13];
                            if (bonusScore == 0) {
                                host.recordScore(0, stats[13]);
                            }
                            state = 42;
                        }
                        resolveMatches();
                    }
                }
            }
        }

        // stats[15] counts down the frames for the highlight drawn in paintLevelOne.
        if (stats[15] > 0) {
            stats[15]--;
        }

        // Every 20 frames, one to three random block slots play animation 3; an index can repeat,
        // and hidden slots are skipped.
        if (GameCanvas.frameCount % 20 == 0) {
            int touchCount = SpriteEffect.randomBelow(3) + 1;
            while (touchCount > 0) {
                byte randSprite = (byte) SpriteEffect.randomBelow(24);
                if (actors[randSprite].visibility != 0) {
                    actors[randSprite].setAnimation(3);
                }
                touchCount--;
            }
        }

        // stats[16] climbs one step per frame toward stats[17] and wraps to 0 after 100 with an
        // effect, so a lower target is reached only after the wrap.
        if (stats[16] != stats[17]) {
            stats[16]++;
            if (stats[16] > 100) {
                stats[16] = 0;
                spawnEffect(0, 120, 160, 1, 20);
            }
        }

        updateObjects();
        // The round ends once the timer goes below zero; it loses 4 per frame, so a full 1000
        // lasts about 250 frames.
        if (stats[18] < 0) {
            finalScore = stats[13];
            if (bonusScore == 0) {
                host.recordScore(0, stats[13]);
            }
            state = 42;
        } else {
            stats[18] -= 4;
        }
    }

    /** Paints the first scene: falling blocks and matching puzzle. */
    private void paintLevelOne(Graphics g) {
        System.out.println("111");
        // The frame count modulo 4, divided by 2, switches the background image every two frames.
        if (GameCanvas.frameCount % 4 / 2 == 0) {
            g.drawImage(images[4], 0, 320, 36);
        } else {
            g.drawImage(images[0], 0, 320, 36);
        }

        AnimationManager.setClipRect(0, 0, 240, 320);
        for (int i = 0; i < 24; i++) {
            if (actors[i].visibility != 0) {
                actors[i].paint(g, 0, 0);
            }
        }

        g.setClip(0, 0, 240, 320);
        g.drawImage(images[1], stats[3] * stats[0] + 35 - 2, stats[4], 0);
        // The catcher's strip is tiled in 40-pixel pieces from 48 pixels below its top down to y =
        // 320.
        for (int i = 0; i < (320 - stats[4] - 48) / 40 + 1; i++) {
            g.setClip(stats[3] * stats[0] + 35 - 2, stats[4] + 48 + i * 40, 8, 40);
            g.drawImage(images[1], stats[3] * stats[0] + 35 - 2, stats[4] + 48 + i * 40 - 8, 0);
        }

        for (int i = 0; i < 6; i++) {
            if (stats[i + 5] > 0) {
                AnimationManager.setClipRect(0, 0, 240, 320);
                // Stack entry values are block types 4 and up, so each draws through actors[20 +
                // type], placed on the fly in the catcher's column.
                actors[20 + stats[i + 5]].x = stats[3] * stats[0] + 35;
                actors[20 + stats[i + 5]].y = stats[4] + 20 + i * stats[1];
                actors[20 + stats[i + 5]].paint(g, 0, 0);
            }
        }

        for (int i = 0; i < effectCount; i++) {
            if (effects[i].state != 0) {
                effects[i].paint(g, 0, 0);
            }
        }

        if (stats[15] > 0) {
            g.setClip(stats[3] * stats[0] + 35 - 20, stats[4], 40, 40);
            // stats[14] is the caught type minus 4 and picks a 40-pixel frame from images[2].
            g.drawImage(images[2], stats[3] * stats[0] + 35 - 20 - stats[14] * 40, stats[4], 0);
        }

        if (GameCanvas.frameCount % 2 == 0) {
            drawHud(g, 0, 0, 240, stats[18] / 10, stats[13], true);
        } else {
            drawHud(g, 0, 0, 240, stats[18] / 10, stats[13], false);
        }

        g.setClip(stats[3] * stats[0] + 35 - 2, 268, 34, 52);
        g.drawImage(images[3], stats[3] * stats[0] + 35 - 2, 268, 0);
        if (GameCanvas.targetState == -5 && state == 47) {
            SpriteEffect.paint(g, host.iconSheet, 3);
        }
    }

    /** Handles keyboard input for falling-block gameplay. */
    public final void handleKey(int key) {
        switch (key) {
            case 2:
            case 5:
            case 50:
            case 53:
                stats[12] = 0;
                // The key lowers the catcher by clearing its lift; matches are resolved twice, as
                // in updateFallingBlocks.
                if (resolveMatches()) {
                    if (bonusScore == 0) {
                        host.recordScore(0, stats[13]);
                    }
                    state = 42;
                }
                resolveMatches();
                break;
        }
    }

    /** Resets all state and prepares the first level. */
    private void initLevelOne() {
        for (int i = 0; i < actors.length; i++) {
            actors[i].visibility = 0;
        }
        endLevel();
        stats[0] = 0;
        stats[1] = 0;
        stats[2] = 0;
        stats[3] = 1000;
        stats[4] = 0;
        // A nonzero bonusScore starts the level at difficulty 3 and resets the bonus to 600.
        if (bonusScore == 0) {
            difficulty = 5;
        } else {
            difficulty = 3;
            bonusScore = 600;
        }
        spawnSprite(0, 0, 2, 2, 120, 320, 0, 8, 0, 0, 0);
        actors[0].setAnimation(2);
    }

    /** Spawns falling objects and updates the first level's state. */
    private void updateLevelOne() {
        // At difficulty 5 this spawns every 11 frames, and at difficulty 1 every 23 frames.
        if (GameCanvas.frameCount % (8 + (6 - difficulty) * 3) == 0) {
            int i = 0;
            int index;
            // At most five attempts are made; a sprite that findNearbySprite reports as near
            // another is hidden again and another try follows, and the loop stops at the first
            // free placement.
            while (i < 5 && (index = spawnSprite(-1, (short) spawnTable[0][SpriteEffect.randomBelow(spawnTable[0].length)],
                    2, 2, SpriteEffect.randomBelow(208) - 30 * stats[0] + 16, -SpriteEffect.randomBelow(100) - 20, 10, 4, 0, 0, 0)) >= 0
                    && findNearbySprite(index, actors, null) >= 0) {
                actors[index].visibility = 0;
                i++;
            }
        }

        // The interval is difficulty * 4 frames, so a difficulty of 0 would make this modulo zero.
        if (GameCanvas.frameCount % (0 + (difficulty << 2)) == 0) {
            int i = 0;
            int index;
            while (i < 5 && (index = spawnSprite(-1, (short) spawnTable[1][SpriteEffect.randomBelow(spawnTable[1].length)],
                    2, 2, SpriteEffect.randomBelow(208) - 30 * stats[0] + 16, -SpriteEffect.randomBelow(100) - 20, 10, 4, 0, 0, 10)) >= 0
                    && findNearbySprite(index, actors, null) >= 0) {
                actors[index].visibility = 0;
                i++;
            }
        }

        if (GameCanvas.frameCount % 45 == 0 && SpriteEffect.randomBelow(100) < 25) {
            for (int i = 0; i < 5; i++) {
                int rand = SpriteEffect.randomBelow(100);
                int type;
                if (rand < 65) {
                    type = 58;
                } else {
                    type = 57;
                }
                int index = spawnSprite(-1, type, 2, 2, SpriteEffect.randomBelow(208) - 30 * stats[0] + 16, -SpriteEffect.randomBelow(100) - 20, 10, 4, 0, 0, 0);
                if (index < 0 || findNearbySprite(index, actors, null) < 0) {
                    break;
                }
                actors[index].visibility = 0;
            }
        }

        updateObjects();
        moveSprites(true);
        // Falling speed, kept in prevLayer, rises by one per frame while a sprite is on screen, up
        // to 8 + (5 - difficulty) * 3.
        for (int i = 1; i < actorCount; i++) {
            if (actors[i].visibility > 1 && actors[i].y > 0 && actors[i].prevLayer < 8 + (5 - difficulty) * 3) {
                actors[i].prevLayer++;
            }
        }

        if (stats[1] != 0) {
            // The player moves by its prevLayer times stats[1] and is clamped to x between 10 and
            // 230.
            actors[0].x += actors[0].prevLayer * stats[1];
            if (actors[0].x < 10) {
                actors[0].x = 10;
            } else if (actors[0].x > 230) {
                actors[0].x = 230;
            }
        }

        handleCollisions(0);
        if (stats[4] > 0) {
            stats[4]--;
        }
        // stats[3] is the timer; at 4 per frame, 1000 lasts 250 frames before the score in
        // stats[2] is recorded.
        if (stats[3] <= 0) {
            finalScore = stats[2];
            if (bonusScore == 0) {
                host.recordScore(1, stats[2]);
            }
            state = 42;
        } else {
            stats[3] -= 4;
        }
    }

    /** Paints the second scene. */
    private void paintLevelTwo(Graphics g) {
        System.out.println("22222");
        g.drawImage(images[0], 0, 320, 36);
        if (GameCanvas.frameCount % 6 / 3 == 0) {
            g.drawImage(images[2], 0, 320, 36);
        }

        for (int i = 0; i < actorCount; i++) {
            if (actors[i].visibility != 0) {
                actors[i].paint(g, 0, 0);
            }
        }

        // A countdown digit is shown above the player only while stats[3] / 40 is a single digit,
        // meaning stats[3] is below 400.
        if (stats[3] / 40 < 10) {
            drawNumber(g, hudImage, actors[0].x + 5, actors[0].y - 60, stats[3] / 40, 10, 12, false);
        }

        // stats[4] chooses the overlay: looping above 20, blinking from 3 to 20, then a fixed
        // frame chosen by the last few values.
        if (stats[4] > 20) {
            g.setClip(actors[0].x - 31, actors[0].y - 60, 62, 60);
            g.drawImage(images[1], actors[0].x - GameCanvas.frameCount % 3 * 62 - 31, actors[0].y - 60, 0);
        } else if (stats[4] > 2) {
            if (GameCanvas.frameCount % 4 / 2 == 0) {
                g.setClip(actors[0].x - 31, actors[0].y - 60, 62, 60);
                g.drawImage(images[1], actors[0].x - GameCanvas.frameCount % 12 / 4 * 62 - 31, actors[0].y - 60, 0);
            }
        } else if (stats[4] > 0) {
            g.setClip(actors[0].x - 31, actors[0].y - 60, 62, 60);
            g.drawImage(images[1], actors[0].x - (5 - stats[4]) * 62 - 31, actors[0].y - 60, 0);
        }

        for (int i = 0; i < effectCount; i++) {
            if (effects[i].state != 0) {
                effects[i].paint(g, 0, 0);
            }
        }

        if (GameCanvas.frameCount % 2 == 0) {
            drawHud(g, 0, 0, 240, stats[3] / 10, stats[2], true);
        } else {
            drawHud(g, 0, 0, 240, stats[3] / 10, stats[2], false);
        }

        if (GameCanvas.targetState == -5 && state == 48) {
            SpriteEffect.paint(g, host.iconSheet, 3);
        }
    }

    /** Handles left/right key input: stops the player's sideways movement. */
    final void handleMove(int key) {
        switch (key) {
            case 4:
            case 6:
            case 52:
            case 54:
                // Action 9 blocks this key, so sideways movement is not stopped during that
                // action.
                if (actors[0].actionType != 9) {
                    stats[1] = 0;
                    if (actors[0].actionType != 2) {
                        actors[0].setAnimation(2);
                    }
                }
                break;
        }
    }

    /** Resets the second level configuration and entities. */
    private void initLevelTwo() {
        for (int i = 0; i < actors.length; i++) {
            actors[i].visibility = 0;
        }
        endLevel();
        if (bonusScore == 0) {
            difficulty = 5;
        } else {
            difficulty = 3;
            bonusScore = 200;
        }
        stats[0] = 1000;
        stats[1] = 0;
        stats[2] = 0;
        stats[4] = 0;
        stats[5] = 0;
        stats[6] = 125;
        stats[7] = 0;
        stats[8] = 230;
        spawnSprite(0, 0, 2, 2, 170, 315, 0, 1, 0, 0, 60);
    }

    /** Updates the second level's spawns, scoring and player movement. */
    private void updateLevelTwo() {
        int rand;
        int i;
        // At difficulty 5 this spawns every 19 frames, and at difficulty 1 every 7 frames.
        if (GameCanvas.frameCount % (7 + (difficulty - 1) * 3) == 0) {
            i = 0;
            int index;
            while (i < 5) {
                int type = SpriteEffect.randomBelow(2) + 1;
                // A special kind (4 or 6) is chosen with about an 8% chance, and only when neither
                // stats[5] nor stats[7] is active.
                if (SpriteEffect.randomBelow(100) <= 7 && stats[5] <= 0 && stats[7] <= 0) {
                    rand = SpriteEffect.randomBelow(100);
                    int animType;
                    if (rand < 60) {
                        animType = 4;
                    } else {
                        animType = 6;
                    }
                    index = spawnSprite(-1, (short) type, 2, 2, SpriteEffect.randomBelow(70) + 40, 330 + SpriteEffect.randomBelow(40),
                            6, 9 - difficulty / 2, 0, 30, animType);
                } else {
                    index = spawnSprite(-1, (short) type, 2, 2, SpriteEffect.randomBelow(70) + 40, 330 + SpriteEffect.randomBelow(40),
                            6, 9 - difficulty / 2, 0, 30, SpriteEffect.randomBelow(3) + 1);
                }
                if (index < 0 || findNearbySprite(index, actors, null) < 0) {
                    break;
                }
                actors[index].visibility = 0;
                i++;
            }
        }

        if (GameCanvas.frameCount % 90 == 0 && SpriteEffect.randomBelow(100) > 50) {
            i = 0;
            // The inner count is (6 - difficulty) / 2, so at difficulty 5 no extra sprites spawn
            // here.
            while (i < (6 - difficulty) / 2) {
                int mode = 0;
                int index;
                while (mode < 5 && (index = spawnSprite(-1, 1, 2, 2, SpriteEffect.randomBelow(70) + 40, 330 + SpriteEffect.randomBelow(40),
                        6, 9 - difficulty / 2, 0, 30, SpriteEffect.randomBelow(3) + 1)) >= 0 && findNearbySprite(index, actors, null) >= 0) {
                    actors[index].visibility = 0;
                    mode++;
                }
                i++;
            }
        }

        updateObjects();
        // Each sprite that moveSprites reports resets the combo in stats[1] and takes 200 from the
        // timer.
        if (moveSprites(true) > 0) {
            stats[1] = 0;
            stats[0] -= 200;
        }

        if (stats[5] > 0) {
            stats[5]--;
            for (i = 0; i < actors.length; i++) {
                // While stats[5] runs, every sprite that rises above y = stats[6] is taken; kind 4
                // renews the window to 100 frames.
                if (actors[i].visibility > 1 && actors[i].y < stats[6]) {
                    actors[i].visibility = 1;
                    actors[i].setAnimation(1);
                    spawnScoreEffect((short) 3, 2, actors[i].x, actors[i].y);
                    switch (actors[i].previous) {
                        case 4:
                            stats[5] = 100;
                            break;
                        case 5:
                            stats[2] += (6 - difficulty) * 50;
                            spawnEffect((6 - difficulty) * 50, actors[i].x, actors[i].y, 2, 6);
                            break;
                        case 6:
                            stats[7] = 200;
                            break;
                        default:
                            // A default take scores more as the combo grows: with combo 12 at
                            // difficulty 5 it gives 12 / 6 + 2 + 0 = 4.
                            stats[2] += stats[1] / 6 + 2 + (5 - difficulty) * 9;
                            spawnEffect(stats[1] / 6 + 2 + (5 - difficulty) * 9, actors[i].x, actors[i].y, 2, 6);
                            break;
                    }

                    stats[1]++;
                    // Each take adds time, from 40 at difficulty 1 to 120 at difficulty 5, capped
                    // at 1000.
                    stats[0] += difficulty * 20 + 20;
                    stats[3] = 4;
                    if (stats[0] > 1000) {
                        stats[0] = 1000;
                    }
                    actors[0].setAnimation(8);
                }
            }
        }

        if (stats[7] > 0) {
            stats[7]--;
            for (i = 0; i < actors.length; i++) {
                if (actors[i].visibility > 1) {
                    int[] zone = {19, stats[8], 80, 3};
                    // While stats[7] runs, sprites crossing the strip at y = stats[8] switch to
                    // animation 21 once, and previous = 1 stops a repeat.
                    if (actors[i].previous != 1 && SpriteEffect.hitTest(actors[i].getHitBox(50), zone) > 0) {
                        actors[i].setAnimation(21);
                        actors[i].previous = 1;
                    }
                }
            }
        }

        if (stats[3] > 0) {
            stats[3]--;
        }

        if (stats[0] <= 0) {
            finalScore = stats[2];
            if (bonusScore == 0) {
                host.recordScore(2, stats[2]);
            }
            state = 42;
        } else {
            stats[0] -= 3;
        }

        // prevLayer 1 or -1 walks the player between x 170 and 224; on arrival it is set to 21 or
        // -21, a cooldown that counts back toward 1 or -1.
        if (actors[0].prevLayer == 1) {
            if (actors[0].actionType == 2 || actors[0].actionType == 6) {
                actors[0].x += 4;
                if (actors[0].actionType != 6) {
                    actors[0].setAnimation(6);
                }
                if (actors[0].x > 224) {
                    actors[0].prevLayer = -21;
                    actors[0].setAnimation(2);
                    return;
                }
            }
        } else if (actors[0].prevLayer == -1) {
            if (actors[0].actionType == 2 || actors[0].actionType == 7) {
                actors[0].x -= 4;
                if (actors[0].actionType != 7) {
                    actors[0].setAnimation(7);
                }
                if (actors[0].x < 170) {
                    actors[0].prevLayer = 21;
                    actors[0].setAnimation(2);
                    return;
                }
            }
        } else {
            if (actors[0].prevLayer > 1) {
                actors[0].prevLayer--;
                return;
            }
            if (actors[0].prevLayer < -1) {
                actors[0].prevLayer++;
            }
        }
    }

}
