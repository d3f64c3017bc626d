import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
    private GameCanvas host;

    protected int state;
    protected int state2;

    private int difficulty = 5;
    public Image digitImage;
    private Image bonusImage;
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
    private SpriteEffect[] effects;
    private byte effectCount = 0;
    private byte spriteCount = 0;
    private Image[] images;

    public int[] stats;
    private int[][] spawnTable;
    private int finalScore = 0;

    private void spawnBubbles(int range) {
        if (range > 9) {
            range = 9;
        }
        for (int i = 0; i < 5; i++) {
            int j = SpriteEffect.randomBelow(2);
            String tempStr = "";
            for (int k = 0; k < range; k++) {
                // Each digit is 1 to 9, never 0, so the first digit is never 0 and every string
                // parses to a number of exactly `range` digits. Capping at 9 keeps the value
                // inside int range.
                tempStr = new StringBuffer(String.valueOf(tempStr)).append((SpriteEffect.randomBelow(9) + 1)).toString();
            }
            int temp = Integer.parseInt(tempStr);
            int index;
            if ((index = spawnSprite(-1, 36, 2, j + 6, j * 300 - 30, SpriteEffect.randomBelow(250) + 50, 7 + (j << 1), 3, 0, 30, temp)) < 0) {
                return;
            }
            // a new bubble too close to another one, or sharing its leading digit, is dropped again
            for (int n = 0; n < sprites.length; n++) {//泡泡
                if (sprites[n].visibility > 1 && n != index) {
                    if (Math.abs(sprites[n].y - sprites[index].y) < 30) {
                        sprites[index].visibility = 0;
                        break;
                    }
                    // Compares only the leading digits. A new bubble that starts with the same
                    // digit as a live one could never be selected by onDigitKey, because it takes
                    // the first match.
                    if (Integer.parseInt(new StringBuffer().append(sprites[index].previous).toString().substring(0, 1)) == 
                        Integer.parseInt(new StringBuffer().append(sprites[n].previous).toString().substring(0, 1))) {
                        sprites[index].visibility = 0;
                        break;
                    }
                }
            }
            // The loop stops after the first bubble that survives, so each call adds at most one
            // bubble. Only when every try collides does it run all five attempts.
            if (sprites[index].visibility != 0) {
                stats[1]++;
                stats[10]--;
                return;
            }
        }
    }
    private void updateGame2() {
        if (stats[1] < stats[11] && stats[10] > 0) {
            spawnBubbles(8 - difficulty);
        } else if (stats[1] <= 0 && stats[10] <= 0) {
            stats[11] = 1;
            int nm;
            // The shift binds looser than the subtraction, so this is (8 - difficulty) * 2. With
            // difficulty 5 that is 6 digits; at 11 or more, two 9-digit spawns are made instead.
            if ((nm = (8 - difficulty << 1)) < 11) {
                spawnBubbles(nm);
            } else {
                spawnBubbles(9);
                spawnBubbles(9);
            }
        }
        updateObjects();
        
        for (int temp = 0; temp < sprites.length; temp++) {
            if (sprites[temp].visibility > 1) {
                if (sprites[temp].prevMode == 7) {
                    sprites[temp].x += sprites[temp].prevLayer;
                    // Wrap limits grow 16 pixels for every two extra digits, so wider boxes leave
                    // the screen fully before they reappear on the other side.
                    if (sprites[temp].x > 288 + ((new StringBuffer().append(sprites[temp].previous).toString().length() - 1) / 2 << 4)) {
                        sprites[temp].x = -16;
                    }
                } else if (sprites[temp].prevMode == 9) {
                    sprites[temp].x -= sprites[temp].prevLayer;
                    if (sprites[temp].x < -48 - ((new StringBuffer().append(sprites[temp].previous).toString().length() - 1) / 2 << 4)) {
                        sprites[temp].x = 256;
                    }
                } else if (sprites[temp].prevMode == 8) {
                    // A falling popped bubble speeds up by 2 per frame, up to 30, starting from
                    // the -8 set in onDigitKey, so it first rises. It is hidden once y passes 350.
                    if (sprites[temp].prevLayer < 30) {
                        sprites[temp].prevLayer += 2;
                    }
                    sprites[temp].y += sprites[temp].prevLayer;
                    if (sprites[temp].y > 350) {
                        sprites[temp].visibility = 0;
                    }
                }
            }
        }
        // With difficulty 0 or below, the first test is already true, so the 3-per-frame branch is
        // never reached.
        if (difficulty < 2) {
            stats[3] -= 2;
        } else if (difficulty <= 0) {
            stats[3] -= 3;
        } else {
            stats[3]--;
        }
        // The timer running out ends the round. The score is recorded only when bonusScore is 0.
        if (stats[3] < 0) {
            finalScore = stats[2];
            if (bonusScore == 0) {
                host.recordScore(5, stats[2]);
            }
            state = 42;
            stats[3] = 0;
        }
    }

    private void drawScoreBox(Graphics g, int x, int y, int height, int align, int num1, int num2) {
        int x2;
        if (align == 1) {
            x2 = x + 22;
        } else {
            x2 = x - 22 - 32 - (height << 4);
        }
        System.out.println("66666-----");
        g.setClip(x2, y, 16, 24);
        g.drawImage(images[1], x2 - GameCanvas.frameCount % 2 * 48, y - (align * 24), 0);
        g.setClip(x2 + 16 + (height << 4), y, 16, 24);
        g.drawImage(images[1], x2 + (height << 4) - 16 - ((GameCanvas.frameCount % 2) * 48), y - (align * 24), 0);
        for (int j = 0; j < height; j++) {
            g.setClip(x2 + 16 + (j << 4), y, 16, 24);
            g.drawImage(images[1], (x2 + (j << 4)) - (GameCanvas.frameCount % 2) * 48, y - align * 24, 0);
        }
        int height2 = 32 + (height << 4);
        int width;
        if (num2 >= 0) {
            // The precedence of << is lower than +, so both digit counts are summed before
            // multiplying by 8 pixels per digit.
            width = new StringBuffer().append(num1).toString().length() + new StringBuffer().append(num2).toString().length() << 3;
        } else {
            width = new StringBuffer().append(num1).toString().length() << 3;
        }
        // Centres the number inside the box and moves x to its right edge, which is where
        // drawNumber starts; 32 + 16 * height is the box width.
        x2 = x2 + (height2 - width) / 2 + width;
        drawNumber(g, digitImage, x2, y + 6, num1, 8, 11, false);
        if (num2 >= 0) {
            drawNumber(g, bonusImage, x2 - (new StringBuffer().append(num1).toString().length() << 3), y + 6, num2, 8, 11, false);
        }
    }

    private void drawScene(Graphics g) {
        System.out.println("6666");
        g.drawImage(images[0], 0, 0, 0);
        stats[4] += 2;
        if (stats[4] > 240) {
            stats[4] = -SpriteEffect.randomBelow(80) - 50;
            stats[5] = SpriteEffect.randomBelow(220) + 40;
        }

        stats[6] -= 2;
        if (stats[6] < -50) {
            stats[6] = SpriteEffect.randomBelow(80) + 240;
            stats[7] = SpriteEffect.randomBelow(220) + 40;
        }

        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i].visibility != 0) {
                sprites[i].paint(g, 0, 4);
                if (sprites[i].actionType != 13) {
                    if (i == stats[8]) {// selected bubble: typed part and remaining digits
                        // The typed part is the bubble value divided by 10 to the power (length of
                        // remaining digits). With 4721 and 21 remaining, the string taken is
                        // "100", so 4721 / 100 = 47 is shown beside 21.
                        drawScoreBox(g, sprites[i].x, sprites[i].y - 9, (new StringBuffer().append(sprites[i].previous).toString().length() - 1) / 2, (sprites[i].prevMode - 7) / 2, stats[0], sprites[stats[8]].previous / Integer.parseInt("1000000000000000000".substring(0, new StringBuffer().append(stats[0]).toString().length() + 1)));
                    } else {
                        drawScoreBox(g, sprites[i].x, sprites[i].y - 9, (new StringBuffer().append(sprites[i].previous).toString().length() - 1) / 2, (sprites[i].prevMode - 7) / 2, sprites[i].previous, -1);
                    }
                }
            }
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
        if (stats[9] > 0) {
            stats[9]--;
            g.setClip(0, 0, 240, 320);
            g.drawImage(images[3], 112, 168, 0);
        }
        if (GameCanvas.targetState == -5 && state == 52) {
            SpriteEffect.paint(g, host.iconSheet, 3);
        }
    }

    private void onDigitKey(int key3) {
        // The loop always leaves via break, except when the selected bubble is gone. In that case
        // it clears the selection and retries the same key as a fresh pick. It does nothing while
        // the penalty flash in stats[9] is counting down.
        while (stats[9] <= 0) {
            if (stats[8] == -1) {// no bubble selected yet: pick one by its leading digit
                for (int index = 0; index < sprites.length; index++) {
                    if (sprites[index].visibility == 2
                            && key3 == Integer.parseInt(new StringBuffer().append(sprites[index].previous).toString().substring(0, 1))) {
                        stats[8] = index;
                        // Keeps every digit after the first: a bubble showing 4721 leaves 721
                        // still to type.
                        stats[0] = Integer.parseInt(new StringBuffer().append(sprites[index].previous).toString().substring(1));
                        break;
                    }
                }
                if (stats[8] != -1) {
                    break;
                }
                // A digit that matches no visible bubble costs time scaled by difficulty and
                // starts a 5-frame flash.
                stats[3] -= (6 - difficulty) * 70;
                stats[9] = 5;
                break;
            } else if (sprites[stats[8]].visibility == 2) {
                if (key3 == Integer.parseInt(new StringBuffer().append(stats[0]).toString().substring(0, 1))) {
                    if (stats[0] > 9) {
                        // Drops the digit just matched: 721 becomes 21. Only a single remaining
                        // digit reaches the branch below that pops the bubble.
                        stats[0] = Integer.parseInt(new StringBuffer().append(stats[0]).toString().substring(1));
                        break;
                    } else {
                        // Clamps x to the on-screen range before the bubble falls, so the score
                        // effect and the falling sprite stay visible.
                        if (sprites[stats[8]].x < 10) {
                            sprites[stats[8]].x = 10;
                        }
                        if (sprites[stats[8]].x > 230) {
                            sprites[stats[8]].x = 230;
                        }
                        sprites[stats[8]].prevMode = 8;
                        sprites[stats[8]].prevLayer = -8;
                        sprites[stats[8]].setAnimation(13);
                        stats[0] = 0;
                        stats[1]--;
                        stats[2] += (6 - difficulty) * 20 + 10;
                        spawnScoreEffect((short) 3, 2, sprites[stats[8]].x, sprites[stats[8]].y);
                        if (stats[11] > 2) {
                            stats[3] += 100;
                            spawnEffect((6 - difficulty) * 20 + 10, sprites[stats[8]].x, sprites[stats[8]].y, 2, 12);
                        } else if (stats[1] <= 0) {
                            difficulty--;
                            stats[11] = 4;
                            stats[10] = 30 - (difficulty << 2);
                            spawnEffect(0, sprites[stats[8]].x, sprites[stats[8]].y, 1, 12);
                            stats[3] += 200;
                        }
                        if (stats[3] > 1000) {
                            stats[3] = 1000;
                        }
                        stats[8] = -1;
                        break;
                    }
                }
                // A wrong digit for the selected bubble drops the selection and costs more time
                // than a missed pick.
                stats[0] = 0;
                stats[8] = -1;
                stats[3] -= 100 + ((6 - difficulty) * 30);
                stats[9] = 10;
                break;
            } else {
                stats[8] = -1;
            }
        }
    }
    private void onKeyPressed2(int key3) {
        // Key codes 48 to 57 are the ASCII digits 0 to 9. Code 10 opens the menu; a digit key
        // falls through to the default case.
        if (key3 > 47 && key3 < 58) {
            onDigitKey(key3 - 48);
        }
        switch (key3) {
            case 10:
                host.menuIndex = 1;
                GameCanvas.targetState = -4;
                return;
            default:
                return;
        }
    }

    private void resetGame() {
        for (int temp = 0; temp < sprites.length; temp++) {
            sprites[temp].visibility = 0;
        }
        endLevel();
        stats[0] = 0;
        stats[1] = 0;
        stats[2] = 0;
        stats[3] = 0;
        stats[4] = 0;
        stats[5] = 0;
        stats[6] = 0;
        stats[7] = 0;
        stats[8] = 0;
        stats[9] = 5;
        stats[10] = 0;
        stats[11] = 0;
        stats[12] = 1000;
        int temp2 = bonusScore;
        difficulty = 5;
        spawnSprite(0, 29, 2, 6, 150, 170, 0, 8, 0, 0, 0);
    }

    private void updatePlayer() {
        if (GameCanvas.frameCount % 30 == 0) {
            // The precedence of << is lower than the subtraction: at difficulty 5 this gives 7, at
            // difficulty 1 it gives 23 frames of spawning.
            stats[9] = 7 + (5 - difficulty << 2);
        }
        if (stats[9] > 0) {
            if (stats[9] % 3 == 0) {
                short type = (short) spawnTable[1][SpriteEffect.randomBelow(spawnTable[1].length)];
                for (int i = 0; i < 5; i++) {
                    int xBase = SpriteEffect.randomBelow(2);
                    int bnd = 30;
                    int temp;
                    // A sprite that overlaps another is hidden again and another try is made. The
                    // loop stops at the first one that fits or when no slot is free.
                    if ((temp = spawnSprite(-1, type, 2, xBase + 6, xBase * 300 - bnd, SpriteEffect.randomBelow(380) - bnd, 4, 5, 0, 30, 1)) < 0 || findNearbySprite(temp, sprites, null) < 0) {
                        break;
                    }
                    sprites[temp].visibility = 0;
                }
            }
            stats[9]--;
        }
        if (GameCanvas.frameCount % 130 == 0 && SpriteEffect.randomBelow(100) < 25 && stats[11] < 2) {
            int tempX = SpriteEffect.randomBelow(240);
            int j = SpriteEffect.randomBelow(300) + 20;
            // Pickups are placed only more than 40 pixels from the player on at least one axis. At
            // most two are on the field while stats[11] < 2.
            if (Math.abs(sprites[0].x - tempX) > 40 || Math.abs(sprites[0].y - j) > 40) {
                spawnSprite(-1, 58, 2, 2, tempX, j, 0, 0, 0, 0, 0);
                stats[11]++;
            }
        }
        updateObjects();
        moveSprites(true);
        if (stats[4] > 0) {
            stats[4]--;
        }
        // Opposite directions are checked so that releasing one key does not cancel motion that
        // the other key still holds.
        boolean[] keyFlags = new boolean[4];
        if (stats[5] == 1) {
            keyFlags[0] = true;
        }
        if (stats[6] == 1) {
            keyFlags[1] = true;
        }
        if (stats[7] == 1) {
            keyFlags[2] = true;
        }
        if (stats[8] == 1) {
            keyFlags[3] = true;
        }
        if (keyFlags[0]) {
            if (stats[1] > -5) {
                stats[1] = -5;
            }
        } else if (!keyFlags[2] && stats[1] < 0) {
            stats[1] = 0;
        }
        if (keyFlags[1]) {
            if (stats[0] < 5) {
                stats[0] = 5;
            }
        } else if (!keyFlags[3] && stats[0] > 0) {
            stats[0] = 0;
        }
        if (keyFlags[2]) {
            if (stats[1] < 5) {
                stats[1] = 5;
            }
        } else if (!keyFlags[0] && stats[1] > 0) {
            stats[1] = 0;
        }
        if (keyFlags[3]) {
            if (stats[0] > -5) {
                stats[0] = -5;
            }
        } else if (!keyFlags[1] && stats[0] < 0) {
            stats[0] = 0;
        }
        // Horizontal motion wins over vertical when choosing the animation. setAnimation is called
        // only on a change, so the running animation is not restarted each frame.
        if (stats[0] < 0) {
            if (sprites[0].actionType != 7) {
                sprites[0].setAnimation(7);
            }
        } else if (stats[0] > 0) {
            if (sprites[0].actionType != 6) {
                sprites[0].setAnimation(6);
            }
        } else if (stats[1] < 0) {
            if (sprites[0].actionType != 4) {
                sprites[0].setAnimation(4);
            }
        } else if (stats[1] > 0) {
            if (sprites[0].actionType != 5) {
                sprites[0].setAnimation(5);
            }
        } else if (sprites[0].actionType != 2) {
            sprites[0].setAnimation(2);
        }
        if (stats[1] != 0) {
            moveTowards(sprites[0], sprites[0].x, sprites[0].y + stats[1], Math.abs(stats[1]));
        }
        if (stats[0] != 0) {
            moveTowards(sprites[0], sprites[0].x + stats[0], sprites[0].y, Math.abs(stats[0]));
        }
        // Keeps the player inside the 240 by 320 play area, below the HUD band that ends at y 48.
        if (sprites[0].x < 10) {
            sprites[0].x = 10;
        } else if (sprites[0].x > 230) {
            sprites[0].x = 230;
        }
        if (sprites[0].y < 48) {
            sprites[0].y = 48;
        } else if (sprites[0].y > 305) {
            sprites[0].y = 305;
        }
        handleCollisions(0);
        if (stats[10] > 0) {
            stats[10]--;
        }
        stats[3] += (difficulty + 1) / 2;
        stats[2] += 2;
        // Filling the meter past 1000 steps difficulty down and resets the meter. At difficulty 1
        // it is held at 1000 instead.
        if (stats[3] > 1000) {
            if (difficulty > 1) {
                difficulty--;
                stats[3] = 0;
                spawnEffect((6 - difficulty) * 10, sprites[0].x, sprites[0].y - 40, 1, 9);
            } else {
                stats[3] = 1000;
            }
        }
        if (stats[12] <= 0) {
            finalScore = stats[2];
            if (bonusScore == 0) {
                host.recordScore(6, stats[2]);
            }
            state = 42;
        }
    }



    private void drawPlayer(Graphics g) {
        System.out.println("77777");
        if (GameCanvas.frameCount % 4 / 2 == 0) {
            g.drawImage(images[2], 0, 320, 36);
        } else {
            g.drawImage(images[0], 0, 320, 36);
        }
        for (int i = 1; i < spriteCount; i++) {
            if (sprites[i].visibility != 0) {
                sprites[i].paint(g, 0, 0);
            }
        }
        // While stats[4] counts down after a hit, the player is drawn only on odd frames, which
        // makes it blink.
        if (stats[4] <= 0 || GameCanvas.frameCount % 2 != 0) {
            sprites[0].paint(g, 0, 0);
        }
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].state != 0) {
                effects[i].paint(g, 0, 0);
            }
        }

        // Shield frames: above 30 they animate every frame, from 3 to 30 they blink, and in the
        // last 2 they pick a frame from stats[4].
        if (stats[10] > 30) {
            g.setClip(sprites[0].x - 31, sprites[0].y - 50, 62, 60);
            g.drawImage(images[3], sprites[0].x - ((GameCanvas.frameCount % 3) * 62) - 31, sprites[0].y - 50, 0);
        } else if (stats[10] > 2) {
            if (GameCanvas.frameCount % 4 / 2 == 0) {
                g.setClip(sprites[0].x - 31, sprites[0].y - 50, 62, 60);
                g.drawImage(images[3], sprites[0].x - ((GameCanvas.frameCount % 12 / 4) * 62) - 31, sprites[0].y - 50, 0);
            }
        } else if (stats[10] > 0) {
            g.setClip(sprites[0].x - 31, sprites[0].y - 50, 62, 60);
            g.drawImage(images[3], sprites[0].x - ((5 - stats[4]) * 62) - 31, sprites[0].y - 50, 0);
        }
        if (GameCanvas.frameCount % 2 == 0) {
            drawHud(g, 0, 0, 240, stats[12] / 10, stats[2], true);
        } else {
            drawHud(g, 0, 0, 240, stats[12] / 10, stats[2], false);
        }

        if (GameCanvas.targetState == -5 && state == 53) {
            SpriteEffect.paint(g, host.iconSheet, 3);
        }
    }

    private void startLevel() {
        for (int temp = 0; temp < sprites.length; temp++) {
            sprites[temp].visibility = 0;
        }
        endLevel();
        stats[2] = 0;
        stats[3] = 1000;
        int temp2 = bonusScore;
        difficulty = 1;
        selectLayout(difficulty);
    }
    private void selectLayout(int level) {
        switch (level) {
            case 1:
                buildLayout(2, 2, 1);
                return;
            case 2:
                buildLayout(3, 3, 1);
                return;
            case 3:
                buildLayout(4, 3, 1);
                return;
            case 4:
                buildLayout(2, 2, 2);
                return;
            case 5:
                buildLayout(2, 2, 3);
                return;
            case 6:
                buildLayout(3, 2, 2);
                return;
            case 7:
                buildLayout(3, 2, 3);
                return;
            case 8:
                buildLayout(3, 3, 2);
                return;
            case 9:
                buildLayout(3, 3, 3);
                return;
            case 10:
                buildLayout(2, 2, 5);
                return;
            case 11:
                buildLayout(2, 2, 7);
                return;
            case 12:
                buildLayout(3, 2, 5);
                return;
            case 13:
                buildLayout(3, 2, 6);
                return;
            case 14:
                buildLayout(3, 3, 5);
                return;
            case 15:
                buildLayout(3, 3, 6);
                return;
            case 16:
                buildLayout(4, 3, 3);
                return;
            case 17:
                buildLayout(4, 3, 4);
                return;
            case 18:
                buildLayout(4, 3, 5);
                return;
            case 19:
                buildLayout(4, 3, 6);
                return;
            case 20:
                buildLayout(4, 3, 7);
                return;
            case 21:
                buildLayout(4, 4, 2);
                return;
            case 22:
                buildLayout(4, 4, 3);
                return;
            case 23:
                buildLayout(4, 4, 4);
                return;
            case 24:
                buildLayout(4, 4, 5);
                return;
            case 25:
                buildLayout(4, 4, 6);
                return;
            default:
                buildLayout(4, 4, 7);
                return;
        }
    }

    private void buildLayout(int x, int y, int num) {
        int i;
        // At most 7 entries fit, stored in stats[8] to stats[14]; stats[15] to stats[17] follow
        // right after them.
        if (num > 7) {
            num = 7;
        }
        stats[0] = x;
        stats[1] = y;
        stats[7] = num;
        stats[8] = SpriteEffect.randomBelow(12);
        // consecutive entries never repeat
        for (i = 1; i < num; i++) {
            stats[i + 8] = SpriteEffect.randomBelow(12);
            while (stats[i + 8] == stats[(i + 8) - 1]) {
                stats[i + 8] = SpriteEffect.randomBelow(12);
            }
        }
        stats[4] = SpriteEffect.randomBelow(x * y);
        stats[5] = SpriteEffect.randomBelow(num);
        stats[6] = SpriteEffect.randomBelow(12);
        // stats[6] must differ from the entry at the chosen index stats[5].
        while (stats[6] == stats[stats[5] + 8]) {
            stats[6] = SpriteEffect.randomBelow(12);
        }
        stats[15] = -1;
        stats[16] = 0;
        stats[17] = 0;
        int startX = ((240 - (x * 50)) / 2) + 25;
        // Centres a grid of 50 by 55 cells in the screen. For x = 2 the first column centre is
        // (240 - 100) / 2 + 25 = 95.
        int startY2 = ((297 - (y * 55)) / 2) + 23 + 21;
        // The precedence of << is lower than the multiplication: an odd difficulty gives +240 and
        // an even one gives -240, so the grid starts off-screen on alternating sides. minX keeps
        // the on-screen target position.
        int offsetX = ((difficulty % 2) * 240 << 1) - 240;
        for (int jy = 0; jy < y; jy++) {
            for (i = 0; i < x; i++) {
                int spriteIndex = spawnSprite(-1, 36, 2, (difficulty % 2) + 6, (i * 50) + startX + offsetX, (jy * 55) + startY2, 1, 6, 0, 0, 0);
                sprites[spriteIndex].minX = sprites[spriteIndex].x - offsetX;
                sprites[spriteIndex].minY = sprites[spriteIndex].y;
            }
        }
    }

    private void refreshView() {
        updateObjects();
        moveSprites(true);
    }
}
