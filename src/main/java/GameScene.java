import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
    public static int frameCounter = 0;
    public static int bonusScore = 0;
    private AnimationManager drawer;
    public Actor[] sprites;
    private SpriteEffect[] effects;
    private byte effectCount = 0;
    private byte spriteCount = 0;
    private short[] shortBuf;
    private Image[] images;
    private String[] imageNames;
    public int[] stats;
    private int[][] bounds;
    private int[][] spawnTable;
    private short[][] grid;
    private boolean active = true;
    private boolean paused = false;
    private int tick = 0;
    private int finalScore = 0;
    private int score = 0;
    private int delay = 0;
    private int colorIndex = 1;
    private int charIndex = 0;
    private int lastKey = 0;
    private byte cooldown = 0;
    private byte charCount;
    private byte[] scratchBytes;
    private int[] effectX;
    private int[] effectY;
    private byte bounce = 0;
    private boolean bouncing = false;
    private String inputText = "";
    private GameCanvas host;
    protected int state;
    protected int state2;
    private int levelId;
    private int difficulty = 5;
    private Image hudImage;
    private Image backgroundImage;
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
    private Image hitImage;

    public GameScene(GameCanvas host) {
        this.host = host;
        this.hudImage = GameCanvas.imageBank.loadImage("xuecao_number");
        this.backgroundImage = GameCanvas.imageBank.loadImage("xuecao_1");
        this.bannerImage2 = GameCanvas.imageBank.loadImage("xuecao_6");
        this.digitImage = GameCanvas.imageBank.loadImage("number1");
        this.bonusImage = GameCanvas.imageBank.loadImage("number2");
        this.bottomImage = GameCanvas.imageBank.loadImage("number4");
        reset();
    }

    public final void reset() {
        this.state2 = -1;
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

    private void spawnScoreEffect(short animationId, int mode, int x, int y) {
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
    private int spawnSprite(int index, int spriteId, int visibility, int action, int nextX, int nextY, int mode, int sound, int ignored, int exitState, int nextFrame) {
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
        this.sprites[index].nextSound = (byte) sound;
        this.sprites[index].nextMode = (byte) mode;
        this.sprites[index].extra = 0;
        this.sprites[index].exitState = (byte) exitState;
        this.sprites[index].nextFrame = nextFrame;
        int offset = 0;
        // minX and minY are reused here as the movement target that moveSprites later passes to
        // moveTowards.
        switch (mode) {
            case 1:
                this.sprites[index].minX = 120;
                this.sprites[index].minY = 172;
                break;
            // Case 2 has no break and falls into case 3, so its random offset shifts the mirrored
            // target; case 3 itself runs with offset 0.
            case 2:
                offset = SpriteEffect.randomBelow(41) - 20;
            case 3:
                // target the opposite side of the screen from the spawn point
                if (nextX < 0) {
                    this.sprites[index].minX = 270;
                    this.sprites[index].minY = 320 - nextY - offset;
                } else if (nextX > 240) {
                    this.sprites[index].minX = -30;
                    this.sprites[index].minY = 320 - nextY - offset;
                } else if (nextY < 0) {
                    this.sprites[index].minX = 240 - nextX - offset;
                    this.sprites[index].minY = 350;
                } else if (nextY > 320) {
                    this.sprites[index].minX = 240 - nextX - offset;
                    this.sprites[index].minY = -30;
                } else {
                    this.sprites[index].minX = -30;
                    this.sprites[index].minY = -30;
                }
                break;
            case 4:
                // aim through the player's position until off screen
                int dx = this.sprites[0].x - this.sprites[index].nextX;
                int dy = this.sprites[0].y - this.sprites[index].nextY;
                int steps = Math.abs(240 / dx) + 1;
                this.sprites[index].minX = this.sprites[index].nextX + (dx * steps);
                this.sprites[index].minY = this.sprites[index].nextY + (dy * steps);
                // A target whose x ends between 50 and 190 would stop on screen, so it is pushed
                // to just past the nearer side edge (-32 or 272).
                if (this.sprites[index].minX < 50 && this.sprites[index].minX > -32) {
                    this.sprites[index].minX = -32;
                    break;
                } else if (this.sprites[index].minX > 190 && this.sprites[index].minX < 272) {
                    this.sprites[index].minX = 272;
                    break;
                }
                break;
        }
        // saveState runs last so it captures every next* field and the target set above.
        this.sprites[index].saveState();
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
                if (this.sprites[spriteIndex].visibility > 1 && previousKind == this.sprites[spriteIndex].previous && SpriteEffect.hitTest(this.sprites[spriteIndex].getHitBox(50), this.bounds[boundIndex]) > 0) {
                    for (int slot = 0; slot < this.spawnTable[boundIndex].length; slot++) {
                        if (this.spawnTable[boundIndex][slot] == this.sprites[spriteIndex].spriteId) {
                            this.sprites[spriteIndex].visibility = 1;
                            this.sprites[spriteIndex].setAnimation(1);
                            // The score effect shows the sprite's own animation (spriteId + 1)
                            // when frameCounter is 16, and animation 3 otherwise.
                            if (frameCounter == 16) {
                                spawnScoreEffect((short) (this.sprites[spriteIndex].spriteId + 1), 2, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y);
                            } else {
                                spawnScoreEffect((short) 3, 2, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y);
                            }
                            matched = true;
                            // frameCounter picks the scoring rules; cases 3 and 16 score, any
                            // other value only removes the sprite and plays the effect.
                            switch (frameCounter) {
                                case 3:
                                    switch (this.sprites[spriteIndex].previous) {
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
                                    // the score plus bonusScore passes the threshold in score_list
                                    // row 2 for the current level.
                                    if (this.difficulty == 2 && this.stats[2] + bonusScore > GameData.score_list[2][0]) {
                                        this.difficulty = 1;
                                        spawnEffect(0, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 1, 15);
                                        break;
                                    } else if (this.difficulty == 3 && this.stats[2] + bonusScore > GameData.score_list[2][1]) {
                                        this.difficulty = 2;
                                        spawnEffect(0, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 1, 15);
                                        break;
                                    } else if (this.difficulty == 4 && this.stats[2] + bonusScore > GameData.score_list[2][2]) {
                                        this.difficulty = 3;
                                        spawnEffect(0, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 1, 15);
                                        break;
                                    } else if (this.difficulty == 5 && this.stats[2] + bonusScore > GameData.score_list[2][3]) {
                                        this.difficulty = 4;
                                        spawnEffect(0, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 1, 15);
                                        break;
                                    }
                                    break;
                                case 16:
                                    if (this.sprites[spriteIndex].previous == 7) {
                                        spawnScoreEffect((short) 60, 2, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y);
                                        this.stats[0] = 1000;
                                    } else if (this.sprites[spriteIndex].previous == 8) {
                                        // Kind 8 clears every other live sprite, scoring each one;
                                        // the loop starts at 1, so slot 0 is never cleared here.
                                        this.stats[6] = 80;
                                        for (int other = 1; other < this.spriteCount; other++) {
                                            if (this.sprites[other].visibility > 1 && other != spriteIndex) {
                                                spawnScoreEffect((short) (this.sprites[other].spriteId + 1), 2, this.sprites[other].x, this.sprites[other].y);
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
                                    if (this.difficulty == 2 && this.stats[1] + bonusScore > GameData.score_list[15][0]) {
                                        this.difficulty = 1;
                                        spawnEffect(0, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 1, 15);
                                    } else if (this.difficulty == 3 && this.stats[1] + bonusScore > GameData.score_list[15][1]) {
                                        this.difficulty = 2;
                                        spawnEffect(0, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 1, 15);
                                    } else if (this.difficulty == 4 && this.stats[1] + bonusScore > GameData.score_list[15][2]) {
                                        this.difficulty = 3;
                                        spawnEffect(0, this.sprites[spriteIndex].x, this.sprites[spriteIndex].y, 1, 15);
                                    } else if (this.difficulty == 5 && this.stats[1] + bonusScore > GameData.score_list[15][3]) {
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
     * Resolves contact between the player in slot 0 and every other live sprite; frameCounter
     * picks the rules.
     */
    private void handleCollisions(int ignored) {
        for (int index = 0; index < this.spriteCount; index++) {
            // The 64 px distance check comes before hitTest so that far-away sprites skip the
            // hit-box test.
            if (index != 0 && this.sprites[index].visibility > 1 && Math.abs(this.sprites[index].x - this.sprites[0].x) < 64 && Math.abs(this.sprites[index].y - this.sprites[0].y) < 64 && SpriteEffect.hitTest(this.sprites[index].getHitBox(50), this.sprites[0].getHitBox(50)) > 0) {
                switch (frameCounter) {
                    case 2:
                        // A sprite with previous above 0 harms the player unless stats[4] is still
                        // positive; in that case only its effect (spriteId + 2) plays.
                        if (this.sprites[index].previous > 0) {
                            if (this.stats[4] <= 0) {
                                GameScene gameScene = this;
                                gameScene.stats[1] = 0;
                                gameScene.sprites[0].setAnimation(9);
                                // Being hit clears the stats[1] counter and takes 150 from
                                // stats[3].
                                gameScene.stats[3] = gameScene.stats[3] - 150;
                            } else {
                                spawnScoreEffect((short) (this.sprites[index].spriteId + 2), 2, this.sprites[index].x, this.sprites[index].y - 8);
                            }
                        } else {
                            spawnScoreEffect((short) 3, 2, this.sprites[index].x, this.sprites[index].y);
                            // spriteIds 57, 58 and 59 are pickups: 57 refills stats[3] to 1000, 58
                            // sets stats[4] to 130, and 59 grants (6 - difficulty) * 100 points.
                            if (this.sprites[index].spriteId == 57) {
                                if (this.sprites[0].actionType == 2) {
                                    this.sprites[0].setAnimation(8);
                                }
                                this.stats[3] = 1000;
                                spawnScoreEffect((short) 60, 2, this.sprites[index].x, this.sprites[index].y - 10);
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
                                GameScene gameScene2 = this;
                                if (gameScene2.sprites[0].actionType == 2) {
                                    gameScene2.sprites[0].setAnimation(8);
                                }
                                // Example: at difficulty 5 an ordinary pickup pays (6 - 5) * 10 +
                                // 10 = 20 points.
                                gameScene2.stats[2] += ((6 - gameScene2.difficulty) * 10) + 10;
                                gameScene2.spawnEffect(((6 - gameScene2.difficulty) * 10) + 10, gameScene2.sprites[0].x, gameScene2.sprites[0].y - 40, 2, 9);
                                int levelUp = 0;
                                // The threshold check here uses score_list row 1; the other
                                // scoring paths use their own rows.
                                switch (gameScene2.difficulty) {
                                    case 2:
                                        if (gameScene2.stats[2] + bonusScore > GameData.score_list[1][0]) {
                                            gameScene2.difficulty = 1;
                                            levelUp = 1;
                                            break;
                                        }
                                        break;
                                    case 3:
                                        if (gameScene2.stats[2] + bonusScore > GameData.score_list[1][1]) {
                                            gameScene2.difficulty = 2;
                                            levelUp = 1;
                                            break;
                                        }
                                        break;
                                    case 4:
                                        if (gameScene2.stats[2] + bonusScore > GameData.score_list[1][2]) {
                                            gameScene2.difficulty = 3;
                                            levelUp = 1;
                                            break;
                                        }
                                        break;
                                    case 5:
                                        if (gameScene2.stats[2] + bonusScore > GameData.score_list[1][3]) {
                                            gameScene2.difficulty = 4;
                                            levelUp = 1;
                                            break;
                                        }
                                        break;
                                }
                                if (levelUp != 0) {
                                    gameScene2.spawnEffect(0, gameScene2.sprites[0].x, gameScene2.sprites[0].y - 10, 1, 16);
                                }
                                // stats[3] rises by 100 per pickup and is capped at 1000.
                                gameScene2.stats[3] = gameScene2.stats[3] + 100;
                                if (gameScene2.stats[3] > 1000) {
                                    gameScene2.stats[3] = 1000;
                                }
                            }
                        }
                        // Every contact in this case removes the touched sprite, harmful or not.
                        this.sprites[index].visibility = 1;
                        this.sprites[index].setAnimation(1);
                        break;
                    case 5:
                        if (this.sprites[index].previous > 2) {
                            // Damage only applies when both stats[4] and stats[5] are 0 or below;
                            // setting stats[4] to 20 then blocks further damage until it runs
                            // down.
                            if (this.stats[4] <= 0 && this.stats[5] <= 0) {
                                GameScene gameScene3 = this;
                                gameScene3.stats[4] = 20;
                                // Example: at difficulty 3 a hit costs 150 + 2 * 40 = 230.
                                gameScene3.stats[3] = gameScene3.stats[3] - (150 + ((5 - gameScene3.difficulty) * 40));
                                break;
                            }
                        } else {
                            spawnScoreEffect((short) 3, 2, this.sprites[index].x + 10, this.sprites[index].y);
                            if (this.sprites[index].previous == 1) {
                                this.stats[3] = 1000;
                                spawnScoreEffect((short) 60, 2, this.sprites[index].x, this.sprites[index].y - 8);
                            } else if (this.sprites[index].previous == 2) {
                                this.stats[5] = 100;
                            }
                            GameScene gameScene4 = this;
                            gameScene4.stats[2] += (6 - gameScene4.difficulty) * 10;
                            gameScene4.spawnEffect((6 - gameScene4.difficulty) * 10, gameScene4.sprites[0].x, gameScene4.sprites[0].y - 40, 2, 9);
                            gameScene4.sprites[0].setAnimation(20);
                            int levelUp = 0;
                            switch (gameScene4.difficulty) {
                                case 2:
                                    if (gameScene4.stats[2] + bonusScore > GameData.score_list[4][0]) {
                                        gameScene4.difficulty = 1;
                                        levelUp = 1;
                                        break;
                                    }
                                    break;
                                case 3:
                                    if (gameScene4.stats[2] + bonusScore > GameData.score_list[4][1]) {
                                        gameScene4.difficulty = 2;
                                        levelUp = 1;
                                        break;
                                    }
                                    break;
                                case 4:
                                    if (gameScene4.stats[2] + bonusScore > GameData.score_list[4][2]) {
                                        gameScene4.difficulty = 3;
                                        levelUp = 1;
                                        break;
                                    }
                                    break;
                                case 5:
                                    if (gameScene4.stats[2] + bonusScore > GameData.score_list[4][3]) {
                                        gameScene4.difficulty = 4;
                                        levelUp = 1;
                                        break;
                                    }
                                    break;
                            }
                            if (levelUp != 0) {
                                gameScene4.spawnEffect(0, gameScene4.sprites[0].x, gameScene4.sprites[0].y - 10, 1, 16);
                            }
                            // stats[3] gains 65 here and is capped at 1000 like the other paths.
                            gameScene4.stats[3] = gameScene4.stats[3] + 65;
                            if (gameScene4.stats[3] > 1000) {
                                gameScene4.stats[3] = 1000;
                            }
                            this.sprites[index].visibility = 1;
                            this.sprites[index].setAnimation(1);
                            break;
                        }
                        break;
                    case 7:
                        if (this.sprites[index].previous > 0) {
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
                            spawnScoreEffect((short) 3, 2, this.sprites[index].x + 10, this.sprites[index].y);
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
     * Moves each live sprite by its prevMode, using prevLayer as the speed; when removeWhenOut is
     * set, returns how many sprites left play this frame.
     */
    private int moveSprites(boolean removeWhenOut) {
        int count = 0;
        for (int index = 0; index < this.spriteCount; index++) {
            if (this.sprites[index].visibility > 1) {
                switch (this.sprites[index].prevMode) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Modes 1 to 5 head for the minX/minY target; a false result from
                        // moveTowards removes the sprite, but only when removeWhenOut is set.
                        if (!moveTowards(this.sprites[index], this.sprites[index].minX, this.sprites[index].minY, this.sprites[index].prevLayer) && removeWhenOut) {
                            this.sprites[index].visibility = 1;
                            this.sprites[index].setAnimation(1);
                            count++;
                            break;
                        }
                        break;
                    case 6:
                        this.sprites[index].y -= this.sprites[index].prevLayer;
                        // Straight-line modes vanish past these margins: above y -30, right of x
                        // 270, below y 350, or left of x -50.
                        if (removeWhenOut && this.sprites[index].y < -30) {
                            this.sprites[index].visibility = 0;
                            count++;
                        }
                        break;
                    case 7:
                        this.sprites[index].x += this.sprites[index].prevLayer;
                        if (removeWhenOut && this.sprites[index].x > 270) {
                            this.sprites[index].visibility = 0;
                            count++;
                        }
                        break;
                    case 8:
                        this.sprites[index].y += this.sprites[index].prevLayer;
                        if (removeWhenOut && this.sprites[index].y > 350) {
                            this.sprites[index].visibility = 0;
                            count++;
                        }
                        break;
                    case 9:
                        this.sprites[index].x -= this.sprites[index].prevLayer;
                        if (removeWhenOut && this.sprites[index].x < -50) {
                            this.sprites[index].visibility = 0;
                            count++;
                        }
                        break;
                    case 10:
                        this.sprites[index].y += this.sprites[index].prevLayer;
                        // Falling sprites with spriteId below 50 stop at y 308, vanish and leave
                        // an effect; others play their removal animation at y 310 once they pass y
                        // 320.
                        if (this.sprites[index].spriteId < 50) {
                            if (removeWhenOut && this.sprites[index].y > 308) {
                                this.sprites[index].y = 308;
                                this.sprites[index].visibility = 0;
                                spawnScoreEffect((short) (this.sprites[index].spriteId + 2), 2, this.sprites[index].x, this.sprites[index].y);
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
        drawTiledBar(graphics, this.backgroundImage, 0, 0, 240);
        drawTiledBar(graphics, this.bannerImage2, 5, 8, 160);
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
        boolean isHighlighted = highlight;
        int top = 15;
        int baseX = markerX;
        Graphics target = graphics;
        GameScene scene = this;
        int barY = top - 19;
        int offset = 0;
        int drawX;
        // Highlight draws the second 40 px frame of bgImage by shifting the image 40 px left under
        // the same clip.
        if (isHighlighted) {
            drawX = baseX - 20;
            offset = 40;
        } else {
            drawX = baseX - 20;
        }
        target.setClip(drawX, barY, 40, 38);
        target.drawImage(scene.bgImage, drawX - offset, barY, 0);
    }

    /**
     * Starts looping track 1 only when a saved level exists and music is not already playing, so
     * calling it again does not restart the track.
     */
    final void endLevel() {
        if (GameCanvas.savedLevel > 0 && !GameCanvas.playing) {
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
    private void resetLevel() {
        for (int index = 0; index < 24; index++) {
            this.sprites[index].visibility = 0;
        }
        endLevel();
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
            spawnSprite(index, (short) (SpriteEffect.randomBelow(7 - this.difficulty) + 4), 2, 2, ((index % this.stats[2]) * this.stats[0]) + 35, ((index / this.stats[2]) * this.stats[1]) + 48, 0, 0, 0, 0, 0);
        }
        for (int index = 0; index < 6; index++) {
            // The last six slots take spriteIds 4 to 9 with visibility 0, so they are set up but
            // not drawn.
            spawnSprite(this.sprites.length - 6 + index, (short) (index + 4), 0, 2, 0, 0, 0, 0, 0, 0, 0);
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
}
