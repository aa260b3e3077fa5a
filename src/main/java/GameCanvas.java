/*
 * Plays a splash sequence on a full-screen canvas and then hands the display to the game screen.
 * The constructor loads the images, builds the GameScreen and starts a thread on run. run shows
 * the title logo for two seconds, then steps frameIndex through the rows of animFrames, repainting
 * each one and sleeping for that row's delay. paint chooses what to draw from the shared flags
 * showingTitle, running and paused, and centers a 176x208 design area on the screen. hideNotify
 * sets paused, which makes paint show a key prompt and run idle, and keyPressed clears it. After
 * the last row run waits 800 ms, clears running and shows the GameScreen; its finally block then
 * switches to nextDisplayable when one was given and drops the images.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Logical drawing area, fixed at 176x208 in the constructor; paint offsets everything by half
	 * the difference to the real screen size.
	 */
	private int designWidth;
	private int designHeight;
	private int screenWidth;
	private int screenHeight;
	private MIDlet midlet;
	private Displayable nextDisplayable;
	private GameScreen gameScreen;

	/**
	 * Static, so these flags and frameIndex belong to the class rather than an instance, and the
	 * constructor does not reset them; run changes them while paint reads them.
	 */
	private static boolean running = true;
	private static boolean showingTitle = true;
	private Image logoImage;
	/**
	 * Written on the UI thread by hideNotify and keyPressed and read by the animation thread,
	 * hence volatile.
	 */
	private volatile boolean paused = false;

	private volatile Thread thread;

	/**
	 * End stamp of the previous frame; it is zero until the first frame, so the pacing check in
	 * run is skipped once.
	 */
	private long lastFrameTime = 0L;
	/**
	 * Minimum gap in ms between frame stamps, and also the usual row delay in animFrames.
	 */
	private static int frameInterval = 40;

	private Image logo51Image = null;
	private Image logo52Image = null;
	private Image bgImage = null;
	private Image[] logoImages;
	private static int frameIndex = 0;
	/**
	 * Center x of the three columns in design coordinates.
	 */
	private int[] columnX = { 35, 88, 140 };
	/**
	 * Offsets for images 0 to 4, added to y 100, so offsets[0] = 16 draws an image centered at y
	 * 116.
	 */
	private int[] offsets = {
		16, 14, 5, 1, -3, -2, 2
	};
	/**
	 * Offsets for image 5, which paint matches by value to pick one of its drawings instead of
	 * adding them to y.
	 */
	private int[] icons = {
		18, 15, -2, 0
	};
	// 每行: 三列(图片编号, 纵向偏移), 帧延时(毫秒)
	private int[][] animFrames = {
		{
			2, offsets[6], 0, offsets[6], 1, offsets[6], 500
		},
		{
			2, offsets[2], 0, offsets[2], 1, offsets[2], frameInterval
		},
		{
			2, offsets[1], 0, offsets[1], 1, offsets[1], frameInterval
		},
		{
			2, offsets[0], 0, offsets[0], 1, offsets[0], frameInterval, 2
		},
		{
			-1, icons[0], -1, icons[0], -1, icons[0], frameInterval
		},
		{
			-1, icons[0], 5, icons[0], -1, icons[0], frameInterval
		},
		{
			-1, icons[0], 5, icons[1], -1, icons[0], frameInterval
		},
		{
			-1, icons[0], 5, icons[2], -1, icons[0], frameInterval
		},
		{
			-1, icons[0], 5, icons[3], -1, icons[0], frameInterval
		},
		{
			-1, icons[0], 5, icons[0], -1, icons[0], frameInterval
		},
		{
			-1, icons[0], 5, icons[1], 5, icons[0], frameInterval, 1
		},
		{
			-1, icons[0], 5, icons[2], 5, icons[1], frameInterval
		},
		{
			5, icons[0], 5, icons[3], 5, icons[2], frameInterval
		},
		{
			5, icons[1], 5, icons[0], 5, icons[3], frameInterval
		},
		{
			5, icons[2], 5, icons[1], 5, icons[0], frameInterval
		},
		{
			5, icons[3], 5, icons[2], 5, icons[1], frameInterval
		},
		{
			5, icons[0], 5, icons[3], 5, icons[2], frameInterval
		},
		{
			5, icons[1], 5, icons[0], 5, icons[3], frameInterval
		},
		{
			5, icons[2], 2, offsets[0], 5, icons[0], frameInterval
		},
		{
			5, icons[3], 2, offsets[1], 5, icons[1], frameInterval
		},
		{
			5, icons[0], 2, offsets[2], 5, icons[2], frameInterval
		},
		{
			5, icons[1], 2, offsets[3], 5, icons[3], frameInterval
		},
		{
			5, icons[2], 2, offsets[4], 5, icons[0], frameInterval
		},
		{
			5, icons[3], 2, offsets[5], 5, icons[1], frameInterval
		},
		{
			3, offsets[0], 2, offsets[6], 5, icons[2], frameInterval
		},
		{
			3, offsets[1], 2, offsets[6], 5, icons[3], frameInterval
		},
		{
			3, offsets[2], 2, offsets[6], 5, icons[0], frameInterval
		},
		{
			3, offsets[3], 2, offsets[6], 5, icons[1], frameInterval
		},
		{
			3, offsets[4], 2, offsets[6], 5, icons[2], frameInterval
		},
		{
			3, offsets[5], 2, offsets[6], 5, icons[3], frameInterval
		},
		{
			4, offsets[0], 2, offsets[6], 3, offsets[6], frameInterval
		},
		{
			4, offsets[1], 2, offsets[6], 3, offsets[6], frameInterval
		},
		{
			4, offsets[2], 2, offsets[6], 3, offsets[6], frameInterval
		},
		{
			4, offsets[6], 2, offsets[6], 3, offsets[6], 1000
		}
	};

	/**
	 * midlet must be a GameMID because it is cast for the GameScreen; the thread starts here, so
	 * run may begin before the canvas is shown.
	 */
	public GameCanvas(MIDlet midlet, Displayable nextDisplayable) {
		setFullScreenMode(true);
		this.midlet = midlet;
		this.nextDisplayable = nextDisplayable;

		screenWidth = getWidth();
		screenHeight = getHeight();
		designWidth = 176;
		designHeight = 208;

		loadImages();

		gameScreen = new GameScreen((GameMID) midlet);

		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Repaints only while paused, so the key prompt is redrawn when the canvas returns; otherwise
	 * the animation thread keeps painting.
	 */
	public final void showNotify() {
		if (!paused) {
			return;
		}
		repaint();
	}

	/**
	 * Sets paused, which stays set until keyPressed, so resumeGame alone does not restart the
	 * animation.
	 */
	public final void hideNotify() {
		if (paused) {
			return;
		}
		paused = true;
	}

	public final void resumeGame() {
		showNotify();
	}

	public final void pauseGame() {
		hideNotify();
	}

	public final void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		if (!paused) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

			// Centering offset; for example, a 240x320 screen gives offsetX (240 - 176) / 2 = 32
			// and offsetY (320 - 208) / 2 = 56.
			int offsetX = (screenWidth - designWidth) / 2;
			int offsetY = (screenHeight - designHeight) / 2;
			graphics.translate(offsetX, offsetY);

			// Title phase: the logo is centered in the design area until run clears showingTitle
			// after two seconds.
			if (showingTitle) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, designWidth, designHeight);

				int logoX = designWidth / 2;
				int logoY = designHeight / 2;
				graphics.drawImage(logoImage, logoX, logoY, Graphics.HCENTER
						| Graphics.VCENTER);
				return;
			} else if (running) {
				// During run's 800 ms wait frameIndex is already past the last row, so a repaint
				// then draws the last row again.
				int frameIndex = Math.min(GameCanvas.frameIndex, animFrames.length - 1);

				graphics.setClip(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
				graphics.setColor(0);
				graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
				graphics.drawImage(bgImage, 0, 0, 0);

				for (int column = 0; column < 3; column++) {
					// column << 1 is the index of the column's image number in the row, and the
					// next slot holds its offset; -1 leaves the column empty.
					if (animFrames[frameIndex][column << 1] != -1) {
						int x = columnX[column];
						// Images 3 and 4 are drawn at the left and right column positions,
						// whichever column names them.
						if (animFrames[frameIndex][column << 1] == 3) {
							x = columnX[0];
						} else if (animFrames[frameIndex][column << 1] == 4) {
							x = columnX[2];
						}

						// For image 5 the second slot picks logo51 (18), logoImages[5] (15) or
						// logo52 (-2) at fixed heights.
						if (animFrames[frameIndex][column << 1] == 5) {
							// Nudges logo51 and logo52 one pixel left in the middle and right
							// columns; an offset equal to icons[3] matches no branch, so image 5
							// is then not drawn.
							int[] shift = {
								0, -1, -1
							};
							if (animFrames[frameIndex][(column << 1) + 1] == icons[0]) {
								graphics.drawImage(logo51Image, x
										+ shift[column], 73, Graphics.TOP | Graphics.HCENTER);
							} else if (animFrames[frameIndex][(column << 1) + 1] == icons[1]) {
								graphics.drawImage(logoImages[animFrames[frameIndex][column << 1]], x, 100,
										Graphics.HCENTER | Graphics.VCENTER);
							} else if (animFrames[frameIndex][(column << 1) + 1] == icons[2]) {
								graphics.drawImage(logo52Image, x
										+ shift[column], 72, Graphics.TOP | Graphics.HCENTER);
							}
						} else {
							// Other images are centered at the column x and y 100 plus the offset;
							// for example, the second row draws logoImages[2] in column 0 centered
							// at (35, 105).
							graphics.drawImage(logoImages[animFrames[frameIndex][column << 1]], x,
									animFrames[frameIndex][(column << 1) + 1] + 100, Graphics.HCENTER | Graphics.VCENTER);
						}
					}
				}
				return;
			}

			// Reached only once running is cleared; Java's truncating division makes this offset
			// the exact negative of the earlier one, undoing the centering.
			offsetX = (designWidth - screenWidth) / 2;
			offsetY = (designHeight - screenHeight) / 2;
			graphics.translate(offsetX, offsetY);
		} else {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

			graphics.setColor(0xFF0000);
			graphics.setFont(Font.getDefaultFont());
			// The prompt asks for any key to continue, matching keyPressed, which clears paused on
			// every key.
			String hint = "<按任意键进入>";
			int textX = screenWidth / 2;
			int textY = screenHeight / 2;
			graphics.drawString(hint, textX, textY, Graphics.TOP
					| Graphics.HCENTER);
		}
	}

	/**
	 * Clears the thread reference; run calls it from its finally block.
	 */
	private synchronized void stopThread() {
		thread = null;
	}

	/**
	 * Any key ends the pause; keys have no other effect here.
	 */
	public final void keyPressed(int keyCode) {
		if (paused) {
			paused = false;
		}
	}

	public final void run() {
		try {
			// The title is skipped entirely if the canvas was already paused when the thread got
			// here.
			if (showingTitle && !paused) {
				repaint();
				serviceRepaints();
				Thread.sleep(2000L);
				showingTitle = false;
			}

			while (running) {
				// While paused the loop spins without sleeping, re-checking the flag until
				// keyPressed clears it.
				if (paused) {
					continue;
				}

				repaint();
				serviceRepaints();
				// Waits the row's own delay before advancing, for example 500 ms on the first row
				// and 1000 ms on the last.
				Thread.sleep(animFrames[frameIndex][6]);
				frameIndex++;

				// Tops up the wait so that successive stamps are at least frameInterval apart; if
				// 30 ms passed, it sleeps 10 more.
				if (lastFrameTime != 0L) {
					long elapsed = System.currentTimeMillis() - lastFrameTime;
					if (elapsed < frameInterval) {
						Thread.sleep(frameInterval - elapsed);
					}
				}

				lastFrameTime = System.currentTimeMillis();

				if (frameIndex >= animFrames.length) {
					Thread.sleep(800L);
					running = false;
					Display.getDisplay(midlet).setCurrent(gameScreen);
				}
			}
		} catch (Exception e) {
		} finally {
			// Runs even when an exception such as an interrupt ends the loop, since the empty
			// catch discards it.
			stopThread();
			// With a nextDisplayable it replaces the GameScreen just shown and the images are
			// dropped; with null the GameScreen stays and the images are kept.
			if (nextDisplayable != null) {
				Display.getDisplay(midlet).setCurrent(nextDisplayable);
				releaseImages();
			}
		}
	}

	/**
	 * Loads in a fixed order; the first failure prints a message and leaves that image and every
	 * later one null.
	 */
	private void loadImages() {
		try {
			logoImage = Image.createImage("/logo/gameLogo.png");
			bgImage = Image.createImage("/logo/bg.png");
			logoImages = new Image[6];

			for (int i = 0; i < 6; i++) {
				logoImages[i] = Image.createImage("/logo/logo" + i + ".png");
			}

			logo51Image = Image.createImage("/logo/logo51.png");
			logo52Image = Image.createImage("/logo/logo52.png");
		} catch (Exception ex) {
			System.out.println("there is a error when init");
			return;
		}
	}

	/**
	 * Drops the references after the handoff so the images can be collected.
	 */
	private void releaseImages() {
		logoImage = null;
		bgImage = null;
		logoImages = null;
		logo51Image = null;
		logo52Image = null;
	}
}
