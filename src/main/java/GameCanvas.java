/*
 * Runs the whole app on one thread as a state machine keyed by small integer codes held in
 * currentState and targetState. keyPressed and keyReleased only queue events. Each pass of run()
 * drains the queue through the handler for currentState, releases the images of the state being
 * left, loads those of the state being entered, runs that state's per-frame tick, then repaints
 * and waits out the frame delay. paint draws by currentState unless a pause overlay is up. Static
 * fields share scores, names, sound state and fonts with GameScene and the other classes, and
 * saveRecord/loadRecord keep them in the record store "Game1".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private MainMIDlet midlet;
    /**
     * Minimum milliseconds from one frame start to the next. run() yields until this much time has
     * passed since lastFrameTime. The logo sweep sets 30, the music prompt sets 50 while it slides
     * in, and most other paths set 100.
     */
    private static int frameDelay = 70;
    /**
     * Reset to 0 each time the loading state -3 is entered.
     */
    public static byte phase = 0;
    public static Random random;
    /**
     * Loop flag for run(). The exit state -7 and both exit keys of the end screen clear it before
     * calling destroyApp.
     */
    private boolean running;
    /**
     * Set by hideNotify and cleared by showNotify. While it is true, run() skips input, state
     * changes, ticks and repaint.
     */
    private boolean paused;
    /**
     * Frame clock for animations, mostly read as frameCount % n. It wraps to 1 after 252000, and
     * setupMap sets it to 0 so map music can start on a known frame.
     */
    public static int frameCount;
    /**
     * Counts frames for the splash (-2) and the logo sweep (-9). tickLogoAnim moves on to loading
     * once it passes 24.
     */
    private static int logoTimer;
    private Image logoImage;
    private Image[] titleImages;
    public Image menuBackground;
    public Image iconSheet;
    public Image panelImage;
    private Image arrowImage;
    private Image bgImage;
    private Image topImage;
    private Image starImage;
    public Image[] buttonImages;
    private Image[] iconImages;
    private Image frameBorder;
    private Image smallStarImage;
    /**
     * targetState is the state requested by input and tick code. currentState only takes its value
     * after the enter step has run in run(). The constructor sets -1 and -2, so the first pass
     * leaves -1 and enters the splash -2.
     */
    public static int targetState;
    public static int currentState;
    /**
     * Shared loader for every named image in this class, including the ones reused across states.
     */
    public static ImageLoader imageBank;
    private static GameScene scene;
    private TextPaginator pageView;
    private TextPaginator messageView;
    /**
     * 1-based index of the highlighted menu item. The same field serves the main menu and the
     * in-game pause menu.
     */
    public int menuIndex = 1;
    /**
     * Rebuilt often, as new SoundPlayer(1, 3), by resetSoundPlayer, showNotify, the idle pause and
     * loading step 7. Code that plays a track sets playing first and then calls resetSoundPlayer.
     */
    public static SoundPlayer soundPlayer;
    private static RecordStorage recordStore;
    /**
     * eventQueue keeps up to 5 events per frame as {type, mapped key}, with type 1 for press and 2
     * for release. eventCount is the fill level and eventIndex is the read cursor inside run().
     * Events past the fifth are dropped until run() sets eventCount back to 0.
     */
    private int eventIndex;
    private int eventCount;
    private int[][] eventQueue;
    /**
     * Choice on the quit dialog. Entering -6 sets it true, and keys 2 or 8 flip it.
     */
    private boolean yesSelected;
    /**
     * True while a music track is meant to play. On the music prompt (-11) it holds the yes/no
     * selection instead, which is why several stop paths leave -11 alone.
     */
    public static boolean playing;
    /**
     * Saved sound setting, kept in record 1: 0 means music off, and any other value is the volume
     * to use. The music prompt writes 6 for "yes" and the settings screen writes 1..10.
     */
    public static byte savedVolume;
    /**
     * True from the first entry into -5 until the player quits the game from the quit dialog. Many
     * screens draw over the scene and use the pause menu while it is true.
     */
    public static boolean inGame;
    private static long lastFrameTime;
    /**
     * 32 rows of three scores, highest first. Rows 16..31 hold the top three of each of the 16
     * games and start from GameData.starScores. saveRecord and loadRecord map row r to record id
     * r+3.
     */
    public static int[][] scores = new int[32][3];
    /**
     * Three names per game, matching score rows 16..31. The placeholder "COM " marks a default
     * entry, and placeholder entries do not count toward stars or medals.
     */
    public static String[][] playerNames = new String[16][3];
    public static String saveName = "";
    /**
     * Nine progress bytes kept in record 2. tickStageIntro sets index levelIndex to 1, index 0
     * decides whether the first main-menu item is shown, and index 8 records that the all-gold
     * celebration has played.
     */
    private byte[] unlockFlags = new byte[9];
    public static BitmapFont bigText;
    public static BitmapFont smallText;
    private static BitmapFont headerText;
    /**
     * Set by hideNotify or the idle check when music was stopped, so the confirm key that closes
     * the overlay can restart a track. While either overlay flag is set, paint shows only the
     * pause text and run() skips ticks.
     */
    public static boolean musicPausedOverlay = false;
    public static boolean pauseOverlay = false;
    private boolean reserved;
    boolean skipSleep;
    /**
     * Ten particle groups. Each slot is null or a 20x5 array of {x, y, dx, dy, life}.
     * drawCelebration uses slots 0..4 for confetti and 5..9 for sparks, and loadMainMenu clears
     * them all.
     */
    int[][][] particles;
    /**
     * Frames since the last key press. keyPressed resets it, and run() raises the pause overlay
     * once it passes 450.
     */
    private int idleTimer;
    private Image pauseMenuImage;
    /**
     * Panel animation step from 0 to 10: it opens over 0..5, holds at 5 while waiting for input,
     * closes over 6..10, and acts at 10. animStyle 1..3 picks vertical, horizontal or both-axis
     * growth.
     */
    private int animStep;
    private int animStyle;
    /**
     * promptIndex picks the text and action of the prompt screen -20: 0 clears records, 1 goes to
     * the end screen. promptAnswer is 1 for confirm and 0 for back.
     */
    private byte promptIndex;
    private byte promptAnswer;
    private Image lastLogo;
    /**
     * 0-based story level. It indexes GameStrings.storyTexts and unlockFlags and is one less than
     * the map stage it opens.
     */
    private byte levelIndex;
    private Image badgeImage;
    private Image badgeShadow;
    private Image mapImage;
    private Image[] mapStageImages;
    private Image[] introMapImages;
    private Image[] menuItemImages;
    /**
     * 1-based map stage where the walker stands. It indexes mapStageImages directly and
     * GameData.walkerPositions as (stage-1)*2.
     */
    private byte stage;
    private int counterA;
    private int counterB;
    /**
     * Five bytes created by setupMap. Index 0 is a 1-based stage whose opening is being shown, or
     * 0 for none, and index 1 is a frame countdown. The map ignores keys while index 0 is
     * non-zero.
     */
    private byte[] levelStatus;
    /**
     * 0 or 1: which of the current stage's two games is highlighted on the stage screen -18.
     */
    private byte stageGameIndex;
    private Image portraitImage;
    private Image npcImage;
    private Image npcImage2;
    /**
     * Set to 1 on the frame the NPC shows its half-closed eye cell, so the next paint shows the
     * closed cell and clears it.
     */
    private byte npcAnimFlag;
    /**
     * -1 while the help page shows general help outside a game. Inside a game it is the 0-based id
     * of the current game.
     */
    private int helpGameIndex;
    private byte pageIndex;
    private Image logoImage2;
    /**
     * Volume being edited on the sound screen, from 0 to 10, shown as volume*10. It is copied into
     * savedVolume on confirm only while music is on.
     */
    private byte volume;
    /**
     * Row on the sound screen: 0 for music on/off, 1 for volume.
     */
    private byte menuCursor;
    /**
     * The logo sweep trails animCount spark segments behind its edge. animSizes holds their
     * widths, sparkCount is the dots per segment, sparkStep is the pixels advanced per frame, and
     * sparkSize is the base segment height.
     */
    private byte[] animSizes;
    private byte animCount;
    private int sparkCount;
    private int animX;
    private int sparkStep;
    /**
     * logoLeft, logoWidth and logoTop frame the logo being revealed on -9. animX is the x of the
     * reveal edge.
     */
    private int logoLeft;
    private int logoWidth;
    private int logoTop;
    private int sparkSize;
    private int[] sparkColors;
    /**
     * Index of the next loading step. runLoadStep uses its value before run() increments it.
     */
    private byte loadStep;
    /**
     * Frames left in the slide-in of the music prompt. Keys are ignored until it reaches 0.
     */
    private int countdown;
    /**
     * Wobble of the selected yes/no label, between -3 and 3 px. shakeDirection true means it is
     * moving down.
     */
    private byte shakeOffset;
    private boolean shakeDirection;
    private Image musicPromptImage;
    /**
     * Lock state of the 16 grid cells, where 2 means unlocked and 0 means locked. Each map stage s
     * owns the pair (s-1)*2 and (s-1)*2+1, and map routes check the first cell of a pair.
     */
    private byte[] unlockedCells;
    private byte cursorCol;
    private byte cursorRow;
    /**
     * Medal counts per tier (top, second, third), filled by setupStageGrid and shown at the bottom
     * of the grid.
     */
    private int[] totalsByType;
    /**
     * Scroll clock for long game names. It wraps after 50000, and setting it to -15 restarts the
     * scroll slightly to the right.
     */
    private int animTick;
    /**
     * Per-spark countdown and position, laid out as [row][spark]. The stage, records and map
     * screens give them different shapes: 3x3 or 1x15.
     */
    private int[][] sparkTimers;
    private int[][] sparkX;
    private int[][] sparkY;
    private Image sparkImage;
    /**
     * Frames left to draw each arrow highlighted. Key handlers set an entry to 3 and the tick
     * methods count it down.
     */
    private byte[] arrowTimers;
    /**
     * 1 unless the MG_Impl property names another mode and at least one product key was
     * recognized. Menu length and wrapping take one item off when it is 0.
     */
    private byte implMode;
    /**
     * Set from the MicroEdition-Profile property and a class lookup in the constructor.
     */
    private boolean profileOk;
    private String[] productNames;
    private byte[] productIndexes;
    private byte productCount;
    /**
     * Product keys matched against the comma-separated MG_PRODUCTS property. productIndexes stores
     * the positions of the matches.
     */
    private static String[] productKeys = {"BEJ", "SIM", "TET", "BLK", "LOG"};

    /**
     * Resets instance state, fills default names and scores for all 16 games, loads the
     * always-used UI sheets, reads the application properties and creates the GameScene. Fonts,
     * text views and the record store do not exist yet; the loading steps of state -3 create them.
     */
    public GameCanvas(MainMIDlet midlet, Display display) {
        reserved = false;
        skipSleep = false;
        particles = new int[10][][];
        idleTimer = 0;
        animStep = 0;
        animStyle = 0;
        promptIndex = 0;
        promptAnswer = 0;
        levelIndex = 0;
        stage = 1;
        counterA = 0;
        counterB = 0;
        stageGameIndex = 0;
        npcAnimFlag = 0;
        helpGameIndex = 0;
        pageIndex = 0;
        volume = 0;
        menuCursor = 0;
        loadStep = 0;
        countdown = 12;
        shakeOffset = 0;
        shakeDirection = false;
        unlockedCells = new byte[16];
        cursorCol = 0;
        cursorRow = 0;
        animTick = 0;
        implMode = 1;
        profileOk = false;
        productCount = 0;
        this.midlet = midlet;
        // Each game starts with three "COM " placeholder names and the default scores of its
        // starScores row, copied into score rows 16..31. Loading step 6 can then overwrite these
        // from saved records.
        for (int i = 0; i < 16; i++) {
            playerNames[i][0] = "COM ";
            playerNames[i][1] = "COM ";
            playerNames[i][2] = "COM ";
            scores[i + 16][0] = GameData.starScores[i][0];
            scores[i + 16][1] = GameData.starScores[i][1];
            scores[i + 16][2] = GameData.starScores[i][2];
        }
        random = new Random();
        // Both values differ, so the first pass of run() treats -2 as a newly entered state and
        // loads the splash logo.
        currentState = -1;
        targetState = -2;
        eventCount = 0;
        eventQueue = new int[5][2];
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        imageBank = new ImageLoader();
        iconSheet = imageBank.loadImage("icon1");
        panelImage = imageBank.loadImage("ui");
        arrowImage = imageBank.loadImage("icon2");
        inGame = false;
        this.setFullScreenMode(true);
        // Entries of MG_PRODUCTS that match none of productKeys are skipped. For "TET,XYZ,LOG"
        // productIndexes starts {2, 4} and productCount is 2.
        productNames = splitCsv(midlet.getAppProperty("MG_PRODUCTS"));
        if (productNames != null) {
            productIndexes = new byte[productKeys.length];
            for (int i = 0; i < productNames.length; i++) {
                for (int k = 0; k < productKeys.length; k++) {
                    if (productNames[i].equals(productKeys[k])) {
                        productIndexes[productCount] = (byte) k;
                        productCount++;
                        break;
                    }
                }
            }
        }
        String impl = midlet.getAppProperty("MG_Impl");
        // MG_Impl is read only when at least one product was recognized. Otherwise implMode keeps
        // the default 1 that the constructor set.
        if (productCount > 0 && impl != null) {
            if (impl.equals("wapstatic")) {
                implMode = 1;
            } else if (impl.equals("wap")) {
                implMode = 2;
            } else if (impl.equals("static")) {
                implMode = 3;
            }
        }
        // Profiles other than exactly "MIDP-1.0" keep profileOk true. On MIDP-1.0 it becomes true
        // only if the named platform class can be loaded; any failure leaves it false.
        profileOk = true;
        String profile = midlet.getAppProperty("MicroEdition-Profile");
        if (profile != null && profile.equals("MIDP-1.0")) {
            profileOk = false;
        }
        if (!profileOk) {
            try {
                Class.forName("com.sprintpcs.util.System");
                profileOk = true;
            } catch (Exception e) {
            }
        }
        // The scene gets this canvas at creation. Its level-up image is only filled later by
        // loading step 7.
        scene = new GameScene(this);
        running = true;
        paused = false;
    }

    /**
     * 重建音效播放器并恢复音量
     */
    public final void resetSoundPlayer() {
        // This closes and recreates the sound player, stopping the current track first if music is
        // playing and the screen is not the sound prompt. The volume comes from savedVolume, or
        // from the volume being edited when the target is the sound settings screen.
        if (playing && currentState != -11) {
            // During the music prompt, playing holds the yes/no choice rather than real playback,
            // so nothing is stopped there.
            soundPlayer.stop();
            soundPlayer.reset();
        }
        if (soundPlayer != null) {
            soundPlayer.closeAll();
        }
        soundPlayer = null;
        // The old player is closed before the new one is made, so only one instance holds audio
        // resources at a time.
        soundPlayer = new SoundPlayer(1, 3);
        // Example: savedVolume 4 while the target is the map gives volume 4. On the sound screen
        // (target 2), or with savedVolume 0, the edited field volume is used instead.
        if (targetState != 2 && savedVolume > 0) {
            soundPlayer.setVolume(savedVolume);
            return;
        }
        soundPlayer.setVolume(volume);
    }

    /**
     * 应用进入后台：暂停并显示提示
     */
    protected final void hideNotify() {
        // Going to the background raises the pause overlay, unless the hint text is empty or its
        // view is not made yet. In a game outside states 46 and 42, playing music also sets the
        // music overlay so resuming restarts it.
        paused = true;
        if (GameStrings.pauseText == "" || messageView == null) {
            return;
        }
        pauseOverlay = true;
        // The text view is resized to the full 240x320 screen before the text is set, so the pause
        // text is paginated for that size.
        messageView.setSize(240, 320);
        messageView.setText(GameStrings.pauseText);
        if (inGame && scene.state != 46 && scene.state != 42) {
            if (playing) {
                musicPausedOverlay = true;
                playing = false;
                soundPlayer.stop();
                soundPlayer.reset();
                return;
            }
        } else if (playing && targetState != -11) {
            musicPausedOverlay = true;
            playing = false;
            soundPlayer.stop();
            soundPlayer.reset();
        }
    }

    /**
     * 应用恢复：重建音效播放器
     */
    protected final void showNotify() {
        // Only rebuilds the player. Music is restarted later by the confirm key in keyPressed
        // while musicPausedOverlay is set.
        paused = false;
        if (soundPlayer != null) {
            soundPlayer.closeAll();
        }
        soundPlayer = null;
        soundPlayer = new SoundPlayer(1, 3);
        // Same volume choice as resetSoundPlayer: savedVolume unless the sound screen is the
        // target or music is off.
        if (targetState != 2 && savedVolume > 0) {
            soundPlayer.setVolume(savedVolume);
            return;
        }
        soundPlayer.setVolume(volume);
    }

    // 游戏主循环：按键分发、状态切换、逐帧更新与重绘
    public final void run() {
        // Each pass is one frame: input, leave, enter, tick, repaint, then waiting. An exception
        // aborts only the current frame.
        while (running) {
            try {
                if (!paused) {
                    // Start time of this frame. The wait at the end measures frameDelay from here.
                    lastFrameTime = System.currentTimeMillis();
                    // Every case below advances eventIndex over all queued events, so each event
                    // is read once. Cases that take only presses still step past releases.
                    eventIndex = 0;
                    switch (currentState) {
                        // End screen: only presses are acted on, through onLastLogoKey.
                        case -22:
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    onLastLogoKey(eventQueue[eventIndex++][1]);
                                } else {
                                    eventIndex++;
                                }
                            }
                            break;
                        // Celebration screen: confirm goes back to the map and saves the unlock
                        // flags, where setupMap has already set flag 8.
                        case -21:
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    int key = eventQueue[eventIndex++][1];
                                    switch (key) {
                                        case 5:
                                        case 10:
                                            targetState = -17;
                                            saveRecord(2);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    eventIndex++;
                                }
                            }
                            break;
                        case -20:
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    int key = eventQueue[eventIndex++][1];
                                    // Keys count only while the panel is fully open at step 5.
                                    // Step 6 starts the closing animation, and tickPrompt acts on
                                    // promptAnswer once it reaches 10.
                                    if (animStep == 5) {
                                        switch (key) {
                                            case 3:
                                                promptAnswer = 0;
                                                animStep = 6;
                                                break;
                                            case 5:
                                            case 10:
                                                promptAnswer = 1;
                                                animStep = 6;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    eventIndex++;
                                }
                            }
                            break;
                        case -19:
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    int key = eventQueue[eventIndex++][1];
                                    switch (key) {
                                        case 2:
                                            // Paging is clamped, not wrapped. With 3 pages,
                                            // pageIndex stays between 0 and 2, and each press
                                            // lights its arrow for 3 frames.
                                            pageIndex--;
                                            if (pageIndex < 0) {
                                                pageIndex = 0;
                                            }
                                            arrowTimers[0] = 3;
                                            break;
                                        case 5:
                                        case 10:
                                            // Confirm only closes the story panel once it is fully
                                            // open. tickStageIntro then unlocks the level and
                                            // moves to the map.
                                            if (animStep == 5) {
                                                animStep = 6;
                                            }
                                            break;
                                        case 8:
                                            pageIndex++;
                                            if (pageIndex > pageView.getPageCount() - 1) {
                                                pageIndex = (byte) (pageView.getPageCount() - 1);
                                            }
                                            arrowTimers[1] = 3;
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    eventIndex++;
                                }
                            }
                            break;
                        case -18:
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    int key = eventQueue[eventIndex++][1];
                                    switch (key) {
                                        case 2:
                                        case 8:
                                            // Keys 2 and 8 both flip between the two games of the
                                            // stage. animTick -15 restarts a long name's scroll:
                                            // the first drawn x is -(-15*4) % (width+50), that is
                                            // +60 px.
                                            if (stageGameIndex == 0) {
                                                stageGameIndex = 1;
                                            } else {
                                                stageGameIndex = 0;
                                            }
                                            animTick = -15;
                                            break;
                                        case 3:
                                            // Back from the stage screen returns to the map.
                                            targetState = -17;
                                            break;
                                        case 5:
                                        case 10:
                                            // Each stage holds two games, so the flat game index
                                            // is (stage-1)*2 + stageGameIndex. For stage 3 with
                                            // stageGameIndex 1, index 5 gives row 1, column 1 of the
                                            // 4x4 grid.
                                            cursorRow = (byte) (((stage - 1 << 1) + stageGameIndex) / 4);
                                            cursorCol = (byte) (((stage - 1 << 1) + stageGameIndex) % 4);
                                            targetState = -13;
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    eventIndex++;
                                }
                            }
                            break;
                        case -17:
                            // 地图选关
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    int key = eventQueue[eventIndex++][1];
                                    // All keys are ignored while a stage opening is animating,
                                    // meaning levelStatus[0] is non-zero.
                                    if (levelStatus[0] == 0) {
                                        byte target = 0;
                                        switch (key) {
                                            case 3:
                                                menuIndex = 1;
                                                targetState = -4;
                                                break;
                                            case 4:
                                                // Key 4 picks a neighbour from routeTable row
                                                // stage-1: column 0 for stages 1..3, column 3 for
                                                // stages 4 and 6, column 2 otherwise. target stays 0
                                                // when stage is not positive.
                                                if (stage > 0) {
                                                    target = GameData.routeTable[stage - 1][2];
                                                    if (stage == 6) {
                                                        target = GameData.routeTable[stage - 1][3];
                                                    }
                                                    if (stage == 4) {
                                                        target = GameData.routeTable[stage - 1][3];
                                                    }
                                                    if (stage <= 3) {
                                                        target = GameData.routeTable[stage - 1][0];
                                                    }
                                                    System.out.println(new StringBuffer("xuanguanindex=").append(stage)
                                                            .toString());
                                                }
                                                break;
                                            case 5:
                                            case 10:
                                                targetState = -18;
                                                break;
                                            case 6:
                                                // Key 6 takes column 2 for stages 1..3 and leaves
                                                // stage alone. Stage 5 takes column 1 and stage 4 or
                                                // 6 takes column 0, then each steps to the next
                                                // stage; stage 7 takes column 0 and wraps to 1. A
                                                // valid target below then overrides this.
                                                target = GameData.routeTable[stage - 1][2];
                                                if (stage >= 4) {
                                                    if (stage == 5) {
                                                        target = GameData.routeTable[stage - 1][1];
                                                        stage++;
                                                        break;
                                                    }
                                                    target = GameData.routeTable[stage - 1][0];
                                                    if (stage < 7) {
                                                        stage++;
                                                        break;
                                                    }
                                                    stage = 1;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // 两位数表示两个候选关卡
                                        if (target > 0) {
                                            // Example target 35: stage 3 is tried through
                                            // unlockedCells[4], then stage 5 through
                                            // unlockedCells[8]. If neither cell is 2, stage keeps
                                            // its current value.
                                            if (target > 10) {
                                                if (unlockedCells[target / 10 - 1 << 1] == 2) {
                                                    stage = (byte) (target / 10);
                                                } else if (unlockedCells[target % 10 - 1 << 1] == 2) {
                                                    stage = (byte) (target % 10);
                                                }
                                            } else if (unlockedCells[target - 1 << 1] == 2) {
                                                stage = target;
                                            }
                                        }
                                    }
                                } else {
                                    eventIndex++;
                                }
                            }
                            break;
                        case -16:
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    int key = eventQueue[eventIndex++][1];
                                    switch (key) {
                                        case 3:
                                            // Back from the records screen returns to the grid.
                                            targetState = -15;
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    eventIndex++;
                                }
                            }
                            break;
                        case -15:
                            // 4x4 游戏格子
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    int key = eventQueue[eventIndex++][1];
                                    switch (key) {
                                        // The grid cursor wraps on both axes. Up from row 0 goes
                                        // to row 3, and left from column 0 goes to column 3.
                                        case 2:
                                            cursorRow--;
                                            if (cursorRow < 0) {
                                                cursorRow = 3;
                                            }
                                            animTick = -15;
                                            break;
                                        case 3:
                                            // Back goes to the main menu with item 3, the grid
                                            // entry, highlighted.
                                            menuIndex = 3;
                                            targetState = -4;
                                            break;
                                        case 4:
                                            cursorCol--;
                                            if (cursorCol < 0) {
                                                cursorCol = 3;
                                            }
                                            animTick = -15;
                                            break;
                                        case 5:
                                        case 10:
                                            // Cell index is row*4+col, so row 2 column 3 checks
                                            // cell 11. Locked cells (value 0) ignore confirm.
                                            if (unlockedCells[(cursorRow << 2) + cursorCol] == 2) {
                                                targetState = -16;
                                            }
                                            break;
                                        case 6:
                                            cursorCol++;
                                            if (cursorCol > 3) {
                                                cursorCol = 0;
                                            }
                                            animTick = -15;
                                            break;
                                        case 8:
                                            cursorRow++;
                                            if (cursorRow > 3) {
                                                cursorRow = 0;
                                            }
                                            animTick = -15;
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    eventIndex++;
                                }
                            }
                            break;
                        case -13:
                            // 游戏介绍页
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    int key = eventQueue[eventIndex++][1];
                                    switch (key) {
                                        case 2:
                                            pageIndex--;
                                            if (pageIndex < 0) {
                                                pageIndex = 0;
                                            }
                                            arrowTimers[0] = 3;
                                            break;
                                        case 3:
                                            // Back from the game info page returns to the stage
                                            // screen.
                                            targetState = -18;
                                            break;
                                        case 5:
                                        case 10:
                                            // This sets up a single-game run: bonusScore 1, the game
                                            // id looked up from the grid, and scene state 46.
                                            // Leaving for -5 then starts play through the -5 load
                                            // step.
                                            if (unlockedCells[(cursorRow << 2) + cursorCol] == 2) {
                                                GameScene.bonusScore = 1;
                                                targetState = -5;
                                                // Game ids in gridTable are 1-based. The scene reads
                                                // currentGame when the -5 enter step resets and
                                                // applies its state.
                                                GameScene.currentGame = GameData.gridTable[cursorRow][cursorCol];
                                                scene.state = 46;
                                            }
                                            break;
                                        case 8:
                                            pageIndex++;
                                            if (pageIndex > pageView.getPageCount() - 1) {
                                                pageIndex = (byte) (pageView.getPageCount() - 1);
                                            }
                                            arrowTimers[1] = 3;
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    eventIndex++;
                                }
                            }
                            break;
                        case -11:
                            // 是否开启音乐
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    int key = eventQueue[eventIndex++][1];
                                    // Keys wait until the slide-in countdown reaches 0, so a held
                                    // key cannot answer before the labels arrive.
                                    if (countdown <= 0) {
                                        switch (key) {
                                            case 2:
                                            case 8:
                                                // Here playing only marks the "yes" label as
                                                // selected. The wobble restarts from 0 on the newly
                                                // selected label.
                                                playing = !playing;
                                                shakeOffset = 0;
                                                shakeDirection = false;
                                                break;
                                            case 5:
                                            case 10:
                                                // "Yes" keeps an earlier non-zero volume or sets 6.
                                                // "No" stores 0. playing goes back to false because
                                                // no track was started on this screen, and the title
                                                // screen follows.
                                                targetState = 0;
                                                if (playing) {
                                                    if (savedVolume == 0) {
                                                        savedVolume = 6;
                                                    }
                                                } else {
                                                    savedVolume = 0;
                                                }
                                                soundPlayer.setVolume(savedVolume);
                                                saveRecord(1);
                                                playing = false;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    eventIndex++;
                                }
                            }
                            break;
                        // Input is discarded during the logo sweep.
                        case -9:
                            while (eventIndex < eventCount) {
                                eventIndex++;
                            }
                            break;
                        case -8:
                        case 1:
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    int key = eventQueue[eventIndex++][1];
                                    switch (key) {
                                        case 2:
                                            pageIndex--;
                                            if (pageIndex < 0) {
                                                pageIndex = 0;
                                            }
                                            arrowTimers[0] = 3;
                                            break;
                                        case 3:
                                            // Back from help or about returns to the menu that
                                            // fits inGame.
                                            targetState = -4;
                                            break;
                                        case 8:
                                            pageIndex++;
                                            if (pageIndex > pageView.getPageCount() - 1) {
                                                pageIndex = (byte) (pageView.getPageCount() - 1);
                                            }
                                            arrowTimers[1] = 3;
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    eventIndex++;
                                }
                            }
                            break;
                        case -6:
                            // 退出确认
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    int key = eventQueue[eventIndex++][1];
                                    switch (key) {
                                        case 2:
                                        case 8:
                                            // Keys 2 and 8 flip the choice, and the wobble
                                            // restarts on the newly selected label.
                                            if (yesSelected) {
                                                yesSelected = false;
                                            } else {
                                                yesSelected = true;
                                            }
                                            shakeOffset = 0;
                                            shakeDirection = false;
                                            break;
                                        case 3:
                                            // Back, or confirming "no", returns to the pause menu.
                                            targetState = -4;
                                            break;
                                        case 5:
                                        case 10:
                                            if (yesSelected) {
                                                // Confirming "yes" leaves the game only in bonusScore
                                                // other than 0. In bonusScore 0 the key does nothing
                                                // and the dialog stays.
                                                if (GameScene.bonusScore != 0) {
                                                    targetState = -18;
                                                    inGame = false;
                                                }
                                            } else {
                                                targetState = -4;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    eventIndex++;
                                }
                            }
                            break;
                        case -5:
                            // 游戏中：按下与释放都交给 scene
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    int key = eventQueue[eventIndex++][1];
                                    scene.onKeyPressed(key);
                                } else {
                                    int key = eventQueue[eventIndex++][1];
                                    scene.onKeyReleased(key);
                                }
                            }
                            break;
                        case -4:
                            // 主菜单 / 暂停菜单
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    int key = eventQueue[eventIndex++][1];
                                    // Keys wait until the menu panel is fully open at step 5. In
                                    // the main menu loadMainMenu sets step 5 directly, so input
                                    // works at once.
                                    if (animStep == 5) {
                                        switch (key) {
                                            case 2:
                                                // The pause menu wraps from item 1 to its last item.
                                                if (inGame) {
                                                    if (menuIndex > 1) {
                                                        menuIndex--;
                                                    } else {
                                                        menuIndex = GameStrings.pauseMenuItems.length;
                                                    }
                                                } else if (menuIndex > 2) {
                                                    menuIndex--;
                                                } else if (menuIndex > 1 && unlockFlags[0] != 0) {
                                                    menuIndex--;
                                                } else {
                                                    menuIndex = (byte) (GameStrings.menuItems.length - (implMode != 0 ? 0 : 1));
                                                }
                                                break;
                                            case 5:
                                            case 10:
                                                if (inGame) {
                                                    // Pause menu items: 1 resumes, 2 opens sound
                                                    // settings, 3 help, 4 the quit dialog.
                                                    switch (menuIndex) {
                                                        case 1:
                                                            // Resuming first ends the pause and returns to -5,
                                                            // then nudges the scene according to its
                                                            // sub-state so an interrupted action continues.
                                                            scene.startGameMusic();
                                                            targetState = -5;
                                                            switch (scene.state) {
                                                                case 47:
                                                                    scene.releaseGame1(Canvas.KEY_NUM2);
                                                                    break;
                                                                case 48:
                                                                    scene.releaseGame2(Canvas.KEY_NUM4);
                                                                    break;
                                                                case 50:
                                                                    scene.releaseGame4(Canvas.KEY_NUM4);
                                                                    break;
                                                                case 51:
                                                                    scene.releaseGame5(Canvas.KEY_NUM2);
                                                                    break;
                                                                case 53:
                                                                    // Scene state 53 has no release helper, so the four
                                                                    // stats entries are zeroed here instead.
                                                                    scene.stats[5] = 0;
                                                                    scene.stats[6] = 0;
                                                                    scene.stats[7] = 0;
                                                                    scene.stats[8] = 0;
                                                                    break;
                                                                case 56:
                                                                    scene.releaseGame10();
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            break;
                                                        case 2:
                                                            targetState = 2;
                                                            break;
                                                        case 3:
                                                            targetState = 1;
                                                            break;
                                                        case 4:
                                                            targetState = -6;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                }
                                                // Main menu items: 1 map, 2 story or reset prompt, 3
                                                // game grid, 4 end screen, 5 sound, 6 help, 7 about,
                                                // 8 the prompt that leads to the end screen.
                                                switch (menuIndex) {
                                                    case 1:
                                                        targetState = -17;
                                                        break;
                                                    case 2:
                                                        // Once the first story level has been seen, item 2
                                                        // asks before clearing records. Before that it opens
                                                        // story level 0 directly.
                                                        if (unlockFlags[0] != 0) {
                                                            promptIndex = 0;
                                                            targetState = -20;
                                                            break;
                                                        }
                                                        levelIndex = 0;
                                                        targetState = -19;
                                                        break;
                                                    case 3:
                                                        targetState = -15;
                                                        break;
                                                    case 4:
                                                        targetState = -22;
                                                        break;
                                                    case 5:
                                                        targetState = 2;
                                                        break;
                                                    case 6:
                                                        targetState = 1;
                                                        break;
                                                    case 7:
                                                        targetState = -8;
                                                        break;
                                                    case 8:
                                                        promptIndex = 1;
                                                        targetState = -20;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            case 8:
                                                if (inGame) {
                                                    if (menuIndex < GameStrings.pauseMenuItems.length) {
                                                        menuIndex++;
                                                    } else {
                                                        menuIndex = 1;
                                                    }
                                                } else if (menuIndex < GameStrings.menuItems.length - (implMode != 0 ? 0 : 1)) {
                                                    menuIndex++;
                                                } else if (unlockFlags[0] != 0) {
                                                    menuIndex = 1;
                                                } else {
                                                    menuIndex = 2;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    eventIndex++;
                                }
                            }
                            break;
                        // Splash screen: input is discarded.
                        case -2:
                            while (eventIndex < eventCount) {
                                eventIndex++;
                            }
                            break;
                        case 0:
                            // 标题画面：任意键进入主菜单
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    int key = eventQueue[eventIndex++][1];
                                    // Any mapped press other than -1 opens the main menu.
                                    if (key != -1) {
                                        menuIndex = 1;
                                        targetState = -4;
                                    }
                                } else {
                                    eventIndex++;
                                }
                            }
                            break;
                        case 2:
                            // 声音设置
                            while (eventIndex < eventCount) {
                                if (eventQueue[eventIndex][0] == 1) {
                                    int key = eventQueue[eventIndex++][1];
                                    switch (key) {
                                        case 2:
                                        case 8:
                                            // Keys 2 and 8 toggle between the music row and the
                                            // volume row.
                                            if (menuCursor == 0) {
                                                menuCursor = 1;
                                            } else {
                                                menuCursor = 0;
                                            }
                                            break;
                                        case 4:
                                            if (menuCursor == 0) {
                                                // Switching music on stores 1 as a non-zero marker
                                                // and plays at the edited volume. Switching it off
                                                // stores 0 and stops the track.
                                                if (savedVolume == 0) {
                                                    savedVolume = 1;
                                                    playing = true;
                                                    resetSoundPlayer();
                                                    soundPlayer.selectTrack(0);
                                                    soundPlayer.play(-1);
                                                    soundPlayer.setVolume(volume);
                                                } else {
                                                    savedVolume = 0;
                                                    playing = false;
                                                    soundPlayer.stop();
                                                    soundPlayer.reset();
                                                }
                                                arrowTimers[0] = 3;
                                                break;
                                            }
                                            // Volume steps down by one and stops at 0. The new
                                            // level is applied at once so it can be heard.
                                            if (volume > 0) {
                                                volume--;
                                                soundPlayer.setVolume(volume);
                                            }
                                            arrowTimers[2] = 3;
                                            break;
                                        case 5:
                                        case 10:
                                            // Confirming copies the chosen volume into savedVolume
                                            // only when music is on. savedVolume 0 stays 0, so the
                                            // on/off choice and the volume share one saved byte.
                                            if (savedVolume > 0) {
                                                savedVolume = volume;
                                            }
                                            if (savedVolume > 0) {
                                                if (!inGame && !playing) {
                                                    playing = true;
                                                    resetSoundPlayer();
                                                    soundPlayer.selectTrack(0);
                                                    soundPlayer.rewind(0L);
                                                    soundPlayer.play(-1);
                                                }
                                                // Inside a game, the menu track is stopped here. The
                                                // scene state picks its own track on resume.
                                                if (inGame) {
                                                    playing = false;
                                                    soundPlayer.stop();
                                                    soundPlayer.reset();
                                                }
                                            } else {
                                                playing = false;
                                                soundPlayer.stop();
                                                soundPlayer.reset();
                                            }
                                            targetState = -4;
                                            saveRecord(1);
                                            break;
                                        case 6:
                                            if (menuCursor == 0) {
                                                if (savedVolume == 0) {
                                                    savedVolume = 1;
                                                    playing = true;
                                                    resetSoundPlayer();
                                                    soundPlayer.selectTrack(0);
                                                    soundPlayer.play(-1);
                                                    soundPlayer.setVolume(volume);
                                                } else {
                                                    savedVolume = 0;
                                                    playing = false;
                                                    soundPlayer.stop();
                                                    soundPlayer.reset();
                                                }
                                                arrowTimers[1] = 3;
                                                break;
                                            }
                                            // Volume steps up by one and stops at 10.
                                            if (volume < 10) {
                                                volume++;
                                                soundPlayer.setVolume(volume);
                                            }
                                            arrowTimers[3] = 3;
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    eventIndex++;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Every queued event has been read by now. Clearing the count lets keyPressed
                    // fill the queue from slot 0 for the next frame.
                    eventCount = 0;

                    // 离开旧状态时释放资源
                    if (targetState != currentState) {
                        switch (currentState) {
                            case -22:
                                lastLogo = null;
                                bgImage = null;
                                buttonImages = null;
                                topImage = null;
                                break;
                            case -21:
                                badgeImage = null;
                                badgeShadow = null;
                                break;
                            case -19:
                                npcImage = null;
                                npcImage2 = null;
                                arrowTimers = null;
                                break;
                            case -18:
                                starImage = null;
                                sparkTimers = null;
                                sparkX = null;
                                sparkY = null;
                                sparkImage = null;
                                menuBackground = null;
                                break;
                            case -17:
                                // The map keeps its images when going to the celebration -21,
                                // because drawCelebration draws the map underneath.
                                if (targetState != -21) {
                                    logoImage2 = null;
                                    sparkImage = null;
                                    sparkTimers = null;
                                    sparkX = null;
                                    sparkY = null;
                                    levelStatus = null;
                                    mapImage = null;
                                    mapStageImages = null;
                                    menuBackground = null;
                                    bgImage = null;
                                    topImage = null;
                                    buttonImages = null;
                                }
                                break;
                            case -16:
                                starImage = null;
                                sparkTimers = null;
                                sparkX = null;
                                sparkY = null;
                                sparkImage = null;
                                menuBackground = null;
                                break;
                            case -15:
                                iconImages = null;
                                frameBorder = null;
                                smallStarImage = null;
                                menuBackground = null;
                                break;
                            case -13:
                                npcImage = null;
                                npcImage2 = null;
                                portraitImage = null;
                                arrowTimers = null;
                                menuBackground = null;
                                break;
                            case -11:
                                // Both the music prompt and the logo sweep shorten the frame
                                // delay, so leaving them restores 100 ms.
                                frameDelay = 100;
                                musicPromptImage = null;
                                break;
                            case -9:
                                animSizes = null;
                                sparkColors = null;
                                logoImage = null;
                                frameDelay = 100;
                                break;
                            case -8:
                            case 1:
                                arrowTimers = null;
                                menuBackground = null;
                                break;
                            case -4:
                                pauseMenuImage = null;
                                break;
                            case 0:
                                titleImages = null;
                                break;
                            case 2:
                                logoImage2 = null;
                                arrowTimers = null;
                                menuBackground = null;
                                break;
                            default:
                                break;
                        }
                    }
                    // Runs before the enter step. It reapplies the scene state when returning to
                    // -5 while a game is already running; the first entry is handled in the -5
                    // case below.
                    if (targetState == -5 && scene != null && inGame) {
                        scene.applyState();
                    }
                    // 进入新状态时加载资源
                    if (targetState != currentState) {
                        switch (targetState) {
                            case -22:
                                loadLastLogo();
                                break;
                            case -20:
                                pageView.setSize(210, 100);
                                pageView.setText(GameStrings.resetPrompts[promptIndex]);
                                pageIndex = 0;
                                animStep = 0;
                                // Random panel style from 1 to 3, assuming
                                // SpriteEffect.randomBelow(3) yields 0..2.
                                animStyle = SpriteEffect.randomBelow(3) + 1;
                                break;
                            case -19:
                                enterStageIntro();
                                break;
                            case -18:
                                // Several of these images are also loaded by the grid, records and
                                // info states, so each is loaded only when missing.
                                if (menuBackground == null) {
                                    menuBackground = imageBank.loadImage("menu1");
                                }
                                if (iconImages == null) {
                                    iconImages = new Image[6];
                                    iconImages[0] = imageBank.loadImage("icon3");
                                    iconImages[1] = imageBank.loadImage("icon10");
                                    iconImages[2] = imageBank.loadImage("icon11");
                                    iconImages[3] = imageBank.loadImage("icon12");
                                    iconImages[4] = imageBank.loadImage("icon5");
                                    iconImages[5] = imageBank.loadImage("defen_smallxing");
                                }
                                if (starImage == null) {
                                    starImage = imageBank.loadImage("defen_bigxing2");
                                }
                                sparkImage = imageBank.loadImage("texiao10");
                                // Menu music starts here only if sound is on and no track is
                                // already marked as playing.
                                if (savedVolume > 0 && !playing) {
                                    playing = true;
                                    resetSoundPlayer();
                                    soundPlayer.selectTrack(0);
                                    soundPlayer.play(-1);
                                }
                                // Spark state is laid out [game row][spark], with up to 3 sparks
                                // for each of the two rows.
                                sparkTimers = new int[3][3];
                                sparkX = new int[3][3];
                                sparkY = new int[3][3];
                                break;
                            case -17:
                                setupMap();
                                break;
                            case -16:
                                if (menuBackground == null) {
                                    menuBackground = imageBank.loadImage("menu1");
                                }
                                if (starImage == null) {
                                    starImage = imageBank.loadImage("defen_bigxing2");
                                }
                                sparkImage = imageBank.loadImage("texiao10");
                                sparkTimers = new int[3][3];
                                sparkX = new int[3][3];
                                sparkY = new int[3][3];
                                break;
                            case -15:
                                setupStageGrid();
                                break;
                            case -13:
                                if (smallStarImage == null) {
                                    smallStarImage = imageBank.loadImage("defen_smallxing2");
                                }
                                if (menuBackground == null) {
                                    menuBackground = imageBank.loadImage("menu1");
                                }
                                // One portrait sheet per grid row ("icon6" to "icon9").
                                // drawGameInfo picks the column by cursorCol.
                                portraitImage = imageBank.loadImage(new StringBuffer("icon").append(6 + cursorRow).toString());
                                npcImage = imageBank.loadImage("npc_2");
                                npcImage2 = imageBank.loadImage("npc_3");
                                // Game id g (1-based) maps to gameDescriptions[(g-1)/4][(g-1)%4].
                                // For example, g=7 gives [1][2].
                                pageView.setText(GameStrings.gameDescriptions[(GameData.gridTable[cursorRow][cursorCol] - 1) / 4][(GameData.gridTable[cursorRow][cursorCol] - 1) % 4]);
                                pageView.setSize(150, 145);
                                pageIndex = 0;
                                arrowTimers = new byte[2];
                                break;
                            case -11:
                                resetSoundPlayer();
                                // The prompt starts 10 frames off-screen at 50 ms per frame. Its
                                // tick restores 100 ms once the countdown ends.
                                countdown = 10;
                                frameDelay = 50;
                                musicPromptImage = imageBank.loadImage("menu5");
                                pageView.setSize(240, 320);
                                pageView.setText(GameStrings.confirmText);
                                break;
                            case -9: {
                                logoImage = imageBank.loadImage("Logosoco");
                                // Without the logo image the sweep is skipped. currentState then
                                // becomes -3 directly in this pass, so the -3 enter step does not
                                // run on this path.
                                if (logoImage == null) {
                                    targetState = -3;
                                    break;
                                }
                                sparkColors = new int[]{16766143, 16755585, 16546876, 16733440};
                                byte[] sizes = {7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
                                animSizes = sizes;
                                animCount = (byte) sizes.length;
                                sparkCount = 30;
                                animX = 0;
                                sparkStep = 4;
                                // Shift binds after subtraction, so this is (240 - width) / 2. A
                                // 200 px wide logo starts at x 20, and logoTop is that centring
                                // plus 32.
                                logoLeft = 240 - logoImage.getWidth() >> 1;
                                logoTop = (320 - logoImage.getHeight() >> 1) + 32;
                                logoWidth = logoImage.getWidth();
                                sparkSize = 10;
                                logoTimer = 0;
                                frameDelay = 30;
                                break;
                            }
                            case -8:
                            case 1:
                                setupTextPage();
                                break;
                            case -6:
                                yesSelected = true;
                                shakeOffset = 0;
                                shakeDirection = false;
                                break;
                            case -5:
                                // A game is reset only for bonusScore 0 and only on first entry.
                                // Later entries resume the current game.
                                if (!inGame) {
                                    // A game resets only on first entry and only when bonusScore
                                    // is 0. Single-game runs started from the info page set
                                    // bonusScore 1 and skip the reset.
                                    if (GameScene.bonusScore == 0) {
                                        scene.reset();
                                    }
                                    scene.applyState();
                                    inGame = true;
                                }
                                break;
                            case -4:
                                loadMainMenu();
                                break;
                            case -3:
                                loadStep = 0;
                                phase = 0;
                                break;
                            case -2:
                                logoTimer = 0;
                                logoImage = imageBank.loadImage("Logo1");
                                break;
                            case 0:
                                titleImages = new Image[2];
                                titleImages[0] = imageBank.loadImage("title");
                                titleImages[1] = imageBank.loadImage(new StringBuffer(String.valueOf(GameStrings.languageCodes[0])).append("_press")
                                        .toString());
                                break;
                            case 2:
                                // Outside a game the sound screen draws its own background and
                                // logo. Inside a game it is drawn over the scene.
                                if (!inGame) {
                                    if (menuBackground == null) {
                                        menuBackground = imageBank.loadImage("menu1");
                                    }
                                    animStep = 0;
                                    animStyle = 3;
                                    logoImage2 = imageBank.loadImage("logo");
                                }
                                if (!playing && savedVolume > 0) {
                                    playing = true;
                                    resetSoundPlayer();
                                    soundPlayer.selectTrack(0);
                                    soundPlayer.play(-1);
                                }
                                // With music on, the slider starts at the saved level. With music
                                // off it keeps the last edited value.
                                if (savedVolume > 0) {
                                    volume = savedVolume;
                                }
                                menuCursor = 0;
                                arrowTimers = new byte[4];
                                break;
                            default:
                                break;
                        }
                        // currentState changes only here, after leaving and entering have both
                        // run. A state that sets targetState while being entered becomes current
                        // directly in this pass.
                        currentState = targetState;
                    }
                    // While an overlay is shown, idle counting, the frame clock and all state
                    // ticks stop, but repaint still runs.
                    if (!musicPausedOverlay && !pauseOverlay) {
                        // 长时间无操作时暂停
                        if (idleTimer > 450 && currentState != -14) {
                            pauseOverlay = true;
                            messageView.setSize(240, 320);
                            messageView.setText(GameStrings.pauseText);
                            // A running game also switches to the pause menu, where item 1
                            // restarts game music. musicPausedOverlay is not set on this path, so
                            // closing the overlay does not restart music.
                            if (inGame && scene.appliedState != 46 && scene.appliedState != 42) {
                                menuIndex = 1;
                                targetState = -4;
                                if (playing) {
                                    playing = false;
                                    soundPlayer.stop();
                                    soundPlayer.reset();
                                }
                            } else if (playing && currentState != -11) {
                                musicPausedOverlay = true;
                                playing = false;
                                soundPlayer.stop();
                                soundPlayer.reset();
                            }
                            // Same rebuild as resetSoundPlayer, done here without the stop step,
                            // which has already happened above.
                            if (soundPlayer != null) {
                                soundPlayer.closeAll();
                            }
                            soundPlayer = null;
                            soundPlayer = new SoundPlayer(1, 3);
                            if (targetState != 2 && savedVolume > 0) {
                                soundPlayer.setVolume(savedVolume);
                            } else {
                                soundPlayer.setVolume(volume);
                            }
                            idleTimer = 0;
                        } else {
                            idleTimer++;
                        }
                        // Example: frame 252000 wraps to 1, so frameCount % n animations jump once
                        // at the wrap.
                        if (frameCount < 252000) {
                            frameCount++;
                        } else {
                            frameCount = 1;
                        }
                        // 逐帧更新
                        switch (currentState) {
                            case -20:
                                tickPrompt();
                                break;
                            case -19:
                                tickStageIntro();
                                break;
                            case -17:
                                // Map music starts on the second frame after setupMap reset
                                // frameCount, and only if sound is enabled and not already
                                // playing.
                                if (savedVolume > 0 && !playing && frameCount == 2) {
                                    playing = true;
                                    resetSoundPlayer();
                                    soundPlayer.selectTrack(0);
                                    soundPlayer.play(200);
                                }
                                // The opening animation counts levelStatus[1] down to 0 and then
                                // shows the story of the opened stage.
                                if (levelStatus[0] != 0) {
                                    if (levelStatus[1] > 0) {
                                        levelStatus[1]--;
                                        break;
                                    }
                                    // levelStatus[0] is 1-based, while levelIndex indexes
                                    // unlockFlags and storyTexts from 0.
                                    levelIndex = (byte) (levelStatus[0] - 1);
                                    targetState = -19;
                                }
                                break;
                            case -13:
                                tickArrowTimers();
                                break;
                            case -11:
                                // After the slide-in the delay returns to 100 ms. The wobble runs
                                // from 0 down to -3, then up to 3, and back again.
                                if (countdown > 0) {
                                    countdown--;
                                } else {
                                    frameDelay = 100;
                                }
                                if (shakeDirection) {
                                    shakeOffset++;
                                    if (shakeOffset > 2) {
                                        shakeDirection = false;
                                    }
                                    break;
                                }
                                shakeOffset--;
                                if (shakeOffset < -2) {
                                    shakeDirection = true;
                                }
                                break;
                            case -9:
                                tickLogoAnim();
                                break;
                            case -8:
                            case 1:
                                tickTwoArrows();
                                break;
                            case -7:
                                // The exit state stops music, drops the scene when no game is
                                // running, ends the loop and destroys the MIDlet.
                                if (playing) {
                                    playing = false;
                                    soundPlayer.stop();
                                    soundPlayer.reset();
                                }
                                if (!inGame && scene != null) {
                                    scene = null;
                                }
                                running = false;
                                midlet.destroyApp(true);
                                break;
                            case -6:
                                if (shakeDirection) {
                                    shakeOffset++;
                                    if (shakeOffset > 2) {
                                        shakeDirection = false;
                                    }
                                    break;
                                }
                                shakeOffset--;
                                if (shakeOffset < -2) {
                                    shakeDirection = true;
                                }
                                break;
                            case -5:
                                scene.update();
                                break;
                            case -4:
                                // The menu panel grows to 5 and stops there. Steps 6..9 run on to
                                // 10 and stop.
                                if (animStep != 5 && animStep != 10 && animStep < 10) {
                                    animStep++;
                                }
                                break;
                            case -3:
                                runLoadStep();
                                // Each intro phase runs one loading step per frame. After phase 8
                                // the music prompt is requested.
                                if (loadStep > 7) {
                                    targetState = -11;
                                }
                                loadStep++;
                                break;
                            // The splash stays for one tick, then the logo sweep -9 is requested.
                            case -2:
                                logoImage = imageBank.loadImage("Logo2");
                                logoImage = imageBank.loadImage("Logo3");
                                targetState = -9;
                                logoTimer++;
                                break;
                            case 2:
                                tickFourArrows();
                                break;
                            default:
                                break;
                        }
                    }
                    // serviceRepaints waits for paint, so the screen shows this frame's state
                    // before the wait begins.
                    this.repaint();
                    try {
                        this.serviceRepaints();
                    } catch (Exception e) {
                    }
                    // Waiting is a busy yield until more than frameDelay ms have passed since the
                    // frame start, then a 10 ms sleep. At 100 ms a frame takes at least about 110
                    // ms.
                    if (!skipSleep) {
                        do {
                            Thread.yield();
                        } while (System.currentTimeMillis() - lastFrameTime <= frameDelay);
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            } catch (Exception e) {
                // A failed frame is logged and the next frame runs normally, with eventCount left
                // as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills a particle group of 20 entries {x, y, dx, dy, life}, all starting at (x, y). A slot
     * outside 0..9 takes the first free slot and does nothing when all ten are used. A valid slot
     * replaces whatever group it held.
     */
    final void spawnParticles(int slot, int count, int x, int y, int speedX, int speedY, int life) {
        int index = -1;
        if (slot < 0 || slot > particles.length - 1) {
            for (int i = 0; i < particles.length; i++) {
                if (particles[i] == null) {
                    particles[i] = new int[20][5];
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                return;
            }
        } else {
            particles[slot] = new int[20][5];
            index = slot;
        }
        // Entries 0-4 move left and up, 5-9 left and down, 10-14 right and up, and 15-19 right and
        // down, each speed being randomBelow of the given maximum.
        for (int i = 0; i < 20; i++) {
            particles[index][i][0] = x;
            particles[index][i][1] = y;
            // 按四个象限分配初速度
            if (i < 5) {
                particles[index][i][2] = -SpriteEffect.randomBelow(speedX);
                particles[index][i][3] = -SpriteEffect.randomBelow(speedY);
            } else if (i < 10) {
                particles[index][i][2] = -SpriteEffect.randomBelow(speedX);
                particles[index][i][3] = SpriteEffect.randomBelow(speedY);
            } else if (i < 15) {
                particles[index][i][2] = SpriteEffect.randomBelow(speedX);
                particles[index][i][3] = -SpriteEffect.randomBelow(speedY);
            } else {
                particles[index][i][2] = SpriteEffect.randomBelow(speedX);
                particles[index][i][3] = SpriteEffect.randomBelow(speedY);
            }
            // Life is the given base plus a random 0..4 extra frames, so a group fades out over a
            // few frames rather than all at once.
            particles[index][i][4] = SpriteEffect.randomBelow(5) + life;
            // A zero horizontal speed becomes +1 or -1 with about a third chance each, so fewer
            // particles fall straight down.
            if (particles[index][i][2] == 0) {
                int roll;
                if ((roll = SpriteEffect.randomBelow(100)) < 33) {
                    particles[index][i][2]++;
                } else if (roll < 66) {
                    particles[index][i][2]--;
                }
            }
        }
    }

    /**
     * Advances one frame of a particle group and returns true only when no entry has life left,
     * which is also the case for an empty group. Horizontal speed decays at random toward ±1, and
     * vertical speed drifts toward 4 px per frame, acting as gravity.
     */
    static boolean updateParticles(int[][] group) {
        boolean finished = true;
        for (int i = 0; i < group.length; i++) {
            if (group[i][4] > 0) {
                finished = false;
                group[i][0] += group[i][2];
                group[i][1] += group[i][3];
                if (group[i][2] > 1) {
                    int roll;
                    if ((roll = SpriteEffect.randomBelow(100)) < 33) {
                        group[i][2]--;
                    } else if (roll < 66) {
                        group[i][2] -= 2;
                    }
                } else if (group[i][2] < -1) {
                    int roll;
                    if ((roll = SpriteEffect.randomBelow(100)) < 33) {
                        group[i][2]++;
                    } else if (roll < 66) {
                        group[i][2] += 2;
                    }
                }
                // Falling faster than 4 slows by 1, rising gains 2, and 0..3 gains 1, each with a
                // 50% roll. A particle thrown up at -6 therefore turns down after a few frames.
                if (group[i][3] > 4) {
                    if (SpriteEffect.randomBelow(100) < 50) {
                        group[i][3]--;
                    }
                } else if (group[i][3] < 0) {
                    if (SpriteEffect.randomBelow(100) < 50) {
                        group[i][3] += 2;
                    }
                } else if (group[i][3] < 4 && SpriteEffect.randomBelow(100) < 50) {
                    group[i][3]++;
                }
                group[i][4]--;
            }
        }
        return finished;
    }

    /**
     * Draws live particles one frame ahead, at position plus velocity, as size x size squares.
     * With trails, each also gets a line in a random light color: each channel is 150 plus a
     * random value below 100, and one channel is forced to 255.
     */
    static void drawParticles(Graphics graphics, int[][] group, int color, int secondColor, int size, boolean trails) {
        for (int i = 0; i < group.length; i++) {
            if (group[i][4] > 0) {
                if (trails) {
                    int[] rgb = new int[3];
                    for (int k = 0; k < 3; k++) {
                        rgb[k] = SpriteEffect.randomBelow(100) + 150;
                    }
                    rgb[SpriteEffect.randomBelow(3)] = 255;
                    graphics.setColor(rgb[0], rgb[1], rgb[2]);
                    graphics.drawLine(group[i][0], group[i][1], group[i][0] + group[i][2] + size / 2,
                            group[i][1] + group[i][3] + size / 2);
                }
                graphics.setColor(color);
                graphics.fillRect(group[i][0] + group[i][2], group[i][1] + group[i][3], size, size);
            }
        }
    }

    /**
     * Draws by currentState. Both overlays replace the whole screen with the pause text, so
     * nothing of the state shows while paused.
     */
    protected final void paint(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        if (musicPausedOverlay) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            messageView.drawPage(graphics, 0, 0, 0);
            return;
        }
        if (pauseOverlay) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            messageView.drawPage(graphics, 0, 0, 0);
            return;
        }
        switch (currentState) {
            case -22:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if (lastLogo != null) {
                    graphics.drawImage(lastLogo, 120, 160, 3);
                }
                break;
            case -21:
                drawCelebration(graphics);
                return;
            case -20: {
                graphics.setClip(0, 0, 240, 320);
                drawMenu(graphics);
                AnimationManager.setClipRect(0, 0, 320, 320);
                int step;
                // Opening uses animStep as the panel step, closing uses 10-animStep. The text clip
                // grows from the centre: style 1 at step 2 is 44 px high at y 138.
                if (animStep > 5) {
                    SpriteEffect.drawScaledPanel(graphics, panelImage, 10, 105, 220, 110, 10 - animStep, 5, animStyle);
                    step = 10 - animStep;
                } else {
                    SpriteEffect.drawScaledPanel(graphics, panelImage, 10, 105, 220, 110, animStep, 5, animStyle);
                    step = animStep;
                }
                if (step < 5) {
                    if (animStyle == 1) {
                        AnimationManager.setClipRect(10, 105 + (110 - step * 110 / 5) / 2, 220, step * 110 / 5);
                    } else if (animStyle == 2) {
                        AnimationManager.setClipRect(10 + (220 - step * 220 / 5) / 2, 105, step * 220 / 5, 110);
                    } else if (animStyle == 3) {
                        AnimationManager.setClipRect(10 + (220 - step * 220 / 5) / 2, 105 + (110 - step * 110 / 5) / 2, step * 220 / 5 - 10,
                                step * 110 / 5);
                    }
                } else {
                    AnimationManager.setClipRect(10, 105, 220, 110);
                }
                // The page is centred horizontally using the width set by setSize.
                pageView.drawPage(graphics, (240 - pageView.width) / 2, 110, pageIndex);
                SpriteEffect.drawSoftKey(graphics, iconSheet, 2);
                SpriteEffect.drawSoftKey(graphics, iconSheet, 1);
                return;
            }
            case -19:
                drawStageIntro(graphics);
                return;
            case -18:
                drawStageGames(graphics);
                return;
            case -17:
                drawMap(graphics);
                return;
            case -16:
                drawGameRecords(graphics);
                return;
            case -15:
                drawStageGrid(graphics);
                return;
            case -13:
                drawGameInfo(graphics);
                return;
            case -11: {
                graphics.drawImage(musicPromptImage, 0, 0, 0);
                graphics.setColor(16777215);
                // Text and labels slide in while countdown falls. At 10 the yes label is at x -30
                // and the no label at 270, both off-screen; at 0 both sit at x 120.
                pageView.drawPage(graphics, countdown * 10, -25, 0);
                byte yesOffset = 0;
                byte noOffset = 0;
                if (playing) {
                    yesOffset = shakeOffset;
                } else {
                    noOffset = shakeOffset;
                }
                BitmapFont.drawPlain(graphics, GameStrings.yesText, 120 - countdown * 15, yesOffset + 160 - 3, 17);
                BitmapFont.drawPlain(graphics, GameStrings.noText, 120 + countdown * 15, noOffset + 182, 17);
                // The selection arrow appears only when the slide-in has finished, which is also
                // when keys are accepted.
                if (countdown <= 0) {
                    if (playing) {
                        drawArrow(graphics, 92, 159, 1, true);
                    } else {
                        drawArrow(graphics, 92, 185, 1, true);
                    }
                }
                SpriteEffect.drawSoftKey(graphics, iconSheet, 1);
                return;
            }
            case -9: {
                if (logoImage != null) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    // 按扫描进度逐步露出 Logo
                    graphics.setClip(logoLeft, 320 - logoImage.getHeight() >> 1, Math.max(0, animX - logoLeft),
                            logoImage.getHeight());
                    graphics.drawImage(logoImage, 240 - logoImage.getWidth() >> 1, 320 - logoImage.getHeight() >> 1, 20);
                    graphics.setClip(0, 0, 240, 320);
                    // Spark segments stack leftward from 5 px ahead of the edge. Each segment is
                    // wider, taller and higher than the last, and segment 0 uses one color while
                    // segments 1..3 mix two neighbouring colors.
                    int edgeX = animX + 5;
                    if (animCount == 1) {
                        edgeX -= 3;
                    }
                    int offset = 0;
                    for (int seg = 0; seg < animCount; seg++) {
                        offset += animSizes[seg];
                        int[] colors;
                        switch (seg) {
                            case 0:
                                (colors = new int[1])[0] = sparkColors[0];
                                break;
                            case 1:
                            case 2:
                            case 3:
                                (colors = new int[2])[0] = sparkColors[seg - 1];
                                colors[1] = sparkColors[seg];
                                break;
                            default:
                                (colors = new int[1])[0] = sparkColors[3];
                                break;
                        }
                        int segX;
                        if (sparkStep > 0) {
                            segX = edgeX - offset;
                        } else {
                            segX = edgeX + offset - animSizes[seg];
                        }
                        byte segWidth = animSizes[seg];
                        int segY = logoTop - seg * 3;
                        int segHeight = sparkSize + seg * 6;
                        // Each segment scatters sparkCount single-pixel dots at random spots
                        // inside its box.
                        for (int k = 0; k < sparkCount; k++) {
                            graphics.setColor(colors[SpriteEffect.randomBelow(colors.length)]);
                            graphics.fillRect(segX + SpriteEffect.randomBelow(segWidth), segY + SpriteEffect.randomBelow(segHeight), 1, 1);
                        }
                    }
                    return;
                }
                return;
            }
            case -8:
            case 1: {
                // Inside a game the help page is a small panel drawn over the frozen scene.
                // Outside, it fills the screen over the menu background.
                if (inGame) {
                    AnimationManager.setClipRect(0, 0, 320, 320);
                    scene.render(graphics);
                    AnimationManager.setClipRect(0, 0, 320, 320);
                    int step;
                    if (animStep > 5) {
                        SpriteEffect.drawScaledPanel(graphics, panelImage, 10, 105, 220, 110, 14 - animStep, 5, animStyle);
                        step = 10 - animStep;
                    } else {
                        SpriteEffect.drawScaledPanel(graphics, panelImage, 10, 105, 220, 110, animStep, 5, animStyle);
                        step = animStep;
                    }
                    if (step < 5) {
                        if (animStyle == 1) {
                            AnimationManager.setClipRect(15, 105 + (110 - step * 110 / 5) / 2 + 5, 210, step * 110 / 5 - 10);
                        } else if (animStyle == 2) {
                            AnimationManager.setClipRect(10 + (220 - step * 220 / 5) / 2 + 5, 110, step * 220 / 5 - 10, 100);
                        } else if (animStyle == 3) {
                            AnimationManager.setClipRect(10 + (220 - step * 220 / 5) / 2 + 5, 105 + (110 - step * 110 / 5) / 2 + 5,
                                    step * 220 / 5 - 10, step * 110 / 5 - 10);
                        }
                    } else {
                        AnimationManager.setClipRect(15, 110, 210, 100);
                    }
                    pageView.drawPage(graphics, (240 - pageView.width) / 2, 115, pageIndex);
                } else {
                    graphics.drawImage(menuBackground, 120, 0, 17);
                    AnimationManager.setClipRect(0, 0, 320, 320);
                    graphics.setClip(0, 0, 240, 320);
                    pageView.drawPage(graphics, (240 - pageView.width) / 2, 32, pageIndex);
                    // The title depends on the page being shown: about, or general help. In-game
                    // game help shows no title.
                    if (targetState == 1) {
                        if (helpGameIndex == -1) {
                            BitmapFont.drawPlain(graphics, GameStrings.pageTitles[3], 120, 10, 17);
                        }
                    } else if (targetState == -8) {
                        BitmapFont.drawPlain(graphics, GameStrings.pageTitles[2], 120, 10, 17);
                    }
                }
                // 底部页码栏
                graphics.setClip(0, 300, 240, 20);
                graphics.setColor(16777215);
                graphics.fillRect(0, 300, 240, 20);
                graphics.setColor(1554941);
                graphics.fillRect(0, 302, 240, 16);
                bigText.drawText(graphics,
                        new StringBuffer(String.valueOf(pageIndex + 1)).append(" / ").append(pageView.getPageCount()).toString(), 120,
                        302, 17);
                drawArrow(graphics, 65, 303, 0, arrowTimers[0] > 0);
                drawArrow(graphics, 160, 303, 2, arrowTimers[1] > 0);
                SpriteEffect.drawSoftKey(graphics, iconSheet, 2);
                return;
            }
            case -7:
                return;
            case -6: {
                scene.render(graphics);
                AnimationManager.setClipRect(0, 0, 320, 320);
                SpriteEffect.drawScaledPanel(graphics, panelImage, 10, 105, 220, 110, animStep, 5, animStyle);
                BitmapFont.drawPlain(graphics, GameStrings.quitPrompt, 120, 130, 17);
                // The arrow sits beside "yes" at y 167, or 20 px lower beside "no".
                drawArrow(graphics, 92, 167 + (yesSelected ? 0 : 20), 1, true);
                graphics.setClip(0, 0, 320, 320);
                byte yesOffset = 0;
                byte noOffset = 0;
                if (yesSelected) {
                    yesOffset = shakeOffset;
                } else {
                    noOffset = shakeOffset;
                }
                BitmapFont.drawPlain(graphics, GameStrings.yesText, 120, yesOffset + 165, 17);
                BitmapFont.drawPlain(graphics, GameStrings.noText, 120, noOffset + 185, 17);
                SpriteEffect.drawSoftKey(graphics, iconSheet, 1);
                SpriteEffect.drawSoftKey(graphics, iconSheet, 2);
                return;
            }
            case -5:
                scene.render(graphics);
                return;
            case -4:
                drawMenu(graphics);
                return;
            case -3: {
                // 加载进度条
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.drawRect(10, 162, 220, 8);
                // The bar fills 220*loadStep/9 px. The shade is a triangle wave over a 64-px
                // period, ranging from 64 to 192.
                for (int i = 0; i < 220 * loadStep / 9; i++) {
                    // Example: at i 0 the shade is 64 + 32*4 = 192, and at i 32 it is 64. At
                    // loadStep 9 the bar reaches the full 220 px.
                    int shade = 64 + (Math.abs(32 - (i & 0x3f)) << 2);
                    graphics.setColor(shade, shade, shade);
                    graphics.fillRect(i + 10, 164, 1, 5);
                }
                return;
            }
            case -2: {
                if (logoImage != null) {
                    // The splash background is white for its first 41 ticks and black after.
                    if (logoTimer < 41) {
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, 240, 320);
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 240, 320);
                    }
                    graphics.drawImage(logoImage, 240 - logoImage.getWidth() >> 1, 320 - logoImage.getHeight() >> 1, 20);
                }
                return;
            }
            case 0: {
                graphics.drawImage(titleImages[0], 240 - titleImages[0].getWidth() >> 1, 320 - titleImages[0].getHeight() >> 1, 20);
                // The "press" image blinks, shown for 5 of every 10 frames.
                if (frameCount % 10 < 5) {
                    graphics.drawImage(titleImages[1], 120, 290, 17);
                }
                return;
            }
            case 2: {
                if (inGame) {
                    AnimationManager.setClipRect(0, 0, 320, 320);
                    scene.render(graphics);
                    AnimationManager.setClipRect(0, 0, 320, 320);
                    if (animStep > 5) {
                        SpriteEffect.drawScaledPanel(graphics, panelImage, 10, 105, 220, 110, 14 - animStep, 5, animStyle);
                    } else {
                        SpriteEffect.drawScaledPanel(graphics, panelImage, 10, 105, 220, 110, animStep, 5, animStyle);
                    }
                    graphics.setColor(5350911);
                    // The highlight box moves 35 px per row. Volume is shown as a percentage, for
                    // example volume 7 shows "70".
                    graphics.drawRoundRect(20, 137 + 35 * menuCursor, 200, 29, 20, 20);
                    BitmapFont.drawPlain(graphics, GameStrings.musicPrompt, 35, 143, 0);
                    BitmapFont.drawPlain(graphics, GameStrings.volumeLabel, 35, 178, 0);
                    if (savedVolume > 0) {
                        BitmapFont.drawPlain(graphics, GameStrings.onText, 162, 143, 17);
                    } else {
                        BitmapFont.drawPlain(graphics, GameStrings.offText, 162, 143, 17);
                    }
                    drawArrow(graphics, 131, 143, 3, arrowTimers[0] > 0);
                    drawArrow(graphics, 185, 143, 1, arrowTimers[1] > 0);
                    graphics.setClip(0, 0, 320, 320);
                    BitmapFont.drawPlain(graphics, new StringBuffer().append(volume * 10).toString(), 162, 178, 17);
                    if (volume > 0) {
                        drawArrow(graphics, 131, 178, 3, arrowTimers[2] > 0);
                    }
                    if (volume < 10) {
                        drawArrow(graphics, 185, 178, 1, arrowTimers[3] > 0);
                    }
                } else {
                    graphics.drawImage(menuBackground, 120, 0, 17);
                    AnimationManager.setClipRect(0, 0, 240, 320);
                    graphics.setClip(0, 0, 240, 320);
                    int shakeX = 0;
                    int shakeY = 0;
                    // Jitter from frameCount % 8 / 2: 0 gives (0,0), 1 gives (1,0), 2 falls
                    // through to (1,1), 3 gives (0,1). The logo traces a small square over 8
                    // frames.
                    switch (frameCount % 8 / 2) {
                        case 1:
                            shakeX = 1;
                            break;
                        case 2:
                            shakeX = 1;
                        case 3:
                            shakeY = 1;
                            break;
                        default:
                            break;
                    }
                    graphics.drawImage(logoImage2, 240 - logoImage2.getWidth() - 5 + shakeX, 320 - logoImage2.getHeight() - 30 + shakeY,
                            0);
                    BitmapFont.drawPlain(graphics, GameStrings.pageTitles[4], 120, 10, 17);
                    graphics.setColor(16777215);
                    graphics.drawRoundRect(10, 102 + 35 * menuCursor, 220, 29, 20, 20);
                    BitmapFont.drawPlain(graphics, GameStrings.musicPrompt, 35, 108, 0);
                    BitmapFont.drawPlain(graphics, GameStrings.volumeLabel, 35, 143, 0);
                    if (savedVolume > 0) {
                        BitmapFont.drawPlain(graphics, GameStrings.onText, 162, 108, 17);
                    } else {
                        BitmapFont.drawPlain(graphics, GameStrings.offText, 162, 108, 17);
                    }
                    drawArrow(graphics, 131, 108, 3, arrowTimers[0] > 0);
                    drawArrow(graphics, 185, 108, 1, arrowTimers[1] > 0);
                    graphics.setClip(0, 0, 320, 320);
                    BitmapFont.drawPlain(graphics, new StringBuffer().append(volume * 10).toString(), 162, 143, 17);
                    if (volume > 0) {
                        drawArrow(graphics, 131, 143, 3, arrowTimers[2] > 0);
                    }
                    if (volume < 10) {
                        drawArrow(graphics, 185, 143, 1, arrowTimers[3] > 0);
                    }
                }
                graphics.setClip(0, 0, 240, 320);
                SpriteEffect.drawSoftKey(graphics, iconSheet, 1);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Any press resets the idle timer. While an overlay is up, only the mapped code 10 is acted on
     * and other presses are dropped. Otherwise presses are queued for run().
     */
    public final void keyPressed(int keyCode) {
        idleTimer = 0;
        if (musicPausedOverlay) {
            if (Actor.mapKey(keyCode) == 10) {
                // 确认后恢复对应的背景音乐
                if (savedVolume > 0) {
                    playing = true;
                    resetSoundPlayer();
                    if (targetState == -5 && scene.state == 42) {
                        soundPlayer.selectTrack(2);
                    } else if (targetState == -5) {
                        soundPlayer.selectTrack(1);
                    } else {
                        soundPlayer.selectTrack(0);
                    }
                    soundPlayer.play(-1);
                }
                musicPausedOverlay = false;
                pauseOverlay = false;
                // After closing an overlay over a game, the same release nudges as the resume item
                // free the keys the scene may still think are held.
                if (targetState == -5) {
                    switch (scene.state) {
                        case 47:
                            scene.releaseGame1(Canvas.KEY_NUM2);
                            return;
                        case 48:
                            scene.releaseGame2(Canvas.KEY_NUM4);
                            return;
                        case 50:
                            scene.releaseGame4(Canvas.KEY_NUM4);
                            return;
                        case 51:
                            scene.releaseGame5(Canvas.KEY_NUM2);
                            return;
                        case 53:
                            scene.stats[5] = 0;
                            scene.stats[6] = 0;
                            scene.stats[7] = 0;
                            scene.stats[8] = 0;
                            return;
                        case 56:
                            scene.releaseGame10();
                            break;
                        default:
                            break;
                    }
                    return;
                }
            }
        } else if (pauseOverlay) {
            // The plain pause overlay closes without touching music, since this path stopped none.
            if (Actor.mapKey(keyCode) == 10) {
                pauseOverlay = false;
                if (targetState == -5) {
                    switch (scene.state) {
                        case 47:
                            scene.releaseGame1(Canvas.KEY_NUM2);
                            return;
                        case 48:
                            scene.releaseGame2(Canvas.KEY_NUM4);
                            return;
                        case 50:
                            scene.releaseGame4(Canvas.KEY_NUM4);
                            return;
                        case 51:
                            scene.releaseGame5(Canvas.KEY_NUM2);
                            return;
                        case 53:
                            scene.stats[5] = 0;
                            scene.stats[6] = 0;
                            scene.stats[7] = 0;
                            scene.stats[8] = 0;
                            return;
                        case 56:
                            scene.releaseGame10();
                            break;
                        default:
                            break;
                    }
                    return;
                }
            }
        } else if (eventCount < 5) {
            eventQueue[eventCount][0] = 1;
            eventQueue[eventCount++][1] = Actor.mapKey(keyCode);
        }
    }

    /**
     * Releases are queued even while an overlay is up and do not reset the idle timer. Only the
     * game state -5 acts on them.
     */
    public final void keyReleased(int keyCode) {
        if (eventCount < 5) {
            eventQueue[eventCount][0] = 2;
            eventQueue[eventCount++][1] = Actor.mapKey(keyCode);
        }
    }

    /**
     * Enters the main or pause menu. Celebration particles are dropped first so they do not resume
     * on a later map visit.
     */
    private void loadMainMenu() {
        for (int i = 0; i < particles.length; i++) {
            if (particles[i] != null) {
                particles[i] = null;
            }
        }
        // Coming from a game, the pause panel animates open with a random style. Otherwise the
        // panel starts fully open at step 5 so keys work at once.
        if (currentState == -5) {
            animStep = 0;
            animStyle = SpriteEffect.randomBelow(3) + 1;
        } else {
            animStep = 5;
        }
        if (!inGame) {
            if (bgImage == null) {
                bgImage = imageBank.loadImage("bg22");
            }
            if (buttonImages == null) {
                buttonImages = new Image[1];
                buttonImages[0] = imageBank.loadImage("menu7");
            }
            if (topImage == null) {
                topImage = imageBank.loadImage("menu6");
            }
            // Menu music starts only if sound is on and nothing is marked as playing.
            if (savedVolume > 0 && !playing) {
                playing = true;
                resetSoundPlayer();
                soundPlayer.selectTrack(0);
                soundPlayer.play(-1);
            }
            // Item 1 is hidden until the first story level has been seen, so the highlight moves
            // to item 2.
            if (unlockFlags[0] == 0 && menuIndex == 1) {
                menuIndex = 2;
                return;
            }
        } else {
            // Opening the pause menu stops game music. Resume restarts it through
            // scene.startGameMusic.
            pauseMenuImage = imageBank.loadImage("menu");
            if (playing) {
                playing = false;
                soundPlayer.stop();
                soundPlayer.reset();
            }
        }
    }

    /**
     * Draws the menu. Inside a game it draws the pause panel over the scene; outside it draws the
     * main menu buttons.
     */
    private void drawMenu(Graphics graphics) {
        if (inGame) {
            AnimationManager.setClipRect(0, 0, 240, 320);
            scene.render(graphics);
            AnimationManager.setClipRect(0, 0, 320, 320);
            int step;
            if (animStep > 5) {
                SpriteEffect.drawScaledPanel(graphics, panelImage, 10, 105, 220, 110, 14 - animStep, 5, animStyle);
                step = 10 - animStep;
            } else {
                SpriteEffect.drawScaledPanel(graphics, panelImage, 10, 105, 220, 110, animStep, 5, animStyle);
                step = animStep;
            }
            if (step < 5) {
                if (animStyle == 1) {
                    AnimationManager.setClipRect(13, 105 + (110 - step * 110 / 5) / 2 + 3, 214, step * 110 / 5 - 6);
                } else if (animStyle == 2) {
                    AnimationManager.setClipRect(10 + (220 - step * 220 / 5) / 2 + 3, 108, step * 220 / 5 - 6, 104);
                } else if (animStyle == 3) {
                    AnimationManager.setClipRect(10 + (220 - step * 220 / 5) / 2 + 3, 105 + (110 - step * 110 / 5) / 2 + 3, step * 220 / 5 - 6,
                            step * 110 / 5 - 6);
                }
            } else {
                AnimationManager.setClipRect(13, 108, 214, 104);
            }
            AnimationManager.clipToRect(graphics, 0, 0, 240, 320);
            // Each pause item is a 16 px band of pauseMenuImage. The image is placed at y 119 and
            // the clip shows the band at 119+16*i, so item i shows image rows 16*i to 16*i+15.
            for (byte i = 0; i < GameStrings.pauseMenuItems.length; i++) {
                if (i == menuIndex - 1) {
                    if (step == 5) {
                        drawArrow(graphics, 18, 119 + (i << 4) + 3, 1, true);
                    }
                    AnimationManager.clipToRect(graphics, 0, 0, 240, 320);
                }
                graphics.setClip(50, 119 + (i << 4), 120, 16);
                graphics.drawImage(pauseMenuImage, 50, 119 + (i << 4) - (i << 4), 0);
            }
        } else {
            String[] items;
            if (implMode == 0) {
                items = new String[GameStrings.menuItems.length];
                for (int i = 0; i < items.length; i++) {
                    items[i] = GameStrings.menuItems[i];
                }
                items[items.length] = GameStrings.menuItems[items.length];
            } else {
                items = GameStrings.menuItems;
            }
            graphics.drawImage(bgImage, 0, 0, 20);
            graphics.drawImage(topImage, 120, 0, 17);
            // Main menu buttons are 25 px bands of buttonImages[0] in a 110 px clip. Placing the
            // image at x 60 shows its left half for the selected item, and at x -50 its right half
            // for the others.
            for (int i = unlockFlags[0] != 0 ? 0 : 1; i < items.length; i++) {
                if (i == menuIndex - 1) {
                    graphics.setClip(60, 105 + i * 25, 110, 25);
                    graphics.drawImage(buttonImages[0], 60, 105 + i * 25 - i * 25, 0);
                } else {
                    graphics.setClip(60, 105 + i * 25, 110, 25);
                    graphics.drawImage(buttonImages[0], -50, 105 + i * 25 - i * 25, 0);
                }
            }
            graphics.setClip(0, 0, 240, 320);
        }
        SpriteEffect.drawSoftKey(graphics, iconSheet, 1);
        AnimationManager.setClipRect(0, 0, 240, 320);
    }

    /**
     * Loads the end-screen image once. On failure the error is printed, lastLogo stays null, and
     * paint shows only black.
     */
    private void loadLastLogo() {
        if (lastLogo == null) {
            try {
                lastLogo = Image.createImage("/logo/last.png");
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * 结束画面按键：返回键退出，确认键打开链接后退出
     */
    private void onLastLogoKey(int keyCode) {
        switch (keyCode) {
            case 3:
                running = false;
                midlet.destroyApp(true);
                break;
            case 5:
            case 10:
                try {
                    // A failed platform request is ignored, so the app exits either way.
                    midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                } catch (Exception e) {
                }
                running = false;
                midlet.destroyApp(true);
                return;
            default:
                break;
        }
    }

    /**
     * The prompt panel opens over steps 0..5, waits at 5 for the key handler, closes over 6..10,
     * and acts at 10. promptAnswer 0 returns to the menu.
     */
    private void tickPrompt() {
        // Does nothing while the panel waits at step 5. It counts steps otherwise and acts once at
        // 10, resetting the step to 0.
        if (animStep != 5) {
            if (animStep == 10) {
                animStep = 0;
                if (promptAnswer == 0) {
                    targetState = -4;
                    return;
                }
                switch (promptIndex) {
                    case 0:
                        // 清空所有记录
                        for (int i = 0; i < 16; i++) {
                            playerNames[i][0] = "COM ";
                            playerNames[i][1] = "COM ";
                            playerNames[i][2] = "COM ";
                            scores[i + 16][0] = GameData.starScores[i][0];
                            scores[i + 16][1] = GameData.starScores[i][1];
                            scores[i + 16][2] = GameData.starScores[i][2];
                            saveRecord(i + 3 + 16);
                        }
                        for (int i = 0; i < unlockFlags.length; i++) {
                            unlockFlags[i] = 0;
                        }
                        saveRecord(2);
                        levelIndex = 0;
                        targetState = -19;
                        return;
                    case 1:
                        targetState = -22;
                        break;
                    default:
                        break;
                }
                return;
            }
            if (animStep < 10) {
                animStep++;
            }
        }
    }

    private void enterStageIntro() {
        // The story map images load once and stay loaded. Slots 0..3 are "menu1" to "menu4", slots
        // 4..7 are "menu10" to "menu13", and slot 8 is the walker strip.
        if (introMapImages == null) {
            introMapImages = new Image[9];
            for (int i = 0; i < 4; i++) {
                introMapImages[i] = imageBank.loadImage(new StringBuffer("menu").append(i + 1).toString());
                introMapImages[i + 4] = imageBank.loadImage(new StringBuffer("menu").append(i + 10).toString());
            }
            introMapImages[8] = imageBank.loadImage("npc_move");
        }
        if (menuItemImages == null) {
            menuItemImages = new Image[8];
            for (int i = 0; i < 8; i++) {
                menuItemImages[i] = imageBank.loadImage(new StringBuffer("menu").append(i + 14).toString());
            }
        }
        if (logoImage2 == null) {
            logoImage2 = imageBank.loadImage("logo");
        }
        npcImage = imageBank.loadImage("npc_2");
        npcImage2 = imageBank.loadImage("npc_3");
        // Story text is paginated for a 205x75 panel, starting at page 0 with a new random open
        // style.
        pageView.setSize(205, 75);
        pageView.setText(GameStrings.storyTexts[levelIndex]);
        pageIndex = 0;
        animStep = 0;
        animStyle = SpriteEffect.randomBelow(3) + 1;
        arrowTimers = new byte[2];
    }

    /**
     * Finishing a story (step 10) marks the level seen, puts the walker on stage levelIndex+1,
     * saves the flags and opens the map.
     */
    private void tickStageIntro() {
        if (animStep != 5) {
            if (animStep == 10) {
                animStep = 0;
                targetState = -17;
                unlockFlags[levelIndex] = 1;
                stage = (byte) (levelIndex + 1);
                saveRecord(2);
            } else if (animStep < 10) {
                animStep++;
            }
        }
        for (int i = 0; i < 2; i++) {
            if (arrowTimers[i] > 0) {
                arrowTimers[i]--;
            }
        }
    }

    private void drawStageIntro(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(introMapImages[0], 0, 0, 0);
        // Story level 0 shows only the bare map. Later levels also draw each stage overlay whose
        // first grid cell is unlocked, and the walker.
        if (levelIndex != 0) {
            for (int i = 1; i < 8; i++) {
                if (unlockedCells[i << 1] == 2) {
                    graphics.drawImage(introMapImages[i], GameData.stageImagePositions[i << 1], GameData.stageImagePositions[(i << 1) + 1], 0);
                }
            }
            graphics.setClip(GameData.walkerPositions[stage - 1 << 1] - 12, GameData.walkerPositions[(stage - 1 << 1) + 1] - 40, 25, 40);
            // The walker strip has 4 frames of 25 px, stepping every 2 frames: frameCount 5 gives
            // frame 2, offset 50.
            graphics.drawImage(introMapImages[8], GameData.walkerPositions[stage - 1 << 1] - 12 - frameCount % 8 / 2 * 25, GameData.walkerPositions[(stage - 1 << 1) + 1] - 40, 0);
        }
        int shakeX = 0;
        int shakeY = 0;
        switch (frameCount % 8 / 2) {
            case 1:
                shakeX = 1;
                break;
            case 2:
                shakeX = 1;
            case 3:
                shakeY = 1;
                break;
            default:
                break;
        }
        graphics.drawImage(logoImage2, shakeX + 2, shakeY + 2, 0);
        AnimationManager.setClipRect(0, 0, 320, 320);
        int step;
        if (animStep > 5) {
            SpriteEffect.drawScaledPanel(graphics, panelImage, 10, 105, 220, 110, 10 - animStep, 5, animStyle);
            step = 10 - animStep;
        } else {
            SpriteEffect.drawScaledPanel(graphics, panelImage, 10, 105, 220, 110, animStep, 5, animStyle);
            step = animStep;
        }
        if (step < 5) {
            if (animStyle == 1) {
                AnimationManager.setClipRect(10, 105 + (110 - step * 110 / 5) / 2, 220, step * 110 / 5);
            } else if (animStyle == 2) {
                AnimationManager.setClipRect(10 + (220 - step * 220 / 5) / 2, 105, step * 220 / 5, 110);
            } else if (animStyle == 3) {
                AnimationManager.setClipRect(10 + (220 - step * 220 / 5) / 2, 105 + (110 - step * 110 / 5) / 2, step * 220 / 5 - 10, step * 110 / 5);
            }
        } else {
            AnimationManager.setClipRect(10, 105, 220, 110);
        }
        pageView.drawPage(graphics, (240 - pageView.width) / 2, 108, pageIndex);
        graphics.setClip(0, 300, 240, 20);
        graphics.setColor(16777215);
        graphics.fillRect(0, 300, 240, 20);
        graphics.setColor(1554941);
        graphics.fillRect(0, 302, 240, 16);
        bigText.drawText(graphics, new StringBuffer(String.valueOf(pageIndex + 1)).append(" / ").append(pageView.getPageCount()).toString(), 120, 302, 17);
        graphics.setClip(0, 0, 240, 320);
        // NPC 眨眼动画
        graphics.drawImage(npcImage, 240 - npcImage.getWidth(), 320 - npcImage.getHeight() - 20, 0);
        if (npcAnimFlag == 1) {
            npcAnimFlag = 0;
            graphics.setClip(240 - npcImage.getWidth() + 9, 320 - npcImage.getHeight() - 20 + 40, 49, 46);
            graphics.drawImage(npcImage2, 240 - npcImage.getWidth() + 9 - 98, 320 - npcImage.getHeight() - 20 + 40, 0);
        } else if (frameCount % 20 == 0 && SpriteEffect.randomBelow(100) > 50) {
            npcAnimFlag = 1;
            graphics.setClip(240 - npcImage.getWidth() + 9, 320 - npcImage.getHeight() - 20 + 40, 49, 46);
            graphics.drawImage(npcImage2, 240 - npcImage.getWidth() + 9 - 49, 320 - npcImage.getHeight() - 20 + 40, 0);
        } else if (frameCount % 4 / 2 == 0 && SpriteEffect.randomBelow(100) > 20) {
            graphics.setClip(240 - npcImage.getWidth() + 9, 320 - npcImage.getHeight() - 20 + 40, 49, 46);
            graphics.drawImage(npcImage2, 240 - npcImage.getWidth() + 9, 320 - npcImage.getHeight() - 20 + 40, 0);
        }
        drawArrow(graphics, 68, 303, 0, arrowTimers[0] > 0);
        drawArrow(graphics, 160, 303, 2, arrowTimers[1] > 0);
        SpriteEffect.drawSoftKey(graphics, iconSheet, 1);
    }

    /**
     * Draws the all-gold celebration over the map. The particle groups advance here in paint, so
     * their speed follows the frame rate.
     */
    private void drawCelebration(Graphics graphics) {
        drawMap(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(badgeImage, 120, (320 - badgeImage.getHeight()) / 2 - 10, 17);
        graphics.drawImage(badgeShadow, 120, (320 - badgeImage.getHeight()) / 2 - 9, 17);
        for (int i = 0; i < particles.length; i++) {
            // A group whose particles have all expired frees its slot for a new burst.
            if (particles[i] != null && updateParticles(particles[i])) {
                particles[i] = null;
            }
        }
        // 0-4 槽位：彩色碎片；5-9 槽位：白色火花
        if (frameCount % 7 == 0 && SpriteEffect.randomBelow(100) < 60) {
            int slot = -1;
            for (int i = 0; i < 5; i++) {
                if (particles[i] == null) {
                    slot = i;
                    break;
                }
            }
            if (slot >= 0) {
                spawnParticles(slot, 20, SpriteEffect.randomBelow(240), -50, 18, 18, 60);
            }
        }
        if (frameCount % 3 == 0 && SpriteEffect.randomBelow(100) < 60) {
            int slot = -1;
            for (int i = 5; i < 10; i++) {
                if (particles[i] == null) {
                    slot = i;
                    break;
                }
            }
            if (slot >= 0) {
                spawnParticles(slot, 20, SpriteEffect.randomBelow(240), SpriteEffect.randomBelow(320), 18, 18, 15);
            }
        }
        for (int i = 0; i < 5; i++) {
            // Each confetti group takes one of three colors anew on each paint, so it flickers.
            int[] colors = {16721046, 681673, 1684480};
            if (particles[i] != null) {
                drawParticles(graphics, particles[i], colors[SpriteEffect.randomBelow(3)], -1, 5, false);
            }
        }
        for (int i = 5; i < 10; i++) {
            if (particles[i] != null) {
                drawParticles(graphics, particles[i], 16777215, -1, 2, true);
            }
        }
        SpriteEffect.drawSoftKey(graphics, iconSheet, 1);
    }

    /**
     * Prepares the map. It sets all 16 grid cells to unlocked and counts games whose top score
     * meets its default with a real name. At 16 such games it shows the celebration once, the
     * first time, through unlockFlags[8].
     */
    private void setupMap() {
        for (int i = 0; i < 16; i++) {
            unlockedCells[i] = 0;
        }
        mapImage = imageBank.loadImage("xuangguan");
        if (mapStageImages == null) {
            mapStageImages = new Image[9];
            for (int i = 1; i < 9; i++) {
                mapStageImages[i] = imageBank.loadImage(new StringBuffer("guan").append(i).toString());
            }
        }
        if (menuBackground == null) {
            menuBackground = imageBank.loadImage("menu1");
        }
        if (logoImage2 == null) {
            logoImage2 = imageBank.loadImage("logo");
        }
        levelStatus = new byte[5];
        int goldCount = 0;
        for (int i = 0; i < 16; i++) {
            // Scores for game id g live in row g+15, that is rows 16..31, and are compared with
            // the default row g-1 of starScores. A tier counts only if the score meets the
            // default and the name is not the placeholder "COM ".
            if (scores[GameData.gridTable[i / 4][i % 4] + 15][0] >= GameData.starScores[GameData.gridTable[i / 4][i % 4] - 1][0]
                    && !playerNames[GameData.gridTable[i / 4][i % 4] - 1][0].equals("COM ")) {
                goldCount++;
            }
        }
        // All eight stage pairs are set unlocked here, so every map route is open.
        for (int i = 0; i < 8; i++) {
            unlockedCells[i << 1] = 2;
            unlockedCells[(i << 1) + 1] = 2;
        }
        if (frameBorder == null) {
            frameBorder = imageBank.loadImage("kuang");
        }
        sparkImage = imageBank.loadImage("texiao10");
        sparkTimers = new int[1][15];
        sparkX = new int[1][15];
        sparkY = new int[1][15];
        // 全部金牌后显示一次通关画面
        if (goldCount >= 16 && unlockFlags[8] == 0) {
            targetState = -21;
            badgeImage = imageBank.loadImage("defen_bigxing3");
            badgeShadow = imageBank.loadImage(new StringBuffer(String.valueOf(GameStrings.languageCodes[0])).append("_defen_bigxing3").toString());
            unlockFlags[8] = 1;
        }
        // Restarting the frame clock lets the map tick start music on exactly its second frame.
        frameCount = 0;
    }

    private void drawMap(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(menuBackground, 120, 0, 17);
        graphics.drawImage(mapImage, 0, 47, 0);
        // mapStageImages is indexed by the 1-based stage, which is why index 0 is never loaded.
        graphics.drawImage(mapStageImages[stage], 0, 47, 0);
        // The walker clip is set and then replaced by the full screen before anything is drawn.
        graphics.setClip(GameData.walkerPositions[stage - 1 << 1] - 12, GameData.walkerPositions[(stage - 1 << 1) + 1] - 40, 25, 40);
        graphics.setClip(0, 0, 240, 320);
        int shakeX = 0;
        int shakeY = 0;
        switch (frameCount % 8 / 2) {
            case 1:
                shakeX = 1;
                break;
            case 2:
                shakeX = 1;
            case 3:
                shakeY = 1;
                break;
            default:
                break;
        }
        graphics.drawImage(logoImage2, shakeX + 2, shakeY + 2, 0);
        // With no opening animation, the soft keys are drawn only while the map is still the
        // target state, so they disappear during a transition.
        if (levelStatus[0] == 0) {
            if (targetState == -17) {
                SpriteEffect.drawSoftKey(graphics, iconSheet, 2);
                SpriteEffect.drawSoftKey(graphics, iconSheet, 1);
                return;
            }
        } else {
            // During the first part of the countdown, sparks play over the area of the newly
            // opened stage. sparkAreas holds 4 values, x, y, w and h, per stage, starting from
            // stage 2.
            if (levelStatus[1] > 10) {
                for (int i = 0; i < 15; i++) {
                    if (sparkTimers[0][i] <= 0) {
                        if (SpriteEffect.randomBelow(100) < 60) {
                            sparkTimers[0][i] = 8;
                            // Example: levelStatus[0] = 3 reads sparkAreas[4..7], and a spark
                            // lands at random inside that box.
                            sparkX[0][i] = GameData.sparkAreas[levelStatus[0] - 2 << 2] + SpriteEffect.randomBelow(GameData.sparkAreas[(levelStatus[0] - 2 << 2) + 2]);
                            sparkY[0][i] = GameData.sparkAreas[(levelStatus[0] - 2 << 2) + 1] + SpriteEffect.randomBelow(GameData.sparkAreas[(levelStatus[0] - 2 << 2) + 3]);
                        }
                    } else {
                        // A spark lives 8 frames: it is drawn at 8, 7 and 6 (frame 7 using the
                        // next 16 px cell) and is invisible for 5..1 before it can respawn.
                        if (sparkTimers[0][i] == 7) {
                            graphics.setClip(sparkX[0][i], sparkY[0][i], 16, 16);
                            graphics.drawImage(sparkImage, sparkX[0][i] - 16, sparkY[0][i], 0);
                        } else if (sparkTimers[0][i] == 8 || sparkTimers[0][i] == 6) {
                            graphics.setClip(sparkX[0][i], sparkY[0][i], 16, 16);
                            graphics.drawImage(sparkImage, sparkX[0][i], sparkY[0][i], 0);
                        }
                        sparkTimers[0][i]--;
                    }
                }
                return;
            }
            // After the sparks, the new stage overlay and the walker blink, shown 2 frames in
            // every 4.
            if (frameCount % 4 / 2 == 0) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(introMapImages[levelStatus[0] - 1], GameData.stageImagePositions[levelStatus[0] - 1 << 1], GameData.stageImagePositions[(levelStatus[0] - 1 << 1) + 1], 0);
                graphics.setClip(GameData.walkerPositions[stage - 1 << 1] - 12, GameData.walkerPositions[(stage - 1 << 1) + 1] - 40, 25, 40);
                graphics.drawImage(introMapImages[8], GameData.walkerPositions[stage - 1 << 1] - 12 - frameCount % 8 / 2 * 25, GameData.walkerPositions[(stage - 1 << 1) + 1] - 40, 0);
            }
        }
    }

    /**
     * Draws the two games of the current stage. Flat game index (stage-1)*2+row picks both the
     * name and the 40 px icon column, and gridTable turns it into the game id whose scores and
     * names are checked.
     */
    private void drawStageGames(Graphics graphics) {
        AnimationManager.setClipRect(0, 0, 240, 320);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(menuBackground, 120, 0, 17);
        animTick++;
        if (animTick > 50000) {
            animTick = 0;
        }
        // 名称过长时滚动显示
        if (GameStrings.gameNames[(stage - 1 << 1) + stageGameIndex].length() * smallText.charWidth > 240) {
            for (int i = 0; i < 2; i++) {
                BitmapFont.drawPlain(graphics, GameStrings.gameNames[(stage - 1 << 1) + stageGameIndex],
                        -(animTick << 2) % (GameStrings.gameNames[(stage - 1 << 1) + stageGameIndex].length() * smallText.charWidth + 50)
                        + (GameStrings.gameNames[(stage - 1 << 1) + stageGameIndex].length() * smallText.charWidth + 50) * i, 10, 20);
            }
        } else {
            BitmapFont.drawPlain(graphics, GameStrings.gameNames[(stage - 1 << 1) + stageGameIndex], 120, 10, 17);
        }
        for (int row = 0; row < 2; row++) {
            SpriteEffect.drawTiledPanel(graphics, panelImage, 20, 80 + row * 68, 200, 50);
            graphics.setClip(65, 80 + row * 68 + 4, 40, 40);
            if (row == stageGameIndex) {
                graphics.drawImage(iconImages[frameCount % 8 / 2], 65 - ((stage - 1 << 1) + stageGameIndex) * 40, 80 + row * 68 + 4, 0);
            } else {
                graphics.drawImage(iconImages[0], 65 - ((stage - 1 << 1) + row) * 40, 80 + row * 68 + 4, 0);
            }
            int drawn = 0;
            // Tiers are tried from the top (star 2 checks tier 0). The first one the player has
            // reached, with a real name, picks a star frame of (star*4 + animation)*24 and star+1
            // sparks, and the loop stops there.
            for (int star = 2; star >= 0; star--) {
                if (scores[GameData.gridTable[((stage - 1 << 1) + row) / 4][((stage - 1 << 1) + row) % 4] - 1 + 16][2 - star]
                        >= GameData.starScores[GameData.gridTable[((stage - 1 << 1) + row) / 4][((stage - 1 << 1) + row) % 4] - 1][2 - star]
                        && !playerNames[GameData.gridTable[((stage - 1 << 1) + row) / 4][((stage - 1 << 1) + row) % 4] - 1][2 - star].equals("COM ")) {
                    graphics.setClip(145, 80 + row * 68 + 6, 24, 38);
                    graphics.drawImage(starImage, 145 - ((star << 2) + frameCount % 8 / 2) * 24, 80 + row * 68 + 6, 0);
                    drawn = 1;
                    for (int k = 0; k < star + 1; k++) {
                        if (sparkTimers[row][k] <= 0) {
                            if (SpriteEffect.randomBelow(100) < 30) {
                                sparkTimers[row][k] = 10;
                                sparkX[row][k] = 135 + SpriteEffect.randomBelow(24);
                                sparkY[row][k] = 80 + row * 68 - 2 + SpriteEffect.randomBelow(38);
                            }
                        } else {
                            if (sparkTimers[row][k] == 9) {
                                AnimationManager.clipToRect(graphics, sparkX[row][k], sparkY[row][k], 16, 16);
                                graphics.drawImage(sparkImage, sparkX[row][k] - 16, sparkY[row][k], 0);
                            } else if (sparkTimers[row][k] == 10 || sparkTimers[row][k] == 8) {
                                AnimationManager.clipToRect(graphics, sparkX[row][k], sparkY[row][k], 16, 16);
                                graphics.drawImage(sparkImage, sparkX[row][k], sparkY[row][k], 0);
                            }
                            sparkTimers[row][k]--;
                        }
                    }
                    break;
                }
            }
            // With no tier reached, a fixed empty-star cell is shown.
            if (drawn == 0) {
                graphics.setClip(145, 80 + row * 68 + 6, 24, 38);
                graphics.drawImage(starImage, -143, 80 + row * 68 + 6, 0);
            }
        }
        // The selection frame pulses by 1 px on each side every 2 frames.
        GameScene.drawFrameBorder(graphics, frameBorder, 61 - frameCount % 4 / 2, 80 + stageGameIndex * 68 - frameCount % 4 / 2, 47 + (frameCount % 4 / 2 << 1), 46 + (frameCount % 4 / 2 << 1));
        SpriteEffect.drawSoftKey(graphics, iconSheet, 2);
        SpriteEffect.drawSoftKey(graphics, iconSheet, 1);
    }

    /**
     * Counts down the two paging-arrow highlights of the game info page.
     */
    private void tickArrowTimers() {
        for (int i = 0; i < 2; i++) {
            if (arrowTimers[i] > 0) {
                arrowTimers[i]--;
            }
        }
    }

    /**
     * Draws the info page for the grid cell under the cursor: its name, portrait, three best
     * scores and description pages.
     */
    private void drawGameInfo(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(menuBackground, 120, 0, 17);
        animTick++;
        if (animTick > 50000) {
            animTick = 0;
        }
        if (GameStrings.gameNames[(cursorRow << 2) + cursorCol].length() * smallText.charWidth > 240) {
            for (int i = 0; i < 2; i++) {
                BitmapFont.drawPlain(graphics, GameStrings.gameNames[(cursorRow << 2) + cursorCol],
                        -(animTick << 2) % (GameStrings.gameNames[(cursorRow << 2) + cursorCol].length() * smallText.charWidth + 50)
                        + (GameStrings.gameNames[(cursorRow << 2) + cursorCol].length() * smallText.charWidth + 50) * i, 10, 20);
            }
        } else {
            BitmapFont.drawPlain(graphics, GameStrings.gameNames[(cursorRow << 2) + cursorCol], 120, 10, 17);
        }
        graphics.setClip(30, 65, 80, 64);
        // The portrait sheet is 64 px per column, and cursorCol picks the column.
        graphics.drawImage(portraitImage, 30, 65 - 64 * cursorCol, 0);
        for (int i = 0; i < 3; i++) {
            graphics.setClip(140, 61 + i * 24, 16, 16);
            // Small star cells are 16 px wide: row i shows cell 2-i next to score tier i.
            graphics.drawImage(smallStarImage, 140 - (2 - i << 4), 61 + i * 24, 0);
            graphics.setClip(0, 0, 240, 320);
            bigText.drawText(graphics, new StringBuffer().append(scores[GameData.gridTable[cursorRow][cursorCol] - 1 + 16][i]).toString(), 168, 65 + i * 24, 0);
        }
        graphics.setClip(0, 145, 240, 150);
        pageView.drawPage(graphics, 9, 145, pageIndex);
        graphics.setClip(0, 300, 240, 20);
        graphics.setColor(16777215);
        graphics.fillRect(0, 300, 240, 20);
        graphics.setColor(1554941);
        graphics.fillRect(0, 302, 240, 16);
        bigText.drawText(graphics, new StringBuffer(String.valueOf(pageIndex + 1)).append(" / ").append(pageView.getPageCount()).toString(), 120, 302, 17);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(npcImage, 240 - npcImage.getWidth(), 320 - npcImage.getHeight() - 20, 0);
        if (npcAnimFlag == 1) {
            npcAnimFlag = 0;
            graphics.setClip(240 - npcImage.getWidth() + 9, 320 - npcImage.getHeight() - 20 + 40, 49, 46);
            graphics.drawImage(npcImage2, 240 - npcImage.getWidth() + 9 - 98, 320 - npcImage.getHeight() - 20 + 40, 0);
        } else if (frameCount % 20 == 0 && SpriteEffect.randomBelow(100) > 50) {
            npcAnimFlag = 1;
            graphics.setClip(240 - npcImage.getWidth() + 9, 320 - npcImage.getHeight() - 20 + 40, 49, 46);
            graphics.drawImage(npcImage2, 240 - npcImage.getWidth() + 9 - 49, 320 - npcImage.getHeight() - 20 + 40, 0);
        } else if (frameCount % 4 / 2 == 0 && SpriteEffect.randomBelow(100) > 20) {
            graphics.setClip(240 - npcImage.getWidth() + 9, 320 - npcImage.getHeight() - 20 + 40, 49, 46);
            graphics.drawImage(npcImage2, 240 - npcImage.getWidth() + 9, 320 - npcImage.getHeight() - 20 + 40, 0);
        }
        drawArrow(graphics, 68, 303, 0, arrowTimers[0] > 0);
        drawArrow(graphics, 160, 303, 2, arrowTimers[1] > 0);
        SpriteEffect.drawSoftKey(graphics, iconSheet, 1);
        SpriteEffect.drawSoftKey(graphics, iconSheet, 2);
    }

    /**
     * Sets up the help or about page. In a game it is a 180x90 panel; outside it is a full 190x260
     * page with the panel already counting.
     */
    private void setupTextPage() {
        if (inGame) {
            pageView.setSize(180, 90);
        } else {
            animStep = 0;
            animStyle = 3;
            if (menuBackground == null) {
                menuBackground = imageBank.loadImage("menu1");
            }
            pageView.setSize(190, 260);
        }
        // In-game help shows the running game's description, with id g mapped to
        // [(g-1)/4][(g-1)%4].
        if (targetState == 1) {
            if (!inGame) {
                helpGameIndex = -1;
                pageView.setText(GameStrings.helpText);
            } else {
                helpGameIndex = GameScene.currentGame - 1;
                pageView.setText(GameStrings.gameDescriptions[helpGameIndex / 4][helpGameIndex % 4]);
            }
        } else if (targetState == -8) {
            pageView.setText(GameStrings.aboutText);
        }
        pageIndex = 0;
        arrowTimers = new byte[2];
    }

    /**
     * Advances the panel animation only outside a game, where it stops at 5, and counts down the
     * two paging highlights.
     */
    private void tickTwoArrows() {
        if (!inGame && animStep != 5) {
            if (animStep == 10) {
                animStep = 0;
            } else if (animStep < 10) {
                animStep++;
            }
        }
        for (int i = 0; i < 2; i++) {
            if (arrowTimers[i] > 0) {
                arrowTimers[i]--;
            }
        }
    }

    /**
     * Same as tickTwoArrows, but counts down all four sound-screen arrow highlights.
     */
    private void tickFourArrows() {
        if (!inGame && animStep != 5) {
            if (animStep == 10) {
                animStep = 0;
            } else if (animStep < 10) {
                animStep++;
            }
        }
        for (int i = 0; i < 4; i++) {
            if (arrowTimers[i] > 0) {
                arrowTimers[i]--;
            }
        }
    }

    /**
     * Moves the reveal edge right, accelerating by 1 px every third frame up to 8 px per frame.
     * Once the edge passes the logo, the logo holds 25 more frames at 100 ms before loading
     * begins.
     */
    private void tickLogoAnim() {
        if (animX < logoLeft + logoWidth) {
            animX += sparkStep;
            if (frameCount % 3 == 0 && sparkStep < 8) {
                sparkStep++;
            }
            // As the edge passes each tenth of the logo, one spark segment drops and all segments
            // widen. Example: logo 200 px wide and edge 100 px in gives animCount 10-5 = 5, with
            // widths 7+(10-5)*2 = 17.
            if (animX > logoLeft + logoWidth / animSizes.length) {
                animCount = (byte) (animSizes.length - (animX - logoLeft) / (logoWidth / animSizes.length));
                for (int i = 0; i < animSizes.length; i++) {
                    animSizes[i] = (byte) (7 + (10 - animCount << 1));
                }
                return;
            }
        } else {
            frameDelay = 100;
            animCount = 0;
            if (++logoTimer > 24) {
                targetState = -3;
            }
        }
    }

    // 分步加载资源，每帧一步
    private void runLoadStep() {
        // One step per frame while in -3, in this order: the three fonts, the text views, the
        // record store, the saved records, then the level-up image and a fresh sound player.
        switch (loadStep) {
            case 1:
                (bigText = new BitmapFont()).loadGlyphs(imageBank, "word3", 0, 7, 16, true);
                bigText.setSymbols(GameData.symbolSets[0]);
                return;
            case 2:
                (smallText = new BitmapFont()).loadGlyphs(imageBank, "t0", 0, 10, 18, false);
                smallText.symbolBase = 26;
                smallText.setSymbols(GameData.symbolSetsAlt[0]);
                return;
            case 3:
                (headerText = new BitmapFont()).loadGlyphs(imageBank, "word5", 0, 10, 18, false);
                headerText.setSymbols(GameData.symbolSetsAlt[0]);
                headerText.symbolBase = 26;
                return;
            case 4:
                pageView = new TextPaginator();
                messageView = new TextPaginator();
                return;
            case 5:
                recordStore = new RecordStorage();
                return;
            case 6:
                // Records 1 and 2 are written with current defaults when missing, so later loads
                // find them. Missing name records keep the defaults set by the constructor.
                if (!loadRecord(1)) {
                    saveRecord(1);
                }
                if (!loadRecord(2)) {
                    saveRecord(2);
                }
                for (int i = 0; i < 16; i++) {
                    loadRecord(i + 3 + 16);
                }
                return;
            case 7:
                scene.levelUpImage = imageBank.loadImage(new StringBuffer(String.valueOf(GameStrings.languageCodes[0])).append("_levelup").toString());
                if (soundPlayer != null) {
                    soundPlayer.closeAll();
                }
                soundPlayer = new SoundPlayer(1, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Prepares the 16-game grid: starts menu music if sound is on, loads its images, counts medals
     * and unlocks cell pairs in order.
     */
    private void setupStageGrid() {
        for (int i = 0; i < 16; i++) {
            unlockedCells[i] = 0;
        }
        if (savedVolume > 0 && !playing) {
            playing = true;
            resetSoundPlayer();
            soundPlayer.selectTrack(0);
            soundPlayer.play(-1);
        }
        if (menuBackground == null) {
            menuBackground = imageBank.loadImage("menu1");
        }
        if (iconImages == null) {
            iconImages = new Image[6];
            iconImages[0] = imageBank.loadImage("icon3");
            iconImages[1] = imageBank.loadImage("icon10");
            iconImages[2] = imageBank.loadImage("icon11");
            iconImages[3] = imageBank.loadImage("icon12");
            iconImages[4] = imageBank.loadImage("icon5");
            iconImages[5] = imageBank.loadImage("defen_smallxing");
        }
        if (frameBorder == null) {
            frameBorder = imageBank.loadImage("kuang");
        }
        smallStarImage = imageBank.loadImage("defen_smallxing2");
        // 统计金、银、铜（含更高档）数量
        int gold = 0;
        int silver = 0;
        int bronze = 0;
        for (int i = 0; i < 16; i++) {
            if (scores[GameData.gridTable[i / 4][i % 4] + 15][0] >= GameData.starScores[GameData.gridTable[i / 4][i % 4] - 1][0]
                    && !playerNames[GameData.gridTable[i / 4][i % 4] - 1][0].equals("COM ")) {
                gold++;
                silver++;
                bronze++;
            } else if (scores[GameData.gridTable[i / 4][i % 4] + 15][1] >= GameData.starScores[GameData.gridTable[i / 4][i % 4] - 1][1]
                    && !playerNames[GameData.gridTable[i / 4][i % 4] - 1][1].equals("COM ")) {
                silver++;
                bronze++;
            } else if (scores[GameData.gridTable[i / 4][i % 4] + 15][2] >= GameData.starScores[GameData.gridTable[i / 4][i % 4] - 1][2]
                    && !playerNames[GameData.gridTable[i / 4][i % 4] - 1][2].equals("COM ")) {
                bronze++;
            }
        }
        totalsByType = new int[3];
        totalsByType[0] = gold;
        totalsByType[1] = silver - gold;
        totalsByType[2] = bronze - silver;
        // Pair i is always unlocked, then the loop stops at the first pair whose requirement isn't
        // met. Pair 0 is always open, and pair i+1 opens only if the requirements of pairs 0..i
        // are all met.
        for (int i = 0; i < 8; i++) {
            unlockedCells[i << 1] = 2;
            unlockedCells[(i << 1) + 1] = 2;
            if (gold < GameData.unlockRequirements[i][0] || silver < GameData.unlockRequirements[i][1] || bronze < GameData.unlockRequirements[i][2]) {
                break;
            }
        }
    }

    /**
     * Draws the 4x4 game grid. Locked cells show the lock icon, and unlocked cells show their own
     * 40 px column of the icon sheet, which animates under the cursor.
     */
    private void drawStageGrid(Graphics graphics) {
        graphics.drawImage(menuBackground, 120, 0, 17);
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                graphics.setClip(36 + col * 42, 70 + row * 42, 40, 40);
                switch (unlockedCells[(row << 2) + col]) {
                    case 0:
                        graphics.drawImage(iconImages[4], 36 + col * 42, 70 + row * 42, 0);
                        break;
                    case 2:
                        if (row == cursorRow && col == cursorCol) {
                            graphics.drawImage(iconImages[frameCount % 8 / 2], 36 + col * 42 - 40 * ((row << 2) + col), 70 + row * 42, 0);
                            break;
                        }
                        graphics.drawImage(iconImages[0], 36 + col * 42 - 40 * ((row << 2) + col), 70 + row * 42, 0);
                        break;
                    default:
                        break;
                }
            }
        }
        GameScene.drawFrameBorder(graphics, frameBorder, 36 + cursorCol * 42 - 4 - frameCount % 4 / 2, 70 + cursorRow * 42 - 4 - frameCount % 4 / 2, 49 + (frameCount % 4 / 2 << 1),
                49 + (frameCount % 4 / 2 << 1));
        graphics.setClip(0, 0, 240, 320);
        animTick++;
        if (animTick > 50000) {
            animTick = 0;
        }
        if (GameStrings.gameNames[(cursorRow << 2) + cursorCol].length() * smallText.charWidth > 240) {
            for (int i = 0; i < 2; i++) {
                BitmapFont.drawPlain(graphics, GameStrings.gameNames[(cursorRow << 2) + cursorCol],
                        -(animTick << 2) % (GameStrings.gameNames[(cursorRow << 2) + cursorCol].length() * smallText.charWidth + 50)
                        + (GameStrings.gameNames[(cursorRow << 2) + cursorCol].length() * smallText.charWidth + 50) * i, 10, 20);
            }
        } else {
            BitmapFont.drawPlain(graphics, GameStrings.gameNames[(cursorRow << 2) + cursorCol], 120, 10, 17);
        }
        // 底部星星统计
        SpriteEffect.drawTiledPanel(graphics, panelImage, 70, 294, 100, 16);
        for (int i = 0; i < 3; i++) {
            graphics.setClip(76 + i * 30, 296, 10, 12);
            graphics.drawImage(iconImages[5], 76 + i * 30 - (2 - i) * 10, 296, 0);
            graphics.setClip(70, 294, 100, 16);
            bigText.drawText(graphics, new StringBuffer().append(totalsByType[i]).toString(), 76 + i * 30 + 20, 294, 17);
        }
        SpriteEffect.drawSoftKey(graphics, iconSheet, 2);
        SpriteEffect.drawSoftKey(graphics, iconSheet, 1);
    }

    /**
     * Draws the three best scores and names of the game under the grid cursor. Columns are 63 px
     * apart, centred at x 57, 120 and 183, for tiers 0, 1 and 2.
     */
    private void drawGameRecords(Graphics graphics) {
        graphics.drawImage(menuBackground, 120, 0, 17);
        graphics.setClip(0, 0, 240, 320);
        animTick++;
        if (animTick > 50000) {
            animTick = 0;
        }
        if (GameStrings.gameNames[(cursorRow << 2) + cursorCol].length() * smallText.charWidth > 240) {
            for (int i = 0; i < 2; i++) {
                BitmapFont.drawPlain(graphics, GameStrings.gameNames[(cursorRow << 2) + cursorCol],
                        -(animTick << 2) % (GameStrings.gameNames[(cursorRow << 2) + cursorCol].length() * smallText.charWidth + 50)
                        + (GameStrings.gameNames[(cursorRow << 2) + cursorCol].length() * smallText.charWidth + 50) * i, 10, 20);
            }
        } else {
            BitmapFont.drawPlain(graphics, GameStrings.gameNames[(cursorRow << 2) + cursorCol], 120, 10, 17);
        }
        // 三档排名
        for (int i = 0; i < 3; i++) {
            SpriteEffect.drawTiledPanel(graphics, panelImage, 27 + i * 3 + i * 60, 80, 60, 120);
            graphics.setColor(16762984);
            graphics.fillArc(27 + i * 3 + i * 60 + 30 - 24, 92, 48, 48, 0, 360);
            graphics.setColor(16774504);
            graphics.fillArc(27 + i * 3 + i * 60 + 30 - 20, 95, 40, 40, 0, 360);
            graphics.setClip(27 + i * 3 + i * 60 + 30 - 12, 98, 24, 34);
            // Tier i uses star frames starting at (2-i)*4 and gets 3-i sparks, so the top tier
            // sparkles most.
            graphics.drawImage(starImage, 27 + i * 3 + i * 60 + 30 - 12 - ((2 - i << 2) + frameCount % 8 / 2) * 24, 98, 0);
            for (int k = 0; k < 3 - i; k++) {
                if (sparkTimers[i][k] <= 0) {
                    if (SpriteEffect.randomBelow(100) < 30) {
                        sparkTimers[i][k] = 10;
                        sparkX[i][k] = 27 + i * 3 + i * 60 + 30 - 20 + SpriteEffect.randomBelow(24);
                        sparkY[i][k] = 90 + SpriteEffect.randomBelow(32);
                    }
                } else {
                    if (sparkTimers[i][k] == 9) {
                        AnimationManager.clipToRect(graphics, sparkX[i][k], sparkY[i][k], 16, 16);
                        graphics.drawImage(sparkImage, sparkX[i][k] - 16, sparkY[i][k], 0);
                    } else if (sparkTimers[i][k] == 10 || sparkTimers[i][k] == 8) {
                        AnimationManager.clipToRect(graphics, sparkX[i][k], sparkY[i][k], 16, 16);
                        graphics.drawImage(sparkImage, sparkX[i][k], sparkY[i][k], 0);
                    }
                    sparkTimers[i][k]--;
                }
            }
            graphics.setClip(0, 0, 240, 320);
            bigText.drawText(graphics, new StringBuffer().append(scores[GameData.gridTable[cursorRow][cursorCol] - 1 + 16][i]).toString(), 27 + i * 3 + i * 60 + 30,
                    155, 17);
            // Placeholder "COM " names are drawn with a leading space.
            bigText.drawText(graphics,
                    new StringBuffer(String.valueOf(playerNames[GameData.gridTable[cursorRow][cursorCol] - 1][i].equals("COM ") ? " " : ""))
                    .append(playerNames[GameData.gridTable[cursorRow][cursorCol] - 1][i]).toString(), 27 + i * 3 + i * 60 + 30, 175, 17);
        }
        SpriteEffect.drawSoftKey(graphics, iconSheet, 2);
    }

    /**
     * 保存记录：1=音乐设置，2=解锁标志，3-18=分数，19-34=名字与分数
     */
    public final void saveRecord(int id) {
        // Record layout: id 1 is savedVolume and saveName; id 2 is the 9 unlock flags; ids 3..18
        // are score rows 0..15; ids 19..34 are the three names of game id-19 followed by score row
        // id-3, that is rows 16..31. Any other id stores an empty record. A write error is
        // swallowed and the bytes written so far are still saved.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            if (id == 1) {
                out.writeByte(savedVolume);
                out.writeUTF(saveName);
            } else if (id == 2) {
                for (int i = 0; i < 9; i++) {
                    out.writeByte(unlockFlags[i]);
                }
            } else if (id > 2 && id < 19) {
                out.writeInt(scores[id - 3][0]);
                out.writeInt(scores[id - 3][1]);
                out.writeInt(scores[id - 3][2]);
            } else if (id > 18 && id < 35) {
                out.writeUTF(playerNames[id - 19][0]);
                out.writeUTF(playerNames[id - 19][1]);
                out.writeUTF(playerNames[id - 19][2]);
                out.writeInt(scores[id - 3][0]);
                out.writeInt(scores[id - 3][1]);
                out.writeInt(scores[id - 3][2]);
            }
        } catch (Exception e) {
        }
        recordStore.saveRecord("Game1", id, bytes.toByteArray());
    }

    /**
     * Reads the record with the same layout as saveRecord. It returns false when the record is
     * missing or reading fails; fields read before a failure keep their new values.
     */
    private boolean loadRecord(int id) {
        try {
            byte[] data;
            if ((data = recordStore.loadRecord("Game1", id)) == null) {
                return false;
            }
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            if (id == 1) {
                savedVolume = stream.readByte();
                saveName = stream.readUTF();
            } else {
                if (id == 2) {
                    for (int i = 0; i < 9; i++) {
                        unlockFlags[i] = stream.readByte();
                    }
                    return true;
                }
                if (id > 2 && id < 19) {
                    scores[id - 3][0] = stream.readInt();
                    scores[id - 3][1] = stream.readInt();
                    scores[id - 3][2] = stream.readInt();
                } else if (id > 18 && id < 35) {
                    playerNames[id - 19][0] = stream.readUTF();
                    playerNames[id - 19][1] = stream.readUTF();
                    playerNames[id - 19][2] = stream.readUTF();
                    scores[id - 3][0] = stream.readInt();
                    scores[id - 3][1] = stream.readInt();
                    scores[id - 3][2] = stream.readInt();
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 按降序插入分数并保存
     */
    public final void recordScore(int row, int score) {
        // Inserts score into the descending row. Ties go above the equal entry and the lowest is
        // pushed out: [500, 300, 100] with 300 becomes [500, 300, 300]. A score below all three
        // changes nothing and saves nothing.
        byte pos = -1;
        for (byte i = 0; i < scores[row].length; i++) {
            if (score >= scores[row][i]) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            for (int i = scores[row].length - 1; i > pos; i--) {
                scores[row][i] = scores[row][i - 1];
            }
            scores[row][pos] = score;
            // Record row+3 is the matching id: rows 16..31 go to the name records 19..34, which
            // also write the names.
            saveRecord(row + 3);
        }
        System.out.println(new StringBuffer(String.valueOf(row)).append(":").append(scores[row][0]).append(",")
                .append(scores[row][1]).append(",").append(scores[row][2]).toString());
    }

    /**
     * Cuts arrows from arrowImage. Types 0 and 2 are 12x9 horizontal cells in image rows 0 and 9.
     * Types 1 and 3 are 9x18 vertical cells at image x 33/51 and 24/42. A highlighted arrow uses
     * the first cell of each pair.
     */
    final void drawArrow(Graphics graphics, int x, int y, int type, boolean highlighted) {
        switch (type) {
            case 0:
                if (highlighted) {
                    graphics.setClip(x, y + 3, 12, 9);
                    graphics.drawImage(arrowImage, x, y + 3, 0);
                    return;
                }
                graphics.setClip(x, y + 3, 12, 9);
                graphics.drawImage(arrowImage, x - 12, y + 3, 0);
                return;
            case 1:
                if (highlighted) {
                    graphics.setClip(x, y - 3, 9, 18);
                    graphics.drawImage(arrowImage, x - 33, y - 3, 0);
                    return;
                }
                graphics.setClip(x, y - 3, 9, 18);
                graphics.drawImage(arrowImage, x - 51, y - 3, 0);
                return;
            case 2:
                if (highlighted) {
                    graphics.setClip(x, y + 3, 12, 9);
                    graphics.drawImage(arrowImage, x, y - 9 + 3, 0);
                    return;
                }
                graphics.setClip(x, y + 3, 12, 9);
                graphics.drawImage(arrowImage, x - 12, y - 9 + 3, 0);
                return;
            case 3:
                if (highlighted) {
                    graphics.setClip(x, y - 3, 9, 18);
                    graphics.drawImage(arrowImage, x - 24, y - 3, 0);
                    return;
                }
                graphics.setClip(x, y - 3, 9, 18);
                graphics.drawImage(arrowImage, x - 42, y - 3, 0);
                break;
            default:
                break;
        }
    }

    static void drawSpinner(Graphics graphics, int x, int y, int width, int height, int color, int arcAngle, int arcCount, int angle) {
        // The start angle wraps into 0..359, and the eight 20-degree arcs are spaced 45 degrees
        // apart, since i*20 + i*2500/100 = 45*i.
        int start = angle % 360;
        graphics.setColor(16758326);
        for (int i = 0; i < 8; i++) {
            graphics.fillArc(x, 100, 300, 130, start + i * 20 + i * 2500 / 100, 20);
        }
    }

    /**
     * Splits on commas (character 44) with no trimming. "BEJ,TET" gives {"BEJ", "TET"}, "A," gives
     * {"A", ""}, and null or an empty string gives null.
     */
    private static String[] splitCsv(String value) {
        if (value != null && !value.equals("")) {
            Vector parts = new Vector();
            do {
                if (value.indexOf(44) != -1) {
                    parts.addElement(value.substring(0, value.indexOf(44)));
                    value = value.substring(value.indexOf(44) + 1);
                } else {
                    parts.addElement(value);
                    value = null;
                }
            } while (value != null);
            String[] result = new String[parts.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = (String) parts.elementAt(i);
            }
            return result;
        }
        return null;
    }
}
