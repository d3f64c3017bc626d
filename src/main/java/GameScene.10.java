import javax.microedition.lcdui.Image;

public final class GameScene {

    public static int frameCounter = 0;
    public static int bonusScore = 0;

    private GameCanvas host;
    protected int state;
    protected int state2;
    private int levelId;
    private int difficulty = 5;
    private Image backgroundImage;
    private Image bgImage;
    private Image bottomImage;
    private Image bannerImage2;
    public Image bannerImage;
    private Image tileImage;
    private Image arrowImage;
    private Image bubbleImage;
    private Image iconImage;
    private byte phase = 0;
    private AnimationManager drawer;
    public Actor[] sprites;
    public int[] stats;
    private short[][] grid;
    private boolean active = true;
    private boolean paused = false;
    private int pendingScore = 0;
    private int score = 0;
    private int delay = 0;
    private int charIndex = 0;
    private int lastKey = 0;
    private byte charCount;
    private byte[] effectTypes;
    private int[] effectX;
    private int[] effectY;
    private String inputText = "";
    private Image hitImage;

    public final void onKeyPressed(int i) {
        switch (state2) {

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
                                this.charCount = (byte) this.inputText.length();
                                this.inputText = this.inputText.substring(0, this.inputText.length() - 1);
                                this.lastKey = 0;
                            } else if (this.inputText.length() == 1) {
                                this.charIndex = this.inputText.charAt(0) - 65;
                                this.charCount = 1;
                                this.inputText = "";
                                this.lastKey = 50;
                            }
                            break;

                        case 4: // '\004'
                            if (this.charCount > 1) {
                                // The letter currently in the picker is written back into its slot
                                // before the cursor moves left, so the edit is not lost.
                                this.inputText = replaceCharAt(this.inputText, GameStrings.letters[this.charIndex], this.charCount - 1);
                                this.charCount--;
                            }
                            if (this.inputText.length() > 0)
                                this.charIndex = this.inputText.charAt(this.charCount - 1) - 65;
                            break;

                        case 5: // '\005'
                        case 6: // '\006'
                            // Names are at most 5 letters. The cursor can sit one place past the
                            // stored text, and there the picked letter is only appended on the way
                            // forward.
                            if (this.charCount < 5)
                                if (this.charCount >= this.inputText.length()) {
                                    if (this.charCount != this.inputText.length())
                                        this.inputText += GameStrings.letters[this.charIndex];
                                    this.charCount++;
                                    this.charIndex = 0;
                                    this.lastKey = 50;
                                } else {
                                    this.inputText = replaceCharAt(this.inputText, GameStrings.letters[this.charIndex], this.charCount - 1);
                                    this.charIndex = this.inputText.charAt(this.charCount) - 65;
                                    this.charCount++;
                                    // When the cursor reaches the end of the stored text, the last
                                    // letter is taken out of inputText again. It stays shown
                                    // through charIndex until it is confirmed.
                                    if (this.charCount == this.inputText.length())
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
                            if (this.charCount >= this.inputText.length()) {
                                this.inputText += GameStrings.letters[this.charIndex];
                                this.charCount++;
                                this.charIndex = 0;
                            } else {
                                this.inputText = replaceCharAt(this.inputText, GameStrings.letters[this.charIndex], this.charCount - 1);
                                this.charIndex = this.inputText.charAt(this.charCount) - 65;
                                this.charCount++;
                            }
                            this.active = true;
                            this.delay = 400;
                            break;

                        // digit keys cycle through letters like a phone keypad
                        case 50: // '2'
                        case 51: // '3'
                        case 52: // '4'
                        case 53: // '5'
                        case 54: // '6'
                            // Pressing a different key restarts the cycle at -1, so the
                            // pre-increment below lands on that key's first letter.
                            if (this.lastKey != i)
                                this.charIndex = -1;
                            this.lastKey = i;
                            // Each of keys 2 to 6 owns three letters starting at (key-'2')*3. For
                            // example, pressing '3' three times gives 3, 4, 5, and a fourth press
                            // wraps back to 3, because the base is a multiple of 3.
                            this.charIndex = (i - 50) * 3 + ++this.charIndex % 3;
                            break;

                        case 55: // '7'
                            if (this.lastKey != i)
                                this.charIndex = -1;
                            this.lastKey = i;
                            // Key 7 owns four letters, 15 to 18. On the first press, Java's % of a
                            // negative value gives -3, so the clamp below sets the index to 15.
                            // After that, the index cycles 16, 17, 18, 15.
                            this.charIndex = (i - 50) * 3 + (++this.charIndex - (i - 50) * 3) % 4;
                            if (this.charIndex < (i - 50) * 3)
                                this.charIndex = (i - 50) * 3;
                            break;

                        case 56: // '8'
                            if (this.lastKey != i)
                                this.charIndex = -1;
                            this.lastKey = i;
                            // Key 8 starts one slot later than the three-per-key pattern because
                            // key 7 used four letters. Its three letters are 19 to 21, and the
                            // clamp covers the first press the same way.
                            this.charIndex = (i - 50) * 3 + 1 + (++this.charIndex - ((i - 50) * 3 + 1)) % 3;
                            if (this.charIndex < (i - 50) * 3 + 1)
                                this.charIndex = (i - 50) * 3 + 1;
                            break;

                        case 57: // '9'
                            if (this.lastKey != i)
                                this.charIndex = -1;
                            this.lastKey = i;
                            // Key 9 owns four letters, 22 to 25. This needs letters to hold at
                            // least 26 entries.
                            this.charIndex = (i - 50) * 3 + 1 + (++this.charIndex - ((i - 50) * 3 + 1)) % 4;
                            if (this.charIndex < (i - 50) * 3 + 1)
                                this.charIndex = (i - 50) * 3 + 1;
                            break;

                        default:
                            break;
                    }
                } else if (this.delay == 400) {
                    switch (i) {
                        case 2: // '\002'
                        case 8: // '\b'
                        case 50: // '2'
                        case 56: // '8'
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
                                this.charCount = (byte) this.inputText.length();
                                this.inputText = this.inputText.substring(0, this.inputText.length() - 1);
                            } else if (this.inputText.length() == 1) {
                                this.charIndex = this.inputText.charAt(0) - 65;
                                this.charCount = 1;
                                this.inputText = "";
                            }
                            break;

                        case 5: // '\005'
                        case 10: // '\n'
                        case 53: // '5'
                            if (this.active) {
                                // paused records that the name was accepted. The result screen
                                // later saves it only when this is set.
                                this.paused = true;
                                this.delay = 200;
                            } else {
                                this.delay = 300;
                                if (this.inputText.length() > 1) {
                                    this.charIndex = this.inputText.charAt(this.inputText.length() - 1) - 65;
                                    this.charCount = (byte) this.inputText.length();
                                    this.inputText = this.inputText.substring(0, this.inputText.length() - 1);
                                } else if (this.inputText.length() == 1) {
                                    this.charIndex = this.inputText.charAt(0) - 65;
                                    this.charCount = 1;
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
                        case 50: // '2'
                        case 56: // '8'
                            if (this.delay == 200)
                                this.active = !this.active;
                            break;

                        case 5: // '\005'
                        case 10: // '\n'
                        case 53: // '5'
                            // This condition reduces to delay >= 53, so key presses do nothing
                            // until the counter gets that far.
                            if (this.delay >= 25 && this.delay >= 35 && this.delay >= 53) {
                                // A first press adds pendingScore to score at once. The press
                                // after that is the one that leaves the screen.
                                if (this.pendingScore != 0) {
                                    this.score += this.pendingScore;
                                    this.pendingScore = 0;
                                } else if (this.delay == 200) {
                                    if (this.active)
                                        this.state = 46 + frameCounter;
                                    else if (bonusScore != 0) {
                                        GameCanvas.targetState = -17;
                                        GameCanvas.inGame = false;
                                    }
                                    AnimationManager.setClipRect(0, 0, 240, 320);
                                    if (this.paused) {
                                        // Each row keeps three names. Lower-ranked entries are
                                        // moved down one slot, starting from the bottom, before
                                        // the new name goes into the freed slot. The last name in
                                        // the row is dropped.
                                        for (int j = 2; j > 2 - leaderboardRank(frameCounter, this.score); j--)
                                            GameCanvas.playerNames[frameCounter - 1][j] = GameCanvas.playerNames[frameCounter - 1][j - 1];

                                        GameCanvas.playerNames[frameCounter - 1][2 - leaderboardRank(frameCounter, this.score)] = this.inputText;
                                        GameCanvas.saveName = this.inputText;
                                        // Names are saved before the score is recorded. The score
                                        // table index is frameCounter + 15.
                                        this.host.saveRecord(1);
                                        this.host.recordScore(frameCounter + 15, this.score);
                                    }
                                    // Images and effect arrays used by this screen are released
                                    // before leaving, which frees their memory.
                                    this.tileImage = null;
                                    this.bubbleImage = null;
                                    this.iconImage = null;
                                    this.hitImage = null;
                                    this.effectTypes = null;
                                    this.effectX = null;
                                    this.effectY = null;
                                    // Music is stopped only if it is playing, so stop2 and reset
                                    // are not called a second time.
                                    if (GameCanvas.playing) {
                                        GameCanvas.playing = false;
                                        GameCanvas.soundPlayer.stop2();
                                        GameCanvas.soundPlayer.reset();
                                    }
                                } else if (bonusScore != 0 && leaderboardRank(frameCounter, this.score) >= 0) {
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
                // Input is ignored until phase reaches 20. The scene then switches to levelId and
                // drops the intro images.
                if (phase == 20) {
                    state = levelId;
                    host.skipSleep = false;
                    tileImage = null;
                    iconImage = null;
                    arrowImage = null;
                    host.stageImage = null;
                }
                break;

            case 47:
                switch (i) {
                    case 2:
                    case 5:
                    case 50:
                    case 53:
                        stats[12] = 13;
                        break;
                    case 4:
                    case 52:
                        // The selection moves only while stats[4] is 220. It is kept within 0 to
                        // stats[2]-1.
                        if (stats[3] > 0 && stats[4] == 220)
                            stats[3]--;
                        break;
                    case 6:
                    case 54:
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
                    case 52:
                        // While animation 9 is playing, left and right have no effect.
                        // setAnimation is called only on a change of direction, so holding the key
                        // does not restart the animation.
                        if (sprites[0].animation != 9) {
                            stats[1] = -1;
                            if (sprites[0].animation != 7)
                                sprites[0].setAnimation(7);
                        }
                        break;
                    case 6:
                    case 54:
                        if (sprites[0].animation != 9) {
                            stats[1] = 1;
                            if (sprites[0].animation != 6)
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
                onKeyPressedState49(i);
                break;

            case 50:
                switch (i) {
                    case 2:
                    case 5:
                    case 50:
                    case 53:
                        // Keys act only while stats[8] is 0.
                        if (stats[8] == 0)
                            sprites[0].setAnimation(14);
                        break;
                    case 4:
                    case 52:
                        if (stats[8] == 0) {
                            stats[10] = -4;
                            if (sprites[0].animation != 7)
                                sprites[0].setAnimation(7);
                        }
                        break;
                    case 6:
                    case 54:
                        if (stats[8] == 0) {
                            stats[10] = 4;
                            if (sprites[0].animation != 6)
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
                    case 50:
                    case 53:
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
                onKeyPressedState52(i);
                break;

            case 53:
                switch (i) {
                    // Each direction has a press flag. If the opposite direction is already held,
                    // its flag is set to 2, so the newest key wins until it is released.
                    case 2:
                    case 50:
                        stats[5] = 1;
                        if (stats[7] != 0)
                            stats[7] = 2;
                        break;
                    case 4:
                    case 52:
                        stats[8] = 1;
                        if (stats[6] != 0)
                            stats[6] = 2;
                        break;
                    case 6:
                    case 54:
                        stats[6] = 1;
                        if (stats[8] != 0)
                            stats[8] = 2;
                        break;
                    case 8:
                    case 56:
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
                onKeyPressedState54(i);
                break;

            case 55:
                switch (i) {
                    case 5:
                    case 53:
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
                if (i > 48 && i < 58) {
                    if (stats[1] <= 0) {
                        stats[4] = i - 48;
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
                    case 50:
                        // Up and down are refused while stats[15] is positive and differs from
                        // stats[14].
                        if (stats[15] > 0 && stats[15] != stats[14])
                            break;
                        stats[19] = 2;
                        break;
                    case 4:
                    case 52:
                        // The column is kept within 0 to 6, and the sprite is placed at the origin
                        // in stats[5] plus column times the step in stats[7].
                        stats[4]--;
                        if (stats[4] < 0)
                            stats[4] = 0;
                        sprites[0].x = stats[5] + stats[4] * stats[7];
                        break;
                    case 6:
                    case 54:
                        stats[4]++;
                        if (stats[4] > 6)
                            stats[4] = 6;
                        sprites[0].x = stats[5] + stats[4] * stats[7];
                        break;
                    case 8:
                    case 56:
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
                    case 52:
                        // The choice in stats[13] can be 0, 1 or 2, and left and right wrap around
                        // within that range.
                        if (stats[7] == 3) {
                            stats[13]--;
                            if (stats[13] < 0)
                                stats[13] = 2;
                        }
                        break;
                    case 5:
                    case 53:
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
                    case 54:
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
                onKeyPressedState59(i);
                break;

            case 60:
                onKeyPressedState60(i);
                break;

            case 61:
                switch (i) {
                    case 2:
                    case 50:
                        // The cursor wraps on both axes, with rows running from 0 to stats[9]-1
                        // and columns from 0 to stats[8]-1.
                        stats[5]--;
                        if (stats[5] < 0)
                            stats[5] = stats[9] - 1;
                        break;
                    case 4:
                    case 52:
                        stats[4]--;
                        if (stats[4] < 0)
                            stats[4] = stats[8] - 1;
                        break;
                    case 5:
                    case 53:
                        // A cell below 10 is unmarked. Adding 10 marks it, and stats[7] caps how
                        // many cells can be marked. Marking is blocked while stats[0] is 2.
                        if (stats[1] < stats[7] && stats[0] != 2 && grid[stats[5]][stats[4]] / 10 == 0) {
                            grid[stats[5]][stats[4]] += 10;
                            stats[1]++;
                        }
                        break;
                    case 6:
                    case 54:
                        stats[4]++;
                        if (stats[4] >= stats[8])
                            stats[4] = 0;
                        break;
                    case 8:
                    case 56:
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
                onKeyPressedState62(i);
                break;

            default:
                break;
        }
    }

    public final void onKeyReleased(int i) {
        switch (state2) {
            case 42:
                return;
            case 47:
                onKeyReleasedState47(i);
                return;
            case 48:
                onKeyReleasedState48(i);
                return;
            case 49:
                return;
            case 50:
                onKeyReleasedState50(i);
                return;
            case 51:
                onKeyReleasedState51(i);
                return;
            case 52:
                return;
            case 53:
                switch (i) {
                    // Releasing a key clears its flag. If the opposite key was overridden and is
                    // still held (flag 2), it becomes active again (flag 1).
                    case 2:
                    case 50:
                        stats[5] = 0;
                        if (stats[7] == 2)
                            stats[7] = 1;
                        break;
                    case 4:
                    case 52:
                        stats[8] = 0;
                        if (stats[6] == 2)
                            stats[6] = 1;
                        break;
                    case 6:
                    case 54:
                        stats[6] = 0;
                        if (stats[8] == 2)
                            stats[8] = 1;
                        break;
                    case 8:
                    case 56:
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
                onKeyReleasedState56();
                break;
            default:
                break;
        }
    }
}
