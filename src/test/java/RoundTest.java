import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 4: the walls sweep in and open, the countdown runs 3 to 0 about a second a step, the walls
 * close; the player jumps and shifts, and a player whose row keeps a gap scores a map.
 */
public class RoundTest {
	@Test
	public void countdownJumpsAndASurvivedMapScores() {
		Phone.startToMenu();
		Phone.key(Phone.FIRE);
		Phone.awaitScreen(0);
		assertEquals("the walls sweep in", 6, Phone.integer("phase"));
		Phone.await("the walls to open", () -> Phone.integer("phase") == 1, 10000);
		assertEquals(3, Phone.integer("countdown"));

		int x = Phone.integer("playerX");
		Phone.key(54);
		Phone.await("the jump to rise", () -> Phone.integer("playerX") > x, 1000);
		Phone.await("the landing", () -> !Phone.flag("jumping") && Phone.integer("playerX") == x, 2000);
		int y = Phone.integer("playerY");
		Phone.key(y < 160 ? 57 : 51);
		Phone.await("the shift", () -> Phone.integer("playerY") != y, 1000);

		long step = 0;
		for (int count = 2; count >= 0; count--) {
			int left = count;
			Phone.await("countdown " + left, () -> Phone.integer("countdown") == left, 2000);
			assertTrue("a second a step", step == 0 || System.currentTimeMillis() - step > 700);
			step = System.currentTimeMillis();
		}
		assertEquals("the walls close", 2, Phone.integer("phase"));

		int maps = Phone.integer("mapCount");
		Phone.await("the round's end", () -> Phone.flag("gameOver") || Phone.integer("mapCount") > maps, 10000);
		for (int round = 0; round < 6 && Phone.flag("gameOver"); round++) {
			Phone.key(Phone.LEFT_SOFT);
			Phone.playRound(true);
		}
		assertFalse("a map survived in six rounds", Phone.flag("gameOver"));
		assertEquals("the score goes up by one", 1, Phone.integer("mapCount") - 1);
	}
}
