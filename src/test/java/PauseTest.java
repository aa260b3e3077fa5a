import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 12: pauseApp during the intro holds it behind the "press any key" prompt until a key; during
 * a round it shows the pause screen until a key or a touch; startApp repaints the current screen.
 */
public class PauseTest {
	@Test
	public void pauseAndResumeTheIntroAndTheRound() throws Exception {
		Phone.start();
		Phone.host().pauseApp();
		Phone.host().startApp();
		Phone.await("the intro's key prompt", () -> Phone.shows(0xFF0000, 0, 160, 240, 20), 3000);
		Phone.pause(2500);
		assertTrue("the intro waits", Phone.current() instanceof GameCanvas);
		assertEquals(0, introFrame());
		Phone.key(Phone.FIRE);
		Phone.await("the intro to finish", () -> Phone.current() instanceof GameScreen, 15000);
		Phone.awaitScreen(6);

		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.await("the countdown", () -> Phone.integer("phase") == 1, 10000);
		Phone.host().pauseApp();
		int pauseTip = Phone.colourOf("/pauseTip.png");
		Phone.awaitColour("the pause screen", 120, 160, pauseTip);
		int countdown = Phone.integer("countdown");
		Phone.host().startApp();
		Phone.pause(1500);
		assertEquals("the round stays paused", countdown, Phone.integer("countdown"));
		Phone.awaitColour("the repainted pause screen", 120, 160, pauseTip);
		Phone.key(Phone.FIRE);
		Phone.await("the round to go on", () -> Phone.integer("countdown") < countdown, 3000);

		Phone.host().pauseApp();
		Phone.awaitColour("the pause screen", 120, 160, pauseTip);
		Phone.touch(120, 160);
		assertTrue(!Phone.flag("paused"));
	}

	private static int introFrame() throws Exception {
		Field f = GameCanvas.class.getDeclaredField("frameIndex");
		f.setAccessible(true);
		return f.getInt(null);
	}
}
