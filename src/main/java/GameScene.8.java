import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene{
	private GameCanvas host;
	protected int state;
	protected int state2;
	private int levelId;
	private int difficulty = 5;

	private Image backgroundImage;
	private Image bgImage;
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
	private SpriteEffect[] effects;
	private byte effectCount = 0;
	private byte spriteCount= 0;
	private short shortBuf[];
	private Image[] images;
	private String imageNames[];
	public int[] stats;
	private int[][] bounds;
	private int spawnTable[][];
	private short[][] grid;
	private boolean paused = false;
	private int tick = 0;
	private int finalScore = 0;
	private int score = 0;
	private int delay = 0;
	private int colorIndex = 1;
	private int charIndex = 0;
	private int lastKey = 0;
	private byte charCount;
	private byte flags[];
	private int[] effectX;
	private int[] effectY;
	private String inputText = "";
	

	private Image hitImage;
	private void paintGridView(Graphics g){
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
		    SpriteEffect.drawIcon(g, host.iconSheet, 3);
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
	private void updateSpawns(){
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

	    int deltaScore = moveSprites(true);
	    if (deltaScore > 0) {
	        // Each sprite that escapes costs 100 life at difficulty 5 and 200 at difficulty 1.
	        stats[0] -= 100 + ((5 - difficulty) * 25);
	        stats[4] = 0; // Reset combo
	    }

	    // Slot 0 is the player, so only the other sprites age near the screen centre; the cap is 6
	    // + 24 - difficulty * 2, which is 20 at difficulty 5.
	    for (int i = 1; i < spriteCount; i++) {
	        if (sprites[i].visibility != 0 &&
	            Math.abs(sprites[i].x - 120) < 80 &&
	            sprites[i].prevLayer < 6 + (24 - (difficulty << 1))) {
	            sprites[i].prevLayer++;
	        }
	    }

	    // When life runs out, every sprite is hidden before switching to the game-over state 42.
	    if (stats[0] <= 0) {
	        finalScore = stats[1];
	        // The score is recorded only outside bonus mode.
	        if (bonusScore == 0) {
	            host.recordScore(3, stats[1]);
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
	    if (sprites[0].prevLayer == 1) {
	        if (sprites[0].actionType == 2 || sprites[0].actionType == 6) {
	            sprites[0].x += 4;
	            if (sprites[0].actionType != 6) sprites[0].setAnimation(6);
	            if (sprites[0].x > 224) {
	                sprites[0].prevLayer = -21;
	                sprites[0].setAnimation(2);
	            }
	        }
	    } else if (sprites[0].prevLayer == -1) {
	        if (sprites[0].actionType == 2 || sprites[0].actionType == 7) {
	            sprites[0].x -= 4;
	            if (sprites[0].actionType != 7) sprites[0].setAnimation(7);
	            if (sprites[0].x < 26) {
	                sprites[0].prevLayer = 21;
	                sprites[0].setAnimation(2);
	            }
	        }
	    } else if (sprites[0].prevLayer > 1) {
	        sprites[0].prevLayer--;
	    } else if (sprites[0].prevLayer < -1) {
	        sprites[0].prevLayer++;
	    }
	}

	private void paintScoreScene(Graphics g){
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
		        if (sprites[i].previous == 7) {
		            AnimationManager.clipToRect(g, sprites[i].x - 16, sprites[i].y + 4, 32, 24);
		            g.drawImage(images[7], sprites[i].x - 16, sprites[i].y + 4, 0);
		        } else if (sprites[i].previous == 8) {
		            AnimationManager.clipToRect(g, sprites[i].x - 16, sprites[i].y + 4, 32, 24);
		            g.drawImage(images[7], sprites[i].x - 16 - 128, sprites[i].y + 4, 0);
		        }

		        drawNumber(g, digitImage, sprites[i].x + 4, sprites[i].y - 7, sprites[i].previous, 8, 11, true);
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
		    SpriteEffect.drawIcon(g, host.iconSheet, 3);
		}
	}

	/**
	 * Keys 2, 4, 5, 6 and 8 do nothing, and 10 opens the menu; any other key is treated as a
	 * character code, where subtracting 48 turns '0'..'9' into 0..9.
	 */
	private void handleSoftKey(int key){
		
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
				if (processHits(key - 48)) {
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
	 * Runs the setup for the state once per change; state2 remembers the last state applied.
	 */
	public final void applyState(){
		if (state == state2) return;

	    Exception e3;
	    switch (state) {
	        case 42: // Game over screen setup
	            flags = new byte[5];
	            effectX = new int[5];
	            effectY = new int[5];
	            paused = false;

	            if (GameCanvas.playing) {
	                GameCanvas.playing = false;
	                GameCanvas.soundPlayer.stop2();
	                GameCanvas.soundPlayer.reset();
	            }

	            // Sound was just stopped above, so the game-over track starts only when savedLevel
	            // is positive.
	            if (GameCanvas.savedLevel > 0 && !GameCanvas.playing) {
	                GameCanvas.playing = true;
	                host.resetSoundPlayer();
	                GameCanvas.soundPlayer.selectTrack(2);
	                GameCanvas.soundPlayer.rewind(0L);
	                GameCanvas.soundPlayer.play(-1);
	            }

	            lastKey = 50;
	            tick = -80;
	            score = 0;
	            colorIndex = 1 + SpriteEffect.randomBelow(3);
	            delay = 0;

	            bubbleImage = GameCanvas.imageLoader.loadImage(GameStrings.languageCodes[0] + "_gameover");

	            if (bonusScore == 0) {
	                tileImage = GameCanvas.imageLoader.loadImage("defen_bigxing");
	                iconImage = GameCanvas.imageLoader.loadImage("defen_smallxing");
	            } else {
	                tileImage = GameCanvas.imageLoader.loadImage("defen_bigxing2");
	                iconImage = GameCanvas.imageLoader.loadImage("defen_smallxing2");
	            }

	            hitImage = GameCanvas.imageLoader.loadImage("texiao10");

	            // saveName keeps its last letter apart: the letters before it become the text, and
	            // the last letter sets the cursor character.
	            inputText = GameCanvas.saveName.length() > 1 ? GameCanvas.saveName.substring(0, GameCanvas.saveName.length() - 1) : "";
	            charCount = (byte)(1 + inputText.length());

	            if (GameCanvas.saveName.length() > 0) {
	                // Maps 'A'..'Z' to 0..25.
	                charIndex = (int) GameCanvas.saveName.charAt(GameCanvas.saveName.length() - 1) - 65;
	            }
	            break;

	        case 46: // Release game resources and load the score screen
	            // Dropping the game arrays before loading the score-screen images lets the old
	            // data be freed first.
	            drawer = null;
	            sprites = null;
	            shortBuf = null;
	            images = null;
	            imageNames = null;
	            effects = null;
	            grid = null;
	            spawnTable = null;
	            bounds = null;
	            stats = null;

	            if (host.menuBackground == null) {
	                host.menuBackground = GameCanvas.imageLoader.loadImage("menu1");
	            }

	            if (GameCanvas.playing) {
	                GameCanvas.playing = false;
	                GameCanvas.soundPlayer.stop2();
	                GameCanvas.soundPlayer.reset();
	            }

	            phase = 0;
	            host.skipSleep = true;
	            drawer = new AnimationManager();

	            if (bonusScore == 0) {
	                tileImage = GameCanvas.imageLoader.loadImage("defen_bigxing");
	            } else {
	                tileImage = GameCanvas.imageLoader.loadImage(GameStrings.languageCodes[0] + "_highscore");
	            }

	            arrowImage = GameCanvas.imageLoader.loadImage(GameStrings.languageCodes[0] + "_press");

	            if (iconImage == null) {
	                iconImage = GameCanvas.imageLoader.loadImage("defen_smallxing2");
	            }

	            bgImage = GameCanvas.imageLoader.loadImage("xuecao_2");
	            break;

	        case 47:
	            resetLevel();
	            break;

	        case 48:
	            initLevelOne();
	            break;

	        case 49:
	            initLevelTwo();
	            break;

	        case 50:
	            initStage();
	            break;

	        case 51:
	            initStageTwo();
	            break;

	        case 52:
	            initStageThree();
	            break;

	        case 53:
	            resetGame();
	            break;

	        case 54:
	            startLevel();
	            break;

	        case 55:
	            setupMainStage();
	            break;

	        case 56:
	            setupDropStage();
	            break;

	        case 57:
	            try {
	                initGame();
	            } catch (Exception ex) {
	                e3 = ex;
	                e3.printStackTrace();
	            }
	            break;

	        case 58:
	            endLevel();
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
	            resetState();
	            break;

	        case 60:
	            prepareRound();
	            break;

	        case 61:
	            prepareFinish();
	            break;

	        case 62:
	            endLevel();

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

	    state2 = state;
	}

}
