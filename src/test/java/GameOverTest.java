import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 4 and 5: a player whose row closes dies, the screen fades to black and shows the result
 * panel; the left soft key starts a new round and the right soft key returns to the main menu.
 */
public class GameOverTest {
	@Test
	public void crushedPlayerSeesTheResultThenPlaysAgainOrLeaves() {
		Phone.startToMenu();
		Phone.key(Phone.FIRE);
		crush();
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(0, Phone.screen());
		assertFalse(Phone.flag("gameOver"));
		assertEquals("a new round sweeps in", 6, Phone.integer("phase"));
		assertEquals(3, Phone.integer("countdown"));
		crush();
		Phone.key(Phone.RIGHT_SOFT);
		Phone.awaitScreen(4);
	}

	private static void crush() {
		for (int round = 0; round < 5 && Phone.playRound(false); round++) {
		}
		assertTrue("crushed", Phone.flag("gameOver"));
		assertEquals("faded to black", 255, Phone.integer("fadeAlpha"));
		Phone.awaitColour("the result panel", 156, 122, Phone.colourOf("/level.png"));
		assertEquals(0, Phone.pixel(2, 2));
	}
}
