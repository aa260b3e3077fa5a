import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 13: a touch acts as the key of the zone it hits: the prompt, the menu arrows and centre, the
 * menu tab, the zones around the player and the soft-key corners.
 */
public class TouchTest {
	@Test
	public void touchZonesActAsKeys() {
		Phone.startToPrompt();
		Phone.touch(120, 160);
		Phone.awaitScreen(4);
		Phone.touch(140, 60);
		assertEquals("right arrow", 4, Phone.integer("menuSelection"));
		Phone.touch(10, 60);
		Phone.touch(10, 60);
		assertEquals("left arrow", 3, Phone.integer("menuSelection"));
		Phone.touch(75, 60);
		Phone.awaitScreen(3);
		Phone.touch(10, 300);
		Phone.awaitScreen(4);
		Phone.touch(140, 60);
		Phone.touch(75, 60);
		Phone.awaitScreen(0);

		Phone.await("the countdown", () -> Phone.integer("phase") == 1, 10000);
		// {x, y, key} with x and y from the player's far edge and top, as the player stands now
		int[][] zones = { { -5, -1, -1 }, { 5, -1, 51 }, { -5, 1, -2 }, { 5, 1, 57 }, { 5, 0, -4 } };
		for (int i = 0; i < zones.length; i++) {
			Phone.await("the player to land", () -> !Phone.flag("jumping"), 2000);
			int x = Phone.integer("playerX") + Phone.integer("playerWidth") + zones[i][0];
			int h = Phone.integer("playerHeight");
			int y = Phone.integer("playerY") + (zones[i][1] < 0 ? -1 : zones[i][1] > 0 ? h + 1 : h / 2);
			Phone.touch(x, y);
			assertEquals("the key of zone " + i, zones[i][2], Phone.integer("pendingKeyCode"));
		}
		Phone.touch(10, 300);
		assertTrue("the menu tab", Phone.flag("menuOpen"));
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.touch(220, 310);
		assertTrue("the right soft corner cancels", !Phone.flag("exitConfirm") && !Phone.flag("menuOpen"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.awaitScreen(4);

		Phone.touch(140, 60);
		Phone.touch(75, 60);
		Phone.awaitScreen(5);
		Phone.touch(220, 310);
		Phone.awaitScreen(4);
		Phone.touch(140, 60);
		Phone.touch(75, 60);
		Phone.awaitScreen(5);
		Phone.touch(10, 310);
		Phone.awaitScreen(7);
		Phone.display().pointerPressed(10, 310);
		Phone.await("the site", () -> Phone.messages.toString().contains("http://go.gamesite.example/"), 3000);
		Phone.await("the MIDlet to end", Phone::ended, 3000);
	}
}
