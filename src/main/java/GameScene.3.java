import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
    private GameCanvas host;
    protected int state;
    protected int state2;
    private int difficulty = 5;
    private Image hudImage;
    private Image bgImage;
    private Image bannerImage2;
    public Image digitImage;
    private Image bonusImage;
    private Image bottomImage;
    public Image bannerImage;
    private Image tileImage;
    private Image arrowImage;
    public static int frameCounter = 0;
    public static int bonusScore = 0;
    public Actor[] sprites;
    private SpriteEffect[] effects;
    private byte effectCount = 0, spriteCount = 0;
    private Image[] images;
    public int[] stats;
    private int[][] bounds,spawnTable;
    private int finalScore = 0;
    private void paintStageOne(Graphics targetImage) {
        System.out.println("33333");
        targetImage.drawImage(this.images[0], 0, 320, 36);
        if (GameCanvas.frameCount % 2 == 0) {
            targetImage.drawImage(this.images[2], 0, 320, 36);
        }
        switch (GameCanvas.frameCount % 3) {
        case 0:
            targetImage.setColor(16733880);
            targetImage.fillRect(this.bounds[0][0], this.bounds[0][1] + 1, this.bounds[0][2], this.bounds[0][3] - 3);
            targetImage.setColor(189530);
            targetImage.fillRect(this.bounds[1][0], this.bounds[1][1] + 1, this.bounds[1][2], this.bounds[1][3] - 3);
            break;

        case 1:
            targetImage.setColor(16733880);
            targetImage.fillRect(this.bounds[0][0], this.bounds[0][1] - 1, this.bounds[0][2], this.bounds[0][3] + 1);
            targetImage.setColor(15280025);
            targetImage.fillRect(this.bounds[0][0], this.bounds[0][1] + 1, this.bounds[0][2], this.bounds[0][3] - 3);
            targetImage.setColor(189530);
            targetImage.fillRect(this.bounds[1][0], this.bounds[1][1] - 1, this.bounds[1][2], this.bounds[1][3] + 1);
            targetImage.setColor(7536553);
            targetImage.fillRect(this.bounds[1][0], this.bounds[1][1] + 1, this.bounds[1][2], this.bounds[1][3] - 3);
            break;

        case 2:
            targetImage.setColor(16777215);
            targetImage.fillRect(this.bounds[0][0], this.bounds[0][1] - 1, this.bounds[0][2], this.bounds[0][3] + 1);
            targetImage.fillRect(this.bounds[1][0], this.bounds[1][1] - 1, this.bounds[1][2], this.bounds[1][3] + 1);
            break;
        }

        if (this.stats[7] > 0) {
            targetImage.setColor(16777215);
            targetImage.fillRect(26, this.stats[8], 109, GameCanvas.frameCount % 4);
        }

        if (this.stats[5] > 0 && (this.stats[5] >= 20 || GameCanvas.frameCount % 2 != 0)) {
            // The clip shows one 25-pixel row of the sheet. On odd frames the image moves up by 25
            // so the second row shows, and below 20 it flashes, since that row is then drawn only
            // on odd frames.
            targetImage.setClip(this.bounds[0][0], this.bounds[0][1] - 8, 114, 25);
            targetImage.drawImage(this.images[7], this.bounds[0][0], this.bounds[0][1] - 8 - (GameCanvas.frameCount % 2 * 25), 0);
            targetImage.setClip(this.bounds[1][0], this.bounds[1][1] - 8, 114, 25);
            targetImage.drawImage(this.images[7], this.bounds[1][0], this.bounds[1][1] - 8 - (GameCanvas.frameCount % 2 * 25), 0);
        }

        AnimationManager.setClipRect(0, 0, 240, 320);
        this.sprites[0].paint(targetImage, 0, 0);
        AnimationManager.setClipRect(26, 58, 110, 223);
        int index;
        for (index = 1; index < this.spriteCount; ++index) {
            if (this.sprites[index].visibility != 0) {
                this.sprites[index].paint(targetImage, 0, 0);
                if (this.sprites[index].actionType != 21) {
                    this.drawNumber(targetImage, this.digitImage, this.sprites[index].x + 4, this.sprites[index].y - 8, this.sprites[index].previous, 8, 11, true);
                }

                switch (this.sprites[index].previous) {
                case 4:
                case 5:
                    AnimationManager.clipToRect(targetImage, this.sprites[index].x - 16, this.sprites[index].y + 8, 32, 24);
                    // Each frame in the sheet is 32 pixels wide. Values 4 and 5 choose frames 1
                    // and 2, and value 6 in the next case chooses frame 4 by shifting 128 pixels.
                    targetImage.drawImage(this.images[6], this.sprites[index].x - 16 - (this.sprites[index].previous - 3 << 5), this.sprites[index].y + 10, 0);
                    break;

                case 6:
                    AnimationManager.clipToRect(targetImage, this.sprites[index].x - 16, this.sprites[index].y + 8, 32, 24);
                    targetImage.drawImage(this.images[6], this.sprites[index].x - 16 - 128, this.sprites[index].y + 10, 0);
                    break;
                }
            }
        }

        for (index = 0; index < this.effectCount; ++index) {
            if (this.effects[index].state != 0) {
                this.effects[index].paint(targetImage, 0, 0);
            }
        }

        if (this.stats[1] > 1) {
            if (this.stats[3] > 0) {
                // While stats[3] counts down, the badge moves in diagonally, 3 pixels per step,
                // before it settles at 170,64.
                targetImage.setClip(170 + this.stats[3] * 3, 64 - this.stats[3] * 3, 59, 18);
                targetImage.drawImage(this.images[4], 170 + this.stats[3] * 3, 46 - this.stats[3] * 3, 0);
                this.drawNumber(targetImage, this.images[3], 196 + (new StringBuffer().append(this.stats[1]).toString()).length() * 6 + this.stats[3] * 3, 82 - this.stats[3] * 3, this.stats[1], 12, 15, false);
            } else {
                targetImage.setClip(170, 64, 59, 18);
                if (GameCanvas.frameCount % 2 == 0) {
                    targetImage.drawImage(this.images[4], 170, 64, 0);
                } else {
                    targetImage.drawImage(this.images[4], 170, 46, 0);
                }

                this.drawNumber(targetImage, this.images[3], 196 + (new StringBuffer().append(this.stats[1]).toString()).length() * 6, 82, this.stats[1], 12, 15, false);
            }
        }

        if (GameCanvas.frameCount % 2 == 0) {
            this.drawHud(targetImage, 0, 0, 240, this.stats[0] / 10, this.stats[2], true);
        } else {
            this.drawHud(targetImage, 0, 0, 240, this.stats[0] / 10, this.stats[2], false);
        }

        if (this.stats[4] > 0) {
            // stats[4] counts down during painting, so the miss image stays up for three painted
            // frames.
            --this.stats[4];
            targetImage.setClip(0, 0, 240, 320);
            targetImage.drawImage(this.images[5], 74, 85, 0);
        }

        if (GameCanvas.targetState == -5 && this.state == 49) {
            SpriteEffect.paint(targetImage, this.host.iconSheet, 3);
        }
    }

    private void handleKey2(int keyCode) {
        switch (keyCode) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 8:
            break;

        default:
            // keyCode - 48 turns the codes for the digit keys '0' to '9' into the numbers 0 to 9.
            if (this.processHits(keyCode - 48)) {
                // A hit raises stats[0] by (difficulty + 1) * 20 and caps it at 1000. A miss costs
                // 50 and resets stats[1], but only while stats[5] is 0 or less.
                this.stats[0] += this.difficulty * 20 + 20;
                this.stats[3] = 4;
                // The cap keeps stats[0] / 10 at 100 or less when it is drawn in the HUD.
                if (this.stats[0] > 1000) {
                    this.stats[0] = 1000;
                }

                this.sprites[0].setAnimation(8);
            } else if (this.stats[5] <= 0) {
                this.stats[4] = 3;
                this.stats[1] = 0;
                this.stats[0] -= 50;
                this.sprites[0].setAnimation(9);
            }
            break;

        case 10:
            this.host.menuIndex = 1;
            GameCanvas.targetState = -4;
        }

    }

    private void initStage() {
        int index;
        for (index = 0; index < this.sprites.length; ++index) {
            this.sprites[index].visibility = 0;
        }

        this.endLevel();
        this.stats[0] = 0;
        this.stats[1] = 0;
        this.stats[2] = 0;
        this.stats[3] = 0;
        this.stats[4] = 0;
        this.stats[5] = 2;
        this.stats[6] = 256;
        this.stats[7] = 1;
        this.stats[8] = 1;
        this.stats[9] = 30;
        this.stats[10] = 0;
        this.stats[11] = 2;
        this.stats[12] = 480;
        this.stats[13] = 253;
        // A nonzero bonusScore starts the stage at difficulty 3, with the same row settings that
        // updatePlaying uses for difficulty 3.
        if (bonusScore == 0) {
            this.difficulty = 5;
        } else {
            this.difficulty = 3;
            this.stats[7] = 2;
            this.stats[9] = 10;
            this.stats[11] = 1;
        }

        this.spawnSprite(0, 42, 2, 2, 120, 280, 0, 0, 0, 0, 60);

        for (index = 0; index < 9; ++index) {
            // Nine tiles 28 pixels apart cover columns 0 to 8, which is the full 252-pixel row
            // width, so the player has a floor on the first frame.
            this.spawnSprite(-1, 43, 2, 2, index * 28, 300, 9, 2, 0, 0, 0);
        }

    }

    private void updatePlaying() {
        if (this.sprites[0].visibility == 0) {
            this.finalScore = this.stats[2];
            if (bonusScore == 0) {
                this.host.recordScore(3, this.stats[2]);
            }

            this.state = 42;
        }

        // Extra type-36 platforms appear only once difficulty is 4 or lower: every 90 frames at 3
        // and 4, and every 65 frames at 1 and 2.
        if (this.difficulty <= 2) {
            if (GameCanvas.frameCount % 65 == 0) {
                this.spawnSprite(-1, 36, 2, 6, -20, 210, 7, 2, 0, 0, 60);
            }
        } else if (this.difficulty <= 4 && GameCanvas.frameCount % 90 == 0) {
            this.spawnSprite(-1, 36, 2, 6, -20, 210, 7, 2, 0, 0, 60);
        }

        final int[] nearbyTypes = new int[]{36, 43};
        // stats[6] is the scroll offset of the next tile row; it moves up by the rise speed in
        // stats[5] each frame, and a new row is laid out once it drops below 268.
        this.stats[6] -= this.stats[5];
        if (this.stats[6] < 268) {
            // lay out the next row of tiles: random groups, with at most maxGap empty columns in a row
            int spawnX = this.stats[6];
            int maxGap = this.stats[7];
            int groupSize = this.stats[11];
            int spawnChance = this.stats[9];
            int gap = 0;
            this.spawnSprite(-1, 43, 2, 2, spawnX, 300, 9, this.stats[5], 0, 0, 60);

            for (int column = 1; column < 9; ++column) {
                // A column is forced to hold tiles once maxGap columns in a row have been left
                // empty, so a row can never have a longer gap than stats[7] allows.
                if (SpriteEffect.randomBelow(100) <= spawnChance || gap >= maxGap) {
                    gap = 0;

                    // A group never runs past column 8, so a group that starts near the right edge
                    // is cut short instead of spilling into the fixed right-edge tile.
                    for (int i = 0; i < groupSize && i + column < 9; ++i) {
                        this.spawnSprite(-1, 43, 2, 2, spawnX + column * 28 + i * 28, 300, 9, this.stats[5], 0, 0, 60);
                    }

                    // Skips the columns the group just filled; the loop's own increment supplies
                    // the last step, so a group of 2 starting at column 3 resumes at column 5.
                    column += groupSize - 1;
                } else {
                    ++gap;
                }
            }

            this.spawnSprite(-1, 43, 2, 2, spawnX + 252, 300, 9, this.stats[5], 0, 0, 60);
            // Moves the offset down by one row height plus spacing, so with a rise speed of 2 the
            // next row is laid out about 140 frames later.
            this.stats[6] += 280;
        }

        this.updateObjects();
        if (this.stats[8] == 0 && this.stats[10] != 0) {
            this.sprites[0].x += this.stats[10];
            this.sprites[0].prevMode = 0;
        }

        this.moveSprites(true);
        if (this.sprites[0].prevMode == 0) {
            for (int i = 1; i < this.sprites.length; ++i) {
                if (this.sprites[i].visibility != 0 && this.sprites[i].spriteId == 36 && this.sprites[i].prevLayer == 1) {
                    this.sprites[i].prevLayer = 8;
                }
            }

            this.sprites[0].y += this.stats[0];
            int fallSpeed = this.stats[0];
            int wasAirborne = this.stats[8];
            this.stats[8] = 1;
            if (fallSpeed > 0) {
                if (this.sprites[0].actionType != 16 && wasAirborne == 1) {
                    this.sprites[0].setAnimation(16);
                }

                for (int other = 0; other < this.sprites.length; ++other) {
                    if (other != 0) {
                        for (int index = 0; index < nearbyTypes.length; ++index) {
                            if (this.sprites[other].spriteId == nearbyTypes[index] && this.sprites[other].visibility > 0) {
                                int[] spawnHitbox = this.sprites[0].getHitBox(50);
                                int[] spriteHitbox = this.sprites[other].getHitBox(50);
                                // The player counts as landing only if it overlaps the tile now
                                // but did not overlap it before this frame's fall. That check
                                // stops a tile the player rises into from the side from catching
                                // it.
                                if (SpriteEffect.hitTest(spawnHitbox, spriteHitbox) > 0) {
                                    // This moves a copy of the hitbox back by the fall distance,
                                    // to test where the player was before this frame.
                                    spawnHitbox[1] -= fallSpeed;
                                    if (SpriteEffect.hitTest(spawnHitbox, spriteHitbox) <= 0) {
                                        // Puts the player one pixel above the tile's top edge so
                                        // it rests on the tile and does not stay inside it.
                                        this.sprites[0].y = spriteHitbox[1] - 1;
                                        this.sprites[0].prevMode = this.sprites[other].prevMode;
                                        if (this.sprites[other].spriteId == 36) {
                                            this.sprites[0].prevLayer = 1;
                                            // Both the player and a type-36 platform are marked
                                            // with layer 1; the loop above resets any platform
                                            // still marked with 1 to 8 once the player leaves it.
                                            this.sprites[other].prevLayer = 1;
                                        } else {
                                            this.sprites[0].prevLayer = this.sprites[other].prevLayer;
                                        }

                                        this.stats[0] = 0;
                                        this.stats[8] = 0;
                                        if (wasAirborne == 1) {
                                            this.sprites[0].setAnimation(2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Gravity adds 5 per frame and stops adding once the fall speed reaches 20 or more, so
            // the speed goes 0, 5, 10, 15, 20.
            if (this.stats[0] < 20) {
                this.stats[0] += 5;
            }

            if (this.stats[8] != 0) {
                this.sprites[0].x += this.stats[1];
            }

            // Below y 310 the player has fallen off the bottom. It is held at 310, its mode is set
            // to 100 and it gets animation 17, which also stops the edge clamp further down.
            if (this.sprites[0].y > 310) {
                this.sprites[0].prevMode = 100;
                this.sprites[0].setAnimation(17);
                this.sprites[0].y = 310;
            }
        }

        // stats[4] is a ramp from 0 to 72 that repeats every 19 frames. paintStageTwo folds it
        // into a power value that rises to 36 and falls back.
        this.stats[4] += 4;
        if (this.stats[4] > 72) {
            this.stats[4] = 0;
        }

        for (int i = 1; i < this.sprites.length; ++i) {
            if (this.sprites[i].prevMode == 8 && this.sprites[i].prevLayer < 20) {
                this.sprites[i].prevLayer += 3;
            }
        }

        if (this.sprites[0].actionType != 17) {
            if (this.sprites[0].x < 10) {
                this.sprites[0].x = 10;
                this.sprites[0].prevMode = 0;
            } else if (this.sprites[0].x > 230) {
                this.sprites[0].x = 230;
                this.sprites[0].prevMode = 0;
                this.stats[1] = 0;
            }
        }

        // Progress fills faster when difficulty is high. At difficulty 5 it gains 6 per frame, so
        // it passes 1000 after 167 frames and then difficulty drops one step.
        this.stats[3] += this.difficulty + 1;
        this.stats[2] += 2;
        // Difficulty counts down to 1, the hardest level. Each step changes the gap limit
        // (stats[7]), the spawn chance (stats[9]) and the group size (stats[11]). At 1 the
        // progress value stays at 1000.
        if (this.stats[3] > 1000) {
            if (this.difficulty > 1) {
                --this.difficulty;
                switch (this.difficulty) {
                case 1:
                    this.stats[7] = 4;
                    this.stats[9] = 10;
                    this.stats[11] = 1;
                    break;

                case 2:
                    this.stats[7] = 3;
                    this.stats[9] = 25;
                    this.stats[11] = 2;
                    break;

                case 3:
                    this.stats[7] = 2;
                    this.stats[9] = 10;
                    this.stats[11] = 1;
                    break;

                case 4:
                    this.stats[7] = 2;
                    this.stats[9] = 30;
                    this.stats[11] = 2;
                }

                this.stats[3] = 0;
                // The effect value grows as difficulty falls: difficulty 4 gives 20 and difficulty
                // 1 gives 50.
                this.spawnEffect((6 - this.difficulty) * 10, this.sprites[0].x, this.sprites[0].y - 40, 1, 9);
            } else {
                this.stats[3] = 1000;
            }
        }

    }

    private void paintStageTwo(Graphics targetImage) {
        System.out.println("44444");
        targetImage.drawImage(this.images[0], 0, 320, 36);
        if (GameCanvas.frameCount % 4 / 2 == 0) {
            targetImage.drawImage(this.images[2], 0, 320, 36);
        }

        // Moves the passing background object left by 8 pixels each frame. Once it is more than 30
        // pixels off the left edge, it restarts at a random x from 480 to 719, so there is a delay
        // before it comes back.
        if (this.stats[12] > -30) {
            this.stats[12] -= 8;
        } else {
            this.stats[12] = 480 + SpriteEffect.randomBelow(240);
            this.stats[13] = 253;
        }

        if (this.stats[12] < 270) {
            targetImage.setClip(this.stats[12], this.stats[13] - this.images[1].getHeight(), 28, this.images[1].getHeight());
            targetImage.drawImage(this.images[1], this.stats[12] - 28 * (GameCanvas.frameCount % 9), this.stats[13], 36);
        }

        int index;
        for (index = 1; index < this.spriteCount; ++index) {
            if (this.sprites[index].visibility != 0 && this.sprites[index].spriteId == 43) {
                this.sprites[index].paint(targetImage, 0, 0);
            }
        }

        for (index = 0; index < this.spriteCount; ++index) {
            if (this.sprites[index].visibility != 0 && this.sprites[index].spriteId != 43) {
                this.sprites[index].paint(targetImage, 0, 0);
            }
        }

        targetImage.setClip(0, 0, 240, 320);
        int i;
        if (this.stats[8] == 0) {
            // The bar's x is clamped to the range 0..204 so the 36-pixel bar stays within the
            // 240-pixel screen.
            index = this.sprites[0].x - 18;
            i = this.sprites[0].y - 56;
            if (index < 0) {
                index = 0;
            }

            if (index > 204) {
                index = 204;
            }

            targetImage.setColor(0);
            targetImage.drawRect(index, i, 36, 6);
            // Turns the 0..72 ramp into a value that rises to 36 and falls back. The bar is drawn
            // in three 12-pixel colour segments, so j = 30 fills the first two and 6 pixels of the
            // third.
            int j = this.stats[4] < 36 ? this.stats[4] : 36 - (this.stats[4] - 36);
            targetImage.setColor(16766208);
            targetImage.fillRect(index + 1, i + 1, j < 12 ? j : 12, 4);
            if (j > 12) {
                targetImage.setColor(16750848);
                targetImage.fillRect(index + 1 + 12, i + 1, j - 12 < 12 ? j - 12 : 12, 4);
            }

            if (j > 24) {
                targetImage.setColor(16733440);
                targetImage.fillRect(index + 1 + 24, i + 1, j - 24 < 12 ? j - 24 : 12, 4);
            }
        }

        for (i = 0; i < this.effectCount; ++i) {
            if (this.effects[i].state != 0) {
                this.effects[i].paint(targetImage, 0, 0);
            }
        }

        if (GameCanvas.frameCount % 2 == 0) {
            this.drawHud(targetImage, 0, 0, 240, this.stats[3] / 10, this.stats[2], true);
        } else {
            this.drawHud(targetImage, 0, 0, 240, this.stats[3] / 10, this.stats[2], false);
        }

        if (GameCanvas.targetState == -5 && this.state == 50) {
            SpriteEffect.paint(targetImage, this.host.iconSheet, 3);
        }
    }

    final void keyReleased(int keyCode) {
        switch (keyCode) {
        case 4:
        case 6:
        case 52:
        case 54:
            this.stats[10] = 0;
            if (this.sprites[0].actionType == 7 || this.sprites[0].actionType == 6) {
                this.sprites[0].setAnimation(2);
            }
            break;
        }

    }

    private void initStageTwo() {
        int index2;
        for (index2 = 0; index2 < this.sprites.length; ++index2) {
            this.sprites[index2].visibility = 0;
        }

        this.endLevel();
        this.stats[0] = 0;
        this.stats[1] = -8;
        this.stats[2] = 0;
        this.stats[3] = 1000;
        this.stats[4] = 0;
        this.stats[5] = 0;
        this.stats[6] = 0;
        if (bonusScore == 0) {
            this.difficulty = 5;
        } else {
            this.difficulty = 5;
            bonusScore = 1;
        }

        this.spawnSprite(0, 29, 2, 6, 25, 170, 0, 10, 0, 0, 0);
    }

    private void updateStageTwo() {
        if (this.stats[6] > 0) {
            --this.stats[6];
        }

        if (GameCanvas.frameCount % 7 == 0) {
            for (int index = 0; index < 5; ++index) {
                short id = (short) this.spawnTable[0][SpriteEffect.randomBelow(this.spawnTable[0].length)];
                int slot;
                // Bonus pickups are limited by a 200-frame cooldown in stats[6]; once the cooldown
                // ends, each spawn has about a 4% chance to be a bonus.
                if (this.stats[6] <= 0 && SpriteEffect.randomBelow(100) <= 3) {
                    int bonusType;
                    if (SpriteEffect.randomBelow(100) < 60) {
                        bonusType = 1;
                    } else {
                        bonusType = 2;
                    }

                    this.stats[6] = 200;
                    slot = this.spawnSprite(-1, id, 2, 6, 240 + SpriteEffect.randomBelow(100) + 20, SpriteEffect.randomBelow(270) + 50, 9, 10, 0, 0, bonusType);
                } else {
                    slot = this.spawnSprite(-1, id, 2, 6, 240 + SpriteEffect.randomBelow(100) + 20, SpriteEffect.randomBelow(270) + 50, 9, 10, 0, 0, 0);
                }

                if (slot < 0) {
                    break;
                }

                final int[] nearbyTypes = new int[]{id};
                // A newly spawned sprite is kept only if it does not overlap another sprite of the
                // same id. On overlap it is hidden and the next try is made. If spawning or the
                // check returns a negative value, the loop stops.
                if (findNearbySprite(slot, this.sprites, nearbyTypes) < 0) {
                    break;
                }

                this.sprites[slot].visibility = 0;
            }
        }

        if (this.difficulty != 5) {
            // The spawn period grows with difficulty: every 15 frames at difficulty 1 and every 45
            // at difficulty 4. Difficulty 5 spawns none of these enemies.
            if (GameCanvas.frameCount % (5 + this.difficulty * 10) == 0) {
                for (int index = 0; index < 5; ++index) {
                    short id;
                    int speed;
                    if (SpriteEffect.randomBelow(100) < 60 + this.difficulty * 10) {
                        id = (short) this.spawnTable[1][0];
                        speed = 6;
                    } else {
                        id = (short) this.spawnTable[1][1];
                        speed = 13;
                    }

                    int slot = this.spawnSprite(-1, id, 2, 6, 240 + SpriteEffect.randomBelow(100) + 40, SpriteEffect.randomBelow(10) * 30 + 50, 9, speed, 0, 0, 9);
                    if (slot < 0) {
                        break;
                    }

                    final int[] t = new int[]{id};
                    if (findNearbySprite(slot, this.sprites, t) < 0) {
                        break;
                    }

                    this.sprites[slot].visibility = 0;
                }
            }

            if (GameCanvas.frameCount % (20 + this.difficulty * 10) == 0) {
                for (int index = 0; index < 3; ++index) {
                    short id;
                    int speed;
                    if (SpriteEffect.randomBelow(100) < 60 + this.difficulty * 10) {
                        id = (short) this.spawnTable[1][0];
                        speed = 6;
                    } else {
                        id = (short) this.spawnTable[1][1];
                        speed = 13;
                    }

                    int slot = this.spawnSprite(-1, id, 2, 6, 240 + SpriteEffect.randomBelow(100) + 40, SpriteEffect.randomBelow(2) * 280 + 48, 9, speed, 0, 0, 9);
                    if (slot < 0) {
                        break;
                    }

                    final int[] t = new int[]{id};
                    if (findNearbySprite(slot, this.sprites, t) < 0) {
                        break;
                    }

                    this.sprites[slot].visibility = 0;
                }
            }
        }

        this.updateObjects();
        this.moveSprites(true);
        // While stats[0] is nonzero the vertical speed stats[1] drops one step per frame toward
        // -prevLayer; otherwise it climbs toward +prevLayer, so the player eases between rising
        // and sinking.
        if (this.stats[0] != 0) {
            if (this.stats[1] > -this.sprites[0].prevLayer) {
                --this.stats[1];
            }
        } else if (this.stats[1] < this.sprites[0].prevLayer) {
            ++this.stats[1];
        }

        if (this.stats[4] > 0) {
            --this.stats[4];
        }

        if (this.stats[5] > 0) {
            --this.stats[5];
        }

        this.sprites[0].y += this.stats[1];
        // Hitting the top limit of 40 or the bottom limit of 312 stops all vertical speed, so the
        // player does not bounce off the edge.
        if (this.sprites[0].y < 40) {
            this.sprites[0].y = 40;
            this.stats[1] = 0;
        } else if (this.sprites[0].y > 312) {
            this.sprites[0].y = 312;
            this.stats[1] = 0;
        }

        this.handleCollisions(0);
        // stats[3] is the remaining time and drops by 4 each frame, so the starting value of 1000
        // lasts 250 frames.
        if (this.stats[3] <= 0) {
            this.finalScore = this.stats[2];
            if (bonusScore == 0) {
                this.host.recordScore(4, this.stats[2]);
            }

            this.sprites[0].setAnimation(12);
            this.state = 42;
        } else {
            this.stats[3] -= 4;
        }

        // stats[7] is the scroll counter that paintStageThree uses. It goes back to 1 before it
        // reaches 252000, and the image offsets taken from it as a remainder stay in step with it.
        if (this.stats[7] < 252000) {
            ++this.stats[7];
        } else {
            this.stats[7] = 1;
        }

    }

    private void paintStageThree(Graphics targetImage) {
        System.out.println("5555");

        int index;
        int index2;
        // Draws enough background copies to cover 240 pixels, plus two more so there is no gap
        // while the offset shifts them left.
        for (index2 = 0; index2 < 240 / this.images[0].getWidth() + 2; ++index2) {
            targetImage.drawImage(this.images[0], 0 + index2 * this.images[0].getWidth() - this.stats[7] % this.images[0].getWidth(), 0, 0);
        }

        // The ground strip moves 3 pixels for each counter step and wraps each time it has moved
        // its full width. The second copy fills the space on its right.
        targetImage.drawImage(this.images[2], -(this.stats[7] % (this.images[2].getWidth() / 3)) * 3, 320, 36);
        targetImage.drawImage(this.images[2], -(this.stats[7] % (this.images[2].getWidth() / 3)) * 3 + this.images[2].getWidth(), 320, 36);

        for (index2 = 1; index2 < this.spriteCount; ++index2) {
            if (this.sprites[index2].visibility != 0) {
                this.sprites[index2].paint(targetImage, 0, 0);
                if (this.sprites[index2].previous != 0) {
                    AnimationManager.clipToRect(targetImage, this.sprites[index2].x + 8, this.sprites[index2].y - 12, 32, 24);
                    targetImage.drawImage(this.images[3], this.sprites[index2].x + 8 - (this.sprites[index2].previous - 1 << 5), this.sprites[index2].y - 12, 0);
                }
            }
        }

        // The player blinks while the invulnerability counter in stats[4] is running, but is
        // always drawn once the state is 42.
        if (this.stats[4] <= 0 || GameCanvas.frameCount % 2 != 0 || this.state == 42) {
            this.sprites[0].paint(targetImage, 0, 0);
        }

        if (this.stats[5] > 30) {
            targetImage.setClip(this.sprites[0].x - 31, this.sprites[0].y - 30, 62, 60);
            targetImage.drawImage(this.images[4], this.sprites[0].x - GameCanvas.frameCount % 3 * 62 - 31, this.sprites[0].y - 30, 0);
        } else if (this.stats[5] > 2) {
            if (GameCanvas.frameCount % 4 / 2 == 0) {
                targetImage.setClip(this.sprites[0].x - 31, this.sprites[0].y - 30, 62, 60);
                targetImage.drawImage(this.images[4], this.sprites[0].x - GameCanvas.frameCount % 12 / 4 * 62 - 31, this.sprites[0].y - 30, 0);
            }
        } else if (this.stats[5] > 0) {
            targetImage.setClip(this.sprites[0].x - 31, this.sprites[0].y - 30, 62, 60);
            targetImage.drawImage(this.images[4], this.sprites[0].x - (5 - this.stats[4]) * 62 - 31, this.sprites[0].y - 30, 0);
        }

        // stats[3] / 40 is drawn above the player only while it is a single digit, meaning
        // stats[3] is below 400.
        index = this.stats[3] / 40;
        if (index < 10) {
            this.drawNumber(targetImage, this.hudImage, this.sprites[0].x + 5, this.sprites[0].y - 40, index, 10, 12, false);
        }

        for (index2 = 0; index2 < this.effectCount; ++index2) {
            if (this.effects[index2].state != 0) {
                this.effects[index2].paint(targetImage, 0, 0);
            }
        }

        if (GameCanvas.frameCount % 2 == 0) {
            this.drawHud(targetImage, 0, 0, 240, this.stats[3] / 10, this.stats[2], true);
        } else {
            this.drawHud(targetImage, 0, 0, 240, this.stats[3] / 10, this.stats[2], false);
        }

        if (GameCanvas.targetState == -5 && this.state == 51) {
            SpriteEffect.paint(targetImage, this.host.iconSheet, 3);
        }

    }

    final void keyPressed(int key) {
        switch (key) {
        case 2:
        case 5:
        case 50:
        case 53:
            this.stats[0] = 0;
            break;
        default:
            break;
        }

    }

    private void initStageThree() {
        int index;
        for (index = 0; index < this.sprites.length; ++index) {
            this.sprites[index].visibility = 0;
        }

        this.endLevel();
        this.stats[0] = -1;
        this.stats[1] = 0;
        this.stats[2] = 0;
        this.stats[3] = 1000;
        this.stats[4] = 240;
        this.stats[5] = 0;
        this.stats[6] = -50;
        this.stats[7] = 0;
        this.stats[8] = -1;
        this.stats[9] = 0;
        this.stats[10] = 10;
        this.stats[11] = 4;
        if (bonusScore == 0) {
            this.difficulty = 5;
        } else {
            this.difficulty = 3;
            this.stats[11] = 4;
            // With difficulty 3 this comes to 30 - 12 = 18.
            this.stats[10] = 30 - (this.difficulty << 2);
        }

    }

}
