import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
    public static int currentGame = 0;
    public static int bonusScore = 0;
    private AnimationManager drawer;
    public Actor[] sprites;
    private SpriteEffect[] effects;
    private byte effectCount = 0;
    private byte spriteCount = 0;
    private short[] stageSpriteIds;
    private Image[] images;
    private String[] imageNames;
    public int[] stats;
    private int[][] bounds;
    private int[][] spawnTable;
    private short[][] grid;
    private boolean active = true;
    private boolean nameAccepted = false;
    private int tick = 0;
    private int finalScore = 0;
    private int score = 0;
    private int delay = 0;
    private int panelScaleMode = 1;
    private int charIndex = 0;
    private int lastKey = 0;
    private byte cooldown = 0;
    private byte cursorPos;
    private byte[] sparkleTimers;
    private int[] sparkleX;
    private int[] sparkleY;
    private byte bounce = 0;
    private boolean bouncing = false;
    private String inputText = "";
    private GameCanvas host;
    protected int state;
    protected int appliedState;
    private int gameState;
    private int difficulty = 5;
    private Image hudImage;
    private Image hudBarImage;
    private Image hudMarkerImage;
    private Image hudGaugeImage;
    public Image digitImage;
    private Image altDigitImage;
    private Image bigDigitImage;
    public Image levelUpImage;
    private Image tileImage;
    private Image pressKeyImage;
    private Image gameOverImage;
    private Image smallStarImage;
    private byte phase = 0;
    private Image sparkleImage;

    public GameScene(GameCanvas host) {
        this.host = host;
        this.hudImage = GameCanvas.imageBank.loadImage("xuecao_number");
        this.hudBarImage = GameCanvas.imageBank.loadImage("xuecao_1");
        this.hudGaugeImage = GameCanvas.imageBank.loadImage("xuecao_6");
        this.digitImage = GameCanvas.imageBank.loadImage("number1");
        this.altDigitImage = GameCanvas.imageBank.loadImage("number2");
        this.bigDigitImage = GameCanvas.imageBank.loadImage("number4");
        reset();
    }

    public final void reset() {
        this.appliedState = -1;
        this.state = 46;
    }

    private void spawnEffect(int textId, int posX, int posY, int color, int duration) {
        for (int index = 0; index < this.effectCount; index++) {
            if (this.effects[index].state == 0) {
                this.effects[index].showText(textId, posX, posY, color, duration);
                return;
            }
        }
    }

    private void spawnAnimationEffect(short animationId, int mode, int x, int y) {
        for (int index = 0; index < this.effectCount; index++) {
            if (this.effects[index].state == 0) {
                this.effects[index].playAnimation(animationId, 2, x, y);
                return;
            }
        }
    }

    /**
     * Fills one sprite slot and aims it; index -1 takes the first slot whose visibility is 0, and
     * the return value is the slot used, or -1 when no slot is free or the index is out of range.
     */
    private int spawnSprite(int index, int spriteId, int visibility, int action, int nextX, int nextY, int mode, int speed, int ignored, int exitState, int value) {
        if (index == -1) {
            index = 0;
            // The free-slot scan has no length check; running past the last slot throws, and that
            // exception is what reports a full array as -1.
            try {
                while (this.sprites[index].visibility > 0) {
                    index++;
                }
            } catch (Exception e1) {
                return -1;
            }
        } else if (index >= this.sprites.length) {
            return -1;
        }
        this.sprites[index].setSpriteId((short) spriteId);
        this.sprites[index].nextVisibility = (byte) visibility;
        this.sprites[index].nextAction = action;
        this.sprites[index].nextX = nextX;
        this.sprites[index].nextY = nextY;
        this.sprites[index].nextSpeed = (byte) speed;
        this.sprites[index].nextMoveMode = (byte) mode;
        this.sprites[index].extra = 0;
        this.sprites[index].exitState = (byte) exitState;
        this.sprites[index].nextValue = value;
        int offset = 0;
        // targetX and targetY hold the movement target that moveSprites later passes to
        // moveTowards.
        switch (mode) {
            case 1:
                this.sprites[index].targetX = 120;
                this.sprites[index].targetY = 172;
                break;
            // Case 2 has no break and falls into case 3, so its random offset shifts the mirrored
            // target; case 3 itself runs with offset 0.
            case 2:
                offset = SpriteEffect.randomBelow(41) - 20;
            case 3:
                // target the opposite side of the screen from the spawn point
                if (nextX < 0) {
                    this.sprites[index].targetX = 270;
                    this.sprites[index].targetY = 320 - nextY - offset;
                } else if (nextX > 240) {
                    this.sprites[index].targetX = -30;
                    this.sprites[index].targetY = 320 - nextY - offset;
                } else if (nextY < 0) {
                    this.sprites[index].targetX = 240 - nextX - offset;
                    this.sprites[index].targetY = 350;
                } else if (nextY > 320) {
                    this.sprites[index].targetX = 240 - nextX - offset;
                    this.sprites[index].targetY = -30;
                } else {
                    this.sprites[index].targetX = -30;
                    this.sprites[index].targetY = -30;
                }
                break;
            case 4:
                // aim through the player's position until off screen
                int dx = this.sprites[0].x - this.sprites[index].nextX;
                int dy = this.sprites[0].y - this.sprites[index].nextY;
                int steps = Math.abs(240 / dx) + 1;
                this.sprites[index].targetX = this.sprites[index].nextX + (dx * steps);
                this.sprites[index].targetY = this.sprites[index].nextY + (dy * steps);
                // A target whose x ends between 50 and 190 would stop on screen, so it is pushed
                // to just past the nearer side edge (-32 or 272).
                if (this.sprites[index].targetX < 50 && this.sprites[index].targetX > -32) {
                    this.sprites[index].targetX = -32;
                    break;
                } else if (this.sprites[index].targetX > 190 && this.sprites[index].targetX < 272) {
                    this.sprites[index].targetX = 272;
                    break;
                }
                break;
        }
        // applyNextState runs last so it captures every next* field and the target set above.
        this.sprites[index].applyNextState();
        return index;
    }

    /**
     * Scores sprites of kind previousKind whose 50-percent hit box overlaps one of the bounds
     * boxes and whose spriteId is listed in that box's spawnTable row; returns true if any sprite
     * matched.
     */
    private boolean processHits(int previousKind) {
        boolean matched = false;
        for (int boundIndex = 0; boundIndex < this.bounds.length; boundIndex++) {
            for (int spriteIndex = 0; spriteIndex < this.spriteCount; spriteIndex++) {
                // Only sprites with visibility above 1 are live; a visibility of 1 marks one
                // already playing its removal animation.
                if (this.sprites[spriteIndex].visibility > 1 && previousKind == this.sprites[spriteIndex].value && SpriteEffect.hitTest(this.sprites[spriteIndex].getHitBox(50), this.bounds[boundIndex]) > 0) {
                    for (int slot = 0; slot < this.spawnTable[boundIndex].length; slot++) {
                        if (this.spawnTable[boundIndex][slot] == this.sprites[spriteIndex].spriteId) {
                            this.sprites[spriteIndex].visibility = 1;
                            this.sprites[spriteIndex].setAnimation(1);
                            // The score effect shows the sprite's own animation (spriteId + 1)
                            // when currentGame is 16, and animation 3 otherwise.
                            if (currentGame == 16) {
                                spawnAnimationEffect((short) (this.sprites[spriteIndex].spriteId + 1), 2, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y);
                            } else {
                                spawnAnimationEffect((short) 3, 2, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y);
                            }
                            matched = true;
                            // currentGame picks the scoring rules; cases 3 and 16 score, any
                            // other value only removes the sprite and plays the effect.
                            switch (currentGame) {
                                case 3:
                                    switch (this.sprites[spriteIndex].value) {
                                        case 4:
                                            this.stats[5] = 100;
                                            break;
                                        case 5:
                                            // Lower difficulty numbers pay more; difficulty 5
                                            // gives (6 - 5) * 50 = 50 points and difficulty 1
                                            // gives 250.
                                            this.stats[2] += (6 - this.difficulty) * 50;
                                            spawnEffect((6 - this.difficulty) * 50, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 2, 6);
                                            break;
                                        case 6:
                                            this.stats[7] = 200;
                                            break;
                                        default:
                                            // Example: stats[1] 12 at difficulty 4 gives 12/6 + 2
                                            // + 9 = 13 points.
                                            this.stats[2] += this.stats[1] / 6 + 2 + ((5 - this.difficulty) * 9);
                                            spawnEffect((this.stats[1] / 6) + 2 + ((5 - this.difficulty) * 9), this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 2, 6);
                                            break;
                                    }
                                    this.stats[1]++;
                                    // Difficulty drops by at most one step per hit, and only once
                                    // the score plus bonusScore passes the threshold in levelUpScores
                                    // row 2 for the current level.
                                    if (this.difficulty == 2 && this.stats[2] + bonusScore > GameData.levelUpScores[2][0]) {
                                        this.difficulty = 1;
                                        spawnEffect(0, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 1, 15);
                                        break;
                                    } else if (this.difficulty == 3 && this.stats[2] + bonusScore > GameData.levelUpScores[2][1]) {
                                        this.difficulty = 2;
                                        spawnEffect(0, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 1, 15);
                                        break;
                                    } else if (this.difficulty == 4 && this.stats[2] + bonusScore > GameData.levelUpScores[2][2]) {
                                        this.difficulty = 3;
                                        spawnEffect(0, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 1, 15);
                                        break;
                                    } else if (this.difficulty == 5 && this.stats[2] + bonusScore > GameData.levelUpScores[2][3]) {
                                        this.difficulty = 4;
                                        spawnEffect(0, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 1, 15);
                                        break;
                                    }
                                    break;
                                case 16:
                                    if (this.sprites[spriteIndex].value == 7) {
                                        spawnAnimationEffect((short) 60, 2, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y);
                                        this.stats[0] = 1000;
                                    } else if (this.sprites[spriteIndex].value == 8) {
                                        // Kind 8 clears every other live sprite, scoring each one;
                                        // the loop starts at 1, so slot 0 is never cleared here.
                                        this.stats[6] = 80;
                                        for (int other = 1; other < this.spriteCount; other++) {
                                            if (this.sprites[other].visibility > 1 && other != spriteIndex) {
                                                spawnAnimationEffect((short) (this.sprites[other].spriteId + 1), 2, this.sprites[other].x, this.sprites[other].y);
                                                this.stats[1] += 10 + (this.stats[4] / 4) + ((5 - this.difficulty) * 3);
                                                spawnEffect(10 + (this.stats[4] / 4) + ((5 - this.difficulty) * 3), this.sprites[other].x, this.sprites[other].y, 2, 6);
                                                // stats[4] counts hits, so every cleared sprite
                                                // raises the value of the next one.
                                                this.stats[4]++;
                                                this.sprites[other].visibility = 0;
                                            }
                                        }
                                    }
                                    // While stats[6] is positive each hit pays a flat 10;
                                    // otherwise it pays the rising combo amount.
                                    if (this.stats[6] <= 0) {
                                        this.stats[1] += 10 + (this.stats[4] / 4) + ((5 - this.difficulty) * 3);
                                        spawnEffect(10 + (this.stats[4] / 4) + ((5 - this.difficulty) * 3), this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 2, 6);
                                    } else {
                                        this.stats[1] += 10;
                                        spawnEffect(10, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 2, 6);
                                    }
                                    this.stats[4]++;
                                    if (this.difficulty == 2 && this.stats[1] + bonusScore > GameData.levelUpScores[15][0]) {
                                        this.difficulty = 1;
                                        spawnEffect(0, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 1, 15);
                                    } else if (this.difficulty == 3 && this.stats[1] + bonusScore > GameData.levelUpScores[15][1]) {
                                        this.difficulty = 2;
                                        spawnEffect(0, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 1, 15);
                                    } else if (this.difficulty == 4 && this.stats[1] + bonusScore > GameData.levelUpScores[15][2]) {
                                        this.difficulty = 3;
                                        spawnEffect(0, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 1, 15);
                                    } else if (this.difficulty == 5 && this.stats[1] + bonusScore > GameData.levelUpScores[15][3]) {
                                        this.difficulty = 4;
                                        spawnEffect(0, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 1, 15);
                                    }
                                    // The single target box is rebuilt around the point (120, 172)
                                    // and shrinks as difficulty falls; at difficulty 5 its side is
                                    // 52 + 75 = 127, so it spans 57..184 by 109..236.
                                    this.bounds = new int[][]{new int[]{120 - ((52 + (this.difficulty * 15)) / 2), 172 - ((52 + (this.difficulty * 15)) / 2), 52 + (this.difficulty * 15), 52 + (this.difficulty * 15)}};
                                    break;
                            }
                        }
                    }
                }
            }
        }
        return matched;
    }

    /**
     * Resolves contact between the player in slot 0 and every other live sprite; currentGame
     * picks the rules.
     */
    private void handleCollisions(int ignored) {
        for (int index = 0; index < this.spriteCount; index++) {
            // The 64 px distance check comes before hitTest so that far-away sprites skip the
            // hit-box test.
            if (index != 0 && this.sprites[index].visibility > 1 && Math.abs(this.sprites[index].x - this.sprites[0].x) < 64 && Math.abs(this.sprites[index].y - this.sprites[0].y) < 64 && SpriteEffect.hitTest(this.sprites[index].getHitBox(50), this.sprites[0].getHitBox(50)) > 0) {
                switch (currentGame) {
                    case 2:
                        // A sprite with value above 0 harms the player unless stats[4] is still
                        // positive; in that case only its effect (spriteId + 2) plays.
                        if (this.sprites[index].value > 0) {
                            if (this.stats[4] <= 0) {
                                this.stats[1] = 0;
                                this.sprites[0].setAnimation(9);
                                // Being hit clears the stats[1] counter and takes 150 from
                                // stats[3].
                                this.stats[3] = this.stats[3] - 150;
                            } else {
                                spawnAnimationEffect((short) (this.sprites[index].spriteId + 2), 2, this.sprites[index].x, this.sprites[index].y - 8);
                            }
                        } else {
                            spawnAnimationEffect((short) 3, 2, this.sprites[index].x, this.sprites[index].y);
                            // spriteIds 57, 58 and 59 are pickups: 57 refills stats[3] to 1000, 58
                            // sets stats[4] to 130, and 59 grants (6 - difficulty) * 100 points.
                            if (this.sprites[index].spriteId == 57) {
                                if (this.sprites[0].actionType == 2) {
                                    this.sprites[0].setAnimation(8);
                                }
                                this.stats[3] = 1000;
                                spawnAnimationEffect((short) 60, 2, this.sprites[index].x, this.sprites[index].y - 10);
                            } else if (this.sprites[index].spriteId == 58) {
                                if (this.sprites[0].actionType == 2) {
                                    this.sprites[0].setAnimation(8);
                                }
                                this.stats[4] = 130;
                            } else if (this.sprites[index].spriteId == 59) {
                                if (this.sprites[0].actionType == 2) {
                                    this.sprites[0].setAnimation(8);
                                }
                                this.stats[2] += (6 - this.difficulty) * 100;
                                spawnEffect((6 - this.difficulty) * 100, this.sprites[0].x, this.sprites[0].y - 40, 2, 9);
                            } else {
                                if (this.sprites[0].actionType == 2) {
                                    this.sprites[0].setAnimation(8);
                                }
                                // Example: at difficulty 5 an ordinary pickup pays (6 - 5) * 10 +
                                // 10 = 20 points.
                                this.stats[2] += ((6 - this.difficulty) * 10) + 10;
                                this.spawnEffect(((6 - this.difficulty) * 10) + 10, this.sprites[0].x, this.sprites[0].y - 40, 2, 9);
                                int levelUp = 0;
                                // The threshold check here uses levelUpScores row 1; the other
                                // scoring paths use their own rows.
                                switch (this.difficulty) {
                                    case 2:
                                        if (this.stats[2] + bonusScore > GameData.levelUpScores[1][0]) {
                                            this.difficulty = 1;
                                            levelUp = 1;
                                            break;
                                        }
                                        break;
                                    case 3:
                                        if (this.stats[2] + bonusScore > GameData.levelUpScores[1][1]) {
                                            this.difficulty = 2;
                                            levelUp = 1;
                                            break;
                                        }
                                        break;
                                    case 4:
                                        if (this.stats[2] + bonusScore > GameData.levelUpScores[1][2]) {
                                            this.difficulty = 3;
                                            levelUp = 1;
                                            break;
                                        }
                                        break;
                                    case 5:
                                        if (this.stats[2] + bonusScore > GameData.levelUpScores[1][3]) {
                                            this.difficulty = 4;
                                            levelUp = 1;
                                            break;
                                        }
                                        break;
                                }
                                if (levelUp != 0) {
                                    this.spawnEffect(0, this.sprites[0].x, this.sprites[0].y - 10, 1, 16);
                                }
                                // stats[3] rises by 100 per pickup and is capped at 1000.
                                this.stats[3] = this.stats[3] + 100;
                                if (this.stats[3] > 1000) {
                                    this.stats[3] = 1000;
                                }
                            }
                        }
                        // Every contact in this case removes the touched sprite, harmful or not.
                        this.sprites[index].visibility = 1;
                        this.sprites[index].setAnimation(1);
                        break;
                    case 5:
                        if (this.sprites[index].value > 2) {
                            // Damage only applies when both stats[4] and stats[5] are 0 or below;
                            // setting stats[4] to 20 then blocks further damage until it runs
                            // down.
                            if (this.stats[4] <= 0 && this.stats[5] <= 0) {
                                this.stats[4] = 20;
                                // Example: at difficulty 3 a hit costs 150 + 2 * 40 = 230.
                                this.stats[3] = this.stats[3] - (150 + ((5 - this.difficulty) * 40));
                                break;
                            }
                        } else {
                            spawnAnimationEffect((short) 3, 2, this.sprites[index].x + 10, this.sprites[index].y);
                            if (this.sprites[index].value == 1) {
                                this.stats[3] = 1000;
                                spawnAnimationEffect((short) 60, 2, this.sprites[index].x, this.sprites[index].y - 8);
                            } else if (this.sprites[index].value == 2) {
                                this.stats[5] = 100;
                            }
                            this.stats[2] += (6 - this.difficulty) * 10;
                            this.spawnEffect((6 - this.difficulty) * 10, this.sprites[0].x, this.sprites[0].y - 40, 2, 9);
                            this.sprites[0].setAnimation(20);
                            int levelUp = 0;
                            switch (this.difficulty) {
                                case 2:
                                    if (this.stats[2] + bonusScore > GameData.levelUpScores[4][0]) {
                                        this.difficulty = 1;
                                        levelUp = 1;
                                        break;
                                    }
                                    break;
                                case 3:
                                    if (this.stats[2] + bonusScore > GameData.levelUpScores[4][1]) {
                                        this.difficulty = 2;
                                        levelUp = 1;
                                        break;
                                    }
                                    break;
                                case 4:
                                    if (this.stats[2] + bonusScore > GameData.levelUpScores[4][2]) {
                                        this.difficulty = 3;
                                        levelUp = 1;
                                        break;
                                    }
                                    break;
                                case 5:
                                    if (this.stats[2] + bonusScore > GameData.levelUpScores[4][3]) {
                                        this.difficulty = 4;
                                        levelUp = 1;
                                        break;
                                    }
                                    break;
                            }
                            if (levelUp != 0) {
                                this.spawnEffect(0, this.sprites[0].x, this.sprites[0].y - 10, 1, 16);
                            }
                            // stats[3] gains 65 here and is capped at 1000 like the other paths.
                            this.stats[3] = this.stats[3] + 65;
                            if (this.stats[3] > 1000) {
                                this.stats[3] = 1000;
                            }
                            this.sprites[index].visibility = 1;
                            this.sprites[index].setAnimation(1);
                            break;
                        }
                        break;
                    case 7:
                        if (this.sprites[index].value > 0) {
                            // A positive stats[10] or stats[4] blocks the 350 loss from stats[12];
                            // setting stats[4] to 20 blocks repeat losses on later frames.
                            if (this.stats[10] <= 0 && this.stats[4] <= 0) {
                                this.stats[12] = this.stats[12] - 350;
                                this.stats[4] = 20;
                                this.sprites[0].setAnimation(12);
                                break;
                            }
                        } else {
                            this.sprites[index].visibility = 1;
                            this.sprites[index].setAnimation(1);
                            spawnAnimationEffect((short) 3, 2, this.sprites[index].x + 10, this.sprites[index].y);
                            this.stats[10] = 100;
                            this.stats[11] = this.stats[11] - 1;
                            break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Returns the first other live sprite within 80 px whose hit box overlaps that of
     * sprites[index], or -1; a null types matches any spriteId.
     */
    private static int findNearbySprite(int index, Actor[] sprites, int[] types) {
        for (int candidate = 0; candidate < sprites.length; candidate++) {
            if (index != candidate && sprites[candidate].visibility > 1 && Math.abs(sprites[candidate].x - sprites[index].x) < 80 && Math.abs(sprites[candidate].y - sprites[index].y) < 80 && SpriteEffect.hitTest(sprites[candidate].getHitBox(50), sprites[index].getHitBox(50)) > 0) {
                if (types == null) {
                    return candidate;
                }
                for (int typeIndex = 0; typeIndex < types.length; typeIndex++) {
                    if (sprites[candidate].spriteId == types[typeIndex]) {
                        return candidate;
                    }
                }
            }
        }
        return -1;
    }

    private void updateObjects() {
        for (int index = 0; index < this.spriteCount; index++) {
            // Sprites with visibility 1 are still updated so their removal animation plays.
            if (this.sprites[index].visibility > 0) {
                this.sprites[index].update();
            }
        }
        for (int index = 0; index < this.effectCount; index++) {
            if (this.effects[index].state != 0) {
                this.effects[index].update();
            }
        }
    }

    /**
     * Moves each live sprite by its moveMode, at its speed; when removeWhenOut is
     * set, returns how many sprites left play this frame.
     */
    private int moveSprites(boolean removeWhenOut) {
        int count = 0;
        for (int index = 0; index < this.spriteCount; index++) {
            if (this.sprites[index].visibility > 1) {
                switch (this.sprites[index].moveMode) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Modes 1 to 5 head for the targetX/targetY target; a false result from
                        // moveTowards removes the sprite, but only when removeWhenOut is set.
                        if (!moveTowards(this.sprites[index], this.sprites[index].targetX, this.sprites[index].targetY, this.sprites[index].speed) && removeWhenOut) {
                            this.sprites[index].visibility = 1;
                            this.sprites[index].setAnimation(1);
                            count++;
                            break;
                        }
                        break;
                    case 6:
                        this.sprites[index].y -= this.sprites[index].speed;
                        // Straight-line modes vanish past these margins: above y -30, right of x
                        // 270, below y 350, or left of x -50.
                        if (removeWhenOut && this.sprites[index].y < -30) {
                            this.sprites[index].visibility = 0;
                            count++;
                        }
                        break;
                    case 7:
                        this.sprites[index].x += this.sprites[index].speed;
                        if (removeWhenOut && this.sprites[index].x > 270) {
                            this.sprites[index].visibility = 0;
                            count++;
                        }
                        break;
                    case 8:
                        this.sprites[index].y += this.sprites[index].speed;
                        if (removeWhenOut && this.sprites[index].y > 350) {
                            this.sprites[index].visibility = 0;
                            count++;
                        }
                        break;
                    case 9:
                        this.sprites[index].x -= this.sprites[index].speed;
                        if (removeWhenOut && this.sprites[index].x < -50) {
                            this.sprites[index].visibility = 0;
                            count++;
                        }
                        break;
                    case 10:
                        this.sprites[index].y += this.sprites[index].speed;
                        // Falling sprites with spriteId below 50 stop at y 308, vanish and leave
                        // an effect; others play their removal animation at y 310 once they pass y
                        // 320.
                        if (this.sprites[index].spriteId < 50) {
                            if (removeWhenOut && this.sprites[index].y > 308) {
                                this.sprites[index].y = 308;
                                this.sprites[index].visibility = 0;
                                spawnAnimationEffect((short) (this.sprites[index].spriteId + 2), 2, this.sprites[index].x, this.sprites[index].y);
                                count++;
                                break;
                            }
                        } else if (removeWhenOut && this.sprites[index].y > 320) {
                            this.sprites[index].visibility = 1;
                            this.sprites[index].setAnimation(1);
                            this.sprites[index].y = 310;
                            count++;
                            break;
                        }
                        break;
                }
            }
        }
        return count;
    }

    // Draws a horizontal bar from a 3-part image: left cap, repeated middle tiles, right cap.
    private static void drawTiledBar(Graphics graphics, Image image, int x, int y, int width) {
        // Each piece is clipped out of the one image; the middle tiles and right cap draw the
        // image 16 px to the left so that a later part of it shows through the clip.
        graphics.setClip(x, y, 48, 32);
        graphics.drawImage(image, x, y, 0);
        int remaining = width - 96;
        int tile = 0;
        while (remaining > 0) {
            if (remaining > 32) {
                graphics.setClip(x + 48 + (tile << 5), y, 32, 32);
                graphics.drawImage(image, (x + 48) + (tile << 5) - 16, y, 0);
                remaining -= 32;
            } else {
                graphics.setClip(x + 48 + (tile << 5), y, remaining, 32);
                graphics.drawImage(image, (x + 48) + (tile << 5) - 16, y, 0);
                remaining = 0;
            }
            tile++;
        }
        graphics.setClip(x + width - 48, y, 48, 32);
        graphics.drawImage(image, x + width - 48 - 16, y, 0);
    }

    /**
     * x, y and width are not read; the bar layout is fixed to the top of a 240x320 screen.
     */
    private void drawHud(Graphics graphics, int x, int y, int width, int percent, int value, boolean highlight) {
        drawTiledBar(graphics, this.hudBarImage, 0, 0, 240);
        drawTiledBar(graphics, this.hudGaugeImage, 5, 8, 160);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(65509);
        // percent maps to at most 154 px of fill; for example 50 percent fills 77 px. The three
        // layered fills give the bar its shading.
        graphics.fillRect(8, 12, (percent * 154) / 100, 7);
        graphics.setColor(51199);
        graphics.fillRect(8, 13, (percent * 154) / 100, 3);
        graphics.setColor(39636);
        graphics.fillRect(8, 14, (percent * 154) / 100, 1);
        drawNumber(graphics, this.hudImage, 232, 9, value, 10, 12, false);
        // The marker follows a 146 px scale so that its 40 px frame stays on the bar at 100
        // percent.
        int markerX = 8 + ((percent * 146) / 100);
        int top = 15;
        int barY = top - 19;
        int offset = 0;
        int drawX;
        // Highlight draws the second 40 px frame of hudMarkerImage by shifting the image 40 px left under
        // the same clip.
        if (highlight) {
            drawX = markerX - 20;
            offset = 40;
        } else {
            drawX = markerX - 20;
        }
        graphics.setClip(drawX, barY, 40, 38);
        graphics.drawImage(this.hudMarkerImage, drawX - offset, barY, 0);
    }

    /**
     * Starts looping track 1 only when a saved volume is set and music is not already playing, so
     * calling it again does not restart the track.
     */
    final void startGameMusic() {
        if (GameCanvas.savedVolume > 0 && !GameCanvas.playing) {
            GameCanvas.playing = true;
            this.host.resetSoundPlayer();
            GameCanvas.soundPlayer.selectTrack(1);
            GameCanvas.soundPlayer.play(-1);
        }
    }

    /**
     * Clears the first 24 sprite slots, sets difficulty from bonusScore, and lays out the opening
     * sprites.
     */
    private void initGame1() {
        for (int index = 0; index < 24; index++) {
            this.sprites[index].visibility = 0;
        }
        startGameMusic();
        // A nonzero bonusScore starts at difficulty 3 and is reset to 1000.
        if (bonusScore == 0) {
            this.difficulty = 5;
        } else {
            this.difficulty = 3;
            bonusScore = 1000;
        }
        for (int index = 0; index < 6; index++) {
            // The six opening sprites are placed in a grid with stats[2] columns and spacing
            // stats[0] by stats[1]; for example, with 3 columns slot 4 sits in column 1, row 1.
            spawnSprite(index, SpriteEffect.randomBelow(7 - this.difficulty) + 4, 2, 2, ((index % this.stats[2]) * this.stats[0]) + 35, ((index / this.stats[2]) * this.stats[1]) + 48, 0, 0, 0, 0, 0);
        }
        for (int index = 0; index < 6; index++) {
            // The last six slots take spriteIds 4 to 9 with visibility 0, so they are set up but
            // not drawn.
            spawnSprite(this.sprites.length - 6 + index, index + 4, 0, 2, 0, 0, 0, 0, 0, 0, 0);
        }
        // stats[5] through stats[17] are cleared before stats[18], stats[19] and stats[4] get
        // their starting values.
        for (int index = 0; index < 13; index++) {
            this.stats[index + 5] = 0;
        }
        this.stats[18] = 1000;
        this.stats[19] = 50;
        this.stats[4] = 250;
    }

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
                        // levelUpScores[0]; a higher band lowers difficulty, which raises every
                        // later score through (6 - difficulty).
                        if (stats[13] + bonusScore > GameData.levelUpScores[0][0]) {
                            difficulty = 1;
                            stats[17] = 0;
                        } else if (stats[13] + bonusScore > GameData.levelUpScores[0][1]) {
                            difficulty = 2;
                            // stats[17] is the percentage of progress through the current band;
                            // with thresholds 300 and 200 and a score of 250 it is 50.
                            stats[17] = (stats[13] + bonusScore - GameData.levelUpScores[0][1]) * 100 / (GameData.levelUpScores[0][0] - GameData.levelUpScores[0][1]);
                        } else if (stats[13] + bonusScore > GameData.levelUpScores[0][2]) {
                            difficulty = 3;
                            stats[17] = (stats[13] + bonusScore - GameData.levelUpScores[0][2]) * 100 / (GameData.levelUpScores[0][1] - GameData.levelUpScores[0][2]);
                        } else if (stats[13] + bonusScore > GameData.levelUpScores[0][3]) {
                            difficulty = 4;
                            stats[17] = (stats[13] + bonusScore - GameData.levelUpScores[0][3]) * 100 / (GameData.levelUpScores[0][2] - GameData.levelUpScores[0][3]);
                        } else {
                            stats[17] = (stats[13] + bonusScore) * 100 / GameData.levelUpScores[0][3];
                        }
                        // The entry at stats[i + 5 - k] is cleared, walking the run from its last
                        // entry (k = 1) back to its first (k = run).
                        stats[i + 5 - k] = 0;
                        spawnAnimationEffect((short) 3, 2, stats[3] * stats[0] + 35, stats[4] + 20 + (i - k) * stats[1]);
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
                spawnAnimationEffect((short) 3, 2, stats[3] * stats[0] + 35, stats[4] + 20 + (6 - k) * stats[1]);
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
    private void updateGame1() {
        boolean isSpawnable = true;
        for (int i = 0; i < 24; i++) {
            // New rows spawn only when every visible block sits between y = 48 and the top of the
            // fourth row.
            if (sprites[i].visibility != 0 && (sprites[i].y >= 3 * stats[1] + 48 - 2 || sprites[i].y < 48)) {
                isSpawnable = false;
                break;
            }
        }

        if (isSpawnable) {
            // stats[2] is the number of blocks per row; each one takes the next free actor among
            // the first 24.
            int remaining = stats[2];
            for (int j = 0; j < 24 && remaining > 0; j++) {
                if (sprites[j].visibility == 0) {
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
                        spawnSprite(j, type, 2, 2, remaining % stats[2] * stats[0] + 35, 48 - stats[1], 0, 0, 0, 0, 0);
                    } else {
                        // With difficulty 5 only type 4 appears; each step lower adds one more
                        // block type, up to types 4 to 9 at difficulty 1.
                        int type = SpriteEffect.randomBelow(7 - difficulty) + 4;
                        spawnSprite(j, type, 2, 2, remaining % stats[2] * stats[0] + 35, 48 - stats[1], 0, 0, 0, 0, 0);
                    }
                }
            }
        }

        if (stats[19] > 0) {
            stats[19]--;
        }

        boolean isFalling = false;
        for (int j = 0; j < 24; j++) {
            if (sprites[j].visibility != 0 && sprites[j].y < 48) {
                isFalling = true;
                break;
            }
        }

        // All visible blocks move down 5 pixels together until none remains above y = 48.
        if (isFalling) {
            for (int i = 0; i < 24; i++) {
                if (sprites[i].visibility != 0) {
                    sprites[i].y += 5;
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
            if (sprites[i].visibility != 0 && (sprites[i].x - 35) / stats[0] == stats[3]
                    && SpriteEffect.hitTest(sprites[i].getHitBox(50), new int[]{stats[3] * stats[0] + 35 - 2, stats[4], 4, 320 - stats[4]}) == 1) {
                sprites[i].visibility = 0;
                // Type 57 refills the timer to full; types 58 and 61 clear the whole stack; type
                // 59 gives a flat score.
                if (sprites[i].spriteId == 57) {
                    stats[18] = 1000;
                    spawnAnimationEffect((short) 60, 2, sprites[i].x, sprites[i].y);
                    spawnAnimationEffect((short) 3, 2, sprites[i].x, sprites[i].y);
                } else if (sprites[i].spriteId == 58 || sprites[i].spriteId == 61) {
                    spawnAnimationEffect((short) 3, 2, sprites[i].x, sprites[i].y);
                    for (int j = 0; j < 7; j++) {
                        if (stats[j + 5] > 0) {
                            spawnAnimationEffect((short) 3, 2, stats[3] * stats[0] + 35, stats[4] + 20 + j * stats[1]);
                            stats[j + 5] = 0;
                        }
                    }
                } else if (sprites[i].spriteId == 59) {
                    spawnAnimationEffect((short) 3, 2, sprites[i].x, sprites[i].y);
                    stats[13] += (6 - difficulty) * 150;
                    spawnEffect((6 - difficulty) * 150, sprites[i].x, sprites[i].y, 2, 9);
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
                            stats[5] = sprites[i].spriteId;
                            stats[14] = sprites[i].spriteId - 4;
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

        // stats[15] counts down the frames for the highlight drawn in paintGame1.
        if (stats[15] > 0) {
            stats[15]--;
        }

        // Every 20 frames, one to three random block slots play animation 3; an index can repeat,
        // and hidden slots are skipped.
        if (GameCanvas.frameCount % 20 == 0) {
            int touchCount = SpriteEffect.randomBelow(3) + 1;
            while (touchCount > 0) {
                byte randSprite = (byte) SpriteEffect.randomBelow(24);
                if (sprites[randSprite].visibility != 0) {
                    sprites[randSprite].setAnimation(3);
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
    private void paintGame1(Graphics g) {
        System.out.println("111");
        // The frame count modulo 4, divided by 2, switches the background image every two frames.
        if (GameCanvas.frameCount % 4 / 2 == 0) {
            g.drawImage(images[4], 0, 320, 36);
        } else {
            g.drawImage(images[0], 0, 320, 36);
        }

        AnimationManager.setClipRect(0, 0, 240, 320);
        for (int i = 0; i < 24; i++) {
            if (sprites[i].visibility != 0) {
                sprites[i].paint(g, 0, 0);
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
                // Stack entry values are block types 4 and up, so each draws through sprites[20 +
                // type], placed on the fly in the catcher's column.
                sprites[20 + stats[i + 5]].x = stats[3] * stats[0] + 35;
                sprites[20 + stats[i + 5]].y = stats[4] + 20 + i * stats[1];
                sprites[20 + stats[i + 5]].paint(g, 0, 0);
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
            SpriteEffect.drawSoftKey(g, host.iconSheet, 3);
        }
    }

    /** Handles a key release in Fruit Skewer (game 1). */
    public final void releaseGame1(int key) {
        switch (key) {
            case 2:
            case 5:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM5:
                stats[12] = 0;
                // The key lowers the catcher by clearing its lift; matches are resolved twice, as
                // in updateGame1.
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

    /** Resets all state and prepares Flower Catch (game 2). */
    private void initGame2() {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].visibility = 0;
        }
        startGameMusic();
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
        sprites[0].setAnimation(2);
    }

    /** Spawns falling objects and updates Flower Catch's state. */
    private void updateGame2() {
        // At difficulty 5 this spawns every 11 frames, and at difficulty 1 every 23 frames.
        if (GameCanvas.frameCount % (8 + (6 - difficulty) * 3) == 0) {
            int i = 0;
            int index;
            // At most five attempts are made; a sprite that findNearbySprite reports as near
            // another is hidden again and another try follows, and the loop stops at the first
            // free placement.
            while (i < 5 && (index = spawnSprite(-1, spawnTable[0][SpriteEffect.randomBelow(spawnTable[0].length)],
                    2, 2, SpriteEffect.randomBelow(208) - 30 * stats[0] + 16, -SpriteEffect.randomBelow(100) - 20, 10, 4, 0, 0, 0)) >= 0
                    && findNearbySprite(index, sprites, null) >= 0) {
                sprites[index].visibility = 0;
                i++;
            }
        }

        // The interval is difficulty * 4 frames, so a difficulty of 0 would make this modulo zero.
        if (GameCanvas.frameCount % (0 + (difficulty << 2)) == 0) {
            int i = 0;
            int index;
            while (i < 5 && (index = spawnSprite(-1, spawnTable[1][SpriteEffect.randomBelow(spawnTable[1].length)],
                    2, 2, SpriteEffect.randomBelow(208) - 30 * stats[0] + 16, -SpriteEffect.randomBelow(100) - 20, 10, 4, 0, 0, 10)) >= 0
                    && findNearbySprite(index, sprites, null) >= 0) {
                sprites[index].visibility = 0;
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
                if (index < 0 || findNearbySprite(index, sprites, null) < 0) {
                    break;
                }
                sprites[index].visibility = 0;
            }
        }

        updateObjects();
        moveSprites(true);
        // The falling speed rises by one per frame while a sprite is on screen, up
        // to 8 + (5 - difficulty) * 3.
        for (int i = 1; i < spriteCount; i++) {
            if (sprites[i].visibility > 1 && sprites[i].y > 0 && sprites[i].speed < 8 + (5 - difficulty) * 3) {
                sprites[i].speed++;
            }
        }

        if (stats[1] != 0) {
            // The player moves by its speed times stats[1] and is clamped to x between 10 and
            // 230.
            sprites[0].x += sprites[0].speed * stats[1];
            if (sprites[0].x < 10) {
                sprites[0].x = 10;
            } else if (sprites[0].x > 230) {
                sprites[0].x = 230;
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
    private void paintGame2(Graphics g) {
        System.out.println("22222");
        g.drawImage(images[0], 0, 320, 36);
        if (GameCanvas.frameCount % 6 / 3 == 0) {
            g.drawImage(images[2], 0, 320, 36);
        }

        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i].visibility != 0) {
                sprites[i].paint(g, 0, 0);
            }
        }

        // A countdown digit is shown above the player only while stats[3] / 40 is a single digit,
        // meaning stats[3] is below 400.
        if (stats[3] / 40 < 10) {
            drawNumber(g, hudImage, sprites[0].x + 5, sprites[0].y - 60, stats[3] / 40, 10, 12, false);
        }

        // stats[4] chooses the overlay: looping above 20, blinking from 3 to 20, then a fixed
        // frame chosen by the last few values.
        if (stats[4] > 20) {
            g.setClip(sprites[0].x - 31, sprites[0].y - 60, 62, 60);
            g.drawImage(images[1], sprites[0].x - GameCanvas.frameCount % 3 * 62 - 31, sprites[0].y - 60, 0);
        } else if (stats[4] > 2) {
            if (GameCanvas.frameCount % 4 / 2 == 0) {
                g.setClip(sprites[0].x - 31, sprites[0].y - 60, 62, 60);
                g.drawImage(images[1], sprites[0].x - GameCanvas.frameCount % 12 / 4 * 62 - 31, sprites[0].y - 60, 0);
            }
        } else if (stats[4] > 0) {
            g.setClip(sprites[0].x - 31, sprites[0].y - 60, 62, 60);
            g.drawImage(images[1], sprites[0].x - (5 - stats[4]) * 62 - 31, sprites[0].y - 60, 0);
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
            SpriteEffect.drawSoftKey(g, host.iconSheet, 3);
        }
    }

    /** Handles left/right key input: stops the player's sideways movement. */
    final void releaseGame2(int key) {
        switch (key) {
            case 4:
            case 6:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM6:
                // Action 9 blocks this key, so sideways movement is not stopped during that
                // action.
                if (sprites[0].actionType != 9) {
                    stats[1] = 0;
                    if (sprites[0].actionType != 2) {
                        sprites[0].setAnimation(2);
                    }
                }
                break;
        }
    }

    /** Resets Balloon Numbers' (game 3) configuration and entities. */
    private void initGame3() {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].visibility = 0;
        }
        startGameMusic();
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

    /** Updates Balloon Numbers' spawns, scoring and player movement. */
    private void updateGame3() {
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
                    index = spawnSprite(-1, type, 2, 2, SpriteEffect.randomBelow(70) + 40, 330 + SpriteEffect.randomBelow(40),
                            6, 9 - difficulty / 2, 0, 30, animType);
                } else {
                    index = spawnSprite(-1, type, 2, 2, SpriteEffect.randomBelow(70) + 40, 330 + SpriteEffect.randomBelow(40),
                            6, 9 - difficulty / 2, 0, 30, SpriteEffect.randomBelow(3) + 1);
                }
                if (index < 0 || findNearbySprite(index, sprites, null) < 0) {
                    break;
                }
                sprites[index].visibility = 0;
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
                        6, 9 - difficulty / 2, 0, 30, SpriteEffect.randomBelow(3) + 1)) >= 0 && findNearbySprite(index, sprites, null) >= 0) {
                    sprites[index].visibility = 0;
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
            for (i = 0; i < sprites.length; i++) {
                // While stats[5] runs, every sprite that rises above y = stats[6] is taken; kind 4
                // renews the window to 100 frames.
                if (sprites[i].visibility > 1 && sprites[i].y < stats[6]) {
                    sprites[i].visibility = 1;
                    sprites[i].setAnimation(1);
                    spawnAnimationEffect((short) 3, 2, sprites[i].x, sprites[i].y);
                    switch (sprites[i].value) {
                        case 4:
                            stats[5] = 100;
                            break;
                        case 5:
                            stats[2] += (6 - difficulty) * 50;
                            spawnEffect((6 - difficulty) * 50, sprites[i].x, sprites[i].y, 2, 6);
                            break;
                        case 6:
                            stats[7] = 200;
                            break;
                        default:
                            // A default take scores more as the combo grows: with combo 12 at
                            // difficulty 5 it gives 12 / 6 + 2 + 0 = 4.
                            stats[2] += stats[1] / 6 + 2 + (5 - difficulty) * 9;
                            spawnEffect(stats[1] / 6 + 2 + (5 - difficulty) * 9, sprites[i].x, sprites[i].y, 2, 6);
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
                    sprites[0].setAnimation(8);
                }
            }
        }

        if (stats[7] > 0) {
            stats[7]--;
            for (i = 0; i < sprites.length; i++) {
                if (sprites[i].visibility > 1) {
                    int[] zone = {19, stats[8], 80, 3};
                    // While stats[7] runs, sprites crossing the strip at y = stats[8] switch to
                    // animation 21 once, and value = 1 stops a repeat.
                    if (sprites[i].value != 1 && SpriteEffect.hitTest(sprites[i].getHitBox(50), zone) > 0) {
                        sprites[i].setAnimation(21);
                        sprites[i].value = 1;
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

        // speed 1 or -1 walks the player between x 170 and 224; on arrival it is set to 21 or
        // -21, a cooldown that counts back toward 1 or -1.
        if (sprites[0].speed == 1) {
            if (sprites[0].actionType == 2 || sprites[0].actionType == 6) {
                sprites[0].x += 4;
                if (sprites[0].actionType != 6) {
                    sprites[0].setAnimation(6);
                }
                if (sprites[0].x > 224) {
                    sprites[0].speed = -21;
                    sprites[0].setAnimation(2);
                    return;
                }
            }
        } else if (sprites[0].speed == -1) {
            if (sprites[0].actionType == 2 || sprites[0].actionType == 7) {
                sprites[0].x -= 4;
                if (sprites[0].actionType != 7) {
                    sprites[0].setAnimation(7);
                }
                if (sprites[0].x < 170) {
                    sprites[0].speed = 21;
                    sprites[0].setAnimation(2);
                    return;
                }
            }
        } else {
            if (sprites[0].speed > 1) {
                sprites[0].speed--;
                return;
            }
            if (sprites[0].speed < -1) {
                sprites[0].speed++;
            }
        }
    }

    private void paintGame3(Graphics targetImage) {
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
                    this.drawNumber(targetImage, this.digitImage, this.sprites[index].x + 4, this.sprites[index].y - 8, this.sprites[index].value, 8, 11, true);
                }

                switch (this.sprites[index].value) {
                case 4:
                case 5:
                    AnimationManager.clipToRect(targetImage, this.sprites[index].x - 16, this.sprites[index].y + 8, 32, 24);
                    // Each frame in the sheet is 32 pixels wide. Values 4 and 5 choose frames 1
                    // and 2, and value 6 in the next case chooses frame 4 by shifting 128 pixels.
                    targetImage.drawImage(this.images[6], this.sprites[index].x - 16 - (this.sprites[index].value - 3 << 5), this.sprites[index].y + 10, 0);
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
            SpriteEffect.drawSoftKey(targetImage, this.host.iconSheet, 3);
        }
    }

    private void pressGame3(int keyCode) {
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
            if (this.processHits(keyCode - Canvas.KEY_NUM0)) {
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

    private void initGame4() {
        int index;
        for (index = 0; index < this.sprites.length; ++index) {
            this.sprites[index].visibility = 0;
        }

        this.startGameMusic();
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
        // updateGame4 uses for difficulty 3.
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

    private void updateGame4() {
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
            this.sprites[0].moveMode = 0;
        }

        this.moveSprites(true);
        if (this.sprites[0].moveMode == 0) {
            for (int i = 1; i < this.sprites.length; ++i) {
                if (this.sprites[i].visibility != 0 && this.sprites[i].spriteId == 36 && this.sprites[i].speed == 1) {
                    this.sprites[i].speed = 8;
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
                                int[] playerBox = this.sprites[0].getHitBox(50);
                                int[] tileBox = this.sprites[other].getHitBox(50);
                                // The player counts as landing only if it overlaps the tile now
                                // but did not overlap it before this frame's fall. That check
                                // stops a tile the player rises into from the side from catching
                                // it.
                                if (SpriteEffect.hitTest(playerBox, tileBox) > 0) {
                                    // This moves a copy of the hitbox back by the fall distance,
                                    // to test where the player was before this frame.
                                    playerBox[1] -= fallSpeed;
                                    if (SpriteEffect.hitTest(playerBox, tileBox) <= 0) {
                                        // Puts the player one pixel above the tile's top edge so
                                        // it rests on the tile and does not stay inside it.
                                        this.sprites[0].y = tileBox[1] - 1;
                                        this.sprites[0].moveMode = this.sprites[other].moveMode;
                                        if (this.sprites[other].spriteId == 36) {
                                            this.sprites[0].speed = 1;
                                            // Both the player and a type-36 platform are marked
                                            // with layer 1; the loop above resets any platform
                                            // still marked with 1 to 8 once the player leaves it.
                                            this.sprites[other].speed = 1;
                                        } else {
                                            this.sprites[0].speed = this.sprites[other].speed;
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
                this.sprites[0].moveMode = 100;
                this.sprites[0].setAnimation(17);
                this.sprites[0].y = 310;
            }
        }

        // stats[4] is a ramp from 0 to 72 that repeats every 19 frames. paintGame4 folds it
        // into a power value that rises to 36 and falls back.
        this.stats[4] += 4;
        if (this.stats[4] > 72) {
            this.stats[4] = 0;
        }

        for (int i = 1; i < this.sprites.length; ++i) {
            if (this.sprites[i].moveMode == 8 && this.sprites[i].speed < 20) {
                this.sprites[i].speed += 3;
            }
        }

        if (this.sprites[0].actionType != 17) {
            if (this.sprites[0].x < 10) {
                this.sprites[0].x = 10;
                this.sprites[0].moveMode = 0;
            } else if (this.sprites[0].x > 230) {
                this.sprites[0].x = 230;
                this.sprites[0].moveMode = 0;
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

    private void paintGame4(Graphics targetImage) {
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
            SpriteEffect.drawSoftKey(targetImage, this.host.iconSheet, 3);
        }
    }

    final void releaseGame4(int keyCode) {
        switch (keyCode) {
        case 4:
        case 6:
        case Canvas.KEY_NUM4:
        case Canvas.KEY_NUM6:
            this.stats[10] = 0;
            if (this.sprites[0].actionType == 7 || this.sprites[0].actionType == 6) {
                this.sprites[0].setAnimation(2);
            }
            break;
        }

    }

    private void initGame5() {
        int index2;
        for (index2 = 0; index2 < this.sprites.length; ++index2) {
            this.sprites[index2].visibility = 0;
        }

        this.startGameMusic();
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

    private void updateGame5() {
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
        // -speed; otherwise it climbs toward +speed, so the player eases between rising
        // and sinking.
        if (this.stats[0] != 0) {
            if (this.stats[1] > -this.sprites[0].speed) {
                --this.stats[1];
            }
        } else if (this.stats[1] < this.sprites[0].speed) {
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

        // stats[7] is the scroll counter that paintGame5 uses. It goes back to 1 before it
        // reaches 252000, and the image offsets taken from it as a remainder stay in step with it.
        if (this.stats[7] < 252000) {
            ++this.stats[7];
        } else {
            this.stats[7] = 1;
        }

    }

    private void paintGame5(Graphics targetImage) {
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
                if (this.sprites[index2].value != 0) {
                    AnimationManager.clipToRect(targetImage, this.sprites[index2].x + 8, this.sprites[index2].y - 12, 32, 24);
                    targetImage.drawImage(this.images[3], this.sprites[index2].x + 8 - (this.sprites[index2].value - 1 << 5), this.sprites[index2].y - 12, 0);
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
            targetImage.drawImage(this.images[4], this.sprites[0].x - (5 - this.stats[5]) * 62 - 31, this.sprites[0].y - 30, 0);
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
            SpriteEffect.drawSoftKey(targetImage, this.host.iconSheet, 3);
        }

    }

    final void releaseGame5(int key) {
        switch (key) {
        case 2:
        case 5:
        case Canvas.KEY_NUM2:
        case Canvas.KEY_NUM5:
            this.stats[0] = 0;
            break;
        default:
            break;
        }

    }

    private void initGame6() {
        int index;
        for (index = 0; index < this.sprites.length; ++index) {
            this.sprites[index].visibility = 0;
        }

        this.startGameMusic();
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
                    if (Integer.parseInt(new StringBuffer().append(sprites[index].value).toString().substring(0, 1)) == 
                        Integer.parseInt(new StringBuffer().append(sprites[n].value).toString().substring(0, 1))) {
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
    private void updateGame6() {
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
                if (sprites[temp].moveMode == 7) {
                    sprites[temp].x += sprites[temp].speed;
                    // Wrap limits grow 16 pixels for every two extra digits, so wider boxes leave
                    // the screen fully before they reappear on the other side.
                    if (sprites[temp].x > 288 + ((new StringBuffer().append(sprites[temp].value).toString().length() - 1) / 2 << 4)) {
                        sprites[temp].x = -16;
                    }
                } else if (sprites[temp].moveMode == 9) {
                    sprites[temp].x -= sprites[temp].speed;
                    if (sprites[temp].x < -48 - ((new StringBuffer().append(sprites[temp].value).toString().length() - 1) / 2 << 4)) {
                        sprites[temp].x = 256;
                    }
                } else if (sprites[temp].moveMode == 8) {
                    // A falling popped bubble speeds up by 2 per frame, up to 30, starting from
                    // the -8 set in onDigitKey, so it first rises. It is hidden once y passes 350.
                    if (sprites[temp].speed < 30) {
                        sprites[temp].speed += 2;
                    }
                    sprites[temp].y += sprites[temp].speed;
                    if (sprites[temp].y > 350) {
                        sprites[temp].visibility = 0;
                    }
                }
            }
        }
        // Difficulty 1 drains 2 per frame and 0 or below drains 3.
        if (difficulty == 1) {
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

    private void drawScoreBox(Graphics g, int x, int y, int middleTiles, int side, int num1, int num2) {
        int x2;
        if (side == 1) {
            x2 = x + 22;
        } else {
            x2 = x - 22 - 32 - (middleTiles << 4);
        }
        System.out.println("66666-----");
        g.setClip(x2, y, 16, 24);
        g.drawImage(images[1], x2 - GameCanvas.frameCount % 2 * 48, y - (side * 24), 0);
        g.setClip(x2 + 16 + (middleTiles << 4), y, 16, 24);
        g.drawImage(images[1], x2 + (middleTiles << 4) - 16 - ((GameCanvas.frameCount % 2) * 48), y - (side * 24), 0);
        for (int j = 0; j < middleTiles; j++) {
            g.setClip(x2 + 16 + (j << 4), y, 16, 24);
            g.drawImage(images[1], (x2 + (j << 4)) - (GameCanvas.frameCount % 2) * 48, y - side * 24, 0);
        }
        int boxWidth = 32 + (middleTiles << 4);
        int width;
        if (num2 >= 0) {
            // The precedence of << is lower than +, so both digit counts are summed before
            // multiplying by 8 pixels per digit.
            width = new StringBuffer().append(num1).toString().length() + new StringBuffer().append(num2).toString().length() << 3;
        } else {
            width = new StringBuffer().append(num1).toString().length() << 3;
        }
        // Centres the number inside the box and moves x to its right edge, which is where
        // drawNumber starts; 32 + 16 * middleTiles is the box width.
        x2 = x2 + (boxWidth - width) / 2 + width;
        drawNumber(g, digitImage, x2, y + 6, num1, 8, 11, false);
        if (num2 >= 0) {
            drawNumber(g, altDigitImage, x2 - (new StringBuffer().append(num1).toString().length() << 3), y + 6, num2, 8, 11, false);
        }
    }

    private void paintGame6(Graphics g) {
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
                        drawScoreBox(g, sprites[i].x, sprites[i].y - 9, (new StringBuffer().append(sprites[i].value).toString().length() - 1) / 2, (sprites[i].moveMode - 7) / 2, stats[0], sprites[stats[8]].value / Integer.parseInt("1000000000000000000".substring(0, new StringBuffer().append(stats[0]).toString().length() + 1)));
                    } else {
                        drawScoreBox(g, sprites[i].x, sprites[i].y - 9, (new StringBuffer().append(sprites[i].value).toString().length() - 1) / 2, (sprites[i].moveMode - 7) / 2, sprites[i].value, -1);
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
            SpriteEffect.drawSoftKey(g, host.iconSheet, 3);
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
                            && key3 == Integer.parseInt(new StringBuffer().append(sprites[index].value).toString().substring(0, 1))) {
                        stats[8] = index;
                        // Keeps every digit after the first: a bubble showing 4721 leaves 721
                        // still to type.
                        stats[0] = Integer.parseInt(new StringBuffer().append(sprites[index].value).toString().substring(1));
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
                        sprites[stats[8]].moveMode = 8;
                        sprites[stats[8]].speed = -8;
                        sprites[stats[8]].setAnimation(13);
                        stats[0] = 0;
                        stats[1]--;
                        stats[2] += (6 - difficulty) * 20 + 10;
                        spawnAnimationEffect((short) 3, 2, sprites[stats[8]].x, sprites[stats[8]].y);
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
    private void pressGame6(int key3) {
        // Key codes 48 to 57 are the ASCII digits 0 to 9. Code 10 opens the menu; a digit key
        // falls through to the default case.
        if (key3 > 47 && key3 < 58) {
            onDigitKey(key3 - Canvas.KEY_NUM0);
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

    private void initGame7() {
        for (int temp = 0; temp < sprites.length; temp++) {
            sprites[temp].visibility = 0;
        }
        startGameMusic();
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
        difficulty = 5;
        spawnSprite(0, 29, 2, 6, 150, 170, 0, 8, 0, 0, 0);
    }

    private void updateGame7() {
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



    private void paintGame7(Graphics g) {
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
            SpriteEffect.drawSoftKey(g, host.iconSheet, 3);
        }
    }

    private void initGame8() {
        for (int temp = 0; temp < sprites.length; temp++) {
            sprites[temp].visibility = 0;
        }
        startGameMusic();
        stats[2] = 0;
        stats[3] = 1000;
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

    private void buildLayout(int columns, int rows, int count) {
        int i;
        // At most 7 entries fit, stored in stats[8] to stats[14]; stats[15] to stats[17] follow
        // right after them.
        if (count > 7) {
            count = 7;
        }
        stats[0] = columns;
        stats[1] = rows;
        stats[7] = count;
        stats[8] = SpriteEffect.randomBelow(12);
        // consecutive entries never repeat
        for (i = 1; i < count; i++) {
            stats[i + 8] = SpriteEffect.randomBelow(12);
            while (stats[i + 8] == stats[(i + 8) - 1]) {
                stats[i + 8] = SpriteEffect.randomBelow(12);
            }
        }
        stats[4] = SpriteEffect.randomBelow(columns * rows);
        stats[5] = SpriteEffect.randomBelow(count);
        stats[6] = SpriteEffect.randomBelow(12);
        // stats[6] must differ from the entry at the chosen index stats[5].
        while (stats[6] == stats[stats[5] + 8]) {
            stats[6] = SpriteEffect.randomBelow(12);
        }
        stats[15] = -1;
        stats[16] = 0;
        stats[17] = 0;
        int startX = ((240 - (columns * 50)) / 2) + 25;
        // Centres a grid of 50 by 55 cells in the screen. For columns = 2 the first column centre is
        // (240 - 100) / 2 + 25 = 95.
        int startY2 = ((297 - (rows * 55)) / 2) + 23 + 21;
        // The precedence of << is lower than the multiplication: an odd difficulty gives +240 and
        // an even one gives -240, so the grid starts off-screen on alternating sides. targetX keeps
        // the on-screen target position.
        int offsetX = ((difficulty % 2) * 240 << 1) - 240;
        for (int jy = 0; jy < rows; jy++) {
            for (i = 0; i < columns; i++) {
                int spriteIndex = spawnSprite(-1, 36, 2, (difficulty % 2) + 6, (i * 50) + startX + offsetX, (jy * 55) + startY2, 1, 6, 0, 0, 0);
                sprites[spriteIndex].targetX = sprites[spriteIndex].x - offsetX;
                sprites[spriteIndex].targetY = sprites[spriteIndex].y;
            }
        }
    }

    private void updateGame8() {
        updateObjects();
        moveSprites(true);
    }

    // paints Odd One Out (game 8)
    private void paintGame8(Graphics g) {
        int j;
        System.out.println("88888");
        if (GameCanvas.frameCount % 4 / 2 == 0)
            g.drawImage(images[2], 0, 320, 36);
        else
            g.drawImage(images[0], 0, 320, 36);
        // This flag starts true and stays true only if no sprite is visible; the board and timer
        // run only in that case.
        int boardEmpty = 1;
        for (j = 0; j < spriteCount; j++) {
            if (sprites[j].visibility != 0) {
                boardEmpty = 0;
                if (sprites[j].moveMode == 8) {
                    if (sprites[j].speed < 30)
                        sprites[j].speed += 2;
                } else if (sprites[j].moveMode == 6) {
                    if (sprites[j].speed > 0)
                        sprites[j].speed -= 2;
                    else
                        sprites[j].moveMode = 8;
                }
            }
        }
        // stats[15] as -2 means a correct pick was made; once every sprite has gone invisible it
        // becomes -3 and a sprite is spawned on every cell except the answer cell stats[4].
        if (stats[15] == -2) {
            if (boardEmpty != 0) {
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
                boardEmpty = 0;
            } else {
                boardEmpty = 1;
            }
        }
        // In state -3, once those sprites have all gone the next difficulty layout is loaded.
        if (stats[15] == -3) {
            if (boardEmpty != 0) {
                difficulty++;
                selectLayout(difficulty);
            }
        } else if (boardEmpty != 0) {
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
            drawFrameBorder(g, images[3], (px + stats[16] * 50) - 8, (py + stats[17] * 55)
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
            SpriteEffect.drawSoftKey(g, this.host.iconSheet, 3);
    }

    // 根据 keycode 处理键盘操作
    private void pressGame8(int keyCode) {
        // Moves are ignored while the board is not live or during the 5-frame miss penalty in
        // stats[18].
        if (stats[15] >= 0 && stats[18] <= 0) {
            switch (keyCode) {
                default:
                    break;

                case 4: // '\004'
                case Canvas.KEY_NUM4:
                    stats[16]--;
                    // The cursor wraps at the board edges in both axes.
                    if (stats[16] < 0)
                        stats[16] = stats[0] - 1;
                    break;

                case 6: // '\006'
                case Canvas.KEY_NUM6:
                    stats[16]++;
                    if (stats[16] >= stats[0])
                        stats[16] = 0;
                    break;

                case 8: // '\b'
                case Canvas.KEY_NUM8:
                    stats[17]++;
                    if (stats[17] >= stats[1])
                        stats[17] = 0;
                    break;

                case 2: // '\002'
                case Canvas.KEY_NUM2:
                    stats[17]--;
                    if (stats[17] < 0)
                        stats[17] = stats[1] - 1;
                    break;

                case 5: // '\005'
                case Canvas.KEY_NUM5:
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

    // sets up Ice Stack (game 9)
    private void initGame9() {
        for (int i = 0; i < sprites.length; i++)
            sprites[i].visibility = 0;

        startGameMusic();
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
        difficulty = 1;
    }

    // updates Ice Stack (game 9)
    private void updateGame9() {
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
                        if (sprites[k2].speed < 18)
                            sprites[k2].speed++;
                        if (stats[0] > 0)
                            sprites[k2].x += 3;
                        else
                            sprites[k2].x -= 3;
                        sprites[k2].y += sprites[k2].speed;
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

    // paints Ice Stack (game 9)
    private void paintGame9(Graphics g) {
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
            SpriteEffect.drawSoftKey(g, this.host.iconSheet, 3);
    }

    private void initGame10() {
        int i;
        for (i = 0; i < sprites.length; i++)
            sprites[i].visibility = 0;

        startGameMusic();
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
        drop[5] = 0;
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

    private void updateGame10() {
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
                if (speed % 10 != 0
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

        // While stats[4] is positive, hitDrops runs every second frame; stats[5] counts down
        // to it.
        if (stats[4] > 0) {
            stats[5]--;
            if (stats[5] <= 0) {
                hitDrops(stats[4]);
                stats[5] = 2;
            }
        }
        // speed on the player sprite acts as a walk command: 1 walks right, -1 walks left. On
        // reaching an edge it becomes plus or minus 21 and counts toward zero, so the player
        // cannot walk again for about 20 frames.
        if (sprites[0].speed == 1) {
            if (sprites[0].actionType == 2 || sprites[0].actionType == 6) {
                sprites[0].x += 3;
                if (sprites[0].actionType != 6)
                    sprites[0].setAnimation(6);
                if (sprites[0].x > 224) {
                    sprites[0].speed = -21;
                    sprites[0].setAnimation(2);
                }
            }
        } else if (sprites[0].speed == -1) {
            if (sprites[0].actionType == 2 || sprites[0].actionType == 7) {
                sprites[0].x -= 3;
                if (sprites[0].actionType != 7)
                    sprites[0].setAnimation(7);
                if (sprites[0].x < 35) {
                    sprites[0].speed = 21;
                    sprites[0].setAnimation(2);
                }
            }
        } else if (sprites[0].speed > 1)
            sprites[0].speed--;
        else if (sprites[0].speed < -1)
            sprites[0].speed++;
    }

    private void paintGame10(Graphics g) {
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
            SpriteEffect.drawSoftKey(g, this.host.iconSheet, 3);
    }

	private boolean hitDrops(int number) {
		boolean found = false;
		for (int r = 0; r < grid.length; r++) {
			// Rows with grid[r][0] == 1 are live targets; number -10000 matches every live row
			// regardless of its number in grid[r][6].
			if (grid[r][0] != 1 || grid[r][6] != number && number != -10000) {
				continue;
			}
			// The -10000 pass presets the counter to 7 so the increment below pushes it past 7 and
			// finishes the row in one call.
			if (number == -10000) {
				grid[r][5] = 7;
			}

			grid[r][5]++;
			found = true;

			// A row finishes on its eighth hit: it moves to state 2 and scores 25.
			if (grid[r][5] > 7) {
				grid[r][0] = 2;

				stats[2] += 25;
				spawnAnimationEffect((short) 3, 2, grid[r][1] + 22, grid[r][2] + 24);
				spawnEffect(25, grid[r][1] + 14, grid[r][2], 2, 10);

				// Only one difficulty step per finished row, and each step needs the level just
				// above it, so a big score jump still lowers difficulty by one at a time.
				if (difficulty == 2 && stats[2] + bonusScore > GameData.levelUpScores[9][0]) {
					difficulty = 1;
					stats[6] = 22;
					spawnEffect(0, 0x6E, 0xA0, 1,
							15);
				} else if (difficulty == 3 && stats[2] + bonusScore > GameData.levelUpScores[9][1]) {
					difficulty = 2;
					stats[6] = 20;
					spawnEffect(0, 0x6E, 0xA0, 1,
							15);
				} else if (difficulty == 4 && stats[2] + bonusScore > GameData.levelUpScores[9][2]) {
					difficulty = 3;
					stats[6] = 18;
					spawnEffect(0, 0x6E, 0xA0, 1,
							15);
				} else if (difficulty == 5 && stats[2] + bonusScore > GameData.levelUpScores[9][3]) {
					difficulty = 4;
					stats[6] = 15;
					spawnEffect(0, 0x6E, 0xA0, 1,
							15);
				}

				// A finished row with a nonzero grid[r][8] triggers a -10000 pass that finishes
				// every other live row. The recursive call passes -10000, so it never recurses
				// again.
				if (number != -10000 && grid[r][8] != 0) {
					hitDrops(-10000);
				}
			}
		}
		return found;
	}

	final void releaseGame10() {
		stats[4] = 0;
		stats[5] = 5;
	}

	/**
	 * Rebuilds the stacking board. Sprite slots 0..5 are the cursor and the five held-piece
	 * sprites, so board pieces start at index 6.
	 */
	private void initGame11() {
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].visibility = 0;
		}

		startGameMusic();
		stats[0] = 0x46;
		stats[1] = 0x46;
		stats[2] = 0;
		stats[3] = 0;
		stats[4] = 0;
		stats[5] = 0x23;
		stats[6] = 0x2C;
		stats[7] = 0x1C;
		stats[8] = 0x1A;
		stats[9] = 0;
		stats[10] = 0;
		stats[11] = 0;
		stats[12] = 3;
		stats[13] = 0;
		stats[14] = 0;
		stats[15] = 0;
		stats[16] = -1;
		stats[17] = 0;
		stats[18] = 0;
		stats[19] = 0;

		// Slots 1..5 hold spriteIds 0x33..0x37; paintGame11 finds the held sprite as stats[9] - 50.
		spawnSprite(0, 0x32, 2, 2, stats[5], 0x136, 0, 0, 0, 0, -1);
		spawnSprite(1, 0x33, 2, 2, 0x104, 0x154, 0, 0, 0, 0, -1);
		spawnSprite(2, 0x34, 2, 2, 0x104, 0x154, 0, 0, 0, 0, -1);
		spawnSprite(3, 0x35, 2, 2, 0x104, 0x154, 0, 0, 0, 0, -1);
		spawnSprite(4, 0x36, 2, 2, 0x104, 0x154, 0, 0, 0, 0, -1);
		spawnSprite(5, 0x37, 2, 2, 0x104, 0x154, 0, 0, 0, 0, -1);
		grid = new short[7][16];
		// Seeds the top five rows of each of the 7 columns. stats[12] (3 here) caps how many piece
		// kinds can appear.
		for (int c = 0; c < 7; c++) {
			for (int r = 0; r < 5; r++) {
				grid[c][r] = (byte) spawnSprite(-1, 0x33
						+ SpriteEffect.randomBelow(stats[12]), 2, 2, stats[5] + c
								* stats[7], stats[6] + r * stats[8], 0, 0, 0, 0, -1);
			}
		}

		// Both branches reset difficulty to 5; with a bonus active, bonusScore is forced to 1.
		if (bonusScore == 0) {
			difficulty = 5;
		} else {
			difficulty = 5;
			bonusScore = 1;
		}
	}

	/**
	 * Undoes the sign flip that chainMatch uses as a "visited" mark. With keep false the
	 * pending-clear countdown in value is cancelled, so a chain of four or fewer does not
	 * clear.
	 */
	private void restoreSprites(boolean keep) {
		for (int i = 6; i < spriteCount; i++) {
			if (sprites[i].spriteId < 0) {
				Actor sprite = sprites[i];
				sprite.spriteId = (short) (-sprite.spriteId);

				if (!keep) {
					sprites[i].value = -1;
				}
			}
		}
	}

	/**
	 * Flood fill from (col,row) over equal spriteIds. A matched sprite's id is negated so it no
	 * longer equals spriteId and is not visited twice. value stores the depth, which staggers
	 * the clear timing outward from the start. Neighbours are recursed in a shuffled order, so
	 * equal-depth clears vary in order.
	 */
	private void chainMatch(int col, int row, int spriteId, int depth) {
		boolean[] flags = new boolean[4];
		byte[] dirs = { 2, 1, 4, 3 };

		for (int i = 0; i < 3; i++) {
			byte ra = (byte) SpriteEffect.randomBelow(4);
			byte rb = (byte) SpriteEffect.randomBelow(4);
			byte tmp = dirs[ra];
			dirs[ra] = dirs[rb];
			dirs[rb] = tmp;
		}

		// The start cell is marked even though its id may differ, because it was just placed with
		// spriteId.
		if (sprites[grid[col][row]].spriteId > 0) {
			Actor sprite = sprites[grid[col][row]];
			sprite.spriteId = (short) (-sprite.spriteId);
			sprites[grid[col][row]].value = depth;
			stats[11]++;
		}
		// Cell 0 refers to sprite 0, the cursor. Its id is never a piece id, so empty cells do not
		// match.
		if (col > 0 && sprites[grid[col - 1][row]].spriteId == spriteId) {
			Actor sprite = sprites[grid[col - 1][row]];
			sprite.spriteId = (short) (-sprite.spriteId);
			sprites[grid[col - 1][row]].value = depth;
			stats[11]++;
			flags[0] = true;
		}
		if (col < grid.length - 1 && sprites[grid[col + 1][row]].spriteId == spriteId) {
			Actor sprite = sprites[grid[col + 1][row]];
			sprite.spriteId = (short) (-sprite.spriteId);
			sprites[grid[col + 1][row]].value = depth;
			stats[11]++;
			flags[1] = true;
		}
		if (row < grid[0].length - 1 && sprites[grid[col][row + 1]].spriteId == spriteId) {
			Actor sprite = sprites[grid[col][row + 1]];
			sprite.spriteId = (short) (-sprite.spriteId);
			sprites[grid[col][row + 1]].value = depth;
			stats[11]++;
			flags[2] = true;
		}
		if (row > 0 && sprites[grid[col][row - 1]].spriteId == spriteId) {
			Actor sprite = sprites[grid[col][row - 1]];
			sprite.spriteId = (short) (-sprite.spriteId);
			sprites[grid[col][row - 1]].value = depth;
			stats[11]++;
			flags[3] = true;
		}

		for (int i = 0; i < 4; i++) {
			switch (dirs[i]) {
			case 1:
				if (flags[0]) {
					chainMatch(col - 1, row, spriteId, depth + 1);
				}
				break;
			case 2:
				if (flags[1]) {
					chainMatch(col + 1, row, spriteId, depth + 1);
				}
				break;
			case 3:
				if (flags[2]) {
					chainMatch(col, row + 1, spriteId, depth + 1);
				}
				break;
			case 4:
				if (flags[3]) {
					chainMatch(col, row - 1, spriteId, depth + 1);
				}
				break;
			}
		}
	}

	/**
	 * Any settled piece in rows 10..15 that is not already clearing starts the 3-frame game-over
	 * countdown in stats[16].
	 */
	private void checkWarning() {
		for (int c = 0; c < 7; c++) {
			for (int r = 15; r >= 10; r--) {
				if (grid[c][r] <= 0
						|| sprites[grid[c][r]].visibility <= 1
						|| sprites[grid[c][r]].value >= 0) {
					continue;
				}
				stats[16] = 3;
			}
		}
	}

	private void updateGame11() {
		int placedCol;
		int placedRow;

		// stats[19] == 1 means pick up. It takes the run of equal pieces from the lowest filled
		// cell upward, counting them in stats[10]. It stops at a moving or clearing piece.
		if (stats[19] == 1) {
			for (int r = 15; r >= 0; r--) {
				if (grid[stats[4]][r] <= 0) {
					continue;
				}

				if (sprites[grid[stats[4]][r]].visibility < 2
						|| sprites[grid[stats[4]][r]].value >= 0) {
					break;
				}

				if (stats[9] == 0) {
					stats[9] = sprites[grid[stats[4]][r]].spriteId;
					stats[10] = 1;
					sprites[grid[stats[4]][r]].visibility = 0;
					grid[stats[4]][r] = 0;
					sprites[0].setAnimation(0x12);
				} else {
					if (stats[9] != sprites[grid[stats[4]][r]].spriteId) {
						break;
					}
					stats[10]++;
					sprites[grid[stats[4]][r]].visibility = 0;
					grid[stats[4]][r] = 0;
					sprites[0].setAnimation(0x12);
				}
				stats[14] = sprites[0].y - 4;
				stats[15] = stats[6] + stats[8] * r;
			}
			stats[19] = 0;
		} else if (stats[19] == 2) {
			if (stats[9] > 0) {
				placedCol = -1;
				placedRow = -1;
				try {
					for (int r = 15; r >= 0; r--) {
						if (grid[stats[4]][r] > 0) {
							for (int i = 0; i < stats[10] && r + i + 1 < 16; i++) {
								grid[stats[4]][r + i + 1] = (byte) spawnSprite(-1,
										stats[9], 2, 2, stats[5] + stats[4]
												* stats[7],
										stats[6] + (r + i + 1) * stats[8], 0, 0,
										0, 0, -1);
								placedCol = stats[4];
								placedRow = r + i + 1;
							}
							break;
						}
						if (r == 0 && grid[stats[4]][r] == 0) {
							for (int i = 0; i < stats[10] && r + i < 16; i++) {
								grid[stats[4]][r + i] = (byte) spawnSprite(-1,
										stats[9], 2, 2, stats[5] + stats[4]
												* stats[7],
										stats[6] + (r + i) * stats[8], 0, 0, 0,
										0, -1);
								placedCol = stats[4];
								placedRow = r + i;
							}
							break;
						}
					}
				} catch (Exception e) {
				}

				if (placedCol >= 0) {
					stats[11] = 0;
					chainMatch(placedCol, placedRow, stats[9], 1);

					// At least five pieces, including the placed ones, are needed for the chain to
					// clear.
					if (stats[11] > 4) {
						restoreSprites(true);
					} else {
						restoreSprites(false);
					}
					sprites[0].setAnimation(0x13);
				}

				stats[9] = 0;
				stats[10] = 0;
				checkWarning();
			}
			stats[19] = 0;
		}

		for (int i = 0; i < spriteCount; i++) {
			if (sprites[i].visibility > 0) {
				sprites[i].update();

				// value counts down once per frame, so each piece pops and scores 10 a
				// depth-dependent number of frames after the drop.
				if (sprites[i].value > 0) {
					sprites[i].value--;
					if (sprites[i].value == 0) {
						sprites[i].setAnimation(1);
						stats[2] += 10;
					}
				}
			}
		}

		for (int i = 0; i < effectCount; i++) {
			if (effects[i].state == 0) {
				continue;
			}
			effects[i].update();
		}

		// Compaction moves each piece one cell toward row 0 per frame into a free slot. Hidden
		// pieces (visibility 0) have their cells emptied.
		for (int c = 0; c < 7; c++) {
			for (int r = 1; r < 16; r++) {
				if (grid[c][r] <= 0) {
					continue;
				}
				if (sprites[grid[c][r]].visibility > 1) {
					if (grid[c][r - 1] > 0 && sprites[grid[c][r - 1]].visibility >= 2) {
						continue;
					}
					sprites[grid[c][r]].y -= stats[8];
					grid[c][r - 1] = grid[c][r];
					grid[c][r] = 0;
				} else if (sprites[grid[c][r]].visibility == 0) {
					grid[c][r] = 0;
				}
			}
		}

		for (int c = 0; c < 7; c++) {
			if (sprites[grid[c][0]].visibility == 0) {
				grid[c][0] = 0;
			}
		}

		if (stats[13] > 0) {
			stats[13] -= 2;
		}
		// stats[0] counts frames down to the next row push. The push shifts rows 0..13 down by
		// one, so row 14 is overwritten by row 13 and row 15 keeps its old value. A new row then
		// spawns at row 0, and stats[13] starts the smooth-scroll offset that decays by 2 per
		// frame.
		stats[0]--;

		if (stats[0] < 0) {
			stats[0] = stats[1];

			for (int c = 0; c < 7; c++) {
				for (int r = 13; r >= 0; r--) {
					grid[c][r + 1] = grid[c][r];

					if (grid[c][r] <= 0) {
						continue;
					}
					sprites[grid[c][r]].y += stats[8];
				}
			}

			for (int c = 0; c < 7; c++) {
				grid[c][0] = (byte) spawnSprite(-1, 0x33
						+ SpriteEffect.randomBelow(stats[12]), 2, 2, stats[5]
								+ c * stats[7], stats[6], 0, 0, 0, 0, -1);
			}

			stats[13] = stats[8];
			checkWarning();
		}

		if (stats[16] > 0) {
			stats[16]--;
			if (stats[16] == 0) {
				finalScore = stats[2];
				if (bonusScore == 0) {
					host.recordScore(10, stats[2]);
				}
				state = 42;
			}
		}

		// Thresholds in levelUpScores[10] descend from index 0 to 3. stats[18] is the percent
		// progress inside the current band. For example, with bands 200 and 100 and a score of
		// 150, it is 50. The final band divides by levelUpScores[10][3], which must be nonzero.
		if (stats[2] + bonusScore > GameData.levelUpScores[10][0]) {
			difficulty = 1;
			stats[1] = 40;
			stats[12] = 5;
			stats[18] = 0;
		} else if (stats[2] + bonusScore > GameData.levelUpScores[10][1]) {
			difficulty = 2;
			stats[1] = 50;
			stats[12] = 5;
			stats[18] = (stats[2] + bonusScore - GameData.levelUpScores[10][1]) * 100
					/ (GameData.levelUpScores[10][0] - GameData.levelUpScores[10][1]);
		} else if (stats[2] + bonusScore > GameData.levelUpScores[10][2]) {
			difficulty = 3;
			stats[1] = 50;
			stats[12] = 4;
			stats[18] = (stats[2] + bonusScore - GameData.levelUpScores[10][2]) * 100
					/ (GameData.levelUpScores[10][1] - GameData.levelUpScores[10][2]);
		} else if (stats[2] + bonusScore > GameData.levelUpScores[10][3]) {
			difficulty = 4;
			stats[1] = 60;
			stats[12] = 4;
			stats[18] = (stats[2] + bonusScore - GameData.levelUpScores[10][3]) * 100
					/ (GameData.levelUpScores[10][2] - GameData.levelUpScores[10][3]);
		} else {
			stats[18] = (stats[2] + bonusScore) * 100
					/ GameData.levelUpScores[10][3];
		}

		// The meter in stats[17] climbs by 1 per frame toward stats[18]. Passing 100 wraps it to 0
		// and shows an effect, and it never moves down.
		if (stats[17] != stats[18]) {
			stats[17]++;
			if (stats[17] > 100) {
				stats[17] = 0;
				spawnEffect(0, 120, 160,
						1, 20);
			}
		}
	}

	private void paintGame11(Graphics g) {
		System.out.println("11-11-11");
		g.drawImage(images[0], 0, 320, 36);

		for (int i = 0; i < spriteCount; i++) {
			// Slots 1..5 are drawn only as the held piece above the cursor, never at their board
			// position.
			if (i > 0 && i < 6) {
				if (stats[9] - 50 == i && stats[10] > 0) {
					if (stats[15] > 0 && stats[15] != stats[14]
							&& stats[10] == 1) {
						continue;
					}

					sprites[stats[9] - 50].x = sprites[0].x;
					sprites[stats[9] - 50].y = sprites[0].y - 4;
					sprites[stats[9] - 50].paint(g, 0, 0);
				}
			} else {
				if (sprites[i].visibility == 0) {
					continue;
				}
				sprites[i].paint(g, 0, i < 6 ? 0 : stats[13]);
			}
		}

		// The held piece slides toward the cursor by 52 pixels per frame and snaps when within 52.
		if (stats[15] > 0 && stats[15] != stats[14]) {
			if (stats[15] > stats[14] + 52) {
				stats[15] -= 52;
			} else if (stats[15] < stats[14] - 52) {
				stats[15] += 52;
			} else {
				stats[15] = stats[14];
			}

			sprites[stats[9] - 50].x = sprites[0].x;
			sprites[stats[9] - 50].y = stats[15];
			sprites[stats[9] - 50].paint(g, 0, 0);
		}

		for (int i = 0; i < effectCount; i++) {
			if (effects[i].state == 0) {
				continue;
			}
			effects[i].paint(g, 0, 0);
		}

		if (GameCanvas.frameCount % 2 == 0) {
			drawHud(g, 0, 0, 240, stats[17], stats[2], true);
		} else {
			drawHud(g, 0, 0, 240, stats[17], stats[2], false);
		}

		if (GameCanvas.targetState == -5 && this.state == 57) {
			SpriteEffect.drawSoftKey(g, host.iconSheet, 3);
		}
	}

    /** Slot X coordinate: 18 + slot*68 + 3. */
    private static int columnX(int slot) { return 18 + slot * 68 + 3; }

    /** Per-frame update of the current phase (stats[7]). */
	private void updateGame12() {
		// In the cup-shuffle mode, stats[4..6] are lift heights and stats[12] is the slot hiding
		// the prize. Each swap picks two distinct slots (stats[8] and stats[9]) and moves the
		// prize if it is in either one. The early return skips the second check so the prize is
		// not swapped back.
		if (stats[7] == 2) {
			if (stats[4] > 0) {
				if (stats[10] % 2 == 0) {
					stats[4]--;
					stats[5]--;
					stats[6]--;

					if (stats[4] <= 0) {
						stats[10] = -10;
					}
				}
				stats[10]++;
			} else if (stats[10] < 0) {
				stats[10]++;
				if (stats[10] == 0) {
					stats[1]++;
					stats[10] = 0;
					do {
						stats[8] = SpriteEffect.randomBelow(3);
						stats[9] = SpriteEffect.randomBelow(3);
					} while (stats[9] == stats[8]);
					if (stats[9] == stats[12]) {
						stats[12] = stats[8];
						return;
					}
					if (stats[8] == stats[12]) {
						stats[12] = stats[9];
					}
				}
			} else if (stats[10] < stats[11]) {
				stats[10]++;
			} else {
				// After stats[0] swaps, the game moves to the choose phase (3).
				if (stats[1] >= stats[0]) {
					stats[7] = 3;
				} else {
					stats[1]++;
					stats[10] = 1;
					do {
						stats[8] = SpriteEffect.randomBelow(3);
						stats[9] = SpriteEffect.randomBelow(3);
					} while (stats[9] == stats[8]);
					if (stats[9] == stats[12]) {
						stats[12] = stats[8];
						return;
					}
					if (stats[8] == stats[12]) {
						stats[12] = stats[9];
					}
				}
			}
		} else if (stats[7] == 4) {
			if (stats[4 + stats[13]] < 2) {
				stats[4 + stats[13]]++;
			} else if (stats[10] < 0) {
				stats[10]++;
			} else {
				stats[7] = 5;
				stats[10] = -10;
			}
		} else if (stats[7] == 5) {
			byte settled = 0;
			if (stats[4] < 2) {
				stats[4]++;
			} else {
				settled = 1;
			}

			if (stats[5] < 2) {
				stats[5]++;
			} else {
				settled++;
			}

			if (stats[6] < 2) {
				stats[6]++;
			} else {
				settled++;
			}

			// Once all three slots are lifted and the -10 frame delay has run, the round ends. A
			// correct pick scores difficulty*40 and raises difficulty; a wrong pick ends the game.
			if (settled == 3) {
				if (stats[10] < 0) {
					stats[10]++;
				} else {
					if (stats[12] == stats[13]) {
						stats[7] = 1;
						stats[2] += difficulty * 40;
						difficulty++;
					} else {
						finalScore = stats[2];
						if (bonusScore == 0) {
							host.recordScore(11, stats[2]);
						}
						state = 42;
					}
				}
			}
		}
	}

	private void paintGame12(Graphics g) {
		int bendAmt, bendY, v;

		System.out.println("12121212");
		if (GameCanvas.frameCount % 4 / 2 == 0) {
			g.drawImage(images[0], 0, 320, 36);
		} else {
			g.drawImage(images[7], 0, 320, 36);
		}

		switch (stats[7]) {
		// The case blocks fall through on purpose. Phase 1 adds an overlay, phase 3 adds the
		// selection frame, and phases 1 and 3..5 all draw the three slots. Phase 2 draws the arc
		// only while a swap is in progress.
		case 1:
			g.setClip(105, 75, 31, 40);
			g.drawImage(images[5], 105 - GameCanvas.frameCount % 2 * 31, 75, 0);
		case 2:
			if (stats[7] == 2 && stats[4] <= 0 && stats[10] >= 0) {
				// two slots swap along an arc while the third stays in place
				int fromX = columnX(stats[8]);
				int toX = columnX(stats[9]);
				// The three slot indices sum to 3, so this gives the slot not being swapped.
				int otherX = columnX(3 - stats[9] - stats[8]);
				int distance = toX - fromX;
				bendAmt = distance * stats[10] / stats[11];
				bendY = bendAmt * 40 / distance;
				// bendY rises to 20 at the middle of the swap, then falls, tracing an arc. For
				// example, a progress of 30 gives 10.
				if (bendY > 20) {
					bendY = 20 - (bendY - 20);
				}
				g.setClip(fromX + bendAmt, bendY + 140, 62, 75);
				g.drawImage(images[1], fromX + bendAmt - 62, bendY + 140, 0);
				g.setClip(otherX, 140, 62, 75);
				g.drawImage(images[1], otherX, 140, 0);
				g.setClip(toX - bendAmt, 140 - bendY, 62, 75);
				g.drawImage(images[1], toX - bendAmt - 62, 140 - bendY, 0);
				break;
			}
		case 3:
			if (stats[7] == 3) {
				drawFrameBorder(g, images[4], columnX(stats[13]) - 10, 130, 68,
						86);
			}
		case 4:
		case 5:
			for (int i = 0; i < 3; i++) {
				v = 0;
				if (stats[i + 4] == 1) {
					if (stats[12] == i) {
						v = 0xf8;
					} else {
						v = 0x7c;
					}
				} else if (stats[i + 4] == 2) {
					if (stats[12] == i) {
						v = 0x136;
					} else {
						v = 0xba;
					}
				}
				g.setClip(columnX(i), 140, 62, 75);
				g.drawImage(images[1], columnX(i) - v, 140, 0);
			}
			break;
		}

		if (stats[7] == 4 && GameCanvas.frameCount % 4 / 2 == 0 && stats[13] == stats[12]) {
			g.setClip(columnX(stats[13]) - 10, 125, 77, 84);
			g.drawImage(images[3], columnX(stats[13]) - 10, 125, 0);
		}

		drawNumber(g, images[6], 225, 45, stats[1], 12, 15, false);
		if (GameCanvas.frameCount % 2 == 0) {
			drawHud(g, 0, 0, 240, stats[3] / 10, stats[2], true);
		} else {
			drawHud(g, 0, 0, 240, stats[3] / 10, stats[2], false);
		}

		if (GameCanvas.targetState == -5 && this.state == 58) {
			SpriteEffect.drawSoftKey(g, host.iconSheet, 3);
		}
	}

	/**
	 * Sets up Drum Memory (game 13). stats[12] is the length of the sequence, which starts at 2,
	 * or at 4 when a bonus is active; stats[11] counts down to the end of the stage.
	 */
	private void initGame13() {
		startGameMusic();
		for (int i = 0; i < effectCount; i++) {
			if (effects[i].state == 0) {
				continue;
			}
			effects[i].state = 0;
		}
		stats[0] = 1;
		stats[1] = 0;
		stats[2] = 0;
		stats[3] = 1000;
		stats[4] = 0;
		stats[5] = 0;
		stats[6] = 0;
		stats[7] = 0;
		stats[8] = 0;
		stats[9] = 0;
		stats[10] = 0;
		stats[11] = 4;
		stats[12] = 2;
		stats[13] = 15;
		difficulty = 5;

		if (bonusScore != 0) {
			stats[12] = 4;
		}
	}

    private void updateGame13() {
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

    private void paintGame13(Graphics graphics) {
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

    private void pressGame13(int key) {
        int[][] positions = new int[][]{{93, 100}, {150, 145}, {93, 185}, {36, 145}, {108, 134}};
        // stats[9] is reset to -1 so that, as cases fall through, only the first matching case
        // sets the tap point, which is the pad centre (+28). Every direction then reaches the
        // check below.
        this.stats[9] = -1;
        switch (key) {
            case 2:
            case Canvas.KEY_NUM2:
                if (this.stats[9] == -1) {
                    this.stats[9] = positions[0][0] + 28;
                    this.stats[10] = positions[0][1] + 28;
                }
            case 8:
            case Canvas.KEY_NUM8:
                if (this.stats[9] == -1) {
                    this.stats[9] = positions[2][0] + 28;
                    this.stats[10] = positions[2][1] + 28;
                }
            case 4:
            case Canvas.KEY_NUM4:
                if (this.stats[9] == -1) {
                    this.stats[9] = positions[3][0] + 28;
                    this.stats[10] = positions[3][1] + 28;
                }
            case 6:
            case Canvas.KEY_NUM6:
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
                        case Canvas.KEY_NUM2:
                            pressed = 0;
                            break;
                        case 4:
                        case Canvas.KEY_NUM4:
                            pressed = 3;
                            break;
                        case 6:
                        case Canvas.KEY_NUM6:
                            pressed = 1;
                            break;
                        case 8:
                        case Canvas.KEY_NUM8:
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
            case Canvas.KEY_NUM5:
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

    private void initGame14() {
        this.startGameMusic();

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

    private void spawnMole(int dropType) {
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

    private void updateGame14() {
        if (GameCanvas.frameCount % this.stats[15] == 0) {
            int count = SpriteEffect.randomBelow(this.stats[16]) + 1;

            for (int n = 0; n < count; ++n) {
                this.spawnMole(1);
            }

            // A 5% chance per spawn tick adds one drop of type 3 or type 4.
            if (SpriteEffect.randomBelow(100) < 5) {
                this.spawnMole(3 + SpriteEffect.randomBelow(2));
            }
        }

        if (GameCanvas.frameCount % this.stats[17] == 0) {
            int count = SpriteEffect.randomBelow(this.stats[18]) + 1;

            for (int n = 0; n < count; ++n) {
                this.spawnMole(2);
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

    private void paintGame14(Graphics graphics) {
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

    private void pressGame14(int key) {
        // Only keys '1'..'9' select a slot; key - 49 maps '1' to slot 0.
        if (key > '0' && key < ':') {
            int slot = key - Canvas.KEY_NUM1;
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

                this.spawnAnimationEffect((short) 3, 2, this.grid[slot][1] + 26, this.grid[slot][2] + 28);
                this.stats[2] += 25;
                this.spawnEffect(25, this.grid[slot][1] + 26, this.grid[slot][2] + 26, 2, 10);
                // A hit slot becomes type 5 with a 3-tick timer.
                this.stats[slot + 4] = 503;
                // Difficulty falls one step per hit at most, once the score plus bonusScore passes
                // that level's threshold. Lower numbers mean faster spawning and shorter hold
                // times.
                if (this.difficulty == 2
                        && this.stats[2] + GameScene.bonusScore > GameData.levelUpScores[13][0]) {
                    this.difficulty = 1;
                    this.stats[1] = 8;
                    this.stats[15] = 10;
                    this.stats[16] = 5;
                    this.stats[17] = 20;
                    this.stats[18] = 4;
                    this.spawnEffect(0, 110, 160, 1, 15);
                } else if (this.difficulty == 3
                        && this.stats[2] + GameScene.bonusScore > GameData.levelUpScores[13][1]) {
                    this.difficulty = 2;
                    this.stats[1] = 15;
                    this.stats[15] = 15;
                    this.stats[16] = 4;
                    this.stats[17] = 50;
                    this.stats[18] = 3;
                    this.spawnEffect(0, 110, 160, 1, 15);
                } else if (this.difficulty == 4
                        && this.stats[2] + GameScene.bonusScore > GameData.levelUpScores[13][2]) {
                    this.difficulty = 3;
                    this.stats[1] = 20;
                    this.stats[15] = 20;
                    this.stats[16] = 3;
                    this.stats[17] = 80;
                    this.stats[18] = 2;
                    this.spawnEffect(0, 110, 160, 1, 15);
                } else if (this.difficulty == 5
                        && this.stats[2] + GameScene.bonusScore > GameData.levelUpScores[13][3]) {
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
                    this.spawnAnimationEffect((short) 3, 2, this.grid[slot][1] + 16, this.grid[slot][2] + 18);
                    this.spawnAnimationEffect((short) 60, 2, this.grid[slot][1] + 16, this.grid[slot][2] + 18);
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
                                this.spawnAnimationEffect((short) 3, 2, this.grid[cell - 4][1] + 16,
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

    private void initGame15() {
        this.startGameMusic();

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

        this.buildPairLayout(this.stats[8], this.stats[9], this.stats[6]);
    }

    private void buildPairLayout(int columns, int rows, int kinds) {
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

    private void updateGame15() {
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

                        this.spawnAnimationEffect((short) 3, 2, row + x * 55 + 25, col + y * 65 + 30);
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

            this.buildPairLayout(this.stats[8], this.stats[9], this.stats[6]);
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

	private void paintGame15(Graphics g){
		System.out.println("15151515");
		g.drawImage(images[0], 0, 320, 36);

		// Centres the grid horizontally on a 240-wide screen with a 55-pixel column pitch: 4
		// columns take 220, so the offset is (240-220)/2 = 10.
		int offsetX = (240 - stats[8] * 55) / 2;
		// Centres vertically in the 297 pixels below a 25-pixel top band, with a 65-pixel row
		// pitch: 4 rows take 260, so the offset is (297-260)/2 + 25 = 43.
		int offsetY = (297 - stats[9] * 65) / 2 + 25;

		for (int row = 0; row < stats[9]; row++) {
		    for (int col = 0; col < stats[8]; col++) {
		        // The tens digit of a cell picks one of three 50-pixel frames in images[1] (shifts
		        // of 0, -50 or -100); tens outside 0..14 draw nothing.
		        switch (grid[row][col] / 10) {
		            case 0:
		                g.setClip(offsetX + col * 55, offsetY + row * 65, 50, 60);
		                g.drawImage(images[1], offsetX + col * 55, offsetY + row * 65, 0);
		                break;
		            case 1:
		            case 2:
		            case 13:
		            case 14:
		                g.setClip(offsetX + col * 55, offsetY + row * 65, 50, 60);
		                g.drawImage(images[1], offsetX + col * 55 - 50, offsetY + row * 65, 0);
		                break;
		            case 3: case 4: case 5: case 6: case 7:
		            case 8: case 9: case 10: case 11: case 12:
		                g.setClip(offsetX + col * 55, offsetY + row * 65, 50, 60);
		                g.drawImage(images[1], offsetX + col * 55 - 100, offsetY + row * 65, 0);
		                g.setClip(offsetX + col * 55 + 25 - 16, offsetY + row * 65 + 30 - 16, 32, 32);
		                // The units digit picks a 32-pixel icon in images[2]: a unit of 1 draws
		                // the leftmost icon, 3 shifts the sheet left by 64.
		                g.drawImage(images[2], offsetX + col * 55 + 25 - 16 - ((grid[row][col] % 10 - 1) << 5), offsetY + row * 65 + 30 - 16, 0);
		                break;
		        }
		    }
		}

		// The highlight frame is 4 pixels larger than a 55x65 cell on every side, placed at column
		// stats[4] and row stats[5].
		drawFrameBorder(g, images[3], offsetX + 55 * stats[4] - 4, offsetY + 65 * stats[5] - 4, 59, 69);
		for (int i = 0; i < effectCount; i++) {
		    if (effects[i].state != 0) {
		        effects[i].paint(g, 0, 0);
		    }
		}

		// Resets the clip left by the cell and effect drawing, so the HUD is not cut off.
		g.setClip(0, 0, 240, 320);
		// Alternating the last flag each frame makes the HUD blink at half the frame rate.
		if (GameCanvas.frameCount % 2 == 0) {
		    drawHud(g, 0, 0, 240, stats[3] / 10, stats[2], true);
		} else {
		    drawHud(g, 0, 0, 240, stats[3] / 10, stats[2], false);
		}

		if (GameCanvas.targetState == -5 && state == 61) {
		    SpriteEffect.drawSoftKey(g, host.iconSheet, 3);
		}
	}

	// Draws the four 12x12 corners of a frame
	static void drawFrameBorder(Graphics g, Image img, int x, int y, int w, int h) {
	    g.setClip(x, y, 12, 12);
	    g.drawImage(img, x, y, 0);

	    g.setClip(x + w - 12, y, 12, 12);
	    g.drawImage(img, x + w - 24, y, 0);

	    g.setClip(x + w - 12, y + h - 12, 12, 12);
	    g.drawImage(img, x + w - 24, y + h - 24, 0);

	    g.setClip(x, y + h - 12, 12, 12);
	    g.drawImage(img, x, y + h - 24, 0);
	}
	/**
	 * Runs one game tick: spawning, sprite movement, life drain, and stepping the player between
	 * its two sides.
	 */
	private void updateGame16(){
		// Picks the regular type 1..6 once per tick, so a whole group shares one type.
		int type = SpriteEffect.randomBelow(6) + 1;

	    if (stats[6] > 0) {
	        // Burst mode: spawn on even ticks while the burst counter is above 30
	        stats[6]--;
	        if (stats[6] > 30 && stats[6] % 2 == 0) {
	            // Id is one of 14, 16, 18 or 20.
	            short id = (short)((SpriteEffect.randomBelow(4) << 1) + 14);
	            int spawnIdx;
	            // Stops at 5 sprites, when no slot is free, or when the new sprite clears the
	            // overlap check; any sprite that overlaps another is hidden and counts toward the
	            // 5.
	            for (int count = 0; count < 5
	                    && ((spawnIdx = spawnSprite(-1, id, 2, 2,
	                        SpriteEffect.randomBelow(2) * 300 - 30,
	                        SpriteEffect.randomBelow(380) - 30,
	                        3, 2, 0, 30, 1)) >= 0
	                    && findNearbySprite(spawnIdx, sprites, null) >= 0); count++) {
	                sprites[spawnIdx].visibility = 0;
	            }
	        }
	    } else {
	        // Normal spawning
	        if (GameCanvas.frameCount % 43 == 0) {
	            // Every 43 frames the group counter refills to 4 + (5 - difficulty) * 4, which is
	            // 4 at difficulty 5 and 20 at difficulty 1.
	            stats[2] = 4 + ((5 - difficulty) << 2); // Reset spawn counter
	        }

	        if (stats[2] > 0) {
	            // Spawn groups
	            if (stats[2] % 4 == 0) {
	                short id = (short)((SpriteEffect.randomBelow(4) << 1) + 14);
	                for (int count = 0; count < 5; count++) {
	                    int idx;
	                    // About 3% of spawns get type 7 or 8 in place of the regular type.
	                    if (SpriteEffect.randomBelow(100) < 3) {
	                        idx = spawnSprite(-1, id, 2, 2,
	                            SpriteEffect.randomBelow(2) * 300 - 30,
	                            SpriteEffect.randomBelow(380) - 30,
	                            3, 2, 0, 30, 7 + SpriteEffect.randomBelow(2));
	                    } else {
	                        idx = spawnSprite(-1, id, 2, 2,
	                            SpriteEffect.randomBelow(2) * 300 - 30,
	                            SpriteEffect.randomBelow(380) - 30,
	                            3, 2, 0, 30, type);
	                    }

	                    if (idx < 0 || findNearbySprite(idx, sprites, null) < 0) break;
	                    sprites[idx].visibility = 0;
	                }
	            }
	            stats[2]--;
	        }
	    }

	    updateObjects();

	    if (moveSprites(true) > 0) {
	        // Each sprite that escapes costs 100 life at difficulty 5 and 200 at difficulty 1.
	        stats[0] -= 100 + ((5 - difficulty) * 25);
	        stats[4] = 0; // Reset combo
	    }

	    // Slot 0 is the player, so only the other sprites age near the screen centre; the cap is 6
	    // + 24 - difficulty * 2, which is 20 at difficulty 5.
	    for (int i = 1; i < spriteCount; i++) {
	        if (sprites[i].visibility != 0 &&
	            Math.abs(sprites[i].x - 120) < 80 &&
	            sprites[i].speed < 6 + (24 - (difficulty << 1))) {
	            sprites[i].speed++;
	        }
	    }

	    // When life runs out, every sprite is hidden before switching to the game-over state 42.
	    if (stats[0] <= 0) {
	        finalScore = stats[1];
	        // The score is recorded only outside bonus mode.
	        if (bonusScore == 0) {
	            host.recordScore(15, stats[1]);
	        }

	        for (int i = 0; i < sprites.length; i++) {
	            sprites[i].visibility = 0;
	        }

	        state = 42;
	    } else {
	        // Life drains by 3 each tick that the game goes on.
	        stats[0] -= 3;
	    }

	    // Horizontal movement of player sprite
	    if (sprites[0].speed == 1) {
	        if (sprites[0].actionType == 2 || sprites[0].actionType == 6) {
	            sprites[0].x += 4;
	            if (sprites[0].actionType != 6) sprites[0].setAnimation(6);
	            if (sprites[0].x > 224) {
	                sprites[0].speed = -21;
	                sprites[0].setAnimation(2);
	            }
	        }
	    } else if (sprites[0].speed == -1) {
	        if (sprites[0].actionType == 2 || sprites[0].actionType == 7) {
	            sprites[0].x -= 4;
	            if (sprites[0].actionType != 7) sprites[0].setAnimation(7);
	            if (sprites[0].x < 26) {
	                sprites[0].speed = 21;
	                sprites[0].setAnimation(2);
	            }
	        }
	    } else if (sprites[0].speed > 1) {
	        sprites[0].speed--;
	    } else if (sprites[0].speed < -1) {
	        sprites[0].speed++;
	    }
	}

	private void paintGame16(Graphics g){
		// Swaps the two background frames every 2 frames.
		if (GameCanvas.frameCount % 4 / 2 == 0) {
		    g.drawImage(images[0], 0, 0, 0);
		} else {
		    g.drawImage(images[1], 0, 0, 0);
		}

		
		System.out.println("161616");
		AnimationManager.setClipRect(0, 0, 240, 320);

		if (stats[4] > 1) { // Show combo counter if active
		    int comboStrLen = String.valueOf(stats[4]).length();
		    // Centres the combo label, 89 pixels plus 12 per digit: a two-digit combo gives (240 -
		    // 113) / 2 = 63.
		    int xOffset = (240 - (89 + comboStrLen * 12)) / 2;

		    // stats[5] is set to 4 by a hit and counts down here, holding the highlighted label
		    // for 4 frames.
		    if (stats[5] > 0) {
		        AnimationManager.clipToRect(g, xOffset, 45, 59, 18);
		        g.drawImage(images[4], xOffset, 27, 0);
		        drawNumber(g, images[3], xOffset + 75 + String.valueOf(stats[4]).length() * 12 + 6, 45, stats[4], 12, 15, true);
		        stats[5]--;
		    } else {
		        AnimationManager.clipToRect(g, xOffset, 45, 59, 18);
		        if (GameCanvas.frameCount % 2 == 0) {
		            g.drawImage(images[4], xOffset, 45, 0);
		        } else {
		            g.drawImage(images[4], xOffset, 27, 0);
		        }
		        drawNumber(g, images[3], xOffset + 75 + String.valueOf(stats[4]).length() * 12 + 2, 45, stats[4], 12, 15, true);
		    }
		}

		// Draw border around play field
		drawFrameBorder(g, images[5], bounds[0][0], bounds[0][1], bounds[0][2], bounds[0][3]);

		// Draw all sprites and effects
		for (int i = 1; i < spriteCount; i++) {
		    if (sprites[i].visibility != 0) {
		        sprites[i].paint(g, 0, 0);

		        // Sprites whose value is 7 or 8 get an overlay frame, 128 pixels apart in
		        // images[7].
		        if (sprites[i].value == 7) {
		            AnimationManager.clipToRect(g, sprites[i].x - 16, sprites[i].y + 4, 32, 24);
		            g.drawImage(images[7], sprites[i].x - 16, sprites[i].y + 4, 0);
		        } else if (sprites[i].value == 8) {
		            AnimationManager.clipToRect(g, sprites[i].x - 16, sprites[i].y + 4, 32, 24);
		            g.drawImage(images[7], sprites[i].x - 16 - 128, sprites[i].y + 4, 0);
		        }

		        drawNumber(g, digitImage, sprites[i].x + 4, sprites[i].y - 7, sprites[i].value, 8, 11, true);
		    }
		}

		for (int i = 0; i < effectCount; i++) {
		    if (effects[i].state != 0) {
		        effects[i].paint(g, 0, 0);
		    }
		}

		if (GameCanvas.frameCount % 2 == 0) {
		    drawHud(g, 0, 0, 240, stats[0] / 10, stats[1], true);
		} else {
		    drawHud(g, 0, 0, 240, stats[0] / 10, stats[1], false);
		}

		// stats[3] is set to 3 by a miss, so the miss image shows for 3 frames.
		if (stats[3] > 0) {
		    stats[3]--;
		    g.setClip(0, 0, 240, 320);
		    g.drawImage(images[2], 112, 168, 0);
		}

		if (GameCanvas.targetState == -5 && state == 62) {
		    SpriteEffect.drawSoftKey(g, host.iconSheet, 3);
		}
	}

	/**
	 * Keys 2, 4, 5, 6 and 8 do nothing, and 10 opens the menu; any other key is treated as a
	 * character code, where subtracting 48 turns '0'..'9' into 0..9.
	 */
	private void pressGame16(int key){
		
		switch(key){
			case 2:
				break;
			case 4:
				break;
			case 5:
				break;
			case 6:
				break;
			case 8:
				break;
			case 10:
				host.menuIndex = 1;
				GameCanvas.targetState = -4;
				break;
			default:
				if (processHits(key - Canvas.KEY_NUM0)) {
		            // A hit restores 160 life at difficulty 5, capped at 1000.
		            stats[0] += 60 + difficulty * 20;
		            stats[5] = 4;
		            if (stats[0] > 1000) stats[0] = 1000;
		            sprites[0].setAnimation(8);
		        } else {
		            stats[4] = 0;
		            stats[3] = 3;
		            stats[0] -= 50;
		            sprites[0].setAnimation(9);
		        }

		}

	}

	/**
	 * Runs the setup for the state once per change; appliedState remembers the last state applied.
	 */
	public final void applyState(){
		if (state == appliedState) return;

	    switch (state) {
	        case 42: // Game over screen setup
	            sparkleTimers = new byte[5];
	            sparkleX = new int[5];
	            sparkleY = new int[5];
	            nameAccepted = false;

	            if (GameCanvas.playing) {
	                GameCanvas.playing = false;
	                GameCanvas.soundPlayer.stop();
	                GameCanvas.soundPlayer.reset();
	            }

	            // Sound was just stopped above, so the game-over track starts only when savedVolume
	            // is positive.
	            if (GameCanvas.savedVolume > 0 && !GameCanvas.playing) {
	                GameCanvas.playing = true;
	                host.resetSoundPlayer();
	                GameCanvas.soundPlayer.selectTrack(2);
	                GameCanvas.soundPlayer.rewind(0L);
	                GameCanvas.soundPlayer.play(-1);
	            }

	            lastKey = Canvas.KEY_NUM2;
	            tick = -80;
	            score = 0;
	            panelScaleMode = 1 + SpriteEffect.randomBelow(3);
	            delay = 0;

	            gameOverImage = GameCanvas.imageBank.loadImage(GameStrings.languageCodes[0] + "_gameover");

	            if (bonusScore == 0) {
	                tileImage = GameCanvas.imageBank.loadImage("defen_bigxing");
	                smallStarImage = GameCanvas.imageBank.loadImage("defen_smallxing");
	            } else {
	                tileImage = GameCanvas.imageBank.loadImage("defen_bigxing2");
	                smallStarImage = GameCanvas.imageBank.loadImage("defen_smallxing2");
	            }

	            sparkleImage = GameCanvas.imageBank.loadImage("texiao10");

	            // saveName keeps its last letter apart: the letters before it become the text, and
	            // the last letter sets the cursor character.
	            inputText = GameCanvas.saveName.length() > 1 ? GameCanvas.saveName.substring(0, GameCanvas.saveName.length() - 1) : "";
	            cursorPos = (byte)(1 + inputText.length());

	            if (GameCanvas.saveName.length() > 0) {
	                // Maps 'A'..'Z' to 0..25.
	                charIndex = GameCanvas.saveName.charAt(GameCanvas.saveName.length() - 1) - 65;
	            }
	            break;

	        case 46: // Release game resources and load the score screen
	            // Dropping the game arrays before loading the score-screen images lets the old
	            // data be freed first.
	            drawer = null;
	            sprites = null;
	            stageSpriteIds = null;
	            images = null;
	            imageNames = null;
	            effects = null;
	            grid = null;
	            spawnTable = null;
	            bounds = null;
	            stats = null;

	            if (host.menuBackground == null) {
	                host.menuBackground = GameCanvas.imageBank.loadImage("menu1");
	            }

	            if (GameCanvas.playing) {
	                GameCanvas.playing = false;
	                GameCanvas.soundPlayer.stop();
	                GameCanvas.soundPlayer.reset();
	            }

	            phase = 0;
	            host.skipSleep = true;
	            drawer = new AnimationManager();

	            if (bonusScore == 0) {
	                tileImage = GameCanvas.imageBank.loadImage("defen_bigxing");
	            } else {
	                tileImage = GameCanvas.imageBank.loadImage(GameStrings.languageCodes[0] + "_highscore");
	            }

	            pressKeyImage = GameCanvas.imageBank.loadImage(GameStrings.languageCodes[0] + "_press");

	            if (smallStarImage == null) {
	                smallStarImage = GameCanvas.imageBank.loadImage("defen_smallxing2");
	            }

	            hudMarkerImage = GameCanvas.imageBank.loadImage("xuecao_2");
	            break;

	        case 47:
	            initGame1();
	            break;

	        case 48:
	            initGame2();
	            break;

	        case 49:
	            initGame3();
	            break;

	        case 50:
	            initGame4();
	            break;

	        case 51:
	            initGame5();
	            break;

	        case 52:
	            initGame6();
	            break;

	        case 53:
	            initGame7();
	            break;

	        case 54:
	            initGame8();
	            break;

	        case 55:
	            initGame9();
	            break;

	        case 56:
	            initGame10();
	            break;

	        case 57:
	            try {
	                initGame11();
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
	            break;

	        case 58:
	            startGameMusic();
	            stats[0] = 3;
	            stats[1] = 0;
	            stats[2] = 0;
	            stats[3] = 1000;
	            stats[4] = 2;
	            stats[5] = 2;
	            stats[6] = 2;
	            stats[7] = 1;
	            stats[8] = 0;
	            stats[9] = 0;
	            stats[10] = 0;
	            stats[11] = 11;
	            stats[12] = SpriteEffect.randomBelow(3);
	            stats[13] = 0;

	            if (bonusScore == 0) {
	                difficulty = 1;
	            } else {
	                difficulty = 8;
	            }
	            break;

	        case 59:
	            initGame13();
	            break;

	        case 60:
	            initGame14();
	            break;

	        case 61:
	            initGame15();
	            break;

	        case 62:
	            startGameMusic();

	            if (bonusScore == 0) {
	                difficulty = 5;
	            } else {
	                difficulty = 5;
	                bonusScore = 1;
	            }

	            // The play box is a square 52 + difficulty * 15 wide, centred on (120, 172): at
	            // difficulty 5 it is 127 wide and starts at (57, 109).
	            bounds = new int[][] {
	                {
	                    120 - (52 + difficulty * 15) / 2,
	                    172 - (52 + difficulty * 15) / 2,
	                    52 + difficulty * 15,
	                    52 + difficulty * 15
	                }
	            };

	            stats[0] = 1000;
	            stats[1] = 0;
	            stats[2] = 5;
	            stats[3] = 0;
	            stats[4] = 0;
	            stats[5] = 0;

	            // Slot 0 must be the player, because the update and paint loops treat index 0
	            // apart.
	            spawnSprite(0, 0, 2, 2, 120, 320, 0, 8, 0, 0, 0);
	            sprites[0].setAnimation(2);
	            break;
	    }

	    appliedState = state;
	}

    /**
     * Each frame runs exactly one branch chosen by appliedState, and render() uses the same state
     * numbers.
     */
    public final void update() {
        switch (appliedState) {
            case 45:
                // Leaving for state 45 ends the in-game flag and hands control back to the canvas
                // through targetState -4. This scene does nothing more in that state.
                GameCanvas.inGame = false;
                GameCanvas.targetState = -4;
                return;
            case 46:
                // Loading runs one step per frame: level setup, images in two halves, stage data, actors, effects
                if (phase == 0) {
                    // currentGame selects the level. A value outside 1–16 assigns nothing here,
                    // so imageNames, stageSpriteIds and the counts keep whatever they held before.
                    switch (currentGame) {
                        case 1:
                            // Every case must leave stageSpriteIds with at least one entry, because
                            // phase 18 builds every actor from stageSpriteIds[0].
                            short[] shorts1 = { 3, 4, 5, 6, 7, 8, 9, 57, 58, 59, 60, 61 };
                            stageSpriteIds = shorts1;
                            String[] strings = { "bg1", "png_zhuqian", "sprite_shuiguo2", "houzi2", "bg1_2" };
                            imageNames = strings;
                            // spriteCount and effectCount are bytes, so they must stay at 127 or
                            // below. They size the actor and effect arrays built in phases 18 and
                            // 19.
                            spriteCount = 30;
                            effectCount = 15;
                            gameState = 47;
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
                            stageSpriteIds = shorts2;
                            String[] strings2 = { "bg2", "qipao", "bg2_2" };
                            imageNames = strings2;
                            spriteCount = 15;
                            effectCount = 5;
                            gameState = 48;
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
                            stageSpriteIds = shorts3;
                            // The first language code is put before "_combo", so this image name
                            // depends on the active language.
                            String comboStr = String.valueOf(GameStrings.languageCodes[0]) + "_combo";
                            // An empty name still takes a slot, so the image indices stay the same
                            // across levels.
                            String[] strings3 = { "bg3", "", "bg3_2", "number4", comboStr, "x", "liwu", "jiguang" };
                            imageNames = strings3;
                            spriteCount = 15;
                            effectCount = 5;
                            gameState = 49;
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
                            stageSpriteIds = arr4;
                            String[] strings4 = { "bg4", "haitun", "bg4_2" };
                            imageNames = strings4;
                            spriteCount = 30;
                            effectCount = 5;
                            gameState = 50;
                            AnimationManager.setClipRect(0, 0, 240, 320);
                            stats = new int[14];
                            break;
                        case 5:
                            short[] shorts5 = { 33, 3, 29, 30, 31, 32, 60, 62 };
                            stageSpriteIds = shorts5;
                            String[] strings5 = { "bg5", "", "bg5_2", "liwu", "qipao" };
                            imageNames = strings5;
                            spriteCount = 25;
                            effectCount = 10;
                            gameState = 51;
                            AnimationManager.setClipRect(0, 0, 240, 320);
                            int[][] arr5 = { {30, 31, 32}, {33, 62} };
                            spawnTable = arr5;
                            int[] stats5 = new int[8];
                            stats5[3] = 1000;
                            stats = stats5;
                            break;
                        case 6:
                            short[] shorts6 = { 36, 3 };
                            stageSpriteIds = shorts6;
                            String[] strings6 = { "bg6", "yazi_qi", "bg6_2", "x" };
                            imageNames = strings6;
                            spriteCount = 5;
                            effectCount = 3;
                            gameState = 52;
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
                            stageSpriteIds = shorts7;
                            String[] strings7 = { "bg7", "", "bg7_2", "qipao" };
                            imageNames = strings7;
                            spriteCount = 25;
                            effectCount = 5;
                            gameState = 53;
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
                            stageSpriteIds = shorts8;
                            String[] strings8 = { "bg8", "yazi", "bg8_2", "kuang", "x" };
                            imageNames = strings8;
                            spriteCount = 16;
                            effectCount = 6;
                            gameState = 54;
                            AnimationManager.setClipRect(0, 0, 240, 320);
                            int[] stats8 = new int[19];
                            stats = stats8;
                            break;
                        case 9:
                            short[] shorts9 = { 44, 45, 46, 47, 48, 49 };
                            stageSpriteIds = shorts9;
                            String[] strings9 = { "bg9", "number2", "bg9_2" };
                            imageNames = strings9;
                            spriteCount = 25;
                            effectCount = 6;
                            gameState = 55;
                            AnimationManager.setClipRect(0, 0, 240, 320);
                            int[] stats9 = new int[14];
                            stats = stats9;
                            break;
                        case 10:
                            short[] shorts10 = { 56, 3 };
                            stageSpriteIds = shorts10;
                            String[] strings10 = { "bg10", "", "bg10_2", "xuehua", "qiang", "x", "liwu" };
                            imageNames = strings10;
                            spriteCount = 1;
                            effectCount = 40;
                            gameState = 56;
                            int[] stats10 = new int[14];
                            stats = stats10;
                            break;
                        case 11:
                            short[] shorts11 = { 50, 51, 52, 53, 54, 55 };
                            stageSpriteIds = shorts11;
                            String[] strings11 = { "bg11", "", "" };
                            imageNames = strings11;
                            spriteCount = 80;
                            effectCount = 1;
                            gameState = 57;
                            AnimationManager.setClipRect(0, 19, 240, 301);
                            int[] stats11 = new int[20];
                            stats11[0] = 100;
                            stats11[1] = 100;
                            stats = stats11;
                            break;
                        case 12:
                            short[] shorts12 = { 3 };
                            stageSpriteIds = shorts12;
                            String[] strings12 = { "bg12", "bingxiang", "", "texiao5", "kuang", "texiao7", "number4", "bg12_2" };
                            imageNames = strings12;
                            spriteCount = 1;
                            effectCount = 1;
                            gameState = 58;
                            AnimationManager.setClipRect(0, 0, 240, 320);
                            int[] stats12 = new int[14];
                            stats = stats12;
                            break;
                        case 13:
                            short[] shorts13 = { 3 };
                            stageSpriteIds = shorts13;
                            String comboStr2 = String.valueOf(GameStrings.languageCodes[0]) + "_texiao9";
                            String[] strings13 = { "bg13", "bg13_2", "gu", comboStr2, "texiao8", "x", "texiao7" };
                            imageNames = strings13;
                            spriteCount = 1;
                            effectCount = 10;
                            gameState = 59;
                            int[] stats13 = new int[21];
                            stats = stats13;
                            break;
                        case 14:
                            short[] shorts14 = { 3, 60 };
                            stageSpriteIds = shorts14;
                            String[] strings14 = { "bg14", "bg14_2", "dishu1", "dishu2", "dishu3", "x" };
                            imageNames = strings14;
                            spriteCount = 1;
                            effectCount = 20;
                            gameState = 60;
                            int[] stats14 = new int[21];
                            stats = stats14;
                            break;
                        case 15:
                            short[] shorts15 = { 3 };
                            stageSpriteIds = shorts15;
                            String[] strings15 = { "bg15", "pai", "sprite_xingxing", "kuang", "", "" };
                            imageNames = strings15;
                            spriteCount = 1;
                            effectCount = 10;
                            gameState = 61;
                            int[] stats15 = new int[21];
                            stats = stats15;
                            break;
                        case 16:
                            short[] shorts16 = { 0, 14, 15, 16, 17, 18, 19, 20, 21, 60 };
                            stageSpriteIds = shorts16;
                            String comboStr3 = String.valueOf(GameStrings.languageCodes[0]) + "_combo";
                            String[] strings16 = { "bg16", "bg16_2", "x", "number4", comboStr3, "kuang", "", "liwu" };
                            imageNames = strings16;
                            spriteCount = 20;
                            effectCount = 10;
                            gameState = 62;
                            AnimationManager.setClipRect(0, 0, 240, 320);
                            // The square grows with difficulty. At the default of 5 it is 30 + 50
                            // = 80 pixels on each side.
                            int frameSize = 30 + difficulty * 10;
                            int[][] boxes = { {14, 16, 18, 20} };
                            spawnTable = boxes;
                           
                            // Square area centred on (120, 172)
                            int startX = 120 - frameSize / 2;
                            int startY = 172 - frameSize / 2;
                            int[][] bounds = { {startX, startY, frameSize, frameSize} };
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
                    drawer.loadStage(stageSpriteIds.length, stageSpriteIds, phase);
                } else if (phase == 18) {
                    // Every actor starts from the same first entry of stageSpriteIds and shares one
                    // drawer. That drawer must already hold the stage data from phases 3–16.
                    sprites = new Actor[spriteCount];
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i] = new Actor(stageSpriteIds[0], this);
                        sprites[i].setAnimations(drawer);
                    }
                } else if (phase == 19) {
                    effects = new SpriteEffect[effectCount];
                    for (int i = 0; i < effectCount; i++) {
                        effects[i] = new SpriteEffect(drawer, this);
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
                updateGame1();
                return;

            case 48:
                updateGame2();
                return;

            case 49:
                updateGame3();
                return;

            case 50:
                updateGame4();
                return;

            case 51:
                updateGame5();
                return;

            case 52:
                updateGame6();
                return;

            case 53:
                updateGame7();
                return;

            case 54:
                updateGame8();
                return;

            case 55:
                updateGame9();
                return;

            case 56:
                updateGame10();
                return;

            case 57:
                updateGame11();
                return;

            case 58:
                updateGame12();
                return;

            case 59:
                updateGame13();
                return;

            case 60:
                updateGame14();
                return;

            case 61:
                updateGame15();
                return;

            case 62:
                updateGame16();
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
        switch (appliedState) {
            case 46:
                // Anchor 17 is HCENTER|TOP, so x = 120 centres the image on the 240-pixel-wide
                // screen.
                gfx.drawImage(host.menuBackground, 120, 0, 17);

                for (int i = 0; i < 3; i++) {
                    // Each 16x16 clip shows one frame of the icon strip. The image is shifted left
                    // by 16 pixels for each frame it skips, so row i shows frame i.
                    gfx.setClip(91, 70 + i * 25, 16, 16);
                    gfx.drawImage(smallStarImage, 91 - 16 * (2 - i), 70 + i * 25, 0);

                    if (bonusScore == 0) {
                        // The number's x position grows by 8 pixels per digit. A 3-digit value
                        // starts its call at 116 + 24 = 140.
                        drawNumber(gfx, digitImage, 116 + (("" + starThreshold(currentGame, 2 - i)).length() << 3), 70 + i * 25 + 2, starThreshold(currentGame, 2 - i), 8, 11, false);
                    } else {
                        // Once bonusScore is non-zero, the saved scores are shown instead. They
                        // are looked up at the row currentGame + 15.
                        drawNumber(gfx, digitImage, 116 + (("" + GameCanvas.scores[currentGame + 15][i]).length() << 3), 70 + i * 25 + 2, GameCanvas.scores[currentGame + 15][i], 8, 11, false);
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
                    gfx.drawImage(pressKeyImage, 120, 291, 3);
                }

                // The clip is opened back up so the next state does not inherit the loading clip.
                AnimationManager.setClipRect(0, 0, 320, 320);
                return;

            case 47:
                paintGame1(gfx);
                return;

            case 48:
                paintGame2(gfx);
                return;

            case 49:
                paintGame3(gfx);
                return;

            case 50:
                paintGame4(gfx);
                return;

            case 51:
                paintGame5(gfx);
                return;

            case 52:
                paintGame6(gfx);
                return;

            case 53:
                paintGame7(gfx);
                return;

            case 54:
                paintGame8(gfx);
                return;

            case 55:
                paintGame9(gfx);
                return;

            case 56:
                paintGame10(gfx);
                return;

            case 57:
                paintGame11(gfx);
                return;

            case 58:
                paintGame12(gfx);
                return;

            case 59:
                paintGame13(gfx);
                return;

            case 60:
                paintGame14(gfx);
                return;

            case 61:
                paintGame15(gfx);
                return;

            case 62:
                paintGame16(gfx);
                return;

            case 63:
                return;

            case 64:
                return;

            case 42:
                if (delay < 9) {
                    paintGame(gfx, currentGame);
                    // Over delay 0–8, the top half of the bubble slides in from the left and the
                    // bottom half from the right. At delay 0 each half is 200 pixels off centre,
                    // and at delay 8 they meet.
                    gfx.setClip((240 - gameOverImage.getWidth()) / 2 - (8 - delay) * 25, 150, gameOverImage.getWidth(), gameOverImage.getHeight() / 2);
                    gfx.drawImage(gameOverImage, (240 - gameOverImage.getWidth()) / 2 - (8 - delay) * 25, 150, 20);
                    gfx.setClip((240 - gameOverImage.getWidth()) / 2 + (8 - delay) * 25, 150 + gameOverImage.getHeight() / 2, gameOverImage.getWidth(), gameOverImage.getHeight() / 2);
                    gfx.drawImage(gameOverImage, (240 - gameOverImage.getWidth()) / 2 + (8 - delay) * 25, 150, 20);
                } else if (delay < 22) {
                    paintGame(gfx, currentGame);
                    gfx.setClip((240 - gameOverImage.getWidth()) / 2, 150, gameOverImage.getWidth(), gameOverImage.getHeight());
                    gfx.drawImage(gameOverImage, (240 - gameOverImage.getWidth()) / 2, 150, 20);
                } else if (delay < 30) {
                    paintGame(gfx, currentGame);
                    gfx.setClip((240 - gameOverImage.getWidth()) / 2, 150, gameOverImage.getWidth(), gameOverImage.getHeight());
                    gfx.drawImage(gameOverImage, (240 - gameOverImage.getWidth()) / 2, 150, 20);
                    gfx.setClip(0, 0, 240, 320);
                    // The backdrop slides in from the right. At delay 23 it is 240 pixels over,
                    // and at delay 29 it reaches 0.
                    drawResultPanel(gfx, 240 * (29 - delay) / 6, 0);
                }

                if (delay > 44) {
                    drawResultPanel(gfx, 0, GameCanvas.frameCount);
                    AnimationManager.setClipRect(0, 0, 240, 320);
                    AnimationManager.clipToRect(gfx, 0, 0, 240, 320);

                    byte offsetA = 0;
                    byte offsetB = 0;

                    if (delay >= 293 && delay <= 300) {
                        // delay - 293 runs from 0 to 7 and grows the panel step by step while the
                        // name prompt opens.
                        SpriteEffect.drawScaledPanel(gfx, host.panelImage, 10, 120, 220, 80, delay - 293, 7, panelScaleMode);
                        gfx.setColor(16777215);
                        BitmapFont.drawPlain(gfx, GameStrings.enterNameText, 120, 140, 17);
                        // cursorPos is the 1-based position being edited, so cursorPos must be at
                        // least 1. The text before it is drawn as it is, the letter being picked
                        // is drawn next in another colour, and the rest of the text follows.
                        GameCanvas.bigText.drawText(gfx, inputText.substring(0, cursorPos - 1), 100, 172, 0);
                        gfx.setColor(3702218);
                        // Blinking underline under the letter being chosen
                        if (GameCanvas.frameCount % 2 == 0) {
                             gfx.drawLine(
                                100 + TextPaginator.estimateWidth(inputText.substring(0, cursorPos - 1)), 
                                172 + TextPaginator.getFontHeight(), 
                                100 + TextPaginator.estimateWidth(inputText.substring(0, cursorPos - 1)) + TextPaginator.estimateWidth(new StringBuffer().append(GameStrings.letters[charIndex]).toString()), 
                                172 + TextPaginator.getFontHeight()
                            );
                        }
                        gfx.setColor(16765205);
                        GameCanvas.bigText.drawText(gfx, new StringBuffer().append(GameStrings.letters[charIndex]).toString(), 100 + TextPaginator.estimateWidth(inputText.substring(0, cursorPos - 1)), 172, 0);
                        
                        // The tail after the chosen letter is drawn only when there is text past
                        // that position. This requires cursorPos to be no more than the length of
                        // inputText.
                        if (cursorPos - 1 < inputText.length()) {
                            GameCanvas.bigText.drawText(gfx, new StringBuffer().append(inputText.substring(cursorPos)).toString(), 100 + TextPaginator.estimateWidth(inputText.substring(0, cursorPos - 1)) + TextPaginator.estimateWidth(new StringBuffer().append(GameStrings.letters[charIndex]).toString()), 172, 0);
                        }

                        SpriteEffect.drawSoftKey(gfx, host.iconSheet, 2);

                    } else if (delay == 400) {
                        SpriteEffect.drawScaledPanel(gfx, host.panelImage, 10, 120, 220, 95, 7, 7, panelScaleMode);
                        gfx.setColor(3702218);
                        GameCanvas.bigText.drawText(gfx, new StringBuffer().append(inputText).toString(), 120, 130, 17);
                        // The underline is centred on x = 120 using the fixed character width
                        // times the text length.
                        gfx.drawLine(120 - inputText.length() * GameCanvas.bigText.charWidth / 2, 130 + TextPaginator.getFontHeight(), 120 + inputText.length() * GameCanvas.bigText.charWidth / 2, 130 + TextPaginator.getFontHeight());

                        if (active) {
                            offsetA = bounce;
                        } else {
                            offsetB = bounce;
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
                        SpriteEffect.drawScaledPanel(gfx, host.panelImage, 10, 120, 220, 100, delay - 193, 7, panelScaleMode);
                        BitmapFont.drawPlain(gfx, GameStrings.playAgainPrompt, 120, 130, 17);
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
                                offsetA = bounce;
                            } else {
                                offsetB = bounce;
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

    public final void onKeyPressed(int i) {
        switch (appliedState) {

            case 42:
                // high-score name entry
                if (this.delay == 300) {
                    switch (i) {
                        case 2: // '\002'
                            if (this.charIndex > 0)
                                this.charIndex--;
                            break;

                        case 3: // '\003'
                            if (this.inputText.length() > 1) {
                                // Letters map to indexes as char minus 'A', so this assumes
                                // GameStrings.letters is in alphabetical order starting at 'A'.
                                // The last stored letter is pulled back into the picker and
                                // dropped from inputText until it is confirmed again.
                                this.charIndex = this.inputText.charAt(this.inputText.length() - 1) - 65;
                                this.cursorPos = (byte) this.inputText.length();
                                this.inputText = this.inputText.substring(0, this.inputText.length() - 1);
                                this.lastKey = 0;
                            } else if (this.inputText.length() == 1) {
                                this.charIndex = this.inputText.charAt(0) - 65;
                                this.cursorPos = 1;
                                this.inputText = "";
                                this.lastKey = Canvas.KEY_NUM2;
                            }
                            break;

                        case 4: // '\004'
                            if (this.cursorPos > 1) {
                                // The letter currently in the picker is written back into its slot
                                // before the cursor moves left, so the edit is not lost.
                                this.inputText = replaceCharAt(this.inputText, GameStrings.letters[this.charIndex], this.cursorPos - 1);
                                this.cursorPos--;
                            }
                            if (this.inputText.length() > 0)
                                this.charIndex = this.inputText.charAt(this.cursorPos - 1) - 65;
                            break;

                        case 5: // '\005'
                        case 6: // '\006'
                            // Names are at most 5 letters. The cursor can sit one place past the
                            // stored text, and there the picked letter is only appended on the way
                            // forward.
                            if (this.cursorPos < 5)
                                if (this.cursorPos >= this.inputText.length()) {
                                    if (this.cursorPos != this.inputText.length())
                                        this.inputText += GameStrings.letters[this.charIndex];
                                    this.cursorPos++;
                                    this.charIndex = 0;
                                    this.lastKey = Canvas.KEY_NUM2;
                                } else {
                                    this.inputText = replaceCharAt(this.inputText, GameStrings.letters[this.charIndex], this.cursorPos - 1);
                                    this.charIndex = this.inputText.charAt(this.cursorPos) - 65;
                                    this.cursorPos++;
                                    // When the cursor reaches the end of the stored text, the last
                                    // letter is taken out of inputText again. It stays shown
                                    // through charIndex until it is confirmed.
                                    if (this.cursorPos == this.inputText.length())
                                        if (this.inputText.length() > 1)
                                            this.inputText = this.inputText.substring(0, this.inputText.length() - 1);
                                        else
                                            this.inputText = "";
                                }
                            break;

                        case 8: // '\b'
                            if (this.charIndex < GameStrings.letters.length - 1)
                                this.charIndex++;
                            this.lastKey = 0;
                            break;

                        case 10: // '\n'
                            // Confirming first commits the letter in the picker, then switches to
                            // the yes/no prompt (delay 400) with "yes" preselected.
                            if (this.cursorPos >= this.inputText.length()) {
                                this.inputText += GameStrings.letters[this.charIndex];
                                this.cursorPos++;
                                this.charIndex = 0;
                            } else {
                                this.inputText = replaceCharAt(this.inputText, GameStrings.letters[this.charIndex], this.cursorPos - 1);
                                this.charIndex = this.inputText.charAt(this.cursorPos) - 65;
                                this.cursorPos++;
                            }
                            this.active = true;
                            this.delay = 400;
                            break;

                        // digit keys cycle through letters like a phone keypad
                        case Canvas.KEY_NUM2:
                        case Canvas.KEY_NUM3:
                        case Canvas.KEY_NUM4:
                        case Canvas.KEY_NUM5:
                        case Canvas.KEY_NUM6:
                            // Pressing a different key restarts the cycle at -1, so the
                            // pre-increment below lands on that key's first letter.
                            if (this.lastKey != i)
                                this.charIndex = -1;
                            this.lastKey = i;
                            // Each of keys 2 to 6 owns three letters starting at (key-'2')*3. For
                            // example, pressing '3' three times gives 3, 4, 5, and a fourth press
                            // wraps back to 3, because the base is a multiple of 3.
                            this.charIndex = (i - Canvas.KEY_NUM2) * 3 + ++this.charIndex % 3;
                            break;

                        case Canvas.KEY_NUM7:
                            if (this.lastKey != i)
                                this.charIndex = -1;
                            this.lastKey = i;
                            // Key 7 owns four letters, 15 to 18. On the first press, Java's % of a
                            // negative value gives -3, so the clamp below sets the index to 15.
                            // After that, the index cycles 16, 17, 18, 15.
                            this.charIndex = (i - Canvas.KEY_NUM2) * 3 + (++this.charIndex - (i - Canvas.KEY_NUM2) * 3) % 4;
                            if (this.charIndex < (i - Canvas.KEY_NUM2) * 3)
                                this.charIndex = (i - Canvas.KEY_NUM2) * 3;
                            break;

                        case Canvas.KEY_NUM8:
                            if (this.lastKey != i)
                                this.charIndex = -1;
                            this.lastKey = i;
                            // Key 8 starts one slot later than the three-per-key pattern because
                            // key 7 used four letters. Its three letters are 19 to 21, and the
                            // clamp covers the first press the same way.
                            this.charIndex = (i - Canvas.KEY_NUM2) * 3 + 1 + (++this.charIndex - ((i - Canvas.KEY_NUM2) * 3 + 1)) % 3;
                            if (this.charIndex < (i - Canvas.KEY_NUM2) * 3 + 1)
                                this.charIndex = (i - Canvas.KEY_NUM2) * 3 + 1;
                            break;

                        case Canvas.KEY_NUM9:
                            if (this.lastKey != i)
                                this.charIndex = -1;
                            this.lastKey = i;
                            // Key 9 owns four letters, 22 to 25. This needs letters to hold at
                            // least 26 entries.
                            this.charIndex = (i - Canvas.KEY_NUM2) * 3 + 1 + (++this.charIndex - ((i - Canvas.KEY_NUM2) * 3 + 1)) % 4;
                            if (this.charIndex < (i - Canvas.KEY_NUM2) * 3 + 1)
                                this.charIndex = (i - Canvas.KEY_NUM2) * 3 + 1;
                            break;

                        default:
                            break;
                    }
                } else if (this.delay == 400) {
                    switch (i) {
                        case 2: // '\002'
                        case 8: // '\b'
                        case Canvas.KEY_NUM2:
                        case Canvas.KEY_NUM8:
                            // Up and down only toggle the yes/no choice, and the choice is kept in
                            // active.
                            this.active = !this.active;
                            break;

                        case 3: // '\003'
                            // Going back re-opens the last letter for editing, in the same way as
                            // key 3 in edit mode.
                            this.delay = 300;
                            if (this.inputText.length() > 1) {
                                this.charIndex = this.inputText.charAt(this.inputText.length() - 1) - 65;
                                this.cursorPos = (byte) this.inputText.length();
                                this.inputText = this.inputText.substring(0, this.inputText.length() - 1);
                            } else if (this.inputText.length() == 1) {
                                this.charIndex = this.inputText.charAt(0) - 65;
                                this.cursorPos = 1;
                                this.inputText = "";
                            }
                            break;

                        case 5: // '\005'
                        case 10: // '\n'
                        case Canvas.KEY_NUM5:
                            if (this.active) {
                                // nameAccepted records that the name was accepted. The result screen
                                // later saves it only when this is set.
                                this.nameAccepted = true;
                                this.delay = 200;
                            } else {
                                this.delay = 300;
                                if (this.inputText.length() > 1) {
                                    this.charIndex = this.inputText.charAt(this.inputText.length() - 1) - 65;
                                    this.cursorPos = (byte) this.inputText.length();
                                    this.inputText = this.inputText.substring(0, this.inputText.length() - 1);
                                } else if (this.inputText.length() == 1) {
                                    this.charIndex = this.inputText.charAt(0) - 65;
                                    this.cursorPos = 1;
                                    this.inputText = "";
                                }
                            }
                            break;

                        default:
                            break;
                    }
                } else {
                    switch (i) {
                        case 2: // '\002'
                        case 8: // '\b'
                        case Canvas.KEY_NUM2:
                        case Canvas.KEY_NUM8:
                            if (this.delay == 200)
                                this.active = !this.active;
                            break;

                        case 5: // '\005'
                        case 10: // '\n'
                        case Canvas.KEY_NUM5:
                            // This condition reduces to delay >= 53, so key presses do nothing
                            // until the counter gets that far.
                            if (this.delay >= 25 && this.delay >= 35 && this.delay >= 53) {
                                // A first press adds finalScore to score at once. The press
                                // after that is the one that leaves the screen.
                                if (this.finalScore != 0) {
                                    this.score += this.finalScore;
                                    this.finalScore = 0;
                                } else if (this.delay == 200) {
                                    if (this.active)
                                        this.state = 46 + currentGame;
                                    else if (bonusScore != 0) {
                                        GameCanvas.targetState = -17;
                                        GameCanvas.inGame = false;
                                    }
                                    AnimationManager.setClipRect(0, 0, 240, 320);
                                    if (this.nameAccepted) {
                                        // Each row keeps three names. Lower-ranked entries are
                                        // moved down one slot, starting from the bottom, before
                                        // the new name goes into the freed slot. The last name in
                                        // the row is dropped.
                                        for (int j = 2; j > 2 - starRating(currentGame, this.score); j--)
                                            GameCanvas.playerNames[currentGame - 1][j] = GameCanvas.playerNames[currentGame - 1][j - 1];

                                        GameCanvas.playerNames[currentGame - 1][2 - starRating(currentGame, this.score)] = this.inputText;
                                        GameCanvas.saveName = this.inputText;
                                        // Names are saved before the score is recorded. The score
                                        // table index is currentGame + 15.
                                        this.host.saveRecord(1);
                                        this.host.recordScore(currentGame + 15, this.score);
                                    }
                                    // Images and effect arrays used by this screen are released
                                    // before leaving, which frees their memory.
                                    this.tileImage = null;
                                    this.gameOverImage = null;
                                    this.smallStarImage = null;
                                    this.sparkleImage = null;
                                    this.sparkleTimers = null;
                                    this.sparkleX = null;
                                    this.sparkleY = null;
                                    // Music is stopped only if it is playing, so stop and reset
                                    // are not called a second time.
                                    if (GameCanvas.playing) {
                                        GameCanvas.playing = false;
                                        GameCanvas.soundPlayer.stop();
                                        GameCanvas.soundPlayer.reset();
                                    }
                                } else if (bonusScore != 0 && starRating(currentGame, this.score) >= 0) {
                                    if (this.delay < 293)
                                        this.delay = 293;
                                } else {
                                    if (this.delay < 193)
                                        this.delay = 193;
                                    this.active = true;
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
                break;

            case 46:
                // Input is ignored until phase reaches 20. The scene then switches to gameState and
                // drops the intro images.
                if (phase == 20) {
                    state = gameState;
                    host.skipSleep = false;
                    tileImage = null;
                    smallStarImage = null;
                    pressKeyImage = null;
                    host.menuBackground = null;
                }
                break;

            case 47:
                switch (i) {
                    case 2:
                    case 5:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM5:
                        stats[12] = 13;
                        break;
                    case 4:
                    case Canvas.KEY_NUM4:
                        // The selection moves only while stats[4] is 220. It is kept within 0 to
                        // stats[2]-1.
                        if (stats[3] > 0 && stats[4] == 220)
                            stats[3]--;
                        break;
                    case 6:
                    case Canvas.KEY_NUM6:
                        if (stats[3] < stats[2] - 1 && stats[4] == 220)
                            stats[3]++;
                        break;
                    case 10:
                        host.menuIndex = 1;
                        GameCanvas.targetState = -4;
                        break;
                    default:
                        break;
                }
                break;

            case 48:
                switch (i) {
                    case 4:
                    case Canvas.KEY_NUM4:
                        // While animation 9 is playing, left and right have no effect.
                        // setAnimation is called only on a change of direction, so holding the key
                        // does not restart the animation.
                        if (sprites[0].actionType != 9) {
                            stats[1] = -1;
                            if (sprites[0].actionType != 7)
                                sprites[0].setAnimation(7);
                        }
                        break;
                    case 6:
                    case Canvas.KEY_NUM6:
                        if (sprites[0].actionType != 9) {
                            stats[1] = 1;
                            if (sprites[0].actionType != 6)
                                sprites[0].setAnimation(6);
                        }
                        break;
                    case 10:
                        host.menuIndex = 1;
                        GameCanvas.targetState = -4;
                        break;
                    default:
                        break;
                }
                break;

            case 49:
                pressGame3(i);
                break;

            case 50:
                switch (i) {
                    case 2:
                    case 5:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM5:
                        // Keys act only while stats[8] is 0.
                        if (stats[8] == 0)
                            sprites[0].setAnimation(14);
                        break;
                    case 4:
                    case Canvas.KEY_NUM4:
                        if (stats[8] == 0) {
                            stats[10] = -4;
                            if (sprites[0].actionType != 7)
                                sprites[0].setAnimation(7);
                        }
                        break;
                    case 6:
                    case Canvas.KEY_NUM6:
                        if (stats[8] == 0) {
                            stats[10] = 4;
                            if (sprites[0].actionType != 6)
                                sprites[0].setAnimation(6);
                        }
                        break;
                    case 10:
                        host.menuIndex = 1;
                        GameCanvas.targetState = -4;
                        break;
                    default:
                        break;
                }
                break;

            case 51:
                switch (i) {
                    case 2:
                    case 5:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM5:
                        stats[0] = 1;
                        break;
                    case 10:
                        host.menuIndex = 1;
                        GameCanvas.targetState = -4;
                        break;
                    default:
                        break;
                }
                break;

            case 52:
                pressGame6(i);
                break;

            case 53:
                switch (i) {
                    // Each direction has a press flag. If the opposite direction is already held,
                    // its flag is set to 2, so the newest key wins until it is released.
                    case 2:
                    case Canvas.KEY_NUM2:
                        stats[5] = 1;
                        if (stats[7] != 0)
                            stats[7] = 2;
                        break;
                    case 4:
                    case Canvas.KEY_NUM4:
                        stats[8] = 1;
                        if (stats[6] != 0)
                            stats[6] = 2;
                        break;
                    case 6:
                    case Canvas.KEY_NUM6:
                        stats[6] = 1;
                        if (stats[8] != 0)
                            stats[8] = 2;
                        break;
                    case 8:
                    case Canvas.KEY_NUM8:
                        stats[7] = 1;
                        if (stats[5] != 0)
                            stats[5] = 2;
                        break;
                    case 10:
                        host.menuIndex = 1;
                        GameCanvas.targetState = -4;
                        break;
                    default:
                        break;
                }
                break;

            case 54:
                pressGame8(i);
                break;

            case 55:
                switch (i) {
                    case 5:
                    case Canvas.KEY_NUM5:
                        if (stats[1] == 1 && stats[10] <= 0)
                            stats[1] = 2;
                        break;
                    case 10:
                        host.menuIndex = 1;
                        GameCanvas.targetState = -4;
                        break;
                    default:
                        break;
                }
                break;

            case 56:
                // Digit keys 1 to 9 (codes 49 to 57) give values 1 to 9. They are taken only while
                // stats[1] is 0 or below.
                if (i > Canvas.KEY_NUM0 && i < 58) {
                    if (stats[1] <= 0) {
                        stats[4] = i - Canvas.KEY_NUM0;
                        stats[5] = 1;
                    }
                } else {
                    switch (i) {
                        case 10:
                            host.menuIndex = 1;
                            GameCanvas.targetState = -4;
                            break;
                        default:
                            break;
                    }
                }
                break;

            case 57:
                switch (i) {
                    case 2:
                    case Canvas.KEY_NUM2:
                        // Up and down are refused while stats[15] is positive and differs from
                        // stats[14].
                        if (stats[15] > 0 && stats[15] != stats[14])
                            break;
                        stats[19] = 2;
                        break;
                    case 4:
                    case Canvas.KEY_NUM4:
                        // The column is kept within 0 to 6, and the sprite is placed at the origin
                        // in stats[5] plus column times the step in stats[7].
                        stats[4]--;
                        if (stats[4] < 0)
                            stats[4] = 0;
                        sprites[0].x = stats[5] + stats[4] * stats[7];
                        break;
                    case 6:
                    case Canvas.KEY_NUM6:
                        stats[4]++;
                        if (stats[4] > 6)
                            stats[4] = 6;
                        sprites[0].x = stats[5] + stats[4] * stats[7];
                        break;
                    case 8:
                    case Canvas.KEY_NUM8:
                        if (stats[15] > 0 && stats[15] != stats[14])
                            break;
                        stats[19] = 1;
                        break;
                    case 10:
                        host.menuIndex = 1;
                        GameCanvas.targetState = -4;
                        break;
                    default:
                        break;
                }
                break;

            case 58:
                switch (i) {
                    case 4:
                    case Canvas.KEY_NUM4:
                        // The choice in stats[13] can be 0, 1 or 2, and left and right wrap around
                        // within that range.
                        if (stats[7] == 3) {
                            stats[13]--;
                            if (stats[13] < 0)
                                stats[13] = 2;
                        }
                        break;
                    case 5:
                    case Canvas.KEY_NUM5:
                        if (stats[7] == 3) {
                            stats[7] = 4;
                            stats[10] = -10;
                        } else if (stats[7] == 1) {
                            // Both values have a floor of 3. With the default difficulty of 5,
                            // stats[0] is max(15-21, 3) = 3 and stats[11] is max(10-2, 3) = 8.
                            stats[0] = difficulty * 3 - 21 > 3 ? difficulty * 3 - 21 : 3;
                            stats[1] = 0;
                            stats[7] = 2;
                            stats[10] = 1;
                            stats[11] = 10 - difficulty / 2 > 3 ? 10 - difficulty / 2 : 3;
                        }
                        break;
                    case 6:
                    case Canvas.KEY_NUM6:
                        if (stats[7] == 3) {
                            stats[13]++;
                            if (stats[13] > 2)
                                stats[13] = 0;
                        }
                        break;
                    case 10:
                        host.menuIndex = 1;
                        GameCanvas.targetState = -4;
                        break;
                    default:
                        break;
                }
                break;

            case 59:
                pressGame13(i);
                break;

            case 60:
                pressGame14(i);
                break;

            case 61:
                switch (i) {
                    case 2:
                    case Canvas.KEY_NUM2:
                        // The cursor wraps on both axes, with rows running from 0 to stats[9]-1
                        // and columns from 0 to stats[8]-1.
                        stats[5]--;
                        if (stats[5] < 0)
                            stats[5] = stats[9] - 1;
                        break;
                    case 4:
                    case Canvas.KEY_NUM4:
                        stats[4]--;
                        if (stats[4] < 0)
                            stats[4] = stats[8] - 1;
                        break;
                    case 5:
                    case Canvas.KEY_NUM5:
                        // A cell below 10 is unmarked. Adding 10 marks it, and stats[7] caps how
                        // many cells can be marked. Marking is blocked while stats[0] is 2.
                        if (stats[1] < stats[7] && stats[0] != 2 && grid[stats[5]][stats[4]] / 10 == 0) {
                            grid[stats[5]][stats[4]] += 10;
                            stats[1]++;
                        }
                        break;
                    case 6:
                    case Canvas.KEY_NUM6:
                        stats[4]++;
                        if (stats[4] >= stats[8])
                            stats[4] = 0;
                        break;
                    case 8:
                    case Canvas.KEY_NUM8:
                        stats[5]++;
                        if (stats[5] >= stats[9])
                            stats[5] = 0;
                        break;
                    case 10:
                        host.menuIndex = 1;
                        GameCanvas.targetState = -4;
                        break;
                    default:
                        break;
                }
                break;

            case 62:
                pressGame16(i);
                break;

            default:
                break;
        }
    }

    public final void onKeyReleased(int i) {
        switch (appliedState) {
            case 42:
                return;
            case 47:
                releaseGame1(i);
                return;
            case 48:
                releaseGame2(i);
                return;
            case 49:
                return;
            case 50:
                releaseGame4(i);
                return;
            case 51:
                releaseGame5(i);
                return;
            case 52:
                return;
            case 53:
                switch (i) {
                    // Releasing a key clears its flag. If the opposite key was overridden and is
                    // still held (flag 2), it becomes active again (flag 1).
                    case 2:
                    case Canvas.KEY_NUM2:
                        stats[5] = 0;
                        if (stats[7] == 2)
                            stats[7] = 1;
                        break;
                    case 4:
                    case Canvas.KEY_NUM4:
                        stats[8] = 0;
                        if (stats[6] == 2)
                            stats[6] = 1;
                        break;
                    case 6:
                    case Canvas.KEY_NUM6:
                        stats[6] = 0;
                        if (stats[8] == 2)
                            stats[8] = 1;
                        break;
                    case 8:
                    case Canvas.KEY_NUM8:
                        stats[7] = 0;
                        if (stats[5] == 2)
                            stats[5] = 1;
                        break;
                    default:
                        break;
                }
                return;
            case 54:
                return;
            case 55:
                return;
            case 56:
                // Unlike the other cases, this case breaks rather than returns. The method still
                // ends right after the switch, so the effect is the same.
                releaseGame10();
                break;
            default:
                break;
        }
    }

   private void drawResultPanel(Graphics graphics, int offsetX, int frame) {
      graphics.setColor(10476030);
      graphics.fillRect(-offsetX, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.fillRect(-offsetX, 95, 240, 5);
      graphics.fillRect(-offsetX, 220, 240, 5);
      graphics.setColor(9206526);
      graphics.fillRect(-offsetX, 100, 240, 120);
      graphics.setColor(16777215);
      graphics.fillRoundRect(80 - offsetX, 85, 80, 24, 20, 20);
      graphics.setColor(16751871);
      graphics.fillRoundRect(82 - offsetX, 87, 76, 20, 20, 20);
      graphics.setColor(16773686);
      graphics.fillRect(-offsetX, 130, 240, 70);
      graphics.setClip(-offsetX, 130, 240, 70);
      GameCanvas.drawSpinner(graphics, -30 - offsetX, 100, 300, 130, 16758326, 20, 8, frame * 17);
      graphics.fillArc(96 - offsetX, 141, 48, 48, 0, 360);
      graphics.setColor(16773686);
      graphics.fillArc(100 - offsetX, 145, 40, 40, 0, 360);
      graphics.setColor(16777215);
      graphics.fillArc(104 - offsetX, 149, 32, 32, 0, 360);
      int[] columnX = new int[]{6, 99, 192};

      for(int column = 0; column < 3; ++column) {
         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(16758326);
         graphics.fillArc(columnX[column] - offsetX, 203, 42, 42, 0, 360);
         graphics.setColor(16773686);
         graphics.fillArc(columnX[column] + 3 - offsetX, 206, 36, 36, 0, 360);
         graphics.setClip(columnX[column] - offsetX + 13, 205, 16, 16);
         System.out.println("qqqqq---");
         // The icon strip holds 16-pixel frames, and the clip shows a single frame per column;
         // column 0 is shifted by 32 and column 2 by 0.
         graphics.drawImage(this.smallStarImage, columnX[column] - offsetX + 13 - 16 * (2 - column), 205, 0);
         // Each decimal digit adds 4 pixels to the offset, half of the 8-pixel glyph, so the
         // right-aligned number sits centred on the column.
         int labelWidth = new StringBuffer(String.valueOf(GameCanvas.scores[currentGame + 15][column])).toString().length() << 2;
         drawNumber(graphics, this.digitImage, columnX[column] - offsetX + 21 + labelWidth, 224, GameCanvas.scores[currentGame + 15][column], 8, 11, false);
      }

      // Half of a 12-pixel glyph per digit is added to 120, so the score is centred on the screen.
      drawNumber(graphics, this.bigDigitImage, 120 + new StringBuffer(String.valueOf(this.score)).toString().length() * 6 - offsetX, 90, this.score, 12, 15, false);
      AnimationManager.intersectClip(graphics, 108 - offsetX, 146, 24, 38, AnimationManager.clipRect[0], AnimationManager.clipRect[1], AnimationManager.clipRect[2], AnimationManager.clipRect[3]);
      if (this.cooldown <= 0) {
         if (starRating(currentGame, this.score) == -1) {
            // The -180 offset selects the frame reserved for no rating.
            graphics.drawImage(this.tileImage, -180 - offsetX, 146, 0);
         } else {
            // The rating picks a 4-frame group in the tile strip, and tick % 8 / 2 steps through
            // those frames every two ticks.
            graphics.drawImage(this.tileImage, 108 - ((starRating(currentGame, this.score) << 2) + GameCanvas.frameCount % 8 / 2) * 24 - offsetX, 146, 0);

            // sparkles: more slots are active the better the rating
            for(int index = 0; index < starRating(currentGame, this.score) + 3; ++index) {
               // Sparkle slots count down from 10. The frame drawn is chosen by the remaining
               // count, so 10, 9 and 8 draw and later counts stay hidden until the slot is
               // reseeded.
               if (this.sparkleTimers[index] <= 0) {
                  if (SpriteEffect.randomBelow(100) < 30) {
                     this.sparkleTimers[index] = 10;
                     this.sparkleX[index] = 100 + SpriteEffect.randomBelow(24);
                     this.sparkleY[index] = 138 + SpriteEffect.randomBelow(38);
                  }
               } else {
                  if (this.sparkleTimers[index] == 9) {
                     AnimationManager.clipToRect(graphics, this.sparkleX[index], this.sparkleY[index], 16, 16);
                     graphics.drawImage(this.sparkleImage, this.sparkleX[index] - 16, this.sparkleY[index], 0);
                  } else if (this.sparkleTimers[index] == 10 || this.sparkleTimers[index] == 8) {
                     AnimationManager.clipToRect(graphics, this.sparkleX[index], this.sparkleY[index], 16, 16);
                     graphics.drawImage(this.sparkleImage, this.sparkleX[index], this.sparkleY[index], 0);
                  }

                  --this.sparkleTimers[index];
               }
            }

            // Falling particles are used only for the top rating; finished particles are cleared
            // before new ones are spawned and drawn.
            if (starRating(currentGame, this.score) == 2) {
               graphics.setClip(0, 0, 240, 320);

               for(int index = 0; index < this.host.particles.length; ++index) {
                  if (this.host.particles[index] != null && GameCanvas.updateParticles(this.host.particles[index])) {
                     this.host.particles[index] = null;
                  }
               }

               if (GameCanvas.frameCount % 7 == 0 && SpriteEffect.randomBelow(100) < 60) {
                  this.host.spawnParticles(-1, 20, SpriteEffect.randomBelow(240), -50, 24, 24, 80);
               }

               for(int index = 0; index < this.host.particles.length; ++index) {
                  int[] colors = new int[]{16721046, 681673, 1684480};
                  if (this.host.particles[index] != null) {
                     GameCanvas.drawParticles(graphics, this.host.particles[index], colors[SpriteEffect.randomBelow(3)], -1, 5, false);
                  }
               }
            }
         }
      }

   }

   private static String replaceCharAt(String text, char ch, int index) {
      String head = "";
      String tail = "";

      try {
         // With index 0 there is no head. If substring throws, the parts already taken are kept
         // and the char is still inserted, so an index past the end appends the char after the
         // whole text.
         if (index != 0) {
            head = text.substring(0, index);
         }

         tail = text.substring(index + 1);
      } catch (Exception ignored) {
         ;
      }

      return new StringBuffer(String.valueOf(head)).append(ch).append(tail).toString();
   }

   private void paintGame(Graphics graphics, int gameId) {
      // Games 1 to 16 map to cases 47 to 62; any other value draws nothing.
      switch(gameId + 46) {
         case 47:
            this.paintGame1(graphics);
            return;
         case 48:
            this.paintGame2(graphics);
            return;
         case 49:
            this.paintGame3(graphics);
            return;
         case 50:
            this.paintGame4(graphics);
            return;
         case 51:
            this.paintGame5(graphics);
            return;
         case 52:
            this.paintGame6(graphics);
            return;
         case 53:
            this.paintGame7(graphics);
            return;
         case 54:
            this.paintGame8(graphics);
            return;
         case 55:
            this.paintGame9(graphics);
            return;
         case 56:
            this.paintGame10(graphics);
            return;
         case 57:
            this.paintGame11(graphics);
            return;
         case 58:
            this.paintGame12(graphics);
            return;
         case 59:
            this.paintGame13(graphics);
            return;
         case 60:
            this.paintGame14(graphics);
            return;
         case 61:
            this.paintGame15(graphics);
            return;
         case 62:
            this.paintGame16(graphics);
            return;
         default:
            return;
      }
   }

   // steps the actor towards the target, splitting speed between the axes; returns false once it arrived
   private static boolean moveTowards(Actor actor, int targetX, int targetY, int speed) {
      if (actor.x == targetX && actor.y == targetY) {
         return false;
      } else {
         // The speed is split in proportion to the remaining distance on each axis; for dx 30, dy
         // 10 and speed 8, stepY is 2 and stepX is 6. The divisor is never zero because the
         // exact-arrival case returned above.
         int stepY = Math.abs(targetY - actor.y) * speed / (Math.abs(targetX - actor.x) + Math.abs(targetY - actor.y));
         int stepX = speed - stepY;
         // Each step is capped at the remaining distance so the actor never overshoots the target
         // on either axis.
         if (stepX > Math.abs(actor.x - targetX)) {
            stepX = Math.abs(actor.x - targetX);
         }

         if (stepY > Math.abs(actor.y - targetY)) {
            stepY = Math.abs(actor.y - targetY);
         }

         if (actor.x > targetX) {
            actor.x -= stepX;
         } else if (actor.x < targetX) {
            actor.x += stepX;
         }

         if (actor.y > targetY) {
            actor.y -= stepY;
         } else if (actor.y < targetY) {
            actor.y += stepY;
         }

         // Integer division can leave stepY at 0 for small distances, so the actor may need more
         // calls than expected; the result is true until both coordinates match.
         if (actor.x == targetX && actor.y == targetY) {
            return false;
         } else {
            return true;
         }
      }
   }

   // 2, 1 or 0 for the thresholds reached, -1 if none
   private static int starRating(int gameId, int points) {
      // Thresholds are checked from index 0 to 2, so index 0 holds the highest score needed. A
      // gameId outside the table range throws.
      return points >= GameCanvas.scores[gameId + 15][0] ? 2 : (points >= GameCanvas.scores[gameId + 15][1] ? 1 : (points >= GameCanvas.scores[gameId + 15][2] ? 0 : -1));
   }

   /**
    * Rank and column run in opposite orders: rank 0 reads column 2 and rank 2 reads column 0. The
    * game id is 1-based, and any other rank yields 0.
    */
   private static int starThreshold(int gameId, int rank) {
      switch(rank) {
         case 0:
            return GameData.starScores[gameId - 1][2];
         case 1:
            return GameData.starScores[gameId - 1][1];
         case 2:
            return GameData.starScores[gameId - 1][0];
         default:
            return 0;
      }
   }

   // draws the value right-aligned at x using a horizontal strip of digit glyphs
   public static void drawNumber(Graphics graphics, Image digits, int x, int y, int value, int digitWidth, int digitHeight, boolean nested) {
      // Powers of ten select each digit from the right; the loop ends once value / divisor is 0,
      // so a negative value draws nothing.
      int divisor = 1;
      // Zero needs its own branch because the digit loop below would draw nothing for it; the
      // strip is drawn unshifted so the first glyph shows through the clip.
      if (value == 0) {
         if (!nested) {
            graphics.setClip(x - digitWidth, y, digitWidth, digitHeight);
         } else {
            AnimationManager.intersectClip(graphics, x - digitWidth, y, digitWidth, digitHeight, AnimationManager.clipRect[0], AnimationManager.clipRect[1], AnimationManager.clipRect[2], AnimationManager.clipRect[3]);
         }

         graphics.drawImage(digits, x - digitWidth, y, 20);
         return;
      }

      int position = 0;
      // Clips are set at x - digitWidth, x - 2 * digitWidth and so on, so the last digit ends at x
      // and the number grows leftwards.
      while(value / divisor > 0) {
         if (!nested) {
            graphics.setClip(x - (position + 1) * digitWidth, y, digitWidth, digitHeight);
         } else {
            AnimationManager.intersectClip(graphics, x - (position + 1) * digitWidth, y, digitWidth, digitHeight, AnimationManager.clipRect[0], AnimationManager.clipRect[1], AnimationManager.clipRect[2], AnimationManager.clipRect[3]);
         }

         // The strip is shifted left by the digit value times digitWidth so the clip window shows
         // that glyph; with digitWidth 8, digit 3 in the first slot draws the strip at x - 8 - 24.
         graphics.drawImage(digits, x - (position + 1) * digitWidth - value / divisor % 10 * digitWidth, y, 20);
         divisor *= 10;
         ++position;
      }
   }
}
