/*
 * Holds one animated game object: its world position, the animation action it plays, the frame it
 * has reached, and a staged next* copy of its state that applyNextState moves in all at once.
 * setAnimations binds the AnimationManager and must run before update, paint or setAnimation,
 * which use it without a null check. Each update advances a tick and, at the last frame of an
 * action, either hides the actor or switches it to a follow-up action. For action 14 it also
 * writes the owning GameScene's stats and sprites. The static mapKey turns device key codes into
 * the game's key values, using overlay and state flags from GameCanvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Actor {

    private AnimationManager animations;
    private GameScene game;
    private int typeIndex;
    private int actionIndex;
    /**
     * Reused x, y, width, height buffer that getHitBox overwrites and returns on each call, so a
     * caller that keeps a box must copy it.
     */
    private int[] hitBox;

    public int x;
    public int y;
    public int targetX;
    public int targetY;

    public byte visibility;

   private short tick;
   private int frameTotal;
   private short frame;

    public int actionType;
    public short spriteId;
    public int value;
   private  int pending;
    public int nextX;
    public int nextY;
    public int nextAction;
   private byte flag;
    public byte nextVisibility;
    public byte nextSpeed;
    public byte extra;
    public byte nextMoveMode;
    public byte exitState;
   private byte stateCode;
   private short animSpeed;
    public int nextValue;
    public byte moveMode;
    public byte speed;
    private boolean active;

    public Actor(short spriteId, GameScene game) {
        x = -1;
        y = -1;
        // Targets start at -1000, while the other coordinates and staged values start at -1.
        targetX = -1000;
        targetY = -1000;
        value = -1;
        pending = -1;
        nextX = -1;
        nextY = -1;
        nextAction = -1;
        flag = 0;
        nextVisibility = 0;
        nextSpeed = 0;
        extra = 0;
        nextMoveMode = 0;
        exitState = -1;
        stateCode = -1;
        animSpeed = 0;
        nextValue = -1;
        moveMode = 0;
        speed = 0;
        active = true;

       this.game = game;
        this.spriteId = spriteId;
        tick = 0;
        frame = 0;
        visibility = 0;
        hitBox = new int[4];
    }

    public final void setAnimations(AnimationManager animations) {
        this.animations = animations;
        // Type, action and frame count are looked up once here and cached, so spriteId and
        // actionType must be set before this call.
        typeIndex = animations.getTypeIndex(spriteId);
        actionIndex = animations.getActionIndex(typeIndex, actionType);
        frameTotal = animations.getActionFrameCount(typeIndex, actionIndex);
    }

    public final void setSpriteId(short spriteId) {
        this.spriteId = spriteId;
        if (animations != null) {
            typeIndex = animations.getTypeIndex(spriteId);
            actionIndex = animations.getActionIndex(typeIndex, actionType);
            frameTotal = animations.getActionFrameCount(typeIndex, actionIndex);
        }
    }

    /**
     * Commits the staged next* fields, then restarts the animation for nextAction. nextX, nextY
     * and nextAction start at -1, so committing before they are staged puts the actor at (-1, -1).
     */
    public final void applyNextState() {
        x = nextX;
        y = nextY;
        actionType = nextAction;
        visibility = nextVisibility;
        speed = nextSpeed;
        moveMode = nextMoveMode;
        pending = nextValue;
        // value receives nextValue through pending, so both hold the same value.
        value = pending;
        setAnimation(nextAction);


    }

    public final void setAnimation(int actionType) {
        // Does nothing when active is false, leaving action, tick and frame unchanged.
        if (!active)
           return;
        this.actionType = actionType;
       tick = 0;
        frame = 0;
        actionIndex = animations.getActionIndex(typeIndex, this.actionType);
        frameTotal = animations.getActionFrameCount(typeIndex, actionIndex);
    }

    public final int[] getHitBox(int index) {
        try {


           // Box 50 of the current frame is read; its left and top are offsets from the actor's
           // position.
           int boxIndex = animations.findBox(typeIndex, actionIndex, frame, 50);
            hitBox[0] = x + animations.getBoxLeft(typeIndex, actionIndex, frame, boxIndex);
            hitBox[1] = y + animations.getBoxTop(typeIndex, actionIndex, frame, boxIndex);
            hitBox[2] = animations.getBoxWidth(typeIndex, actionIndex, frame, boxIndex);
            hitBox[3] = animations.getBoxHeight(typeIndex, actionIndex, frame, boxIndex);
            // With a zero width or height the point is moved back by half of each size, e.g. width
            // 0 and height 20 moves the top up by 10.
            if (hitBox[2] == 0 || hitBox[3] == 0) {
                hitBox[0] -= hitBox[2] >> 1;
               hitBox[1] -= hitBox[3] >> 1;
            }
        }
       catch (Exception e) {
            e.printStackTrace();
            System.out.println(spriteId);
        }


        return hitBox;
    }

    public final void paint(Graphics g, int viewX, int viewY) {
        if (visibility <= 0)
           return;


        animations.drawFrame(g, x - viewX, y - viewY, typeIndex, actionIndex, frame);
    }

    public final void update() {
        if (visibility <= 0)
           return;
        tick++;
        frame = animations.findKeyframe(typeIndex, actionIndex, tick);
        // The end-of-action rules run in order, so after a switch to action 2 or 6 the later tests
        // see the new action.
        if (frame >= frameTotal - 1) {
            if (actionType == 1 || actionType == 17)
                visibility = 0;
            if (actionType == 3 || actionType == 8 || actionType == 9 || actionType == 18 || actionType == 19 || actionType == 21)
                setAnimation(2);


            if (actionType == 14) {
               // phase rises to 36 and then falls back. For stats[4] = 50, phase is 36 - 14 = 22,
               // so stats[0] = -27 + 1*5 = -22 and stats[1] = 2 + 1*3 = 5; the integer division
               // drops the remainder first.
               int phase = game.stats[4] < 36 ? game.stats[4] : 36 - (game.stats[4] - 36);

                game.stats[0] = -27 + phase / 12 * 5;
                game.stats[1] = 2 + phase / 12 * 3;
                game.sprites[0].moveMode = 0;
                setAnimation(15);
            }
            if (actionType == 12 || actionType == 20)
                setAnimation(6);



            // The counters are reset even when no rule changed the action, so such an action loops
            // from frame 0.
            tick = 0;
            frame = 0;
        }
    }

    public Actor() {
    }

    public static int mapKey(int rawKey) {
        // While either overlay is up, only -6 gets through, as 10; every other key maps to -1.
        if (GameCanvas.musicPausedOverlay || GameCanvas.pauseOverlay) {
            switch (rawKey) {

                case -6:
                    return 10;
            }
            return -1;
        }
        // In target state -5 with currentGame above 0, codes above 47, including the digit keys,
        // pass through unchanged.
        if (GameCanvas.targetState == -5 && GameScene.currentGame > 0 && rawKey > 47) {
            return rawKey;
        }
        switch (rawKey) {

            case -1:
            case Canvas.KEY_NUM2:
                return 2;

            case -3:
            case Canvas.KEY_NUM4:
                return 4;

            case -4:
            case Canvas.KEY_NUM6:
                return 6;

            case -2:
            case Canvas.KEY_NUM8:
                return 8;

            case Canvas.KEY_NUM5:
                return 5;

            case -7:
                return 3;

            case -6:
                return 10;

            // -5 gives 10 unless currentState is -5; then it gives 5, the same as the number-5
            // key.
            case -5:
                if (GameCanvas.currentState != -5 && !GameCanvas.musicPausedOverlay && !GameCanvas.pauseOverlay)
                    return 10;
                else
                    return 5;

            default:
                return rawKey;
        }
    }
}
