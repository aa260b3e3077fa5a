import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import static org.junit.Assert.fail;

/**
 * Test helper: runs GameMID in MicroEmulator's headless host inside this JVM and drives it as the
 * host drives it: key codes, touches, pauseApp and startApp. It reads what the player sees from
 * what the current screen paints into an Image, and GameScreen's fields.
 */
final class Phone {
	static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, LEFT = -3, RIGHT = -4;
	/** What the host was asked to show, platform requests included. */
	static final Vector messages = new Vector();
	static GameMID midlet;

	static void start() {
		Message.addListener((level, title, text, error) -> messages.addElement(text));
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMID" });
		await("GameMID to start", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMID, 10000);
		midlet = (GameMID) MIDletBridge.getCurrentMIDlet();
		await("the intro to show", () -> current() instanceof GameCanvas, 10000);
	}

	/** Starts the MIDlet and waits through the logo intro to the prompt (screen 6). */
	static void startToPrompt() {
		start();
		await("the prompt after the intro", () -> current() instanceof GameScreen && screen() == 6, 20000);
	}

	/** Starts the MIDlet and presses a key at the prompt to reach the main menu (screen 4). */
	static void startToMenu() {
		startToPrompt();
		key(FIRE);
		awaitScreen(4);
	}

	static MIDletAccess host() {
		return MIDletBridge.getMIDletAccess(midlet);
	}

	static boolean ended() {
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	static DisplayAccess display() {
		return host().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void press(int code) {
		display().keyPressed(code);
	}

	static void release(int code) {
		display().keyReleased(code);
	}

	static void key(int code) {
		press(code);
		release(code);
		pause(100);
	}

	static void touch(int x, int y) {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		pause(100);
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void await(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			pause(10);
		}
	}

	static void awaitScreen(int screen) {
		await("screen " + screen, () -> screen() == screen, 3000);
	}

	static Object field(String name) {
		try {
			Field f = GameScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(GameScreen.instance);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static int integer(String name) {
		return ((Integer) field(name)).intValue();
	}

	static boolean flag(String name) {
		return ((Boolean) field(name)).booleanValue();
	}

	static int screen() {
		return integer("screenState");
	}

	/** What the current screen paints, as 240x320 RGB pixels. */
	static int[] picture() {
		Image image = Image.createImage(240, 320);
		Displayable current = current();
		if (current instanceof GameCanvas) {
			((GameCanvas) current).paint(image.getGraphics());
		} else {
			((GameScreen) current).paint(image.getGraphics());
		}
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	static int pixel(int x, int y) {
		return picture()[y * 240 + x] & 0xFFFFFF;
	}

	/** The colour of a placeholder image of the game's art, read at its top-left pixel. */
	static int colourOf(String resource) {
		try {
			int[] rgb = new int[1];
			Image.createImage(resource).getRGB(rgb, 0, 1, 0, 0, 1, 1);
			return rgb[0] & 0xFFFFFF;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	static void awaitColour(String what, int x, int y, int colour) {
		await(what + " at " + x + "," + y, () -> pixel(x, y) == colour, 5000);
	}

	/**
	 * The band nearest the player whose walls leave the widest gap in the current map, or with
	 * widest false the narrowest, as a player sees them.
	 */
	static int band(boolean widest) {
		ParallaxLayer walls = new ParallaxLayer(240, 320);
		int map = integer("currentMap");
		int from = integer("playerY") / 32;
		int best = from;
		for (int row = 0; row < 10; row++) {
			int gap = -walls.primaryTable[map][row] - walls.secondaryTable[map][row];
			int bestGap = -walls.primaryTable[map][best] - walls.secondaryTable[map][best];
			if ((widest ? gap > bestGap : gap < bestGap)
					|| gap == bestGap && Math.abs(row - from) < Math.abs(best - from)) {
				best = row;
			}
		}
		return best;
	}

	/**
	 * Holds up or down (2 / 8) until the player stands inside the band, jumping with a shift (3 /
	 * 9) where a wall stops the walk, while input is on.
	 */
	static void walkInto(int band) {
		int top = band * 32;
		int held = 0;
		int lastY = -1;
		int still = 0;
		try {
			while (flag("inputEnabled") && !flag("dying")) {
				int y = integer("playerY");
				int want = y < top ? 56 : y + integer("playerHeight") > top + 32 ? 50 : 0;
				if (want != held) {
					if (held != 0) {
						release(held);
					}
					if (want != 0) {
						press(want);
					}
					held = want;
				}
				if (want == 0) {
					return;
				}
				if (y == lastY && ++still == 3) {
					key(want == 50 ? 51 : 57);
					still = 0;
				} else if (y != lastY) {
					still = 0;
				}
				lastY = y;
				pause(70);
			}
		} finally {
			if (held != 0) {
				release(held);
			}
		}
	}

	/**
	 * Plays the current round from its countdown: walks into the band with the widest gap (or the
	 * narrowest) and waits for the round's end. Returns whether the player survived it.
	 */
	static boolean playRound(boolean survive) {
		await("the countdown", () -> integer("phase") == 1 && !flag("needRefresh"), 20000);
		int maps = integer("mapCount");
		walkInto(band(survive));
		await("the round's end", () -> flag("gameOver") || integer("mapCount") > maps, 20000);
		return !flag("gameOver");
	}

	/** Whether the colour shows anywhere in the rectangle of the current screen. */
	static boolean shows(int colour, int x, int y, int w, int h) {
		int[] rgb = picture();
		for (int i = x; i < x + w; i++) {
			for (int j = y; j < y + h; j++) {
				if ((rgb[j * 240 + i] & 0xFFFFFF) == colour) {
					return true;
				}
			}
		}
		return false;
	}
}
