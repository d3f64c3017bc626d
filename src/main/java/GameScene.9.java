import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {

    private GameCanvas host;
    protected int state2;
    private int levelId;

    private int difficulty = 5;

    private Image bgImage;
    private Image bannerImage2;
    public Image digitImage;
    private Image bonusImage;
    private Image bottomImage;
    public Image bannerImage;

    private Image tileImage;
    private Image arrowImage;
    private Image bubbleImage;
    private Image iconImage;

    private byte phase = 0;

    public static int frameCounter = 0;
    public static int bonusScore = 0;

    private AnimationManager drawer;
    public Actor[] sprites;
    private SpriteEffect[] particles;

    private byte effectCount = 0;
    private byte spriteCount = 0;

    private short[] shortBuf;
    private Image[] images;
    private String[] imageNames;

    public int[] stats;
    private int[][] bounds;
    private int[][] spawnTable;

    private boolean active = true;

    private int tick = 0;
    private int finalScore = 0;
    private int score = 0;
    private int delay = 0;

    private int colorIndex = 1;
    private int charIndex = 0;

    private byte cooldown = 0;
    private byte charCount;
    private byte bounce = 0;

    private boolean bouncing = false;
    private String inputText = "";

    /**
     * Each frame runs exactly one branch chosen by state2, and render() uses the same state
     * numbers.
     */
    public final void update() {
        switch (state2) {
            case 45:
                // Leaving for state 45 ends the in-game flag and hands control back to the canvas
                // through targetState -4. This scene does nothing more in that state.
                GameCanvas.inGame = !true;
                GameCanvas.targetState = -4;
                return;
            case 46:
                // Loading runs one step per frame: level setup, images in two halves, stage data, actors, effects
                if (phase == 0) {
                    // frameCounter selects the level. A value outside 1–16 assigns nothing here,
                    // so imageNames, shortBuf and the counts keep whatever they held before.
                    switch (frameCounter) {
                        case 1:
                            // Every case must leave shortBuf with at least one entry, because
                            // phase 18 builds every actor from shortBuf[0].
                            short[] shorts1 = { 3, 4, 5, 6, 7, 8, 9, 57, 58, 59, 60, 61 };
                            shortBuf = shorts1;
                            String[] strings = { "bg1", "png_zhuqian", "sprite_shuiguo2", "houzi2", "bg1_2" };
                            imageNames = strings;
                            // spriteCount and effectCount are bytes, so they must stay at 127 or
                            // below. They size the actor and effect arrays built in phases 18 and
                            // 19.
                            spriteCount = 30;
                            effectCount = 15;
                            levelId = 47;
                            int[] stats1 = new int[20];
                            stats1[0] = 34;
                            stats1[1] = 30;
                            stats1[2] = 6;
                            stats1[3] = 3;
                            stats1[4] = 250;
                            stats = stats1;
                            // The clip set here applies to AnimationManager drawing in this level.
                            // Most levels use the full 240x320 screen instead.
                            AnimationManager.setClipRect(0, 37, 240, 283);
                            break;
                        case 2:
                            short[] shorts2 = new short[10];
                            shorts2[1] = 3;
                            shorts2[2] = 10;
                            shorts2[3] = 11;
                            shorts2[4] = 12;
                            shorts2[5] = 13;
                            shorts2[6] = 57;
                            shorts2[7] = 58;
                            shorts2[8] = 59;
                            shorts2[9] = 60;
                            shortBuf = shorts2;
                            String[] strings2 = { "bg2", "qipao", "bg2_2" };
                            imageNames = strings2;
                            spriteCount = 15;
                            effectCount = 5;
                            levelId = 48;
                            AnimationManager.setClipRect(0, 0, 240, 320);
                            
                            int[][] x = { {10}, {11} };
                            spawnTable = x;
                            
                            int[] stats2 = new int[5];
                            stats2[3] = 1000;
                            stats = stats2;
                            break;
                            
                        case 3:
                            short[] shorts3 = new short[4];
                            shorts3[1] = 1;
                            shorts3[2] = 2;
                            shorts3[3] = 3;
                            shortBuf = shorts3;
                            // The first language code is put before "_combo", so this image name
                            // depends on the active language.
                            String comboStr = String.valueOf(GameStrings.languageCodes[0]) + "_combo";
                            // An empty name still takes a slot, so the image indices stay the same
                            // across levels.
                            String[] strings3 = { "bg3", "", "bg3_2", "number4", comboStr, "x", "liwu", "jiguang" };
                            imageNames = strings3;
                            spriteCount = 15;
                            effectCount = 5;
                            levelId = 49;
                            int[][] spawnRates = { {1}, {2} };
                            spawnTable = spawnRates;
                            int[][] bounds2D = { {29, 73, 104, 8}, {29, 106, 104, 8} };
                            bounds = bounds2D;
                            int[] stats3 = new int[9];
                            stats3[0] = 1000;
                            stats = stats3;
                            break;
                        case 4:
                            short[] arr4 = new short[5];
                            arr4[1] = 3;
                            arr4[2] = 42;
                            arr4[3] = 43;
                            arr4[4] = 36;
                            short[] shorts4 = arr4;
                            shortBuf = shorts4;
                            String[] sprites = { "bg4", "haitun", "bg4_2" };
                            imageNames = sprites;
                            spriteCount = 30;
                            effectCount = 5;
                            levelId = 50;
                            AnimationManager.setClipRect(0, 0, 240, 320);
                            stats = new int[14];
                            break;
                        case 5:
                            short[] shorts5 = { 33, 3, 29, 30, 31, 32, 60, 62 };
                            shortBuf = shorts5;
                            String[] strings5 = { "bg5", "", "bg5_2", "liwu", "qipao" };
                            imageNames = strings5;
                            spriteCount = 25;
                            effectCount = 10;
                            levelId = 51;
                            AnimationManager.setClipRect(0, 0, 240, 320);
                            int[][] arr5 = { {30, 31, 32}, {33, 62} };
                            spawnTable = arr5;
                            int[] stats5 = new int[8];
                            stats5[3] = 1000;
                            stats = stats5;
                            break;
                        case 6:
                            short[] shorts6 = { 36, 3 };
                            shortBuf = shorts6;
                            String[] strings6 = { "bg6", "yazi_qi", "bg6_2", "x" };
                            imageNames = strings6;
                            spriteCount = 5;
                            effectCount = 3;
                            levelId = 52;
                            AnimationManager.setClipRect(0, 0, 240, 320);
                            int[] stats6 = new int[12];
                            stats6[0] = -1;
                            stats6[3] = 1000;
                            stats6[4] = -50;
                            stats6[6] = 240;
                            stats6[8] = -1;
                            stats6[10] = 10;
                            stats6[11] = 3;
                            stats = stats6;
                            break;
                        case 7:
                            short[] shorts7 = { 3, 29, 34, 35, 3, 58, 60 };
                            shortBuf = shorts7;
                            String[] strings7 = { "bg7", "", "bg7_2", "qipao" };
                            imageNames = strings7;
                            spriteCount = 25;
                            effectCount = 5;
                            levelId = 53;
                            AnimationManager.setClipRect(0, 0, 240, 320);
                            // The first spawn group is left empty, and only the second one holds
                            // entries.
                            int[][] arr7 = { {}, {34, 35} };
                            spawnTable = arr7;
                            int[] stats7 = new int[13];
                            stats7[9] = 5;
                            stats7[12] = 1000;
                            stats = stats7;
                            break;
                        case 8:
                            short[] shorts8 = { 3, 36 };
                            shortBuf = shorts8;
                            String[] strings8 = { "bg8", "yazi", "bg8_2", "kuang", "x" };
                            imageNames = strings8;
                            spriteCount = 16;
                            effectCount = 6;
                            levelId = 54;
                            AnimationManager.setClipRect(0, 0, 240, 320);
                            int[] stats8 = new int[19];
                            stats = stats8;
                            break;
                        case 9:
                            short[] shorts9 = { 44, 45, 46, 47, 48, 49 };
                            shortBuf = shorts9;
                            String[] strings9 = { "bg9", "number2", "bg9_2" };
                            imageNames = strings9;
                            spriteCount = 25;
                            effectCount = 6;
                            levelId = 55;
                            AnimationManager.setClipRect(0, 0, 240, 320);
                            int[] stats9 = new int[14];
                            stats = stats9;
                            break;
                        case 10:
                            short[] shorts10 = { 56, 3 };
                            shortBuf = shorts10;
                            String[] strings10 = { "bg10", "", "bg10_2", "xuehua", "qiang", "x", "liwu" };
                            imageNames = strings10;
                            spriteCount = 1;
                            effectCount = 40;
                            levelId = 56;
                            int[] stats10 = new int[14];
                            stats = stats10;
                            break;
                        case 11:
                            short[] shorts11 = { 50, 51, 52, 53, 54, 55 };
                            shortBuf = shorts11;
                            String[] strings11 = { "bg11", "", "" };
                            imageNames = strings11;
                            spriteCount = 80;
                            effectCount = 1;
                            levelId = 57;
                            AnimationManager.setClipRect(0, 19, 240, 301);
                            int[] stats11 = new int[20];
                            stats11[0] = 100;
                            stats11[1] = 100;
                            stats = stats11;
                            break;
                        case 12:
                            short[] shorts12 = { 3 };
                            shortBuf = shorts12;
                            String[] strings12 = { "bg12", "bingxiang", "", "texiao5", "kuang", "texiao7", "number4", "bg12_2" };
                            imageNames = strings12;
                            spriteCount = 1;
                            effectCount = 1;
                            levelId = 58;
                            AnimationManager.setClipRect(0, 0, 240, 320);
                            int[] stats12 = new int[14];
                            stats = stats12;
                            break;
                        case 13:
                            short[] shorts13 = { 3 };
                            shortBuf = shorts13;
                            String comboStr2 = String.valueOf(GameStrings.languageCodes[0]) + "_texiao9";
                            String[] strings13 = { "bg13", "bg13_2", "gu", comboStr2, "texiao8", "x", "texiao7" };
                            imageNames = strings13;
                            spriteCount = 1;
                            effectCount = 10;
                            levelId = 59;
                            int[] stats13 = new int[21];
                            stats = stats13;
                            break;
                        case 14:
                            short[] shorts14 = { 3, 60 };
                            shortBuf = shorts14;
                            String[] strings14 = { "bg14", "bg14_2", "dishu1", "dishu2", "dishu3", "x" };
                            imageNames = strings14;
                            spriteCount = 1;
                            effectCount = 20;
                            levelId = 60;
                            int[] stats14 = new int[21];
                            stats = stats14;
                            break;
                        case 15:
                            short[] shorts15 = { 3 };
                            shortBuf = shorts15;
                            String[] strings15 = { "bg15", "pai", "sprite_xingxing", "kuang", "", "" };
                            imageNames = strings15;
                            spriteCount = 1;
                            effectCount = 10;
                            levelId = 61;
                            int[] stats15 = new int[21];
                            stats = stats15;
                            break;
                        case 16:
                            short[] shorts16 = { 0, 14, 15, 16, 17, 18, 19, 20, 21, 60 };
                            shortBuf = shorts16;
                            String comboStr3 = String.valueOf(GameStrings.languageCodes[0]) + "_combo";
                            String[] strings16 = { "bg16", "bg16_2", "x", "number4", comboStr3, "kuang", "", "liwu" };
                            imageNames = strings16;
                            spriteCount = 20;
                            effectCount = 10;
                            levelId = 62;
                            AnimationManager.setClipRect(0, 0, 240, 320);
                            // The square grows with difficulty. At the default of 5 it is 30 + 50
                            // = 80 pixels on each side.
                            int snakeSize = 30 + difficulty * 10;
                            int[][] boxes = { {14, 16, 18, 20} };
                            spawnTable = boxes;
                           
                            // Square area centred on (120, 172)
                            int startX = 120 - snakeSize / 2;
                            int startY = 172 - snakeSize / 2;
                            int[][] bounds = { {startX, startY, snakeSize, snakeSize} };
                            this.bounds = bounds;
                            int[] stats16 = new int[7];
                            stats16[0] = 1000;
                            stats16[2] = 5;
                            stats = stats16;
                            break;
                    }
                    // This array is sized from the names chosen above, so it must be created after
                    // the switch. The two loading phases fill it in place.
                    images = new Image[imageNames.length];
                } else if (phase < 3) {
                    // The image names are split into two halves so no single frame loads them all.
                    // With 5 names, phase 1 loads indices 0–1 and phase 2 loads indices 2–4. With
                    // an odd count, the second half gets the extra name.
                    int startIdx = 0;
                    int endIdx = 0;

                    if (phase == 1) {
                        startIdx = 0;
                        endIdx = imageNames.length / 2;
                    } else if (phase == 2) {
                        startIdx = imageNames.length / 2;
                        endIdx = imageNames.length;
                    }

                    for (int i = startIdx; i < endIdx; i++) {
                        images[i] = GameCanvas.imageBank.loadImage(imageNames[i]);
                    }
                } else if (phase < 17) {
                    // The current phase (3 to 16) is passed through as the step number, so the
                    // stage data loads over fourteen frames.
                    drawer.loadStage(shortBuf.length, shortBuf, phase);
                } else if (phase == 18) {
                    // Every actor starts from the same first entry of shortBuf and shares one
                    // drawer. That drawer must already hold the stage data from phases 3–16.
                    sprites = new Actor[spriteCount];
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i] = new Actor(shortBuf[0], this);
                        sprites[i].setMap(drawer);
                    }
                } else if (phase == 19) {
                    particles = new SpriteEffect[effectCount];
                    for (int i = 0; i < effectCount; i++) {
                        particles[i] = new SpriteEffect(drawer, this);
                    }
                } else if (phase == 20) {
                    // Turning skipSleep off here returns the frame pacing to normal once loading
                    // has finished.
                    host.skipSleep = false;
                }

                // The phase stops at 20, so the load finishes once and the bar stays full.
                if (phase < 20) {
                    phase++;
                }

                return;
               

            case 47:
                updateFallingBlocks();
                return;

            case 48:
                updateLevelOne();
                return;

            case 49:
                updateLevelTwo();
                return;

            case 50:
                updatePlaying();
                return;

            case 51:
                updateStageTwo();
                return;

            case 52:
                initStageThree();
                return;

            case 53:
                updateGame2();
                return;

            case 54:
                refreshView();
                return;

            case 55:
                updateMainStage();
                return;

            case 56:
                updateDrops();
                return;

            case 57:
                updateGame();
                return;

            case 58:
                updatePhase();
                return;

            case 59:
                updateStageFour();
                return;

            case 60:
                updateStageFive();
                return;

            case 61:
                updateStageSix();
                return;

            case 62:
                updateStageSeven();
                return;

            case 63:
                return;

            case 64:
                return;

            // delay works as a timeline. From 0 to 29 it counts up for the intro. From 30 to 37 it
            // jumps straight to 44. Between 40 and 179 it counts with tick. At 38–39, 180–190,
            // 200, 300 and 400 it holds until something else changes it. Above 190, apart from
            // those holds, it keeps counting.
            case 42:
                if (delay < 30) {
                    delay++;
                } else if (delay <= 39 || delay >= 180) {
                    if (delay == 200 || delay == 300 || delay == 400) {
                        tick += 8;
                    } else if (delay < 38) {
                        delay = 44;
                    } else if (delay > 190) {
                        tick += 8;
                        delay++;
                    } else if (delay > 179) {
                        tick += 8;
                    }
                } else {
                    delay++;
                    tick += 8;

                    // Move the remaining score over in steps
                    if (delay > 54) {
                        if (finalScore > 1000) {
                            score += 231;
                            finalScore -= 231;
                        } else if (finalScore >= 31) {
                            score += 31;
                            finalScore -= 31;
                        } else {
                            score += finalScore;
                            finalScore = 0;
                        }
                    }
                }

                if (cooldown > 0) {
                    cooldown--;
                }

                // tick grows by 8 on most frames. Wrapping it back to 1040 keeps it bounded
                // instead of letting it grow without limit.
                if (tick > 20000) {
                    tick = 1040;
                }

                // Swing the highlight offset back and forth
                if (bouncing) {
                    bounce++;
                    if (bounce > 2) {
                        bouncing = false;
                    }
                } else {
                    bounce--;
                    if (bounce < -2) {
                        bouncing = true;
                    }
                }
        }
    }

    public final void render(Graphics gfx) {
        switch (state2) {
            case 46:
                // Anchor 17 is HCENTER|TOP, so x = 120 centres the image on the 240-pixel-wide
                // screen.
                gfx.drawImage(host.bannerImage, 120, 0, 17);

                for (int i = 0; i < 3; i++) {
                    // Each 16x16 clip shows one frame of the icon strip. The image is shifted left
                    // by 16 pixels for each frame it skips, so row i shows frame i.
                    gfx.setClip(91, 70 + i * 25, 16, 16);
                    gfx.drawImage(iconImage, 91 - 16 * (2 - i), 70 + i * 25, 0);

                    if (bonusScore == 0) {
                        // The number's x position grows by 8 pixels per digit. A 3-digit value
                        // starts its call at 116 + 24 = 140.
                        drawNumber(gfx, digitImage, 116 + (("" + getStageValue(frameCounter, 2 - i)).length() << 3), 70 + i * 25 + 2, getStageValue(frameCounter, 2 - i), 8, 11, false);
                    } else {
                        // Once bonusScore is non-zero, the saved scores are shown instead. They
                        // are looked up at the row frameCounter + 15.
                        drawNumber(gfx, digitImage, 116 + (("" + GameCanvas.scores[frameCounter + 15][i]).length() << 3), 70 + i * 25 + 2, GameCanvas.scores[frameCounter + 15][i], 8, 11, false);
                    }
                }

                gfx.setClip(0, 10, 240, 40);
                if (bonusScore != 0) {
                    gfx.drawImage(tileImage, 120, 10, 17);
                }

                gfx.setClip(0, 0, 240, 320);
                if (phase != 20) {
                    BitmapFont.drawPlain(gfx, GameStrings.loadingText, 120, 258, 17);
                }

                // Loading bar
                SpriteEffect.drawTiledPanel(gfx, host.panelImage, 8, 287, 224, 9);
                gfx.setClip(0, 0, 240, 320);
                gfx.setColor(65509);
                // The bar width follows phase, out of a maximum of 220 pixels. Phase 10 fills 110
                // pixels and phase 20 fills all of them. The three fills draw nested stripes in
                // different colours.
                gfx.fillRect(10, 288, 220 * phase / 20, 7);
                gfx.setColor(51199);
                gfx.fillRect(10, 289, 220 * phase / 20, 3);
                gfx.setColor(39636);
                gfx.fillRect(10, 290, 220 * phase / 20, 1);

                // frameCount % 8 / 4 is 0 for four frames and 1 for the next four, so the arrow
                // blinks once loading reaches phase 20.
                if (phase == 20 && GameCanvas.frameCount % 8 / 4 == 0) {
                    gfx.drawImage(arrowImage, 120, 291, 3);
                }

                // The clip is opened back up so the next state does not inherit the loading clip.
                AnimationManager.setClipRect(0, 0, 320, 320);
                return;

            case 47:
                paintLevelOne(gfx);
                return;

            case 48:
                paintLevelTwo(gfx);
                return;

            case 49:
                paintStageOne(gfx);
                return;

            case 50:
                paintStageTwo(gfx);
                return;

            case 51:
                paintStageThree(gfx);
                return;

            case 52:
                drawScene(gfx);
                return;

            case 53:
                drawPlayer(gfx);
                return;

            case 54:
                paintScene1(gfx);
                return;

            case 55:
                paintScene2(gfx);
                return;

            case 56:
                paintScene3(gfx);
                return;

            case 57:
                paintBoard(gfx);
                return;

            case 58:
                paintPhase(gfx);
                return;

            case 59:
                paintStageFour(gfx);
                return;

            case 60:
                paintBonusStage(gfx);
                return;

            case 61:
                paintEndStage(gfx);
                return;

            case 62:
                paintFinalStage(gfx);
                return;

            case 63:
                return;

            case 64:
                return;

            case 42:
                if (delay < 9) {
                    drawLayer(gfx, frameCounter);
                    // Over delay 0–8, the top half of the bubble slides in from the left and the
                    // bottom half from the right. At delay 0 each half is 200 pixels off centre,
                    // and at delay 8 they meet.
                    gfx.setClip((240 - bubbleImage.getWidth()) / 2 - (8 - delay) * 25, 150, bubbleImage.getWidth(), bubbleImage.getHeight() / 2);
                    gfx.drawImage(bubbleImage, (240 - bubbleImage.getWidth()) / 2 - (8 - delay) * 25, 150, 20);
                    gfx.setClip((240 - bubbleImage.getWidth()) / 2 + (8 - delay) * 25, 150 + bubbleImage.getHeight() / 2, bubbleImage.getWidth(), bubbleImage.getHeight() / 2);
                    gfx.drawImage(bubbleImage, (240 - bubbleImage.getWidth()) / 2 + (8 - delay) * 25, 150, 20);
                } else if (delay < 22) {
                    drawLayer(gfx, frameCounter);
                    gfx.setClip((240 - bubbleImage.getWidth()) / 2, 150, bubbleImage.getWidth(), bubbleImage.getHeight());
                    gfx.drawImage(bubbleImage, (240 - bubbleImage.getWidth()) / 2, 150, 20);
                } else if (delay < 30) {
                    drawLayer(gfx, frameCounter);
                    gfx.setClip((240 - bubbleImage.getWidth()) / 2, 150, bubbleImage.getWidth(), bubbleImage.getHeight());
                    gfx.drawImage(bubbleImage, (240 - bubbleImage.getWidth()) / 2, 150, 20);
                    gfx.setClip(0, 0, 240, 320);
                    // The backdrop slides in from the right. At delay 23 it is 240 pixels over,
                    // and at delay 29 it reaches 0.
                    drawBackdrop(gfx, 240 * (29 - delay) / 6, 0);
                }

                if (delay > 44) {
                    drawBackdrop(gfx, 0, GameCanvas.frameCount);
                    AnimationManager.setClipRect(0, 0, 240, 320);
                    AnimationManager.clipToRect(gfx, 0, 0, 240, 320);

                    byte offsetA = 0;
                    byte offsetB = 0;

                    if (delay >= 293 && delay <= 300) {
                        // delay - 293 runs from 0 to 7 and grows the panel step by step while the
                        // name prompt opens.
                        SpriteEffect.drawScaledPanel(gfx, host.panelImage, 10, 120, 220, 80, delay - 293, 7, colorIndex);
                        gfx.setColor(16777215);
                        BitmapFont.drawPlain(gfx, GameStrings.enterNameText, 120, 140, 17);
                        // charCount is the 1-based position being edited, so charCount must be at
                        // least 1. The text before it is drawn as it is, the letter being picked
                        // is drawn next in another colour, and the rest of the text follows.
                        GameCanvas.bigText.drawText(gfx, inputText.substring(0, charCount - 1), 100, 172, 0);
                        gfx.setColor(3702218);
                        // Blinking underline under the letter being chosen
                        if (GameCanvas.frameCount % 2 == 0) {
                             gfx.drawLine(
                                100 + TextPaginator.estimateWidth(inputText.substring(0, charCount - 1)), 
                                172 + TextPaginator.getFontHeight(), 
                                100 + TextPaginator.estimateWidth(inputText.substring(0, charCount - 1)) + TextPaginator.estimateWidth(new StringBuffer().append(GameStrings.letters[charIndex]).toString()), 
                                172 + TextPaginator.getFontHeight()
                            );
                        }
                        gfx.setColor(16765205);
                        GameCanvas.bigText.drawText(gfx, new StringBuffer().append(GameStrings.letters[charIndex]).toString(), 100 + TextPaginator.estimateWidth(inputText.substring(0, charCount - 1)), 172, 0);
                        
                        // The tail after the chosen letter is drawn only when there is text past
                        // that position. This requires charCount to be no more than the length of
                        // inputText.
                        if (charCount - 1 < inputText.length()) {
                            GameCanvas.bigText.drawText(gfx, new StringBuffer().append(inputText.substring(charCount)).toString(), 100 + TextPaginator.estimateWidth(inputText.substring(0, charCount - 1)) + TextPaginator.estimateWidth(new StringBuffer().append(GameStrings.letters[charIndex]).toString()), 172, 0);
                        }

                        SpriteEffect.drawSoftKey(gfx, host.iconSheet, 2);

                    } else if (delay == 400) {
                        SpriteEffect.drawScaledPanel(gfx, host.panelImage, 10, 120, 220, 95, 7, 7, colorIndex);
                        gfx.setColor(3702218);
                        GameCanvas.bigText.drawText(gfx, new StringBuffer().append(inputText).toString(), 120, 130, 17);
                        // The underline is centred on x = 120 using the fixed character width
                        // times the text length.
                        gfx.drawLine(120 - inputText.length() * GameCanvas.bigText.charWidth / 2, 120 + TextPaginator.getFontHeight(), 120 + inputText.length() * GameCanvas.bigText.charWidth / 2, 120 + TextPaginator.getFontHeight());

                        if (active) {
                            offsetA = (byte) bounce;
                        } else {
                            offsetB = (byte) bounce;
                        }

                        // The arrow sits on the confirm line when active is true, and 28 pixels
                        // lower on the cancel line when it is false. Only the selected line gets
                        // the bounce offset.
                        host.drawArrow(gfx, 80, 159 + (active ? 0 : 28), 1, true);
                        gfx.setClip(0, 0, 240, 320);
                        BitmapFont.drawPlain(gfx, GameStrings.confirmText, 120, 159 + offsetA, 17);
                        BitmapFont.drawPlain(gfx, GameStrings.cancelText, 120, 179 + 8 + offsetB, 17);
                        SpriteEffect.drawSoftKey(gfx, host.iconSheet, 2);

                    } else if (delay >= 190) {
                        // The panel reaches full size when delay hits 200, at step 7. Only then is
                        // the arrow drawn and the bounce applied.
                        SpriteEffect.drawScaledPanel(gfx, host.panelImage, 10, 120, 220, 100, delay - 193, 7, colorIndex);
                        BitmapFont.drawPlain(gfx, GameStrings.continueText, 120, 130, 17);
                        gfx.setColor(5350911);

                        if (delay - 193 == 7) {
                            // The arrow is placed 55 pixels left of the selected label's left
                            // edge. That edge is worked out from the label's length times the
                            // fixed character width.
                            host.drawArrow(gfx, 120 - (active 
                                    ? GameStrings.retryPrompt.length() * GameCanvas.bigText.charWidth / 2 
                                    : GameStrings.mapLabel.length() * GameCanvas.bigText.charWidth / 2) - 15 - 40, 
                                    159 + (active ? 0 : 28), 1, true);
                            gfx.setClip(0, 0, 240, 320);
                            if (active) {
                                offsetA = (byte) bounce;
                            } else {
                                offsetB = (byte) bounce;
                            }
                        }

                        BitmapFont.drawPlain(gfx, GameStrings.retryPrompt, 120, 159 + offsetA, 17);
                        BitmapFont.drawPlain(gfx, GameStrings.mapLabel, 120, 179 + 8 + offsetB, 17);
                    }
                }

                // The soft key shows once the result screen has run past delay 53.
                if (delay > 53) {
                    SpriteEffect.drawSoftKey(gfx, host.iconSheet, 1);
                }

                return;

            case 45:
                gfx.setColor(0);
                gfx.fillRect(0, 0, 240, 320);
                gfx.setColor(16711680);

                int yPos = 160;
                int xPos = 120;
                String quitText = "QuitGame";

                // Red outline, then white text on top
                gfx.drawString(quitText, xPos - 1, yPos, 33);
                gfx.drawString(quitText, xPos + 1, yPos, 33);
                gfx.drawString(quitText, xPos, yPos - 1, 33);
                gfx.drawString(quitText, xPos, yPos + 1, 33);
                gfx.setColor(16777215);
                gfx.drawString(quitText, xPos, yPos, 33);
        }
    }
}
