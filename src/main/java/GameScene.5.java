import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {

    private GameCanvas host;

    protected int state;
    protected int state2;
    private int difficulty = 5;
    private Image bgImage;
    private Image bannerImage2;
    public Image digitImage;
    private Image bonusImage;
    private Image tileImage;
    private Image arrowImage;
    public static int frameCounter = 0;
    public static int bonusScore = 0;
    public Actor[] sprites;
    private SpriteEffect[] effects;
    private byte effectCount = 0;
    private byte spriteCount = 0;
    private short[] shortBuf;
    private Image[] images;
    public int[] stats;
    private short[][] grid;
    private int finalScore = 0;

    // paint 场景1
    private void paintScene1(Graphics g) {
        int j;
        System.out.println("88888");
        if (GameCanvas.frameCount % 4 / 2 == 0)
            g.drawImage(images[2], 0, 320, 36);
        else
            g.drawImage(images[0], 0, 320, 36);
        // This flag starts true and stays true only if no sprite is visible; the board and timer
        // run only in that case.
        int isLastLevel = 1;
        for (j = 0; j < spriteCount; j++) {
            if (sprites[j].visibility != 0) {
                isLastLevel = 0;
                if (sprites[j].prevMode == 8) {
                    if (sprites[j].prevLayer < 30)
                        sprites[j].prevLayer += 2;
                } else if (sprites[j].prevMode == 6) {
                    if (sprites[j].prevLayer > 0)
                        sprites[j].prevLayer -= 2;
                    else
                        sprites[j].prevMode = 8;
                }
            }
        }
        // stats[15] as -2 means a correct pick was made; once every sprite has gone invisible it
        // becomes -3 and a sprite is spawned on every cell except the answer cell stats[4].
        if (stats[15] == -2) {
            if (isLastLevel != 0) {
                stats[15] = -3;
                // The board is centred in a 240-wide area with 50x55 cells, and vertically in 297
                // pixels below a 23-pixel top band; for 4 columns the left edge is (240 - 200) / 2
                // = 20.
                int vMapStartX = (240 - stats[0] * 50) / 2;
                int vMapStartY = (297 - stats[1] * 55) / 2 + 23;

                for (int i1 = 0; i1 < stats[1]; i1++) {
                    for (int j1 = 0; j1 < stats[0]; j1++)
                        if (i1 * stats[0] + j1 != stats[4])
                            spawnSprite(-1, 36, 2, 6 + difficulty % 2,
                                    vMapStartX + j1 * 50 + 25,
                                    vMapStartY + i1 * 55 + 21,
                                    7 + ((difficulty % 2) << 1), 6, 0, 0, 0);
                }
                isLastLevel = 0;
            } else {
                isLastLevel = 1;
            }
        }
        // In state -3, once those sprites have all gone the next difficulty layout is loaded.
        if (stats[15] == -3) {
            if (isLastLevel != 0) {
                difficulty++;
                selectLayout(difficulty);
            }
        } else if (isLastLevel != 0) {
            if (stats[15] == -1)
                stats[15] = 0;
            int px = (240 - stats[0] * 50) / 2 + 6;
            int py = (297 - stats[1] * 55) / 2 + 10;
            for (int k1 = 0; k1 < stats[1]; k1++) {
                for (int l1 = 0; l1 < stats[0]; l1++) {
                    if (k1 * stats[0] + l1 == stats[4]
                            && (stats[5] == stats[15] || stats[15] < 0)) {
                        // Each cell is 34 pixels wide; the frame index is multiplied by 34 to pick
                        // a frame from images[1] under a 34x51 clip.
                        if (stats[15] >= 0) {
                            g.setClip(px + l1 * 50, py + k1 * 55, 34, 51);
                            g.drawImage(images[1], (px + l1 * 50) - stats[6] * 34, py
                                    + k1 * 55, 0);
                            continue;
                        }
                        if (k1 * stats[0] + l1 == stats[4])
                            continue;
                    } else if (stats[15] >= 0) {
                        g.setClip(px + l1 * 50, py + k1 * 55, 34, 51);
                        g.drawImage(images[1], (px + l1 * 50)
                                        - stats[8 + stats[15]] * 34, py + k1
                                        * 55, 0);
                        continue;
                    }
                    g.setClip(px + l1 * 50, py + k1 * 55, 34, 51);
                    g.drawImage(images[1], (px + l1 * 50)
                            - (GameCanvas.frameCount % 12) * 34, py + k1 * 55, 0);
                }
            }

            // Every 10 frames the shown step advances and wraps at stats[7].
            if (GameCanvas.frameCount % 10 == 0 && stats[15] >= 0) {
                stats[15]++;
                if (stats[15] >= stats[7])
                    stats[15] = 0;
            }
            drawTiledBar(g, images[3], (px + stats[16] * 50) - 8, (py + stats[17] * 55)
                    - 1, 48, 55);
            if (stats[18] > 0) {
                g.setClip((px + stats[16] * 50) + 7, (py + stats[17] * 55) + 16,
                        16, 16);
                g.drawImage(images[4], (px + stats[16] * 50) + 7,
                        (py + stats[17] * 55) + 16, 0);
                stats[18]--;
            }
            // Only while the board is live and the canvas targets -5, the timer stats[3] drains by
            // 4 per frame; below zero the stage ends in state 42.
            if (stats[15] >= 0 && GameCanvas.targetState == -5) {
                stats[3] -= 4;
                if (stats[3] < 0) {
                    finalScore = stats[2];
                    if (bonusScore == 0)
                        this.host.recordScore(7, stats[2]);
                    state = 42;
                    stats[3] = 0;
                    drawHud(g, 0, 0, 240, stats[3] / 10, stats[2], true);

                    return;
                }
            }
        }
        for (j = 0; j < spriteCount; j++) {
            if (sprites[j].visibility != 0)
                sprites[j].paint(g, 3, 2);
        }
        for (j = 0; j < effectCount; j++) {
            if (effects[j].state != 0)
                effects[j].paint(g, 3, 2);
        }
        if (GameCanvas.frameCount % 2 == 0)
            drawHud(g, 0, 0, 240, stats[3] / 10, stats[2], true);
        else
            drawHud(g, 0, 0, 240, stats[3] / 10, stats[2], false);
        if (GameCanvas.targetState == -5 && state == 54)
            SpriteEffect.paint(g, this.host.iconSheet, 3);
    }

    // 根据 keycode 处理键盘操作
    private void handleKey3(int keyCode) {
        // Moves are ignored while the board is not live or during the 5-frame miss penalty in
        // stats[18].
        if (stats[15] >= 0 && stats[18] <= 0) {
            switch (keyCode) {
                default:
                    break;

                case 4: // '\004'
                case 52: // '4'
                    stats[16]--;
                    // The cursor wraps at the board edges in both axes.
                    if (stats[16] < 0)
                        stats[16] = stats[0] - 1;
                    break;

                case 6: // '\006'
                case 54: // '6'
                    stats[16]++;
                    if (stats[16] >= stats[0])
                        stats[16] = 0;
                    break;

                case 8: // '\b'
                case 56: // '8'
                    stats[17]++;
                    if (stats[17] >= stats[1])
                        stats[17] = 0;
                    break;

                case 2: // '\002'
                case 50: // '2'
                    stats[17]--;
                    if (stats[17] < 0)
                        stats[17] = stats[1] - 1;
                    break;

                case 5: // '\005'
                case 53: // '5'
                    // Picking the answer cell refills 400 timer units, capped at 1000, and scores
                    // 50 + 30 * difficulty; a wrong pick costs 70 units and starts a 5-frame
                    // penalty.
                    if (stats[16] + stats[17] * stats[0] == stats[4]) {
                        stats[3] += 400;
                        stats[2] += 50 + difficulty * 30;
                        if (stats[3] > 1000)
                            stats[3] = 1000;
                        stats[15] = -2;
                        int px = (240 - stats[0] * 50) / 2;
                        int py = (297 - stats[1] * 55) / 2 + 23;
                        spawnSprite(-1, 36, 2, 13, px + stats[16] * 50 + 25, py
                                + stats[17] * 55 + 21, 6, 12, 0, 0, 0);
                        spawnEffect(50 + difficulty * 30, px + stats[16] * 50 + 25,
                                py + stats[17] * 55 + 21, 2, 10);
                        break;
                    }
                    stats[18] = 5;
                    stats[3] -= 70;
                    break;
            }
        }
        if (keyCode == 10) {
            host.menuIndex = 1;
            GameCanvas.targetState = -4;
        }
    }

    // 设置场景1
    private void setupMainStage() {
        for (int i = 0; i < sprites.length; i++)
            sprites[i].visibility = 0;

        endLevel();
        stats[0] = 0;
        stats[1] = 1;
        stats[2] = 0;
        stats[3] = 1000;
        stats[4] = 1;
        stats[5] = 2;
        stats[6] = 1;
        stats[7] = 4;
        stats[8] = 6;
        stats[9] = 3;
        stats[10] = 0;
        stats[11] = 1;
        stats[12] = 0;
        stats[13] = 0;
        spawnSprite(0, 46, 2, 2, 120, 60, 0, 0, 0, 0, 0);
        spawnSprite(2, 47 + SpriteEffect.randomBelow(3), 2, 2, 120, 70, 0, 4, 0, 0, 0);
        spawnSprite(1, 45, 2, 2, 120, 302, 0, 0, 0, 0, 0);
        int savedBonus = bonusScore;
        difficulty = 1;
    }

    // 场景1 的更新方法
    private void updateMainStage() {
        updateObjects();
        if (stats[10] > 0)
            stats[10]--;
        if (stats[1] == 1) {
            if (sprites[0].actionType != 2)
                sprites[0].setAnimation(2);
            // The mover bounces: at speed v it needs about v(v+1)/2 pixels to slow to a stop, so
            // it starts braking that far from an edge. With stats[8] = 6 that is 21 + 10 pixels.
            if (stats[6] > 0 && sprites[0].x > 240 - (stats[8] + 1) * stats[8]
                    / 2 - 10) {
                if (stats[7] > 0)
                    stats[7]--;
                else
                    stats[6] = -stats[6];
            } else if (stats[6] < 0
                    && sprites[0].x < ((stats[8] + 1) * stats[8]) / 2 + 10) {
                if (stats[7] > 0)
                    stats[7]--;
                else
                    stats[6] = -stats[6];
            } else if (stats[7] < stats[8])
                stats[7]++;
            sprites[0].x += stats[7] * stats[6];
            // The carried piece stats[5] moves with the mover while stats[1] is 1.
            sprites[stats[5]].x += stats[7] * stats[6];
        } else if (stats[1] == 2) {
            if (sprites[0].actionType != 5)
                sprites[0].setAnimation(5);
            // While falling, the speed increases by 1 per frame up to 16.
            if (stats[9] < 16)
                stats[9]++;
            sprites[stats[5]].y += stats[9];
            int i;
            if ((i = findNearbySprite(stats[5], sprites, null)) != -1) {
                if (i == stats[4]) {
                    if (sprites[stats[4]].spriteId == 45) {
                        stats[2] += difficulty * 50;
                        spawnEffect(difficulty * 50, sprites[stats[5]].x,
                                sprites[stats[5]].y - 16, 2, 10);
                        // A landed piece is placed on top of the one below using its hit box
                        // height, and then becomes the new top stats[4].
                        sprites[stats[5]].y = (sprites[stats[4]].y - sprites[stats[4]]
                                .getHitBox(50)[3]);
                        stats[4] = stats[5];
                        stats[5] = spawnSprite(-1, 47 + SpriteEffect.randomBelow(3), 2, 2,
                                sprites[0].x, 70, 0, 4, 0, 0, 0);
                        stats[1] = 1;
                        stats[10] = 10;
                    } else if (Math.abs(sprites[stats[5]].x
                            - sprites[stats[4]].x) > 8) {
                        // stats[0] adds up how far off-centre the pieces have been stacked. A
                        // single miss of more than 8 pixels, or a total beyond 15, topples the
                        // tower (state 4).
                        stats[0] += sprites[stats[5]].x - sprites[stats[4]].x;
                        stats[1] = 4;
                    } else {
                        int j = sprites[stats[5]].x - sprites[stats[4]].x;
                        stats[0] += j;
                        if (Math.abs(stats[0]) > 15)
                            stats[1] = 4;
                        else {
                            // A closer landing scores more: an offset of 2 at difficulty 1 gives
                            // 60 - 12 + 15 = 63.
                            stats[2] += 60 - Math.abs(j) * 6 + difficulty * 15;
                            spawnEffect(60 - Math.abs(j) * 6 + difficulty * 15,
                                    sprites[stats[5]].x, sprites[stats[5]].y - 16,
                                    2, 10);
                            sprites[stats[5]].y = (sprites[stats[4]].y - sprites[stats[4]]
                                    .getHitBox(50)[3]);
                            stats[4] = stats[5];
                            stats[10] = 10;
                            // Once the top of the stack rises to y 100 or above, the level scrolls
                            // away (state 3) instead of dropping another piece.
                            if (sprites[stats[4]].y > 100) {
                                stats[5] = spawnSprite(-1, 47 + SpriteEffect.randomBelow(3), 2, 2,
                                        sprites[0].x, 70, 0, 4, 0, 0, 0);
                                stats[1] = 1;
                            } else {
                                stats[1] = 3;
                            }
                        }
                    }
                } else {
                    stats[1] = 4;
                }
                if (stats[1] == 4) {
                    for (int j2 = 2; j2 < sprites.length; j2++) {
                        if (sprites[j2].spriteId >= 47
                                && sprites[j2].spriteId <= 49) {
                            if (stats[0] > 0) {
                                sprites[j2].setAnimation(6);
                            } else {
                                sprites[j2].setAnimation(7);
                            }
                        }
                    }

                }
            } else if (sprites[stats[5]].y > 305) {
                stats[1] = 5;
            }
        } else if (stats[1] == 3) {
            int k = 1;
            for (int j1 = 1; j1 < sprites.length; j1++) {
                if (sprites[j1].x > -10) {
                    sprites[j1].x -= 8;
                    k = 0;
                }
            }

            // When every sprite has scrolled past x -10, the level resets with a transition effect
            // and the base slides back in from x 240.
            if (k != 0) {
                stats[1] = 7;
                spawnEffect(0, 120, 160, 1, 15);
                for (int k1 = 2; k1 < sprites.length; k1++)
                    sprites[k1].visibility = 0;

                sprites[1].x = 240;
            }
        } else if (stats[1] == 4) {
            int l = 1;
            for (int k2 = 2; k2 < sprites.length; k2++) {
                if (sprites[k2].visibility != 0
                        && sprites[k2].spriteId >= 47
                        && sprites[k2].spriteId <= 49) {
                    l = 0;
                    if (sprites[k2].actionType != 17) {
                        if (sprites[k2].prevLayer < 18)
                            sprites[k2].prevLayer++;
                        if (stats[0] > 0)
                            sprites[k2].x += 3;
                        else
                            sprites[k2].x -= 3;
                        sprites[k2].y += sprites[k2].prevLayer;
                        if (sprites[k2].y > 305)
                            sprites[k2].setAnimation(17);
                    }
                }
            }

            if (l != 0)
                stats[1] = 6;
        } else if (stats[1] == 5) {
            if (sprites[stats[5]].visibility != 0) {
                if (sprites[stats[5]].actionType != 17)
                    sprites[stats[5]].setAnimation(17);
            } else {
                stats[1] = 6;
            }
        } else if (stats[1] == 6) {
            finalScore = stats[2];
            if (bonusScore == 0)
                this.host.recordScore(8, stats[2]);
            state = 42;
        } else if (stats[1] == 7) {
            if (sprites[1].x > 120) {
                sprites[1].x -= 8;
            } else {
                stats[1] = 1;
                stats[5] = spawnSprite(-1, 47 + SpriteEffect.randomBelow(3), 2, 2,
                        sprites[0].x, 70, 0, 4, 0, 0, 0);
                stats[4] = 1;
                stats[0] = 0;
                difficulty++;
                // Difficulty sets the mover's top speed in stats[8] and the base sway speed in
                // stats[13]; from level 4 on the base also sways.
                switch (difficulty) {
                    case 2: // '\002'
                        stats[8] = 8;
                        stats[13] = 0;
                        break;

                    case 3: // '\003'
                        stats[8] = 10;
                        stats[13] = 0;
                        break;

                    case 4: // '\004'
                        stats[8] = 6;
                        stats[13] = 1;
                        break;

                    case 5: // '\005'
                        stats[8] = 8;
                        stats[13] = 1;
                        break;

                    default:
                        stats[8] = 8;
                        stats[13] = 2;
                        break;
                }
            }
        }
        if (stats[13] != 0
                && (stats[1] == 1 || stats[1] == 2)) {
            if (stats[11] > 0 && sprites[1].x > 240 - (stats[13] + 1) * stats[13]
                    / 2 - 10) {
                if (stats[12] > 0)
                    stats[12]--;
                else
                    stats[11] = -stats[11];
            } else if (stats[11] < 0
                    && sprites[1].x < ((stats[13] + 1) * stats[13]) / 2 + 10) {
                if (stats[12] > 0)
                    stats[12]--;
                else
                    stats[11] = -stats[11];
            } else if (stats[12] < stats[13])
                stats[12]++;
            for (int i1 = 1; i1 < sprites.length; i1++) {
                // The piece still being dropped is excluded so that only the settled stack sways
                // with the base.
                if (sprites[i1].visibility == 2 && i1 != stats[5])
                    sprites[i1].x += stats[12] * stats[11];
            }
        }
    }

    // 场景2 paint
    private void paintScene2(Graphics g) {
        int j;
        if (GameCanvas.frameCount % 4 / 2 == 0)
            g.drawImage(images[0], 0, 320, 36);
        else
            g.drawImage(images[2], 0, 320, 36);
        for (j = 0; j < spriteCount; j++) {
            if (sprites[j].visibility != 0)
                sprites[j].paint(g, 0, 0);
        }

        for (j = 0; j < effectCount; j++) {
            if (effects[j].state != 0)
                effects[j].paint(g, 0, 0);
        }
        if (GameCanvas.frameCount % 2 == 0)
            drawHud(g, 0, 0, 240, stats[3] / 10, stats[2], true);
        else
            drawHud(g, 0, 0, 240, stats[3] / 10, stats[2], false);
        if (GameCanvas.targetState == -5 && state == 55)
            SpriteEffect.paint(g, this.host.iconSheet, 3);
    }

    private void setupDropStage() {
        int skipped;
        for (skipped = 0; skipped < sprites.length; skipped++)
            sprites[skipped].visibility = 0;

        endLevel();
        stats[0] = 0;
        stats[1] = 0;
        stats[2] = 0;
        stats[3] = 1000;
        stats[4] = 0;
        stats[5] = 0;
        stats[6] = 10;
        stats[7] = 0;
        stats[8] = 0;
        stats[9] = 0;
        stats[10] = 0;
        stats[11] = 0;
        stats[12] = 0;
        stats[13] = 0;
        spawnSprite(0, 56, 2, 2, 120, 310, 0, 1, 0, 0, 0);
        // 25 slots of 9 shorts: 0 state, 1 x, 2 y, 3 sway offset, 4 sway direction, 5 frame, 6
        // number, 7 sway step, 8 marker flag.
        grid = new short[25][9];
        if (bonusScore == 0)
            difficulty = 5;
        else {
            difficulty = 3;
            stats[6] = 16;
            bonusScore = 300;
        }
        spawnDrop(-1);
    }

    // 在 grid 中找一个空位生成下落物，没有空位时返回 -1
    private int spawnDrop(int i) {
        int j = 0;
        try {
            while (grid[j][0] > 0)
                j++;
        } catch (Exception ex) {
            return -1;
        }
        // The loop probes rows until one has slot 0 not positive; running past the last row throws
        // and is caught above, so a full grid returns -1 instead of failing.
        short drop[] = grid[j];
        drop[0] = 1;
        drop[1] = (short) (10 + SpriteEffect.randomBelow(190));
        drop[2] = (short) (-10 - SpriteEffect.randomBelow(10));
        drop[3] = 0;
        drop[4] = 1;
        drop[5] = (short) 0;
        drop[6] = (short) (SpriteEffect.randomBelow(9) + 1);
        // Slot 3 is set to 0 a few lines up and then overwritten here with 1..9, so the drop
        // starts with a random horizontal sway offset rather than centred.
        drop[3] = (short) (SpriteEffect.randomBelow(9) + 1);
        if (SpriteEffect.randomBelow(100) < 4)
            drop[8] = 1;
        else
            drop[8] = 0;
        return j;
    }

    private void updateDrops() {
        // The spawn interval grows with difficulty: at difficulty 5 a drop is attempted every 7 +
        // (4 << 2) = 23 frames, at difficulty 3 every 15 frames.
        if (GameCanvas.frameCount % (7 + ((difficulty - 1) << 2)) == 0)
            spawnDrop(-1);
        updateObjects();
        moveSprites(false);

        for (int idx = 0; idx < grid.length; idx++) {
            if (grid[idx][0] == 1) {
                int speed;
                // A drop whose number (slot 6) equals stats[4] falls at a third of the speed; with
                // stats[6] = 10 that is 3 instead of 10.
                if (grid[idx][6] == stats[4])
                    speed = stats[6] / 3;
                else
                    speed = stats[6];
                // Speed is in tenths of a pixel: the whole part is added every frame, and the
                // remainder is approximated by one extra pixel every (11 - speed % 10) frames. For
                // speed 16 the drop moves 1 pixel per frame plus 1 more every 5 frames.
                grid[idx][2] += speed / 10;
                if (stats[6] % 10 != 0
                        && GameCanvas.frameCount % (11 - speed % 10) == 0)
                    grid[idx][2]++;
                // A drop passing y 290 is lost; the fourth loss (stats[0] above 3) ends the stage
                // and records the score only when bonusScore is 0.
                if (grid[idx][2] > 290) {
                    grid[idx][0] = 0;
                    stats[0]++;
                    if (stats[0] > 3) {
                        finalScore = stats[2];
                        if (bonusScore == 0)
                            this.host.recordScore(9, stats[2]);
                        state = 42;
                    }
                }
                // Slot 4 is the sway direction and slot 7 the sway step; the offset in slot 3
                // swings between about -6 and 6, slowing to 1 before reversing and speeding back
                // up to at most 3.
                if (grid[idx][4] == 1) {
                    grid[idx][3] += grid[idx][7];
                    if (grid[idx][3] > 6) {
                        if (grid[idx][7] > 1)
                            grid[idx][7]--;
                        else
                            grid[idx][4] = -1;
                    } else if (grid[idx][7] < 3)
                        grid[idx][7]++;
                } else if (grid[idx][4] == -1) {
                    grid[idx][3] -= grid[idx][7];
                    if (grid[idx][3] < -6) {
                        if (grid[idx][7] > 1)
                            grid[idx][7]--;
                        else
                            grid[idx][4] = 1;
                    } else if (grid[idx][7] < 3)
                        grid[idx][7]++;
                }
            } else if (grid[idx][0] > 1) {
                grid[idx][0]++;
                if (grid[idx][0] > 3)
                    grid[idx][0] = 0;
            }
        }

        // While stats[4] is positive, processHits2 runs every second frame; stats[5] counts down
        // to it.
        if (stats[4] > 0) {
            stats[5]--;
            if (stats[5] <= 0) {
                processHits2(stats[4]);
                stats[5] = 2;
            }
        }
        // prevLayer on the player sprite acts as a walk command: 1 walks right, -1 walks left. On
        // reaching an edge it becomes plus or minus 21 and counts toward zero, so the player
        // cannot walk again for about 20 frames.
        if (sprites[0].prevLayer == 1) {
            if (sprites[0].actionType == 2 || sprites[0].actionType == 6) {
                sprites[0].x += 3;
                if (sprites[0].actionType != 6)
                    sprites[0].setAnimation(6);
                if (sprites[0].x > 224) {
                    sprites[0].prevLayer = -21;
                    sprites[0].setAnimation(2);
                }
            }
        } else if (sprites[0].prevLayer == -1) {
            if (sprites[0].actionType == 2 || sprites[0].actionType == 7) {
                sprites[0].x -= 3;
                if (sprites[0].actionType != 7)
                    sprites[0].setAnimation(7);
                if (sprites[0].x < 35) {
                    sprites[0].prevLayer = 21;
                    sprites[0].setAnimation(2);
                }
            }
        } else if (sprites[0].prevLayer > 1)
            sprites[0].prevLayer--;
        else if (sprites[0].prevLayer < -1)
            sprites[0].prevLayer++;
    }

    private void paintScene3(Graphics g) {
        System.out.println("10101010");
        if (GameCanvas.frameCount % 2 == 0)
            g.drawImage(images[0], 0, 320, 36);
        else
            g.drawImage(images[2], 0, 320, 36);
        for (int j = 0; j < spriteCount; j++) {
            if (sprites[j].visibility != 0)
                sprites[j].paint(g, 0, 0);
        }
        for (int k = 0; k < grid.length; k++) {
            if (grid[k][0] == 1) {
                // The clip is a 45x45 window; the sheet is shifted left by frame * 45 so only one
                // frame shows. The removal frame uses a fixed offset of 360, which is frame 8.
                g.setClip(grid[k][1] + grid[k][3], grid[k][2], 45, 45);
                g.drawImage(images[3], (grid[k][1] - grid[k][5] * 45)
                        + grid[k][3], grid[k][2], 0);
                if (grid[k][8] == 1) {
                    g.setClip((grid[k][1] + grid[k][3]) + 5,
                            grid[k][2] + 38, 32, 24);
                    g.drawImage(images[6], ((grid[k][1] + grid[k][3]) + 5)
                            - 32, grid[k][2] + 38, 0);
                }
                drawNumber(g, digitImage, grid[k][1] + 26 + grid[k][3],
                        grid[k][2] + 36, grid[k][6], 8, 11, false);
            } else if (grid[k][0] > 1) {
                g.setClip(grid[k][1] + grid[k][3], grid[k][2], 45, 45);
                g.drawImage(images[3], (grid[k][1] - 360) + grid[k][3],
                        grid[k][2], 0);
            }
        }

        for (int l = 0; l < effectCount; l++) {
            if (effects[l].state != 0)
                effects[l].paint(g, 0, 0);
        }

        g.setClip(0, 0, 240, 320);
        // stats[1] counts down frames during which the centred overlay image stays visible.
        if (stats[1] > 0) {
            stats[1]--;
            g.drawImage(images[5], 120, 160, 17);
        }
        if (stats[0] > 0) {
            // One row of side markers is drawn for each lost drop, stacking 19 pixels upward from
            // the bottom.
            for (int i1 = 1; i1 < stats[0] + 1; i1++) {
                for (int j1 = 0; j1 < 2; j1++)
                    g.drawImage(images[4], j1 * 127, 320 - i1 * 19, 0);
            }

        }
        if (GameCanvas.frameCount % 2 == 0)
            drawHud(g, 0, 0, 240, stats[3] / 10, stats[2], true);
        else
            drawHud(g, 0, 0, 240, stats[3] / 10, stats[2], false);
        if (GameCanvas.targetState == -5 && state == 56)
            SpriteEffect.paint(g, this.host.iconSheet, 3);
    }

}
