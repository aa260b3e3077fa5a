import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The touch test behind every zone: left and top edges inside, right and bottom edges outside. */
public class CollisionTest {
	@Test
	public void edgesOfTheSoftKeyCorner() {
		assertTrue(Collision.contains(5, 302, 5, 302, 30, 18));
		assertTrue(Collision.contains(34, 319, 5, 302, 30, 18));
		assertFalse(Collision.contains(35, 310, 5, 302, 30, 18));
		assertFalse(Collision.contains(10, 320, 5, 302, 30, 18));
		assertFalse(Collision.contains(4, 310, 5, 302, 30, 18));
		assertFalse(Collision.contains(10, 301, 5, 302, 30, 18));
	}
}
