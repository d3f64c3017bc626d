import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主循环、渲染和输入处理
 */
public final class GameScene {
    private GameCanvas host;
    protected int state;
    protected int secondaryState;
    private int difficulty = 5;
    private Image bgImage;
    private Image bannerImage2;
    private Image tileImage;
    private Image arrowImage;
    private Image bubbleImage;
    public static int bonusScore = 0;
    public Actor[] sprites;
    /**
     * 粒子/特效精灵池
     */
    private SpriteEffect[] effects;
    /**
     * 活跃特效数量
     */
    private byte effectCount = 0;
    /**
     * MIDP图像
     */
    private Image[] images;
    /**
     * 游戏统计数据数组
     */
    public int[] stats;
    private short[][] grid;
    private boolean active = true;
    private boolean paused = false;
    private int counter = 0;
    private int finalScore = 0;
    private int auxValue = 0;

    private void tickPhase() {
        this.updateObjects();
        // stats[0] is the phase: 1 waits to start, 2 plays the sequence, 3 takes input, 4 lets the
        // last flashes end, and 5 counts down after a miss.
        switch (this.stats[0]) {
            case 1:
            default:
                return;
            case 2:
                int busy = 0;

                for (int i = 0; i < 4; ++i) {
                    this.stats[i + 4] = 0;
                }

                // Only the first entry still counting is advanced (break), so the sequence plays
                // one pad at a time. With a start of 20, ticks 14 and 13 show frame 2, and 12 down
                // to 1 show frame 3.
                for (int i = 0; i < this.grid.length; ++i) {
                    if (this.grid[i][1] > 0) {
                        this.grid[i][1]--;
                        if (this.grid[i][1] < this.stats[13] - 5) {
                            if (this.grid[i][1] > this.stats[13] - 5 - 3) {
                                this.stats[4 + this.grid[i][0]] = 2;
                            } else {
                                this.stats[4 + this.grid[i][0]] = 3;
                            }
                        }
                        busy = 1;
                        break;
                    }
                }

                // Once every entry reaches 0, input opens.
                if (busy == 0) {
                    this.stats[0] = 3;
                    return;
                }
                return;
            case 3:
                for (int i = 0; i < 4; ++i) {
                    this.stats[i + 4] = 0;
                }

                // In input, entries set to 4 by correct presses light their pad for 4 ticks.
                for (int i = 0; i < this.grid.length; ++i) {
                    if (this.grid[i][1] > 0) {
                        this.grid[i][1]--;
                        this.stats[4 + this.grid[i][0]] = 1;
                    }
                }
                return;
            case 4:
                boolean flag = true;
                for (int i = 0; i < 4; ++i) {
                    this.stats[i + 4] = 0;
                }

                for (int i = 0; i < this.grid.length; ++i) {
                    if (this.grid[i][1] > 0) {
                        this.grid[i][1]--;
                        this.stats[4 + this.grid[i][0]] = 1;
                        flag = false;
                    }
                }

                // After the final flash the sequence grows by one and play returns to waiting.
                if (flag) {
                    this.stats[12]++;
                    this.stats[0] = 1;
                    this.spawnEffect(0, 120, 160, 1, 13);
                }
                return;
            case 5:
                if (this.stats[11] < 0) {
                    this.finalScore = this.stats[2];
                    if (GameScene.bonusScore == 0) {
                        this.host.recordScore(12, this.stats[2]);
                    }

                    this.state = 42;
                    return;
                }

                // stats[11] counts down, and the stage ends once it is below 0.
                this.stats[11]--;
                return;
        }
    }

    private void paintScene2(Graphics graphics) {
        System.out.println("13131313");
        // Frames of 60 pixels in images[2] are chosen per pad by stats[i + 4] (0 to 3).
        if (GameCanvas.frameCount % 4 / 2 == 0) {
            graphics.drawImage(this.images[0], 0, 320, 36);
        } else {
            graphics.drawImage(this.images[1], 0, 320, 36);
        }

        int[][] positions = new int[][]{{93, 100}, {150, 145}, {93, 185}, {36, 145}, {108, 134}};

        for (int i = 0; i < 4; ++i) {
            graphics.setClip(positions[i][0], positions[i][1], 60, 60);
            graphics.drawImage(this.images[2], positions[i][0] - this.stats[i + 4] * 60, positions[i][1], 0);
        }

        graphics.setClip(0, 0, 240, 320);
        if (this.stats[0] == 1) {
            graphics.setClip(positions[4][0], positions[4][1], 31, 40);
            graphics.drawImage(this.images[6], positions[4][0] - GameCanvas.frameCount % 2 * 31, positions[4][1], 0);
        } else if (this.stats[0] == 2 && GameCanvas.frameCount % 12 > 4) {
            graphics.drawImage(this.images[3], (240 - this.images[3].getWidth()) / 2, positions[1][1] + 10, 0);
        } else if (this.stats[0] == 3 && GameCanvas.frameCount % 12 > 4) {
            graphics.drawImage(this.images[4], (240 - this.images[4].getWidth()) / 2, positions[1][1], 0);
        }

        // stats[8] shows the miss marker for a few frames, centred on stats[9], stats[10].
        if (this.stats[8] > 0) {
            --this.stats[8];
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(this.images[5], this.stats[9] - 8, this.stats[10] - 8, 0);
        }

        for (int i = 0; i < this.effectCount; ++i) {
            if (this.effects[i].state != 0) {
                this.effects[i].paint(graphics, 0, 0);
            }
        }

        if (GameCanvas.frameCount % 2 == 0) {
            this.drawHud(graphics, 0, 0, 240, this.stats[3] / 10, this.stats[2], true);
        } else {
            this.drawHud(graphics, 0, 0, 240, this.stats[3] / 10, this.stats[2], false);
        }

        if (GameCanvas.targetState == -5 && this.state == 59) {
            SpriteEffect.drawSoftKey(graphics, this.host.iconSheet, 3);
        }
    }

    private void handleKey4(int key) {
        int[][] positions = new int[][]{{93, 100}, {150, 145}, {93, 185}, {36, 145}, {108, 134}};
        // stats[9] is reset to -1 so that, as cases fall through, only the first matching case
        // sets the tap point, which is the pad centre (+28). Every direction then reaches the
        // check below.
        this.stats[9] = -1;
        switch (key) {
            case 2:
            case 50:
                if (this.stats[9] == -1) {
                    this.stats[9] = positions[0][0] + 28;
                    this.stats[10] = positions[0][1] + 28;
                }
            case 8:
            case 56:
                if (this.stats[9] == -1) {
                    this.stats[9] = positions[2][0] + 28;
                    this.stats[10] = positions[2][1] + 28;
                }
            case 4:
            case 52:
                if (this.stats[9] == -1) {
                    this.stats[9] = positions[3][0] + 28;
                    this.stats[10] = positions[3][1] + 28;
                }
            case 6:
            case 54:
                if (this.stats[9] == -1) {
                    this.stats[9] = positions[1][0] + 28;
                    this.stats[10] = positions[1][1] + 28;
                }

                if (this.stats[0] == 3) {
                    // Pads are 0 up, 1 right, 2 down, 3 left, for both the direction codes and the
                    // digit key codes.
                    short expected = this.grid[this.stats[1]][0];
                    int pressed = -1;
                    switch (key) {
                        case 2:
                        case 50:
                            pressed = 0;
                            break;
                        case 4:
                        case 52:
                            pressed = 3;
                            break;
                        case 6:
                        case 54:
                            pressed = 1;
                            break;
                        case 8:
                        case 56:
                            pressed = 2;
                    }

                    if (expected == pressed) {
                        if (this.grid.length > this.stats[1] + 1) {
                            // A correct press lights its pad for 4 ticks. The last step moves to
                            // phase 4 instead of advancing the index.
                            this.grid[this.stats[1]][1] = 4;
                            ++this.stats[1];
                        } else {
                            this.grid[this.stats[1]][1] = 4;
                            this.stats[0] = 4;
                        }

                        this.stats[2] += 50;
                        this.spawnEffect(50, this.stats[9], this.stats[10], 2, 10);
                        return;
                    }

                    // Any wrong pad ends the round.
                    this.stats[8] = 5;
                    this.stats[0] = 5;
                    return;
                }
            default:
                return;
            case 5:
            case 53:
                if (this.stats[0] == 1) {
                    this.stats[0] = 2;
                    // The sequence has stats[12] steps, each {pad, show timer}, and every timer
                    // starts at stats[13].
                    this.grid = new short[this.stats[12]][3];

                    for (int i = 0; i < this.grid.length; ++i) {
                        this.grid[i][0] = (short) SpriteEffect.randomBelow(4);
                        this.grid[i][1] = (short) this.stats[13];
                    }

                    this.stats[1] = 0;
                    return;
                }
                return;
            case 10:
                this.host.menuIndex = 1;
                GameCanvas.targetState = -4;
        }
    }

    private void setupMainStage() {
        this.endLevel();

        for (int i = 0; i < this.effectCount; ++i) {
            if (this.effects[i].state != 0) {
                this.effects[i].state = 0;
            }
        }

        this.stats[0] = 2;
        this.stats[1] = 30;
        this.stats[2] = 0;
        this.stats[3] = 1000;
        this.stats[4] = 0;
        this.stats[5] = 0;
        this.stats[6] = 0;
        this.stats[7] = 0;
        this.stats[8] = 0;
        this.stats[9] = 0;
        this.stats[10] = 0;
        this.stats[11] = 0;
        this.stats[12] = 0;
        this.stats[13] = 0;
        this.stats[14] = 0;
        // stats[15] and stats[17] are spawn periods in ticks; stats[16] and stats[18] bound how
        // many drops of type 1 and type 2 each spawn adds.
        this.stats[15] = 20;
        this.stats[16] = 2;
        this.stats[17] = 120;
        this.stats[18] = 0;
        // Each row is {image index, x, y} for one of the nine holes; slot i uses stats[i + 4].
        this.grid = new short[][]{{4, 45, 50}, {4, 91, 50}, {4, 137, 50}, {3, 41, 91}, {3, 92, 91}, {3, 143, 91},
                {2, 33, 138}, {2, 91, 138}, {2, 150, 138}};
        if (GameScene.bonusScore == 0) {
            this.difficulty = 5;
        } else {
            // A bonus run starts at difficulty 3 with its spawn settings and sets bonusScore to
            // 900.
            this.difficulty = 3;
            GameScene.bonusScore = 900;
            this.stats[1] = 20;
            this.stats[15] = 20;
            this.stats[16] = 3;
            this.stats[17] = 80;
            this.stats[18] = 2;
        }
    }

    private void spawnDrop(int dropType) {
        for (int attempt = 0; attempt < 6; ++attempt) {
            // Up to 6 random slots are tried; if all are taken, no drop appears.
            int slot = SpriteEffect.randomBelow(9);
            if (this.stats[slot + 4] == 0) {
                if (dropType == 1) {
                    this.stats[slot + 4] = 100;
                } else if (dropType == 2) {
                    this.stats[slot + 4] = 300;
                } else if (dropType == 3) {
                    this.stats[slot + 4] = 600;
                } else {
                    this.stats[slot + 4] = 700;
                }

                return;
            }
        }

    }

    private void updateFallingBlocks() {
        if (GameCanvas.frameCount % this.stats[15] == 0) {
            int count = SpriteEffect.randomBelow(this.stats[16]) + 1;

            for (int n = 0; n < count; ++n) {
                this.spawnDrop(1);
            }

            // A 5% chance per spawn tick adds one drop of type 3 or type 4.
            if (SpriteEffect.randomBelow(100) < 5) {
                this.spawnDrop(3 + SpriteEffect.randomBelow(2));
            }
        }

        if (GameCanvas.frameCount % this.stats[17] == 0) {
            int count = SpriteEffect.randomBelow(this.stats[18]) + 1;

            for (int n = 0; n < count; ++n) {
                this.spawnDrop(2);
            }
        }

        this.updateObjects();

        for (int i = 4; i < 13; ++i) {
            // Each slot holds type*100 + timer. Type 0 is a cooldown counting down to 0, and only
            // a slot at exactly 0 can take a new drop. In this stage stats[0] and stats[1] act as
            // timing thresholds, not phases.
            switch (this.stats[i] / 100) {
                case 0:
                    if (this.stats[i] % 100 > 0) {
                        --this.stats[i];
                    }
                    break;
                case 1:
                    // Type 1 rises; below 41 it waits stats[0] ticks and then becomes type 2. A
                    // value from 50 upward (set as 150 by type 2) waits stats[0] more ticks, then
                    // resets to a cooldown of 10 and costs 50 time.
                    ++this.stats[i];
                    if (this.stats[i] % 100 > 40) {
                        if (this.stats[i] % 100 >= 50 + this.stats[0]) {
                            this.stats[i] = 10;
                            this.stats[3] -= 50;
                        }
                    } else if (this.stats[i] % 100 >= this.stats[0]) {
                        this.stats[i] = 200;
                    }
                    break;
                case 2:
                    ++this.stats[i];
                    // Type 2 stays up for stats[1] ticks, then goes to 150 so the penalty branch
                    // of type 1 runs.
                    if (this.stats[i] % 100 >= this.stats[1]) {
                        this.stats[i] = 150;
                    }
                    break;
                case 3:
                    // Types 3 and 4 follow the same rise and hold as types 1 and 2 but expire
                    // without a time penalty.
                    ++this.stats[i];
                    if (this.stats[i] % 100 > 40) {
                        if (this.stats[i] % 100 >= 50 + this.stats[0]) {
                            this.stats[i] = 10;
                        }
                    } else if (this.stats[i] % 100 >= this.stats[0]) {
                        this.stats[i] = 400;
                    }
                    break;
                case 4:
                    ++this.stats[i];
                    if (this.stats[i] % 100 >= this.stats[1]) {
                        this.stats[i] = 350;
                    }
                    break;
                case 5:
                    // Type 5 (set to 503 by a hit) counts down 3 ticks, then becomes a cooldown.
                    --this.stats[i];
                    if (this.stats[i] < 500) {
                        this.stats[i] = 10;
                    }
                    break;
                case 6:
                case 7:
                    ++this.stats[i];
                    if (this.stats[i] % 100 >= this.stats[1]) {
                        this.stats[i] = 10;
                    }
            }
        }

        // Time drains 4 per tick, and the HUD shows stats[3] / 10. A negative value ends the
        // stage, and it is reset to 0 for display.
        if (this.stats[3] < 0) {
            this.finalScore = this.stats[2];
            if (GameScene.bonusScore == 0) {
                this.host.recordScore(13, this.stats[2]);
            }

            this.state = 42;
            this.stats[3] = 0;
        } else {
            this.stats[3] -= 4;
        }
    }

    private void paintGrid(Graphics graphics) {
        System.out.println("14141414");
        // The background swaps images every 2 frames. Anchor 36 is BOTTOM|LEFT, so y 320 is the
        // bottom edge.
        if (GameCanvas.frameCount % 4 / 2 == 0) {
            graphics.drawImage(this.images[0], 0, 320, 36);
        } else {
            graphics.drawImage(this.images[1], 0, 320, 36);
        }

        for (int i = 0; i < this.grid.length; ++i) {
            graphics.setClip(this.grid[i][1], this.grid[i][2], 57, 57);
            // stats[i + 4] / 100 picks the 57-pixel frame inside the clip.
            graphics.drawImage(this.images[this.grid[i][0]], this.grid[i][1] - this.stats[i + 4] / 100 * 57,
                    this.grid[i][2], 0);
        }

        try {
            // stats[13] keeps the hit marker for stats[14] paints and then becomes -1. The catch
            // stops an out-of-range index from breaking the paint.
            if (this.stats[13] >= 0) {
                --this.stats[14];
                if (this.stats[14] < 0) {
                    this.stats[13] = -1;
                }

                graphics.setClip(this.grid[this.stats[13]][1] + 20, this.grid[this.stats[13]][2] + 20, 16, 16);
                graphics.drawImage(this.images[5], this.grid[this.stats[13]][1] + 20, this.grid[this.stats[13]][2] + 20, 0);
            }
        } catch (Exception e) {
        }

        for (int i = 0; i < this.effectCount; ++i) {
            if (this.effects[i].state != 0) {
                this.effects[i].paint(graphics, 0, 0);
            }
        }

        graphics.setClip(0, 0, 240, 320);
        if (GameCanvas.frameCount % 2 == 0) {
            this.drawHud(graphics, 0, 0, 240, this.stats[3] / 10, this.stats[2], true);
        } else {
            this.drawHud(graphics, 0, 0, 240, this.stats[3] / 10, this.stats[2], false);
        }

        if (GameCanvas.targetState == -5 && this.state == 60) {
            SpriteEffect.drawSoftKey(graphics, this.host.iconSheet, 3);
        }
    }

    private void onDigitKey(int key) {
        // Only keys '1'..'9' select a slot; key - 49 maps '1' to slot 0.
        if (key > '0' && key < ':') {
            int slot = key - 49;
            int kind;
            if ((kind = this.stats[slot + 4] / 100) > 0 && kind < 5) {
                // Pressing a type 3 or 4 slot ends the stage. It marks the slot for the hit image
                // for 5 paints and forces time negative, so the next update finishes the stage.
                if (kind >= 3) {
                    this.stats[13] = slot;
                    this.stats[14] = 5;
                    this.stats[3] = -1;
                    return;
                }

                this.spawnScoreEffect((short) 3, 2, this.grid[slot][1] + 26, this.grid[slot][2] + 28);
                this.stats[2] += 25;
                this.spawnEffect(25, this.grid[slot][1] + 26, this.grid[slot][2] + 26, 2, 10);
                // A hit slot becomes type 5 with a 3-tick timer.
                this.stats[slot + 4] = 503;
                // Difficulty falls one step per hit at most, once the score plus bonusScore passes
                // that level's threshold. Lower numbers mean faster spawning and shorter hold
                // times.
                if (this.difficulty == 2
                        && this.stats[2] + GameScene.bonusScore > GameData.rewardTable[13][0]) {
                    this.difficulty = 1;
                    this.stats[1] = 8;
                    this.stats[15] = 10;
                    this.stats[16] = 5;
                    this.stats[17] = 20;
                    this.stats[18] = 4;
                    this.spawnEffect(0, 110, 160, 1, 15);
                } else if (this.difficulty == 3
                        && this.stats[2] + GameScene.bonusScore > GameData.rewardTable[13][1]) {
                    this.difficulty = 2;
                    this.stats[1] = 15;
                    this.stats[15] = 15;
                    this.stats[16] = 4;
                    this.stats[17] = 50;
                    this.stats[18] = 3;
                    this.spawnEffect(0, 110, 160, 1, 15);
                } else if (this.difficulty == 4
                        && this.stats[2] + GameScene.bonusScore > GameData.rewardTable[13][2]) {
                    this.difficulty = 3;
                    this.stats[1] = 20;
                    this.stats[15] = 20;
                    this.stats[16] = 3;
                    this.stats[17] = 80;
                    this.stats[18] = 2;
                    this.spawnEffect(0, 110, 160, 1, 15);
                } else if (this.difficulty == 5
                        && this.stats[2] + GameScene.bonusScore > GameData.rewardTable[13][3]) {
                    this.difficulty = 4;
                    this.stats[1] = 25;
                    this.stats[15] = 25;
                    this.stats[16] = 2;
                    this.stats[17] = 100;
                    this.stats[18] = 2;
                    this.spawnEffect(0, 110, 160, 1, 15);
                }

                switch (this.difficulty) {
                    case 1:
                        this.stats[3] += 25;
                        break;
                    case 2:
                        this.stats[3] += 40;
                        break;
                    case 3:
                        this.stats[3] += 60;
                        break;
                    case 4:
                        this.stats[3] += 80;
                        break;
                    case 5:
                        this.stats[3] += 100;
                }

                // The time gain is capped at 1000, the starting maximum.
                if (this.stats[3] > 1000) {
                    this.stats[3] = 1000;
                    return;
                }
            } else {
                if (kind == 6) {
                    this.spawnScoreEffect((short) 3, 2, this.grid[slot][1] + 16, this.grid[slot][2] + 18);
                    this.spawnScoreEffect((short) 60, 2, this.grid[slot][1] + 16, this.grid[slot][2] + 18);
                    // Kind 6 refills time to full.
                    this.stats[3] = 1000;
                    this.stats[slot + 4] = 10;
                    return;
                }

                if (kind == 7) {
                    // Kind 7 clears every raised slot of types 1 to 4, 6 and 7, scoring 25 and
                    // giving 30 time for each.
                    for (int cell = 4; cell < 13; ++cell) {
                        switch (this.stats[cell] / 100) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 6:
                            case 7:
                                this.spawnScoreEffect((short) 3, 2, this.grid[cell - 4][1] + 16,
                                        this.grid[cell - 4][2] + 18);
                                this.stats[2] += 25;
                                this.spawnEffect(25, this.grid[cell - 4][1] + 18, this.grid[cell - 4][2] + 18, 2,
                                        10);
                                this.stats[cell] = 10;
                                this.stats[3] += 30;
                                if (this.stats[3] > 1000) {
                                    this.stats[3] = 1000;
                                }
                        }
                    }

                    return;
                }
            }

            return;
        }

        switch (key) {
            case 10:
                this.host.menuIndex = 1;
                GameCanvas.targetState = -4;
        }

    }

    private void setupDropStage() {
        this.endLevel();

        for (int i = 0; i < this.effectCount; ++i) {
            if (this.effects[i].state != 0) {
                this.effects[i].state = 0;
            }
        }

        this.stats[0] = 1;
        this.stats[1] = 0;
        this.stats[2] = 0;
        this.stats[3] = 1000;
        this.stats[4] = 0;
        this.stats[5] = 0;
        this.stats[6] = 2;
        this.stats[7] = 2;
        this.stats[8] = 4;
        this.stats[9] = 4;
        this.stats[10] = 30;
        this.stats[11] = 0;
        this.stats[12] = 0;
        this.stats[13] = 0;
        if (GameScene.bonusScore == 0) {
            this.difficulty = 1;
        } else {
            this.difficulty = 3;
            this.stats[6] = 3;
            this.stats[7] = 2;
            this.stats[10] = 25;
        }

        this.buildLayout(this.stats[8], this.stats[9], this.stats[6]);
    }

    private void buildLayout(int columns, int rows, int kinds) {
        short[][] layout = new short[rows][columns];

        // shrink the group size until it divides the cell count
        for (; columns * rows % this.stats[7] != 0; --this.stats[7]) {
        }

        short kind = 0;

        for (int group = 0; group < columns * rows / this.stats[7]; ++group) {
            // Kinds cycle 1..kinds across groups, so each kind fills whole groups. A cell value of
            // 0 means unfilled, which is why kinds start at 1.
            if (++kind > kinds) {
                kind = 1;
            }

            for (int n = 0; n < this.stats[7]; ++n) {
                int col = SpriteEffect.randomBelow(columns);
                int row = SpriteEffect.randomBelow(rows);
                if (layout[row][col] != 0) {
                    // cell taken: scan forward for the next free one
                    for (int step = 0; step < columns * rows; ++step) {
                        ++col;
                        if (col >= columns) {
                            col = 0;
                            ++row;
                            if (row >= rows) {
                                row = 0;
                            }
                        }

                        if (layout[row][col] == 0) {
                            layout[row][col] = kind;
                            break;
                        }
                    }
                } else {
                    layout[row][col] = kind;
                }
            }
        }

        this.grid = layout;
    }

    private void resolveMatches() {
        this.updateObjects();
        int clearedCount = 0;
        int openCount = 0;
        int emptyCount = 0;
        int openKind = 0;

        int row;
        int col;
        for (row = 0; row < this.stats[9]; ++row) {
            for (col = 0; col < this.stats[8]; ++col) {
                // Each cell stores phase*10 + kind. Phase 0 is hidden, 1 and 2 step toward 3
                // (open), 4 is cleared, and 5 to 13 tick up until 14, which subtracts 140 and
                // hides the cell again. Hidden cells of any kind count as empty.
                switch (this.grid[row][col] / 10) {
                    case 0:
                        ++emptyCount;
                        break;
                    case 1:
                    case 2:
                        this.grid[row][col] += 10;
                        break;
                    case 3:
                        if (openKind == 0) {
                            openKind = this.grid[row][col] % 10;
                        } else if (openKind != this.grid[row][col] % 10) {
                            openKind = -1;
                        }

                        ++openCount;
                        break;
                    case 4:
                        ++clearedCount;
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        this.grid[row][col] += 10;
                        break;
                    case 14:
                        this.grid[row][col] -= 140;
                        // A cell flipped back to hidden is no longer open, so the open-cell count
                        // in stats[1] drops.
                        --this.stats[1];
                        break;
                    default:
                        break;
                }
            }
        }

        // row and col are reused here as the pixel origin of a board centred in 240 by 297 pixels
        // with 55 by 65 pixel cells. Example: 4 columns give (240 - 220) / 2 = 10.
        row = (240 - this.stats[8] * 55) / 2;
        col = (297 - this.stats[9] * 65) / 2 + 25;
        int y;
        // A match needs every open cell to share one kind and the number open to equal the group
        // size. Mixed kinds (openKind -1) turn phase 3 into phase 5, which shows the cells for
        // about nine ticks before they hide again.
        if (openKind <= 0 || openCount != this.stats[7]) {
            if (openKind == -1) {
                for (y = 0; y < this.stats[9]; ++y) {
                    for (int x = 0; x < this.stats[8]; ++x) {
                        if (this.grid[y][x] / 10 == 3) {
                            this.grid[y][x] += 20;
                        }
                    }
                }
            }
        } else {
            for (y = 0; y < this.stats[9]; ++y) {
                for (int x = 0; x < this.stats[8]; ++x) {
                    if (this.grid[y][x] / 10 == 3) {
                        this.grid[y][x] += 10;
                        this.stats[2] += 15;
                        this.stats[3] += 75;
                        if (this.stats[3] > 1000) {
                            this.stats[3] = 1000;
                        }

                        this.spawnScoreEffect((short) 3, 2, row + x * 55 + 25, col + y * 65 + 30);
                        this.spawnEffect(15, row + 55 * x + 25, col + y * 65 + 30, 2, 10);
                        --this.stats[1];
                    }
                }
            }
        }

        // With every cell cleared, all cells move to phase 6 and keep their kind. They tick back
        // to hidden, and once all are hidden the empty check below builds the next board.
        if (clearedCount >= this.stats[9] * this.stats[8]) {
            this.spawnEffect(0, 120, 160, 1, 15);
            this.stats[3] += 200;
            if (this.stats[3] > 1000) {
                this.stats[3] = 1000;
            }

            this.stats[0] = 2;

            for (y = 0; y < this.stats[9]; ++y) {
                for (int x = 0; x < this.stats[8]; ++x) {
                    this.grid[y][x] = (short) (60 + this.grid[y][x] % 10);
                }
            }
        }

        // Only after a full clear (stats[0] == 2) does an all-hidden board advance the level.
        // Otherwise a fresh board, which is also all hidden, would trigger it at once.
        if (emptyCount >= this.stats[9] * this.stats[8] && this.stats[0] == 2) {
            ++this.difficulty;
            switch (this.difficulty) {
                case 2:
                    this.stats[10] = 20;
                    break;
                case 3:
                case 4:
                    this.stats[6] = 3;
                    this.stats[7] = 2;
                    this.stats[10] = 25;
                    break;
                case 5:
                case 6:
                    this.stats[6] = 4;
                    this.stats[7] = 2;
                    this.stats[10] = 30;
                    break;
                default:
                    this.stats[6] = 5;
                    this.stats[7] = 2;
                    // From level 7 on the kind count stays at 5 and only the drain rate keeps
                    // growing, by 5 each level.
                    this.stats[10] += 5;
            }

            this.buildLayout(this.stats[8], this.stats[9], this.stats[6]);
            this.stats[0] = 1;
            this.stats[1] = 0;
        }

        if (this.stats[3] < 0) {
            this.finalScore = this.stats[2];
            if (GameScene.bonusScore == 0) {
                this.host.recordScore(14, this.stats[2]);
            }

            this.state = 42;
            this.stats[3] = 0;
        } else {
            // stats[10] is the drain rate in tenths per tick. Example: 25 takes 2 each tick plus 1
            // more every 11 - 5 = 6 ticks.
            this.stats[3] -= this.stats[10] / 10;
            if (this.stats[10] % 10 != 0 && GameCanvas.frameCount % (11 - this.stats[10] % 10) == 0) {
                --this.stats[3];
            }
        }
    }
}
