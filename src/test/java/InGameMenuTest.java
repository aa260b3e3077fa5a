import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 6: the left soft key opens continue / exit over a stopped round; continue resumes it, exit
 * asks to confirm, the right soft key cancels and fire returns to the main menu.
 */
public class InGameMenuTest {
	@Test
	public void continueCancelAndExit() {
		Phone.startToMenu();
		Phone.key(Phone.FIRE);
		Phone.await("the countdown", () -> Phone.integer("phase") == 1, 10000);
		Phone.key(Phone.LEFT_SOFT);
		assertTrue(Phone.flag("menuOpen"));
		int countdown = Phone.integer("countdown");
		Phone.pause(1500);
		assertEquals("the round stands still", countdown, Phone.integer("countdown"));
		Phone.key(Phone.RIGHT);
		assertEquals(1, Phone.integer("menuCursor"));
		Phone.key(Phone.LEFT);
		assertEquals(0, Phone.integer("menuCursor"));
		Phone.key(Phone.FIRE);
		assertFalse("continue", Phone.flag("menuOpen"));
		assertTrue(Phone.flag("inputEnabled"));

		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		assertTrue("exit asks to confirm", Phone.flag("exitConfirm"));
		Phone.key(Phone.RIGHT_SOFT);
		assertFalse(Phone.flag("exitConfirm"));
		assertFalse(Phone.flag("menuOpen"));
		assertEquals(0, Phone.screen());

		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.awaitScreen(4);
	}
}
