import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {

	private GameCanvas host;
	protected int state, state2;
	private int difficulty = 5;

	private Image bonusImage, bottomImage;
	public static int frameCounter = 0;
	public static int bonusScore = 0;
	public Actor sprites[];
	private SpriteEffect effects[];
	private byte effectCount = 0, spriteCount = 0;
	private Image images[];
	private String imageNames[];
	public int stats[];
	private int bounds[][], spawnTable[][];
	private short grid[][];
	private int finalScore = 0;

	private boolean processHits2(int key) {
		boolean found = false;
		for (int r = 0; r < grid.length; r++) {
			// Rows with grid[r][0] == 1 are live targets; key -10000 matches every live row
			// regardless of its key in grid[r][6].
			if (grid[r][0] != 1 || grid[r][6] != key && key != -10000) {
				continue;
			}
			// The -10000 pass presets the counter to 7 so the increment below pushes it past 7 and
			// finishes the row in one call.
			if (key == -10000) {
				grid[r][5] = 7;
			}

			grid[r][5]++;
			found = true;

			// A row finishes on its eighth hit: it moves to state 2 and scores 25.
			if (grid[r][5] > 7) {
				grid[r][0] = 2;

				stats[2] += 25;
				spawnScoreEffect((short) 3, 2, grid[r][1] + 22, grid[r][2] + 24);
				spawnEffect(25, grid[r][1] + 14, grid[r][2], 2, 10);

				// Only one difficulty step per finished row, and each step needs the level just
				// above it, so a big score jump still lowers difficulty by one at a time.
				if (difficulty == 2 && stats[2] + bonusScore > GameData.rewardTable[9][0]) {
					difficulty = 1;
					stats[6] = 22;
					spawnEffect(0, 0x6E, 0xA0, 1,
							15);
				} else if (difficulty == 3 && stats[2] + bonusScore > GameData.rewardTable[9][1]) {
					difficulty = 2;
					stats[6] = 20;
					spawnEffect(0, 0x6E, 0xA0, 1,
							15);
				} else if (difficulty == 4 && stats[2] + bonusScore > GameData.rewardTable[9][2]) {
					difficulty = 3;
					stats[6] = 18;
					spawnEffect(0, 0x6E, 0xA0, 1,
							15);
				} else if (difficulty == 5 && stats[2] + bonusScore > GameData.rewardTable[9][3]) {
					difficulty = 4;
					stats[6] = 15;
					spawnEffect(0, 0x6E, 0xA0, 1,
							15);
				}

				// A finished row with a nonzero grid[r][8] triggers a -10000 pass that finishes
				// every other live row. The recursive call passes -10000, so it never recurses
				// again.
				if (key != -10000 && grid[r][8] != 0) {
					processHits2(-10000);
				}
			}
		}
		return found;
	}

	final void resetCursor() {
		stats[4] = 0;
		stats[5] = 5;
	}

	/**
	 * Rebuilds the stacking board. Sprite slots 0..5 are the cursor and the five held-piece
	 * sprites, so board pieces start at index 6.
	 */
	private void initGame() {
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].visibility = 0;
		}

		endLevel();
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

		// Slots 1..5 hold spriteIds 0x33..0x37; paintBoard finds the held sprite as stats[9] - 50.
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
	 * pending-clear countdown in previous is cancelled, so a chain of four or fewer does not
	 * clear.
	 */
	private void restoreSprites(boolean keep) {
		for (int i = 6; i < spriteCount; i++) {
			if (sprites[i].spriteId < 0) {
				Actor sprite = sprites[i];
				sprite.spriteId = (short) (-sprite.spriteId);

				if (!keep) {
					sprites[i].previous = -1;
				}
			}
		}
	}

	/**
	 * Flood fill from (col,row) over equal spriteIds. A matched sprite's id is negated so it no
	 * longer equals spriteId and is not visited twice. previous stores the depth, which staggers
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
			sprites[grid[col][row]].previous = depth;
			stats[11]++;
		}
		// Cell 0 refers to sprite 0, the cursor. Its id is never a piece id, so empty cells do not
		// match.
		if (col > 0 && sprites[grid[col - 1][row]].spriteId == spriteId) {
			Actor sprite = sprites[grid[col - 1][row]];
			sprite.spriteId = (short) (-sprite.spriteId);
			sprites[grid[col - 1][row]].previous = depth;
			stats[11]++;
			flags[0] = true;
		}
		if (col < grid.length - 1 && sprites[grid[col + 1][row]].spriteId == spriteId) {
			Actor sprite = sprites[grid[col + 1][row]];
			sprite.spriteId = (short) (-sprite.spriteId);
			sprites[grid[col + 1][row]].previous = depth;
			stats[11]++;
			flags[1] = true;
		}
		if (row < grid[0].length - 1 && sprites[grid[col][row + 1]].spriteId == spriteId) {
			Actor sprite = sprites[grid[col][row + 1]];
			sprite.spriteId = (short) (-sprite.spriteId);
			sprites[grid[col][row + 1]].previous = depth;
			stats[11]++;
			flags[2] = true;
		}
		if (row > 0 && sprites[grid[col][row - 1]].spriteId == spriteId) {
			Actor sprite = sprites[grid[col][row - 1]];
			sprite.spriteId = (short) (-sprite.spriteId);
			sprites[grid[col][row - 1]].previous = depth;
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
						|| sprites[grid[c][r]].previous >= 0) {
					continue;
				}
				stats[16] = 3;
			}
		}
	}

	private void updateGame() {
		int hitRow;
		int hitCol;

		// stats[19] == 1 means pick up. It takes the run of equal pieces from the lowest filled
		// cell upward, counting them in stats[10]. It stops at a moving or clearing piece.
		if (stats[19] == 1) {
			for (int r = 15; r >= 0; r--) {
				if (grid[stats[4]][r] <= 0) {
					continue;
				}

				if (sprites[grid[stats[4]][r]].visibility < 2
						|| sprites[grid[stats[4]][r]].previous >= 0) {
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
				hitRow = -1;
				hitCol = -1;
				try {
					for (int r = 15; r >= 0; r--) {
						if (grid[stats[4]][r] > 0) {
							for (int i = 0; i < stats[10]; i++) {
								grid[stats[4]][r + i + 1] = (byte) spawnSprite(-1,
										stats[9], 2, 2, stats[5] + stats[4]
												* stats[7],
										stats[6] + (r + i + 1) * stats[8], 0, 0,
										0, 0, -1);
								hitRow = stats[4];
								hitCol = r + i + 1;
							}
							break;
						}
						if (r == 0 && grid[stats[4]][r] == 0) {
							for (int i = 0; i < stats[10]; i++) {
								grid[stats[4]][r + i] = (byte) spawnSprite(-1,
										stats[9], 2, 2, stats[5] + stats[4]
												* stats[7],
										stats[6] + (r + i) * stats[8], 0, 0, 0,
										0, -1);
								hitRow = stats[4];
								hitCol = r + i;
							}
							break;
						}
					}
				} catch (Exception e) {
				}

				if (hitRow >= 0) {
					stats[11] = 0;
					chainMatch(hitRow, hitCol, stats[9], 1);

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

				// previous counts down once per frame, so each piece pops and scores 10 a
				// depth-dependent number of frames after the drop.
				if (sprites[i].previous > 0) {
					sprites[i].previous--;
					if (sprites[i].previous == 0) {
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
			for (int r = 15; r > 0; r--) {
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

		// Thresholds in rewardTable[10] descend from index 0 to 3. stats[18] is the percent
		// progress inside the current band. For example, with bands 200 and 100 and a score of
		// 150, it is 50. The final band divides by rewardTable[10][3], which must be nonzero.
		if (stats[2] + bonusScore > GameData.rewardTable[10][0]) {
			difficulty = 1;
			stats[1] = 40;
			stats[12] = 5;
			stats[18] = 0;
		} else if (stats[2] + bonusScore > GameData.rewardTable[10][1]) {
			difficulty = 2;
			stats[1] = 50;
			stats[12] = 5;
			stats[18] = (stats[2] + bonusScore - GameData.rewardTable[10][1]) * 100
					/ (GameData.rewardTable[10][0] - GameData.rewardTable[10][1]);
		} else if (stats[2] + bonusScore > GameData.rewardTable[10][2]) {
			difficulty = 3;
			stats[1] = 50;
			stats[12] = 4;
			stats[18] = (stats[2] + bonusScore - GameData.rewardTable[10][2]) * 100
					/ (GameData.rewardTable[10][1] - GameData.rewardTable[10][2]);
		} else if (stats[2] + bonusScore > GameData.rewardTable[10][3]) {
			difficulty = 4;
			stats[1] = 60;
			stats[12] = 4;
			stats[18] = (stats[2] + bonusScore - GameData.rewardTable[10][3]) * 100
					/ (GameData.rewardTable[10][2] - GameData.rewardTable[10][3]);
		} else {
			stats[18] = (stats[2] + bonusScore) * 100
					/ GameData.rewardTable[10][3];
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

	private void paintBoard(Graphics g) {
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

		if (GameCanvas.ticks % 2 == 0) {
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
	private void updatePhase() {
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

	private void paintPhase(Graphics g) {
		int bendAmt, bendY, v;

		System.out.println("12121212");
		if (GameCanvas.ticks % 4 / 2 == 0) {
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
			g.drawImage(images[5], 105 - GameCanvas.ticks % 2 * 31, 75, 0);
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
				drawTiledPanel(g, images[4], columnX(stats[13]) - 10, 130, 68,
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

		if (stats[7] == 4 && GameCanvas.ticks % 4 / 2 == 0 && stats[13] == stats[12]) {
			g.setClip(columnX(stats[13]) - 10, 125, 77, 84);
			g.drawImage(images[3], columnX(stats[13]) - 10, 125, 0);
		}

		drawNumber(g, images[6], 225, 45, stats[1], 12, 15, false);
		if (GameCanvas.ticks % 2 == 0) {
			drawHud(g, 0, 0, 240, stats[3] / 10, stats[2], true);
		} else {
			drawHud(g, 0, 0, 240, stats[3] / 10, stats[2], false);
		}

		if (GameCanvas.targetState == -5 && this.state == 58) {
			SpriteEffect.drawSoftKey(g, host.iconSheet, 3);
		}
	}

	/**
	 * Sets up the shuffle mode. stats[11] is the frames per swap and stats[12] is the prize slot,
	 * which starts at 2, or at 4 when a bonus is active.
	 */
	private void resetState() {
		endLevel();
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
}
