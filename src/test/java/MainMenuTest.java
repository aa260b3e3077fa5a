import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 3: left and right walk the ring of five items both ways; fire or the left soft key enter one. */
public class MainMenuTest {
	@Test
	public void walkTheRingBothWaysAndEnter() {
		Phone.startToMenu();
		int[] ring = { 7, 4, 6, 5, 3, 7 };
		for (int i = 1; i < ring.length; i++) {
			Phone.key(i % 2 == 0 ? Phone.RIGHT : 54);
			assertEquals(ring[i], Phone.integer("menuSelection"));
		}
		for (int i = ring.length - 2; i >= 0; i--) {
			Phone.key(i % 2 == 0 ? Phone.LEFT : 52);
			assertEquals(ring[i], Phone.integer("menuSelection"));
		}
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE);
		Phone.awaitScreen(3);
		Phone.key(Phone.LEFT_SOFT);
		Phone.awaitScreen(4);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.LEFT_SOFT);
		Phone.awaitScreen(0);
	}
}
