/*
 * Runs a MIDP game on a Canvas. The constructor starts a frame thread that updates state about 15
 * times a second, then calls repaint and serviceRepaints, then sleeps out the rest of the frame.
 * screenState decides what paint draws and how keys act: 6 is the opening prompt, 4 the main menu,
 * 0 play, and the other values are info screens. During play a phase counter moves two walls in
 * from the sides, row by row, for one randomly chosen map per round, then moves them out again.
 * Logic runs in both directions: paint sets wallsMet, sideSpace, playerState and dying from wall
 * contact, and run reads them on the next frame. Touches become key codes that go through
 * keyPressed, and the best score is kept through the record-store helpers on ParallaxLayer under
 * the name "rms".
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Implements Runnable so the constructor can start the frame loop on its own thread; run never
 * returns.
 */
public final class GameScreen extends Canvas implements Runnable {

	/**
	 * GameImages must already hold its images, because several sizes below are read from them. The
	 * frame thread is started last, after every field it reads has been set.
	 */
	public GameScreen(GameMID midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		screenWidth = 240;
		screenHeight = 320;
		// Rounds the height up to a multiple of 10, then divides by 10: 320 gives 32, and 325
		// would give 33. This is the height of each of the 10 wall bands.
		columnWidth = (screenHeight % 10 == 0 ? screenHeight : (screenHeight / 10 + 1) * 10) / 10;
		tileMap = new ParallaxLayer(screenWidth, screenHeight);
		rightArrowX = screenWidth / 2 - 20;
		leftArrowX = screenWidth / 2 - GameImages.menuBoxSide.getWidth() - 20;
		menuSelection = 7;
		playerWidth = GameImages.actionPao.getWidth();
		// actionPao holds 8 run frames stacked vertically, which is why frameIndex cycles 0 to 7.
		playerHeight = GameImages.actionPao.getHeight() / 8;
		// Eight tenths of a frame height, halved: for a 30 px frame, 240 / 10 = 24, then 12. paint
		// uses it as the half-height of the player's centre region when choosing a band.
		hitMargin = (playerHeight << 3) / 10 / 2;
		// Same rounding as columnWidth, applied to the width, minus 240 and halved. At the fixed
		// width of 240 this is 0, so map values act as pixel offsets unchanged.
		leftMargin = ((screenWidth % 10 == 0 ? screenWidth : (screenWidth / 10 + 1) * 10) - 240) / 2;
		menuItemY = 20 + GameImages.menuBoxSide.getHeight() / 2 - GameImages.menuItem.getHeight() / 2;
		menuItemX = screenWidth / 2 - 20 - GameImages.menuBoxSide.getWidth() / 3
				- GameImages.menuItem.getWidth() / 5 / 2;
		font = Font.getDefaultFont();
		numberPool = new Vector();
		// Field initialisers run before this body, so this replaces the initial 0 and the first
		// paint shows the opening prompt.
		screenState = 6;
		instance = this;
		// The stored best score is read here at start-up; the dying branch of run rewrites it only
		// when a game beats it.
		if (ParallaxLayer.recordStoreExists("rms")) {
			try {
				highScore = ParallaxLayer.openRecordInput("rms").read();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		new Thread(this).start();
	}

	private Font font;
	/**
	 * Offset of the scrolling text strip on screen 3; it is set to -(screenWidth - 23) whenever
	 * that screen is entered.
	 */
	private static int scrollX;
	/**
	 * Chooses the death effect: true fades in a black overlay, false fills the top of each band
	 * with black through deathFill.
	 */
	private boolean useFade = true;
	private static int screenWidth;
	private static int screenHeight;
	private static ParallaxLayer tileMap;
	private GameMID midlet;
	/**
	 * Transform passed to drawRegion for the run frames: 0 is Sprite.TRANS_NONE and 1 is
	 * Sprite.TRANS_MIRROR_ROT180, a vertical flip used while moving down.
	 */
	private static int direction;
	/**
	 * Target frame rate; 1000 / fps = 66 ms is both the frame budget in run and the tick length
	 * for the countdown.
	 */
	private int fps = 15;
	private long frameStartTime;
	private long frameEndTime;

	private int rightArrowX;
	private int leftArrowX;
	private int frameTick;
	private int menuSelection;
	private int scrollOffset;
	/**
	 * Selects the screen: 0 play, 1 and 3 info screens over backImage, 4 main menu, 5 a text
	 * screen with two soft labels, 6 the opening prompt, 7 the logo screen.
	 */
	private int screenState = 0;
	/**
	 * Added to jumpVelocity on each jumping frame, so a jump slows by 4 px per frame.
	 */
	private byte gravity = -4;
	/**
	 * Set by paint when the walls of a row touch; the phase switch in run reads it to stop
	 * closing.
	 */
	private boolean wallsMet = false;
	private boolean needRefresh = false;
	private boolean moveUpHeld = false;
	private boolean moveDownHeld = false;
	private boolean jumping = false;
	private boolean shiftUpHeld = false;
	private boolean shiftDownHeld = false;
	private boolean inputEnabled = true;
	private boolean canMoveUp = true;
	private boolean canMoveDown = true;
	private boolean airborne = true;
	private boolean clearOfFarWall = true;
	private boolean dying = false;
	private boolean paused = false;
	private boolean withinBand = false;
	private boolean gameOver = false;
	private boolean menuOpen = false;
	/**
	 * Set when -6 returns from an info screen to the menu, so the confirm block reached by that
	 * same press does not also select the highlighted item.
	 */
	private boolean backPressed = false;
	private boolean exitConfirm = false;
	/**
	 * Set when -6 opens the in-game menu, so the confirm block reached by that same press does
	 * nothing.
	 */
	private boolean keyLatch = false;
	private int rowOffsetX = 0;
	private int currentMap = 0;
	private int currentColumn;
	/**
	 * Wall offsets for each row in this frame: map value + leftMargin + scrollOffset. The far wall
	 * of a row sits at screenWidth - leftEdges[row]; rightEdges holds the near wall that playerX
	 * is pinned to.
	 */
	private int[] leftEdges = new int[10];
	private int[] rightEdges = new int[10];
	private int mapCount = 0;
	private int frameIndex = 0;
	private int animFrame = 0;
	/**
	 * Horizontal jump speed in px per frame, reset to 16 on landing. With gravity -4 the player
	 * moves 16, 12, 8, 4 and 0, then comes back, peaking 40 px out.
	 */
	private int jumpVelocity = 16;
	private int animTimer = 0;
	/**
	 * Overlay alpha from 0 to 255, raised by 15 on each dying frame; 17 frames reach 255.
	 */
	private int fadeAlpha;
	private final int hitMargin;
	private final int columnWidth;
	/**
	 * Pool of map numbers held as strings. The run loop removes each number it picks, so every map
	 * is used before the pool is refilled.
	 */
	private Vector numberPool;
	/**
	 * Map numbers 0 to 20 that fill numberPool; currentMap always takes one of these 21 values.
	 */
	private byte[] digitSequence = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
	/**
	 * Copy of rightEdges for each row; isAirborne, isClearAbove and isClearBelow compare x against
	 * it.
	 */
	private int[] rowTops = new int[10];
	/**
	 * Top y of each band, row * columnWidth: 0, 32, … 288.
	 */
	private int[] rowY = new int[10];
	private int playerX;
	private int playerY;
	/**
	 * Where the death sprite is drawn. deathX starts one body width left of the player and moves
	 * right by 4 px every third dying frame.
	 */
	private int deathY;
	private int deathX;
	private int playerWidth;
	private int playerHeight;
	/**
	 * Pose: 0 stand, 1 up, 2 down, 3 and 4 squeezed poses, 5 dying, which the death code draws
	 * instead.
	 */
	private int playerState = 0;
	private int phase = 6;
	private final int leftMargin;
	private final int menuItemY;
	private final int menuItemX;
	/**
	 * Seconds left before the walls close, drawn from the six-frame digit strip.
	 */
	private int countdown = 3;
	/**
	 * Smallest left-wall map value plus margin for the current map, passed to drawTiledLayer.
	 */
	private static int minLeft;
	/**
	 * Largest map value of either wall plus margin; the walls count as fully off screen once
	 * maxExtent + scrollOffset <= 0.
	 */
	private int maxExtent = 0;
	/**
	 * Frame of menuKey drawn on the play screen's tab.
	 */
	private int colorIndex = 1;
	private int highScore;
	private int moveStep = 4;
	private int playerColumn = 0;
	/**
	 * Half the remaining gap when a row's walls come within 40 px of touching during the intro; it
	 * starts at 20. Phase 0 uses it to end the reopening early by that amount.
	 */
	private int sideSpace = 20;
	/**
	 * Key code chosen by the last touch; pointerReleased replays it so held movement stops.
	 */
	private int pendingKeyCode = 0;
	private int deathFill = 0;
	/**
	 * Centre of the in-game menu cursor. x is screenWidth / 2 + 10 for cursor 0 and screenWidth /
	 * 2 - 20 for cursor 1, matching the two choices drawn there.
	 */
	private int menuX = 0;
	private int menuY = 0;
	/**
	 * 0 resumes play, 1 asks to leave.
	 */
	private int menuCursor = 0;
	public static GameScreen instance;

	/**
	 * Prepares a new game from the menu or after a loss. Play restarts at intro phase 6, and input
	 * stays off until phase 0 has reopened the walls. run fills rowY on every unpaused frame, so
	 * playerY becomes the top of band 3, which is 96 for 32 px bands.
	 */
	private void resetGame() {
		this.playerX = 0;
		this.playerY = this.rowY[3];
		this.scrollOffset = 0;
		this.wallsMet = false;
		this.gameOver = false;
		this.dying = false;
		this.paused = false;
		this.inputEnabled = false;
		this.fadeAlpha = 0;
		this.countdown = 3;
		this.mapCount = 0;
		// Only the band-fill death mode uses deathFill, so only that mode clears it.
		if (!this.useFade) {
			this.deathFill = 0;
		}

		this.phase = 6;
		this.playerState = 0;
		this.frameTick = 0;
		this.menuCursor = 0;
		this.menuX = screenWidth / 2 + 10;
		this.menuY = screenHeight / 2 - (GameImages.menuItem.getHeight() / 3 << 1);
		this.pickRandomMap();
	}

	/**
	 * Refills numberPool with all 21 map numbers and picks one at random. Unlike the pick in run,
	 * this one leaves the chosen number in the pool. maxExtent and minLeft are then refreshed for
	 * the new map.
	 */
	private void pickRandomMap() {
		this.numberPool.removeAllElements();

		for (int i = 0; i < this.digitSequence.length; ++i) {
			this.numberPool.addElement(String.valueOf(this.digitSequence[i]));
		}

		this.currentMap = Integer.parseInt(
				(String) this.numberPool.elementAt(randomIndexBelow(this.numberPool.size())));
		this.maxExtent = this.computeMaxX();
		minLeft = this.computeMinX();
	}

	/**
	 * Canvas callback for when the screen is shown again. It does not clear paused, so the pause
	 * image stays until a key or touch resumes play; it only repaints and turns input back on.
	 */
	public final void showNotify() {
		if (!this.paused)
			return;

		this.repaint();
		this.inputEnabled = true;
	}

	/**
	 * Canvas callback for when the screen is hidden. Setting paused stops every state update in
	 * run and makes paint draw the pause image.
	 */
	public final void hideNotify() {
		if (this.paused)
			return;

		this.paused = true;
	}

	/**
	 * resume and pause delegate to the Canvas callbacks, so the midlet drives the same pause
	 * handling.
	 */
	public final void resume() {
		this.showNotify();
	}

	public final void pause() {
		this.hideNotify();
	}

	/**
	 * Frame loop. Each pass changes state only while unpaused, then repaints, waits for paint to
	 * finish and sleeps out the rest of the 66 ms budget. serviceRepaints is synchronous, so
	 * anything paint sets on contact is seen on the next pass.
	 */
	public final void run() {
		while (true) {
			this.frameStartTime = System.currentTimeMillis();
			if (!this.paused) {
				// A held direction repeats one step per frame while input is on. When input is
				// off, held flags are dropped here instead; this also covers a key released while
				// input was off, which keyReleased ignores.
				if (this.inputEnabled) {
					if (this.moveUpHeld) {
						this.playerState = 1;
						direction = 0;
						this.stepUp();
					} else if (this.moveDownHeld) {
						this.playerState = 2;
						direction = 1;
						this.stepDown();
					}
				} else if (this.moveUpHeld) {
					this.playerState = 0;
					this.moveUpHeld = false;
				} else if (this.moveDownHeld) {
					this.playerState = 0;
					this.moveDownHeld = false;
				}

				// Menu arrows drift 1 px toward the box per frame for 5 frames, then snap back.
				if (this.screenState == 4) {
					if (this.frameTick == 5) {
						this.frameTick = 0;
						this.rightArrowX = screenWidth / 2 - 15;
						this.leftArrowX = screenWidth / 2 - GameImages.menuBoxSide.getWidth() - 20;
					} else {
						this.frameTick++;
						--this.rightArrowX;
						++this.leftArrowX;
					}
				}

				// Only play mode moves the walls and the player.
				if (this.screenState == 0) {
					// needRefresh is set once the walls have left the screen after a round: a new
					// map comes from the pool and mapCount counts rounds.
					if (this.needRefresh) {
						if (this.numberPool.size() != 0) {
							this.currentMap = Integer.parseInt(
									(String) this.numberPool.elementAt(randomIndexBelow(this.numberPool.size())));
							String mapKey = String.valueOf(this.currentMap);

							// drop the chosen map so it is not picked again until the pool is refilled
							for (int i = 0; i < this.numberPool.size(); ++i) {
								if (this.numberPool.elementAt(i).equals(mapKey)) {
									this.numberPool.removeElementAt(i);
								}
							}
						}

						// The intro's refresh makes mapCount 1 for the first playable round, so
						// mapCount - 1 counts the rounds already survived.
						++this.mapCount;

						System.out.println("getRanMap()>>:719>>:ranMap = " + this.currentMap + ",mapColum = "
								+ this.mapCount);
						// An empty pool is refilled at once, so every index is used before any
						// repeats. The refill's own pick is undone, so the map chosen above stays.
						if (this.numberPool.size() <= 0) {
							int chosenMap = this.currentMap;
							this.pickRandomMap();
							this.currentMap = chosenMap;
						}

						this.needRefresh = false;
					}

					// Recomputed every frame because currentMap may have just changed.
					this.maxExtent = this.computeMaxX();
					minLeft = this.computeMinX();
					if (!this.jumping) {
						// When not jumping, a player to the right of its row's near wall slides
						// left 4 px per frame; the edge loop below then pins it to that wall.
						if (this.isAirborne(this.playerX, this.playerY, this.playerHeight)) {
							this.playerX -= 4;
						}
					} else {
						// Jump arc: x moves by jumpVelocity, which drops by 4 each frame. Steps of
						// +16, +12, +8 and +4 reach 40 px out, and the negative steps that follow
						// bring the player back.
						this.playerX += this.jumpVelocity;
						this.jumpVelocity += this.gravity;
						// Reaching the far wall while still moving outward flips the velocity, so
						// the player bounces back at the same speed.
						if (!this.isClearOfFarWall(this.playerX, this.playerY, this.playerWidth, this.playerHeight)
								&& this.jumpVelocity > 0) {
							this.jumpVelocity = -this.jumpVelocity;
						}

						// Returning to or past the near wall ends the jump and restores the
						// starting speed.
						if (!this.isAirborne(this.playerX, this.playerY, this.playerHeight)) {
							this.jumpVelocity = 16;
							this.jumping = false;
						}

						// Jumps started by NUM3 or NUM9 also shift the player 4 px up or down per
						// frame while away from the wall, within the screen and the row walls; the
						// shift ends on landing.
						if (this.shiftUpHeld) {
							this.playerState = 1;
							direction = 0;
							if (!this.isAirborne(this.playerX, this.playerY, this.playerHeight)) {
								this.playerState = 0;
								this.shiftUpHeld = false;
							} else if (this.playerY > 0 && this.isClearAbove(this.playerX, this.playerY)) {
								this.playerY -= 4;
							}
						}

						if (this.shiftDownHeld) {
							this.playerState = 2;
							direction = 1;
							if (!this.isAirborne(this.playerX, this.playerY, this.playerHeight)) {
								this.playerState = 0;
								this.shiftDownHeld = false;
							} else if (this.playerY + this.playerHeight < screenHeight
									&& this.isClearBelow(this.playerX, this.playerY, this.playerHeight)) {
								this.playerY += 4;
							}
						}
					}

					// Round phases. 6 is the intro sweep and 0 opens the walls. 1 runs the
					// countdown once per second. 2 closes the walls until a row meets. 3 sweeps them
					// off screen and starts the next map. Any other value, such as 5, does nothing
					// here.
					if (!this.menuOpen && !this.paused) {
						if (this.screenState == 0) {
							switch (this.phase) {
							case 0:
								// Reduces to scrollOffset + 20 - sideSpace >= 0. With sideSpace 20
								// the walls reopen in 20 px steps until scrollOffset is 0 or more;
								// with sideSpace 15 they stop once it is -5 or more. Input comes
								// back at that point.
								if (this.maxExtent + this.scrollOffset + (20 - this.sideSpace) >= this.maxExtent) {
									this.phase = 1;
									this.inputEnabled = true;
								} else {
									this.scrollOffset += 20;
								}
								break;
							case 1:
								// 1000 / fps is integer milliseconds per frame: 66 at 15 fps. So
								// the condition first holds at frameTick 16 (1056 ms), and the
								// countdown drops by one about every second.
								if (this.frameTick * (1000 / this.fps) >= 1000) {
									this.countdown--;
									if (this.countdown == 0) {
										this.phase = 2;
									}

									this.frameTick = 0;
								} else {
									this.frameTick++;
								}
								break;
							case 2:
								// wallsMet is set in paint when the two walls of some row touch.
								// The run loop only reads it, so the close stops one frame after
								// contact.
								if (this.wallsMet) {
									this.inputEnabled = false;
									this.moveUpHeld = false;
									this.moveDownHeld = false;
									if (!this.dying) {
										if (this.frameTick == 20) {
											this.phase = 3;
											this.frameTick = 0;
										} else {
											this.frameTick++;
										}
									} else {
										// A death during the close moves to phase 5, which the
										// switch ignores, so the walls stay still while the death
										// effect runs.
										this.phase = 5;
									}
								} else {
									this.scrollOffset += 20;
								}
								break;
							case 3:
								// Walls retract 40 px per frame until even the widest row is at x
								// <= 0; then a new map is chosen and the next round starts.
								if (!this.dying) {
									if (this.maxExtent + this.scrollOffset <= 0) {
										System.gc();
										this.countdown = 3;
										this.phase = 0;
										this.wallsMet = false;
										this.needRefresh = true;
										this.inputEnabled = true;
										this.playerState = 0;
									} else {
										this.frameIndex = 0;
										this.scrollOffset -= 40;
									}
								}
								break;
							// Intro: the walls close until they touch, hold for 20 frames, then
							// retract. Unlike phase 3, this phase never checks dying.
							case 6:
								if (this.wallsMet) {
									if (this.frameTick >= 20) {
										if (this.maxExtent + this.scrollOffset <= 0) {
											this.needRefresh = true;
											this.wallsMet = false;
											this.frameTick = 0;
											this.phase = 0;
										} else {
											this.scrollOffset -= 40;
										}
									} else {
										this.frameTick++;
									}
								} else {
									this.scrollOffset += 20;
								}
								break;
							default:
								break;
							}
						}
					}
				}

				// Saves a new best when the rounds survived exceed it, then reads the stored value
				// back so highScore matches the record store.
				if (this.dying) {
					try {
						if (this.mapCount - 1 > this.highScore) {
							ParallaxLayer.saveRecordValue(this.mapCount - 1, "rms");
							this.highScore = ParallaxLayer.openRecordInput("rms").read();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					ParallaxLayer.recordStoreExists("rms");
					// Band-fill mode waits until paint has counted animTimer up to 10. After that
					// deathFill grows 2 px per frame until it covers a whole band, then the result
					// screen shows. Fade mode raises fadeAlpha by 15 per frame, capped at 255, and
					// moves deathX right 4 px every third frame. The frame after alpha reaches 255
					// ends dying.
					if (!this.useFade) {
						if (this.animTimer == 10) {
							if (this.deathFill >= this.columnWidth) {
								this.deathFill = this.columnWidth;
								this.dying = false;
								this.animTimer = 0;
								this.gameOver = true;
							} else {
								this.deathFill += 2;
							}
						}
					} else if (this.fadeAlpha >= 255) {
						this.fadeAlpha = 255;
						this.animTimer = 0;
						this.frameTick = 0;
						this.dying = false;
						this.gameOver = true;
						System.gc();
					} else {
						if (this.animTimer == 2) {
							this.deathX += 4;
							this.animTimer = 0;
						} else {
							this.animTimer++;
						}

						if (this.fadeAlpha + 15 > 255) {
							this.fadeAlpha = 255;
						} else {
							this.fadeAlpha += 15;
						}
					}
				}

				// Edges are rebuilt every frame from the current map row plus margin and scroll.
				// The bound comes from the table, but the edge arrays hold only 10 rows. rowY
				// gives band tops 0, 32, 64 … 288 for columnWidth 32. When not jumping, playerX is
				// pinned to the wall of the row found by isAirborne.
				for (int row = 0; row < tileMap.primaryTable[0].length; ++row) {
					this.leftEdges[row] = tileMap.primaryTable[this.currentMap][row] + this.leftMargin
							+ this.scrollOffset;
					this.rightEdges[row] = tileMap.secondaryTable[this.currentMap][row] + this.leftMargin
							+ this.scrollOffset;
					this.rowY[row] = row * this.columnWidth;
					this.rowTops[row] = this.rightEdges[row];
					if (!this.jumping) {
						this.playerX = this.rowTops[this.currentColumn];
					}
				}
			}

			// Draw time counts against the frame budget because paint runs before the timing
			// below. For example, 20 ms of work leaves a 46 ms sleep.
			this.repaint();
			this.serviceRepaints();
			this.frameEndTime = System.currentTimeMillis();
			try {
				if (this.frameEndTime - this.frameStartTime < 1000 / this.fps) {
					Thread.sleep(1000 / this.fps - (this.frameEndTime - this.frameStartTime));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws the screen chosen by screenState, or the pause image while paused. In play it also
	 * runs the wall-contact tests and may change wallsMet, sideSpace, playerState, dying and the
	 * animation counters, so it is part of the game logic.
	 */
	public final void paint(Graphics graphics) {
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (!this.paused) {
			switch (this.screenState) {
			case 0:
				// Intro frame: walls are drawn shifted left by maxExtent rounded up to a multiple
				// of 40 (95 becomes 120), so they start off screen and close over the background.
				if (this.phase == 6) {
					int map = this.currentMap;
					graphics.drawImage(GameImages.gameBackground, 0, 0, 0);
					int alignedExtent = this.maxExtent % 40 == 0 ? this.maxExtent : (this.maxExtent / 40 + 1) * 40;

					for (int row = 0; row < tileMap.primaryTable[0].length; ++row) {
						tileMap.drawTiledLayer(graphics, GameImages.iceImage, GameImages.iceBodyImage,
								GameImages.iceSpike, GameImages.iceUpBody, this.leftEdges[row] - alignedExtent,
								this.rowOffsetX, minLeft - alignedExtent + this.scrollOffset);
						tileMap.drawTiledLayerLeft(graphics, GameImages.iceDown, GameImages.iceBodyImage,
								this.rightEdges[row] - alignedExtent, this.rowOffsetX);
						this.rowOffsetX += this.columnWidth;
						// Only rows whose open gap (screenWidth minus both map values and twice
						// the margin) is at most 80 px are tested for contact.
						if (Math.abs(screenWidth - tileMap.primaryTable[map][row] - 2 * this.leftMargin
								- tileMap.secondaryTable[map][row]) <= 80) {
							// Both rectangles share the band's y range, so rectsOverlap reduces to
							// width2 >= x1: the walls touch when left + right >= screenWidth.
							// Example: 130 + 115 = 245 >= 240.
							if (rectsOverlap(screenWidth - (this.leftEdges[row] - alignedExtent), this.rowOffsetX,
									this.leftEdges[row] - alignedExtent, this.columnWidth, 0, this.rowOffsetX,
									this.rightEdges[row] - alignedExtent, this.columnWidth)) {
								this.wallsMet = true;
							} else if (this.leftEdges[row] - alignedExtent + this.rightEdges[row] - alignedExtent
									+ 40 >= screenWidth) {
								// Not touching but within 40 px: sideSpace becomes half the
								// remaining gap. Shifted walls summing to 210 leave 30, which
								// gives 15.
								this.sideSpace = (screenWidth - (this.rightEdges[row] - alignedExtent)
										- (this.leftEdges[row] - alignedExtent)) / 2;
							}
						}
					}

					// rowOffsetX tracks the band top during the loop and must go back to 0 for the
					// next frame.
					this.rowOffsetX = 0;
				} else if (!this.gameOver) {
					int map = this.currentMap;
					graphics.drawImage(GameImages.gameBackground, 0, 0, 0);
					if (!this.dying) {
						switch (this.playerState) {
						// Standing cycles through the 4 frames of actionStand, one per paint.
						case 0: {
							if (this.animFrame == 3) {
								this.animFrame = 0;
							} else {
								this.animFrame++;
							}

							int frameWidth = GameImages.actionStand.getWidth();
							int frameHeight = GameImages.actionStand.getHeight() / 4;
							graphics.drawRegion(GameImages.actionStand, 0, this.animFrame * frameHeight, frameWidth,
									frameHeight, 0, this.playerX, this.playerY, 0);
							break;
						}
						// Run frames come from actionPao at frameIndex, flipped by direction when
						// moving down.
						case 1:
						case 2:
							graphics.drawRegion(GameImages.actionPao, 0, this.frameIndex * this.playerHeight,
									this.playerWidth, this.playerHeight, direction, this.playerX, this.playerY, 0);
							break;
						// Squeezed pose, drawn only while the gap in the current row is at most
						// the player's width or the walls are retracting; otherwise nothing is
						// drawn for the player.
						case 3:
							if (screenWidth - this.leftEdges[this.currentColumn]
									- this.rightEdges[this.currentColumn] <= this.playerWidth
									|| this.phase == 3) {
								if (this.animFrame == 2) {
									this.animFrame = 0;
								} else {
									this.animFrame++;
								}

								int frameWidth = GameImages.actionSikao.getWidth();
								int frameHeight = GameImages.actionSikao.getHeight() / 2;
								graphics.drawRegion(GameImages.actionSikao, 0, 0, frameWidth, frameHeight, 0,
										this.playerX, this.playerY, 0);
							}
							break;
						// Second squeezed pose, a 14 px wide region from the top third of
						// actionPa, under the same rule but measured against playerHeight.
						case 4:
							if (screenWidth - this.leftEdges[this.currentColumn]
									- this.rightEdges[this.currentColumn] <= this.playerHeight
									|| this.phase == 3) {
								if (this.animFrame == 2) {
									this.animFrame = 0;
								} else {
									this.animFrame++;
								}

								int frameHeight = GameImages.actionPa.getHeight() / 3;
								graphics.drawRegion(GameImages.actionPa, 0, 0, 14, frameHeight, 0, this.playerX,
										this.playerY, 0);
							}
							break;
						default:
							break;
						}
					}

					for (int row = 0; row < tileMap.primaryTable[0].length; ++row) {
						tileMap.drawTiledLayer(graphics, GameImages.iceImage, GameImages.iceBodyImage,
								GameImages.iceSpike, GameImages.iceUpBody, this.leftEdges[row], this.rowOffsetX,
								minLeft + this.scrollOffset);
						tileMap.drawTiledLayerLeft(graphics, GameImages.iceDown, GameImages.iceDownBody,
								this.rightEdges[row], this.rowOffsetX);
						// Same contact test as the intro, without the shift. A row in the 80 px
						// window that is not touching clears wallsMet again, so the last such row
						// decides it.
						if (Math.abs(screenWidth - tileMap.primaryTable[map][row] - 2 * this.leftMargin
								- tileMap.secondaryTable[map][row]) <= 80) {
							if (rectsOverlap(screenWidth - this.leftEdges[row], this.rowOffsetX,
									this.leftEdges[row], this.columnWidth, 0, this.rowOffsetX,
									this.rightEdges[row], this.columnWidth)) {
								this.wallsMet = true;
								if (!this.dying) {
									this.animFrame = 0;
									int top = this.playerY;
									int height = this.playerHeight;

									for (int checkRow = 0; checkRow < tileMap.primaryTable[0].length; ++checkRow) {
										// The player's centre ± hitMargin is tested against
										// each band. The last band that matches decides
										// withinBand.
										if (top + height / 2 - this.hitMargin >= this.rowY[checkRow]
												&& top + height / 2 + this.hitMargin
														- this.rowY[checkRow] <= this.columnWidth) {
											this.withinBand = true;
										} else if (top + height / 2 - this.hitMargin > this.rowY[checkRow]
												&& top + height / 2 + this.hitMargin
														- this.rowY[checkRow] > this.columnWidth) {
											this.withinBand = false;
										}
									}

									// The gap in the player's row, screenWidth - left - right,
									// picks the outcome. For a 30 px tall player, a gap of 40
									// keeps standing, 22 gives pose 3, 17 gives pose 4, 10 leaves
									// the pose unchanged, and 0 or less starts dying.
									if (this.withinBand) {
										if (screenWidth - this.rightEdges[this.currentColumn]
												- this.leftEdges[this.currentColumn] > 0) {
											if (screenWidth - this.rightEdges[this.currentColumn]
													- this.leftEdges[this.currentColumn] < this.playerHeight) {
												if (screenWidth - this.rightEdges[this.currentColumn]
														- this.leftEdges[this.currentColumn] >= 20) {
													this.playerState = 3;
												} else if (screenWidth - this.rightEdges[this.currentColumn]
														- this.leftEdges[this.currentColumn] >= 15) {
													this.playerState = 4;
												}
											} else {
												this.playerState = 0;
											}
										} else {
											this.playerState = 5;
											this.deathX = this.playerX - GameImages.actionDieBody.getWidth();
											this.deathY = this.playerY;
											this.dying = true;
										}
									} else if (!this.isClearOfFarWall(this.playerX, this.playerY,
											this.playerWidth, this.playerHeight)) {
										// Outside every band's centre region, touching the far
										// wall is fatal.
										this.playerState = 5;
										this.deathX = this.playerX - GameImages.actionDieBody.getWidth();
										this.deathY = this.playerY;
										this.dying = true;
									}
								}

								// Contact ends a jump, so the next frames pin the player back to
								// the near wall.
								if (this.jumping) {
									this.jumping = false;
								}
							} else {
								this.wallsMet = false;
							}
						}

						this.rowOffsetX += this.columnWidth;
					}

					this.rowOffsetX = 0;
				}

				// In-game menu: a black band showing either the exit confirmation with two soft
				// labels, or the cursor drawn rotated at menuX and the two choices.
				if (this.menuOpen) {
					graphics.setColor(0);
					graphics.fillRect(40, 0, screenWidth - 80, screenHeight);
					if (this.exitConfirm) {
						graphics.drawRegion(GameImages.menuItem, 0, 0, GameImages.menuItem.getWidth() / 8, 37, 0,
								screenWidth / 2 - GameImages.menuItem.getWidth() / 16,
								screenHeight / 2 - GameImages.menuItem.getHeight() / 2 - 37, 0);
						graphics.drawRegion(GameImages.menuItem, GameImages.menuItem.getWidth() / 8, 0,
								GameImages.menuItem.getWidth() / 8, GameImages.menuItem.getHeight(), 0,
								screenWidth / 2 - GameImages.menuItem.getWidth() / 16,
								screenHeight / 2 - GameImages.menuItem.getHeight() / 2, 0);
						graphics.drawRegion(GameImages.textImage, 41, 0, 18, 18, 0, 5, screenHeight - 18, 0);
						graphics.drawRegion(GameImages.textImage, 23, 0, 18, 18, 0, screenWidth - 23,
								screenHeight - 18, 0);
					} else {
						graphics.drawRegion(GameImages.menuButtonPressed, 0, 0,
								GameImages.menuButtonPressed.getWidth(), GameImages.menuButtonPressed.getHeight(),
								Sprite.TRANS_ROT270, this.menuX, this.menuY, Graphics.HCENTER | Graphics.VCENTER);
						graphics.drawRegion(GameImages.menuItem, GameImages.menuItem.getWidth() / 4, 0,
								GameImages.menuItem.getWidth() / 8, GameImages.menuItem.getHeight(), 0,
								screenWidth / 2 + 10 - GameImages.menuItem.getWidth() / 16,
								screenHeight / 2 - GameImages.menuItem.getHeight() / 2, 0);
						graphics.drawRegion(GameImages.menuItem, GameImages.menuItem.getWidth() / 8, 0,
								GameImages.menuItem.getWidth() / 8, GameImages.menuItem.getHeight(), 0,
								screenWidth / 2 - 20 - GameImages.menuItem.getWidth() / 16,
								screenHeight / 2 - GameImages.menuItem.getHeight() / 2, 0);
					}
				}

				// Death visuals, drawn over the play field.
				if (this.dying || this.gameOver) {
					if (this.useFade) {
						if (this.dying && !this.gameOver) {
							if (this.animFrame == 1) {
								this.animFrame = 0;
							} else {
								++this.animFrame;
							}

							int wingWidth = GameImages.wingImage.getWidth() / 2;
							int wingHeight = GameImages.wingImage.getHeight() / 2;
							graphics.drawRegion(GameImages.wingUpper, this.animFrame * wingWidth, 0, wingWidth,
									wingHeight, 0, this.deathX + GameImages.actionDieBody.getWidth() / 2,
									this.deathY - GameImages.actionDieBody.getHeight() / 6, 0);
							graphics.drawRegion(GameImages.wingLower, this.animFrame * wingWidth, 0, wingWidth,
									wingHeight, 0, this.deathX + GameImages.actionDieBody.getWidth() / 2,
									this.deathY + GameImages.actionDieBody.getHeight() / 6 * 5, 0);
							graphics.drawImage(GameImages.actionDieBody, this.deathX, this.deathY, 0);
						}

						// full-screen black overlay whose alpha grows with fadeAlpha
						int alpha = this.fadeAlpha;
						// A mutable image supplies a pixel buffer the size of the screen; every
						// entry is then overwritten.
						Image overlay = Image.createImage(screenWidth, screenHeight);
						int[] pixels = new int[overlay.getWidth() * overlay.getHeight()];
						overlay.getRGB(pixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);

						for (int i = 0; i < pixels.length; ++i) {
							// Each pixel is black with alpha in the top byte. An alpha of 15 gives
							// 0x0F000000.
							pixels[i] = alpha << 24;
						}

						graphics.drawImage(Image.createRGBImage(pixels, screenWidth, screenHeight, true), 0, 0, 0);
						if (this.gameOver) {
							this.drawResultPanel(graphics);
						}
					} else {
						if (this.dying && !this.gameOver) {
							graphics.drawImage(GameImages.failImage,
									screenWidth / 2 - GameImages.failImage.getWidth() / 2,
									screenHeight / 2 - GameImages.failImage.getHeight() / 2, 0);
							// animTimer counts paints up to 10 before the black fills begin; run
							// grows deathFill only once it has reached 10.
							if (this.animTimer >= 10) {
								for (int row = 0; row < tileMap.secondaryTable[0].length; ++row) {
									graphics.setClip(0, this.rowY[row], screenWidth, this.deathFill);
									graphics.setColor(0);
									graphics.fillRect(0, this.rowY[row], screenWidth, this.deathFill);
								}
							} else {
								++this.animTimer;
							}
						}

						if (this.gameOver) {
							graphics.setColor(0);
							graphics.fillRect(0, 0, screenWidth, screenHeight);
							this.drawResultPanel(graphics);
						}
					}
				}

				// Draws the HUD and returns; the exit confirmation skips both and falls through to
				// the end.
				if (!this.exitConfirm) {
					if (!this.dying && !this.gameOver) {
						if (!this.menuOpen) {
							graphics.drawImage(GameImages.menuTab, 5, screenHeight - GameImages.menuTab.getHeight(), 0);
							graphics.drawRegion(GameImages.menuKey,
									this.colorIndex * GameImages.menuKey.getWidth() / 4, 0,
									GameImages.menuKey.getWidth() / 4, GameImages.menuKey.getHeight(), 0, 5,
									screenHeight - GameImages.menuTab.getHeight() / 2
											- GameImages.menuKey.getHeight() / 2,
									0);
						}

						// timeImage holds 6 frames stacked vertically for the digits 0 to 5, so
						// the countdown must stay in that range.
						drawDigits(graphics, "012345", String.valueOf(this.countdown), GameImages.timeImage,
								GameImages.timeImage.getWidth(), GameImages.timeImage.getHeight() / 6,
								screenWidth - 5 - GameImages.timeImage.getWidth(),
								screenHeight - (GameImages.timeImage.getHeight() / 3 << 1));
						graphics.drawImage(GameImages.curLevelImage, 5, screenHeight / 2,
								Graphics.LEFT | Graphics.VCENTER);
						// The score shows the rounds survived, mapCount - 1, or 0 before the first
						// round.
						if (this.mapCount != 0) {
							drawDigits(graphics, "0123456789", String.valueOf(this.mapCount - 1),
									GameImages.scoreImage,
									GameImages.scoreImage.getWidth(),
									GameImages.scoreImage.getHeight() / 10, 5,
									screenHeight - GameImages.scoreImage.getHeight() - 5);
						} else {
							drawDigits(graphics, "0123456789", String.valueOf(0), GameImages.scoreImage,
									GameImages.scoreImage.getWidth(),
									GameImages.scoreImage.getHeight() / 10, 5,
									screenHeight - GameImages.scoreImage.getHeight() - 5);
						}
					}
					return;
				}
				break;
			// Info screens share the back image and the menu tab, which shows menuKey frame 2.
			case 1:
			case 2:
			case 3:
				graphics.drawImage(GameImages.backImage, 0, 0, 0);
				graphics.drawImage(GameImages.menuTab, 5, screenHeight - GameImages.menuTab.getHeight(), 0);
				graphics.drawRegion(GameImages.menuKey, GameImages.menuKey.getWidth() / 4 << 1, 0,
						GameImages.menuKey.getWidth() / 4, GameImages.menuKey.getHeight(), 0, 5,
						screenHeight - GameImages.menuTab.getHeight() / 2 - GameImages.menuKey.getHeight() / 2, 0);
				switch (this.screenState) {
				case 1:
					graphics.drawRegion(GameImages.menuItem, 6 * (GameImages.menuItem.getWidth() / 8), 0,
							GameImages.menuItem.getWidth() / 8, GameImages.menuItem.getHeight(), 0,
							screenWidth - GameImages.menuItem.getWidth() / 8,
							screenHeight / 2 - GameImages.menuItem.getHeight() / 2, 0);
					graphics.drawImage(GameImages.aboutImage,
							screenWidth / 2 - GameImages.aboutImage.getWidth() / 2,
							screenHeight / 2 - GameImages.aboutImage.getHeight() / 2, 0);
					return;
				// The strip moves right 2 px per paint; at 192 or more it jumps back to
				// -(screenWidth - 23), which is -217 at width 240, and scrolls again.
				case 3:
					// scrolling text strip
					if (scrollX >= 192) {
						scrollX = -(screenWidth - 23);
					} else {
						scrollX += 2;
					}

					graphics.drawRegion(GameImages.textImage, 0, 0, 23, 40, 0, screenWidth - 23,
							screenHeight / 2 - 20, 0);
					// The clip keeps the six 18 px glyph columns, spaced 32 px apart, between x 23
					// and screenWidth - 23; the full clip is restored afterwards.
					graphics.setClip(23, 0, screenWidth - 46, screenHeight);
					graphics.drawRegion(GameImages.textImage, 113, 0, 18, GameImages.textImage.getHeight(),
							0, screenWidth - 45 + scrollX, screenHeight / 2, Graphics.LEFT | Graphics.VCENTER);
					graphics.drawRegion(GameImages.textImage, 95, 0, 18, GameImages.textImage.getHeight(),
							0, screenWidth - 77 + scrollX, screenHeight / 2, Graphics.LEFT | Graphics.VCENTER);
					graphics.drawRegion(GameImages.textImage, 185, 0, 18, GameImages.textImage.getHeight(), 0,
							screenWidth - 109 + scrollX, screenHeight / 2, Graphics.LEFT | Graphics.VCENTER);
					graphics.drawRegion(GameImages.textImage, 167, 0, 18, GameImages.textImage.getHeight(), 0,
							screenWidth - 141 + scrollX, screenHeight / 2, Graphics.LEFT | Graphics.VCENTER);
					graphics.drawRegion(GameImages.textImage, 149, 0, 18, GameImages.textImage.getHeight(), 0,
							screenWidth - 173 + scrollX, screenHeight / 2, Graphics.LEFT | Graphics.VCENTER);
					graphics.drawRegion(GameImages.textImage, 131, 0, 18, GameImages.textImage.getHeight(), 0,
							screenWidth - 205 + scrollX, screenHeight / 2, Graphics.LEFT | Graphics.VCENTER);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					return;
				default:
					return;
				}
			// Main menu: the arrows are drawn at the animated rightArrowX and leftArrowX, and
			// menuSelection picks one of menuItem's eight frames.
			case 4:
				graphics.drawImage(GameImages.menuBackground, 0, 0, 0);
				graphics.drawImage(GameImages.menuBoxSide,
						screenWidth / 2 - 20 - GameImages.menuBoxSide.getWidth(), 20, 0);
				graphics.drawImage(GameImages.menuButton, this.rightArrowX,
						20 + GameImages.menuBoxSide.getHeight() / 2 - GameImages.menuButton.getHeight() / 2,
						0);
				graphics.drawImage(GameImages.menuButtonPressed, this.leftArrowX,
						20 + GameImages.menuBoxSide.getHeight() / 2 - GameImages.menuButton.getHeight() / 2,
						Graphics.TOP | Graphics.RIGHT);
				graphics.drawRegion(GameImages.menuItem, this.menuSelection * (GameImages.menuItem.getWidth() / 8), 0,
						GameImages.menuItem.getWidth() / 8, GameImages.menuItem.getHeight(), 0, this.menuItemX,
						this.menuItemY, 0);
				return;
			case 5:
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.drawRegion(GameImages.textImage, 77, 29, 18, 108, 0, screenWidth / 2 - 9,
						screenHeight / 2 - 54, 0);
				graphics.drawRegion(GameImages.textImage, 41, 0, 18, 18, 0, 5, screenHeight - 18, 0);
				graphics.drawRegion(GameImages.textImage, 23, 0, 18, 18, 0, screenWidth - 23, screenHeight - 18, 0);
				return;
			// Opening prompt, shown until any key or touch.
			case 6:
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setColor(0xFF0000);
				graphics.drawString("请横着手机玩本游戏", screenWidth / 2, screenHeight / 3,
						Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("体验更佳", screenWidth / 2, screenHeight / 3 + this.font.getHeight(),
						Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("<按任意键进入游戏>", screenWidth / 2, screenHeight / 2,
						Graphics.TOP | Graphics.HCENTER);
				return;
			// Logo screen with a line of text below the logo.
			case 7:
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.drawImage(GameImages.logoLastImage, screenWidth / 2, screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);
				graphics.setColor(0xFF0000);
				graphics.setFont(this.font);
				graphics.drawString("wap.gamesite.example", screenWidth / 2,
						screenHeight / 2 + (this.font.getHeight() << 1), Graphics.TOP | Graphics.HCENTER);
				break;
			default:
				break;
			}
			return;
		}

		// Paused: a black screen with the pause image, centred using tipImage's size.
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(GameImages.pauseTipImage,
				screenWidth / 2 - GameImages.tipImage.getWidth() / 2,
				screenHeight / 2 - GameImages.tipImage.getHeight() / 2, 0);
	}

	/**
	 * Result screen: the best score under levelImage on the right, this game's score under
	 * curLevelImage, two soft labels and a tall text column left of centre. Digits stack downward
	 * from the given y.
	 */
	private void drawResultPanel(Graphics graphics) {
		graphics.drawImage(GameImages.levelImage,
				screenWidth / 2 + GameImages.scoreImage.getWidth() * 3,
				screenHeight / 2 - GameImages.levelImage.getHeight() / 2 - 14, 0);
		drawDigits(graphics, "0123456789", String.valueOf(this.highScore), GameImages.scoreImage,
				GameImages.scoreImage.getWidth(),
				GameImages.scoreImage.getHeight() / 10,
				screenWidth / 2 + GameImages.scoreImage.getWidth() * 3,
				screenHeight / 2 + GameImages.levelImage.getHeight() / 2);
		graphics.drawImage(GameImages.curLevelImage,
				screenWidth / 2 + GameImages.scoreImage.getWidth(),
				screenHeight / 2 - GameImages.levelImage.getHeight() / 2 - 14, 0);
		if (this.mapCount != 0) {
			drawDigits(graphics, "0123456789", String.valueOf(this.mapCount - 1),
					GameImages.scoreImage,
					GameImages.scoreImage.getWidth(),
					GameImages.scoreImage.getHeight() / 10, screenWidth / 2
							+ GameImages.scoreImage.getWidth(), screenHeight / 2
							+ GameImages.levelImage.getHeight() / 2);
		} else {
			drawDigits(graphics, "0123456789", String.valueOf(0),
					GameImages.scoreImage,
					GameImages.scoreImage.getWidth(),
					GameImages.scoreImage.getHeight() / 10, screenWidth / 2
							+ GameImages.scoreImage.getWidth(), screenHeight / 2
							+ GameImages.levelImage.getHeight() / 2);
		}

		graphics.drawRegion(GameImages.textImage, 41, 0, 18, 18, 0, 5, screenHeight - 18, 0);
		graphics.drawRegion(GameImages.textImage, 23, 0, 18, 18, 0, screenWidth - 23, screenHeight - 18, 0);
		graphics.drawRegion(GameImages.textImage, 59, 29, 18, 108, 0,
				screenWidth / 2 - GameImages.scoreImage.getWidth(), screenHeight / 2 - 54, 0);
	}

	/**
	 * Takes one upward step and advances the run frame through 0 to 7. playerColumn gets the band
	 * of the top edge, and a player 4 px or less from the top is clamped to 0. When not jumping
	 * and the band above has a larger secondary value, the step is cut short at the band top.
	 * Example: playerY 98 in band 3 (top 96) moves 2 px to 96; at 96 itself the step is 0.
	 */
	private void stepUp() {
		if (this.frameIndex == 7) {
			this.frameIndex = 0;
		} else {
			++this.frameIndex;
		}

		this.playerColumn = this.playerY / this.columnWidth;
		if (this.playerY - 4 <= 0) {
			this.playerY = 0;
			return;
		}
		if (!this.isClearAbove(this.playerX, this.playerY)) {
			return;
		}
		// step only up to the row boundary when the next row is narrower
		if (!this.jumping) {
			if (this.playerColumn != 0) {
				if (tileMap.secondaryTable[this.currentMap][this.playerColumn] < tileMap.secondaryTable[this.currentMap][this.playerColumn - 1]) {
					if (this.playerY - this.rowY[this.playerColumn] < 4) {
						this.moveStep = this.playerY - this.rowY[this.playerColumn];
					} else {
						this.moveStep = 4;
					}
				} else {
					this.moveStep = 4;
				}
			} else {
				this.moveStep = 4;
			}
		} else {
			this.moveStep = 4;
		}

		this.playerY -= this.moveStep;
	}

	/**
	 * Downward counterpart of stepUp. playerColumn is the band holding the bottom edge, and it is
	 * used only after the bottom < screenHeight check, so it stays in 0 to 9. When the band below
	 * has a larger secondary value, the step is cut to reach that band's top. Example: a bottom
	 * edge at 126 with band 4 starting at 128 moves 2 px.
	 */
	private void stepDown() {
		if (this.frameIndex == 7) {
			this.frameIndex = 0;
		} else {
			++this.frameIndex;
		}

		this.playerColumn = (this.playerY + this.playerHeight) / this.columnWidth;
		if (this.playerY + this.playerHeight >= screenHeight) {
			return;
		}
		if (!this.isClearBelow(this.playerX, this.playerY, this.playerHeight)) {
			return;
		}
		// step only up to the row boundary when the next row is narrower
		if (!this.jumping) {
			if (this.playerColumn != 9) {
				if (tileMap.secondaryTable[this.currentMap][this.playerColumn] < tileMap.secondaryTable[this.currentMap][this.playerColumn + 1]) {
					if (this.rowY[this.playerColumn + 1] - this.playerY - this.playerHeight < 4) {
						this.moveStep = this.rowY[this.playerColumn + 1] - this.playerY - this.playerHeight;
					} else {
						this.moveStep = 4;
					}
				} else {
					this.moveStep = 4;
				}
			} else {
				this.moveStep = 4;
			}
		} else {
			this.moveStep = 4;
		}

		this.playerY += this.moveStep;
	}

	/**
	 * Largest map value of either wall plus leftMargin for the current map; it starts from 0, so
	 * the result is never negative.
	 */
	private int computeMaxX() {
		int max = 0;

		for (int row = 0; row < tileMap.primaryTable[0].length; ++row) {
			max = Math.max(max, tileMap.primaryTable[this.currentMap][row] + this.leftMargin);
		}

		for (int row = 0; row < tileMap.primaryTable[0].length; ++row) {
			max = Math.max(max, tileMap.secondaryTable[this.currentMap][row] + this.leftMargin);
		}

		return max;
	}

	/**
	 * Smallest left-wall map value of the current map plus leftMargin, which is 0 at width 240.
	 */
	private int computeMinX() {
		int min = tileMap.primaryTable[this.currentMap][0];

		for (int row = 0; row < tileMap.primaryTable[0].length; ++row) {
			min = Math.min(min, tileMap.primaryTable[this.currentMap][row] + this.leftMargin);
		}

		return min;
	}

	/**
	 * Returns true when the two vertical ranges meet (edges included), width2 >= x1 and x1 +
	 * width1 >= 0; x2 is not read. Example: equal y ranges with x1 110 and width2 115 give true.
	 */
	private static boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2,
			int height2) {
		return y2 + height2 >= y1 && y2 <= y1 + height1 && width2 >= x1
				&& 0 <= x1 + width1;
	}

	/**
	 * Finds the row band holding the player and reports whether the player is past that row's
	 * wall. It returns false when x <= rowTops[row]. As a side effect it updates currentColumn,
	 * which the run loop uses to pin playerX. The result is kept in a field. If y falls in no
	 * band, the previous airborne value and currentColumn are kept. When the player
	 * straddles two bands, the row with the larger secondary value is taken. The row != 9 guard
	 * keeps row + 1 inside the 10-entry arrays.
	 */
	private boolean isAirborne(int x, int y, int height) {
		for (int row = 0; row < tileMap.primaryTable[0].length; ++row) {
			// Fully inside this band. Example: y 40 with height 20 lies within band 1, which spans
			// 32 to 64.
			if (y >= this.rowY[row] && y + height <= this.rowY[row] + this.columnWidth) {
				this.currentColumn = row;
				if (x <= this.rowTops[row]) {
					this.airborne = false;
				} else {
					this.airborne = true;
				}
			} else if (y < this.rowY[row] + this.columnWidth
					&& y + height > this.rowY[row] + this.columnWidth
					&& row != 9) {
				if (tileMap.secondaryTable[this.currentMap][row] + this.leftMargin > tileMap.secondaryTable[this.currentMap][row + 1] + this.leftMargin) {
					if (x <= this.rowTops[row]) {
						this.currentColumn = row;
						this.airborne = false;
					} else {
						this.currentColumn = row;
						this.airborne = true;
					}
				} else if (x <= this.rowTops[row + 1]) {
					this.currentColumn = row + 1;
					this.airborne = false;
				} else {
					this.currentColumn = row + 1;
					this.airborne = true;
				}
			}
		}

		return this.airborne;
	}

	/**
	 * Counterpart of isAirborne for the far wall. It returns false once x + width reaches
	 * screenWidth - leftEdges[row]. As there, a straddling player is judged against the row with
	 * the larger primary value, and the last matching row decides. An unmatched y keeps the
	 * previous field value.
	 */
	private boolean isClearOfFarWall(int x, int y, int width, int height) {
		for (int row = 0; row < tileMap.primaryTable[0].length; ++row) {
			if (y >= this.rowY[row] && y + height <= this.rowY[row] + this.columnWidth) {
				// Example: leftEdges 100 puts the far wall at 140; a player at x 110 with width 30
				// reaches it.
				if (x + width >= screenWidth - this.leftEdges[row]) {
					this.clearOfFarWall = false;
				} else {
					this.clearOfFarWall = true;
				}
			} else if (y < this.rowY[row] + this.columnWidth
					&& y + height > this.rowY[row] + this.columnWidth
					&& row != 9) {
				if (tileMap.primaryTable[this.currentMap][row] + this.leftMargin > tileMap.primaryTable[this.currentMap][row + 1] + this.leftMargin) {
					if (x + width >= screenWidth - this.leftEdges[row]) {
						this.clearOfFarWall = false;
					} else {
						this.clearOfFarWall = true;
					}
				} else if (x + width >= screenWidth - this.leftEdges[row + 1]) {
					this.clearOfFarWall = false;
				} else {
					this.clearOfFarWall = true;
				}
			}
		}

		return this.clearOfFarWall;
	}

	/**
	 * Checks whether stepping upward is free. For each row at or above y, the row above it blocks
	 * when x is still inside that row's wall and y has reached the boundary. The last row that
	 * matches decides. With no match the previous canMoveUp value is returned.
	 */
	private boolean isClearAbove(int x, int y) {
		for (int row = 0; row < tileMap.primaryTable[0].length; ++row) {
			// Rows are scanned downward, so the band holding y is the last match and decides. Band
			// 0 is skipped, so for y below 32 nothing matches.
			if (y >= this.rowY[row] && row != 0) {
				if (x < this.rowTops[row - 1]) {
					// Together with the y >= rowY[row] guard, this holds only when y is exactly at
					// the band top.
					if (y <= this.rowY[row]) {
						this.canMoveUp = false;
					} else {
						this.canMoveUp = true;
					}
				} else {
					this.canMoveUp = true;
				}
			}
		}

		return this.canMoveUp;
	}

	/**
	 * Checks whether a downward step is free. Each band at or above y, except band 9, blocks when
	 * x is inside the next band's near wall and the bottom edge has reached this band's bottom.
	 * The band holding y decides; for band 9, band 8's result stands. With no match the previous
	 * canMoveDown is returned. Example: y 100 with height 28 reaches 128, the bottom of band 3.
	 */
	private boolean isClearBelow(int x, int y, int height) {
		for (int row = 0; row < tileMap.primaryTable[0].length; ++row) {
			if (y >= this.rowY[row] && row != 9) {
				if (x < this.rowTops[row + 1]) {
					if (y + height >= this.rowY[row] + this.columnWidth) {
						this.canMoveDown = false;
					} else {
						this.canMoveDown = true;
					}
				} else {
					this.canMoveDown = true;
				}
			}
		}

		return this.canMoveDown;
	}

	/**
	 * Key dispatch. Only -5 and -6 leave the big switch with break; every other key returns. So
	 * only those two reach the confirm block after it. While paused, any key only resumes play and
	 * is otherwise consumed.
	 */
	protected final void keyPressed(int keyCode) {
		if (!this.paused) {
			// Outside the opening prompt, keys are dispatched by code; on the prompt any key opens
			// the main menu.
			if (this.screenState != 6) {
				switch (keyCode) {
				case -7:
					// While the result screen shows, this key returns to the main menu.
					if (!this.gameOver) {
						switch (this.screenState) {
						case 0:
							// In play this key only cancels a pending exit confirmation and closes
							// the in-game menu.
							if (this.exitConfirm) {
								this.exitConfirm = false;
								this.menuOpen = false;
								this.inputEnabled = true;
								this.menuCursor = 0;
								this.menuX = screenWidth / 2 + 10;
							}
							return;
						case 5:
							this.menuSelection = 7;
							this.screenState = 4;
							return;
						case 7:
							this.midlet.exit();
							return;
						default:
							return;
						}
					}
					this.dying = false;
					this.gameOver = false;
					this.screenState = 4;
					return;
				case -6:
					// Opens the in-game menu, returns from info screens, moves from screen 5 to 7
					// or opens the web page from 7, and restarts play after a loss. Every path
					// then falls into the confirm block, where keyLatch or backPressed stop the
					// same press from acting twice.
					if (!this.gameOver) {
						switch (this.screenState) {
						case 0:
							if (!this.dying && !this.menuOpen) {
								this.inputEnabled = false;
								this.menuOpen = true;
								this.keyLatch = true;
							}
							break;
						case 1:
						case 2:
						case 3:
							this.backPressed = true;
							this.screenState = 4;
							break;
						case 5:
							this.screenState = 7;
							break;
						case 7:
							this.openWebsite();
							break;
						default:
							break;
						}
						break;
					}
					this.gameOver = false;
					this.resetGame();
					this.screenState = 0;
					break;
				// The select key goes straight to the confirm block.
				case -5:
					break;
				case -4:
				case KEY_NUM6:
					switch (this.screenState) {
					case 0:
						// A jump starts whenever input is on. With the menu open, input is off, so
						// the key only moves the cursor.
						if (this.inputEnabled) {
							this.jumping = true;
						}
						if (this.menuOpen) {
							if (this.menuCursor == 0) {
								this.menuCursor = 1;
								this.menuX = screenWidth / 2 - 20;
								return;
							}
							if (this.menuCursor == 1) {
								this.menuCursor = 0;
								this.menuX = screenWidth / 2 + 10;
								return;
							}
						}
						return;
					case 4:
						// To the right the menu runs 7, 4, 6, 5, 3 and back to 7; the left key
						// walks the same order in reverse.
						if (this.menuSelection == 7) {
							this.menuSelection = 4;
						} else if (this.menuSelection == 4) {
							this.menuSelection = 6;
						} else if (this.menuSelection == 6) {
							this.menuSelection = 5;
						} else if (this.menuSelection == 5) {
							this.menuSelection = 3;
						} else if (this.menuSelection == 3) {
							this.menuSelection = 7;
						}
						return;
					default:
						return;
					}
				case -3:
				case KEY_NUM4:
					switch (this.screenState) {
					case 0:
						if (this.menuOpen) {
							if (this.menuCursor == 1) {
								this.menuCursor = 0;
								this.menuX = screenWidth / 2 + 10;
								return;
							}
							if (this.menuCursor == 0) {
								this.menuCursor = 1;
								this.menuX = screenWidth / 2 - 20;
								return;
							}
						}
						return;
					case 4:
						if (this.menuSelection == 7) {
							this.menuSelection = 3;
						} else if (this.menuSelection == 3) {
							this.menuSelection = 5;
						} else if (this.menuSelection == 5) {
							this.menuSelection = 6;
						} else if (this.menuSelection == 6) {
							this.menuSelection = 4;
						} else if (this.menuSelection == 4) {
							this.menuSelection = 7;
						}
						return;
					default:
						return;
					}
				case -2:
				case KEY_NUM8:
					// Takes one step at once and sets the held flag, so run keeps stepping every
					// frame until the key is released.
					if (this.inputEnabled) {
						this.playerState = 2;
						direction = 1;
						this.moveDownHeld = true;
						this.stepDown();
					}
					return;
				case -1:
				case KEY_NUM2:
					if (this.inputEnabled) {
						this.playerState = 1;
						direction = 0;
						this.moveUpHeld = true;
						this.stepUp();
					}
					return;
				case KEY_NUM3:
					// NUM3 and NUM9 jump while shifting up or down; run clears the shift flag on
					// landing.
					if (this.inputEnabled) {
						this.shiftUpHeld = true;
						this.jumping = true;
					}
					return;
				case KEY_NUM9:
					if (this.inputEnabled) {
						this.shiftDownHeld = true;
						this.jumping = true;
					}
					return;
				default:
					return;
				}

				// confirm action for the soft key and the select key
				if (!this.gameOver) {
					switch (this.screenState) {
					case 0:
						// Consumes the same press that opened the menu.
						if (this.keyLatch) {
							this.keyLatch = false;
							return;
						}
						if (this.menuOpen) {
							// A confirmed exit resets the game and goes to the main menu.
							if (this.exitConfirm) {
								this.inputEnabled = true;
								this.menuOpen = false;
								this.exitConfirm = false;
								this.resetGame();
								this.screenState = 4;
								break;
							}

							switch (this.menuCursor) {
							case 0:
								this.inputEnabled = true;
								this.menuOpen = false;
								break;
							case 1:
								this.exitConfirm = true;
								return;
							default:
								break;
							}
						}
						break;
					case 4:
						if (this.backPressed) {
							this.backPressed = false;
							break;
						}

						// 3 opens the scrolling screen, 4 screen 5, 5 the web page, 6 the about
						// screen and 7 a new game.
						switch (this.menuSelection) {
						case 3:
							scrollX = -(screenWidth - 23);
							this.screenState = 3;
							break;
						case 4:
							this.screenState = 5;
							return;
						case 5:
							this.openWebsite();
							return;
						case 6:
							scrollX = -(screenWidth - 23);
							this.screenState = 1;
							return;
						case 7:
							this.resetGame();
							this.screenState = 0;
							return;
						default:
							break;
						}
						break;
					default:
						return;
					}
				}
				return;
			}

			this.screenState = 4;
			return;
		}

		// While paused, any key only resumes play.
		this.paused = false;
		this.inputEnabled = true;
	}

	/**
	 * Stops held up or down movement and returns to the standing pose. It does nothing while input
	 * is off; run drops held flags itself then. The shift flags from NUM3 and NUM9 are cleared on
	 * landing, not here.
	 */
	protected final void keyReleased(int keyCode) {
		if (this.inputEnabled) {
			switch (keyCode) {
			case -2:
			case KEY_NUM8:
				this.moveDownHeld = false;
				this.frameIndex = 0;
				this.playerState = 0;
				break;
			case -1:
			case KEY_NUM2:
				this.moveUpHeld = false;
				this.frameIndex = 0;
				this.playerState = 0;
				return;
			default:
				break;
			}
		}
	}

	/**
	 * Turns a touch into a key code and sends it through keyPressed; 0 matches no case there and
	 * does nothing. Within the play-field and menu regions, later matches override earlier ones.
	 */
	protected final void pointerPressed(int x, int y) {
		this.pendingKeyCode = 0;
		if (!this.paused) {
			if (this.screenState != 6) {
				if (this.gameOver) {
					if (Collision.contains(x, y, 5, screenHeight - 18, 30, 18)) {
						this.pendingKeyCode = -6;
					}

					if (Collision.contains(x, y, screenWidth - 35, screenHeight - 18, 30, 18)) {
						this.pendingKeyCode = -7;
					}
				} else {
					// map touch regions to the matching key codes
					switch (this.screenState) {
					case 0:
						if (Collision.contains(x, y, 5, screenHeight - GameImages.menuTab.getHeight(),
								GameImages.menuTab.getWidth(), GameImages.menuTab.getHeight())) {
							this.pendingKeyCode = -6;
							break;
						}
						if (Collision.contains(x, y, screenWidth - 35, screenHeight - 18, 30, 18)) {
							this.pendingKeyCode = -7;
							break;
						}
						// Above the player, a touch left of its right edge steps up and one
						// further right jumps while shifting up. Below it works the same with down
						// and NUM9; a touch beside the player on the right is a plain jump.
						if (y > 0 && y < this.playerY) {
							if (x < this.playerX + this.playerWidth) {
								this.pendingKeyCode = -1;
							} else if (x > this.playerX + this.playerWidth && x < screenWidth) {
								this.pendingKeyCode = KEY_NUM3;
							}
						}

						if (y < screenHeight && y > this.playerY + this.playerHeight) {
							if (x < this.playerX + this.playerWidth) {
								this.pendingKeyCode = -2;
							} else if (x > this.playerX + this.playerWidth && x < screenWidth) {
								this.pendingKeyCode = KEY_NUM9;
							}
						}

						if (y > this.playerY && y < this.playerY + this.playerHeight
								&& x > this.playerX + this.playerWidth
								&& x < screenWidth) {
							this.pendingKeyCode = -4;
						}
						break;
					case 1:
					case 2:
					case 3:
						if (Collision.contains(x, y, 5, screenHeight - GameImages.menuTab.getHeight(),
								GameImages.menuTab.getWidth(), GameImages.menuTab.getHeight())) {
							this.pendingKeyCode = -6;
						}
						break;
					case 4:
						// Touching the right arrow, the left arrow or the central box acts like
						// the right, left and select keys.
						if (Collision.contains(x, y, this.rightArrowX, 0, 50, 20 + GameImages.menuBoxSide.getHeight())) {
							this.pendingKeyCode = -4;
						}

						if (Collision.contains(x, y, this.leftArrowX - 50, 0, 50,
								20 + GameImages.menuBoxSide.getHeight())) {
							this.pendingKeyCode = -3;
						}

						if (Collision.contains(x, y,
								screenWidth / 2 - 20 - (GameImages.menuBoxSide.getWidth() / 3 << 1), 20,
								GameImages.menuBoxSide.getWidth() / 3 << 1, 20 + GameImages.menuBoxSide.getHeight())) {
							this.pendingKeyCode = -5;
						}
						break;
					case 5:
					case 7:
						if (Collision.contains(x, y, 0, screenHeight - 18, 30, 18)) {
							this.pendingKeyCode = -6;
						}

						if (Collision.contains(x, y, screenWidth - 35, screenHeight - 18, 30, 18)) {
							this.pendingKeyCode = -7;
						}
						break;
					default:
						break;
					}
				}
			} else {
				this.screenState = 4;
			}

			this.keyPressed(this.pendingKeyCode);
			return;
		}

		// A touch while paused resumes play and resets the menu highlight without dispatching a
		// key.
		this.paused = false;
		this.inputEnabled = true;
		this.menuSelection = 7;
	}

	/**
	 * Replays the pressed code so held movement stops when the finger lifts.
	 */
	protected final void pointerReleased(int x, int y) {
		this.keyReleased(this.pendingKeyCode);
	}

	/**
	 * nextInt() % bound lies in (-bound, bound), so the absolute value is in 0 to bound - 1.
	 * Example: -45 % 21 is -3, giving 3. bound must not be zero; callers pass 21 or a pool size
	 * they have checked is not zero.
	 */
	private static int randomIndexBelow(int bound) {
		return Math.abs(new Random().nextInt() % bound);
	}

	// draws each character of text as a frame of a vertical strip image, stacking downwards
	private static void drawDigits(Graphics graphics, String charset, String text, Image image, int frameWidth,
			int frameHeight, int x, int y) {
		// Every character of text must appear in charset, since indexOf -1 would give a negative
		// source y, which drawRegion rejects. y moves down before each draw, so the first digit
		// sits one frame below y. Example: "12" with 10 px frames at y 100 draws at 110 and 120.
		int length = text.length();

		for (int i = 0; i < length; i++) {
			y += frameHeight;
			graphics.drawRegion(image, 0, charset.indexOf(text.substring(i, i + 1)) * frameHeight, frameWidth,
					frameHeight, 0, x, y, 0);
		}
	}

	/**
	 * Asks the platform to open a page, then exits the midlet whether or not the request
	 * succeeded; errors are only printed.
	 */
	private void openWebsite() {
		try {
			this.midlet
					.platformRequest("http://go.gamesite.example/gcomm1/portal/spchannel.do?url=http://games.gamesite.example/wap/s.do?j=3channel");
		} catch (Exception e) {
			System.out.println("打开浏览器错误:" + e);
		}

		this.midlet.exit();
	}
}
