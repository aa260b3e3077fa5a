/**
 * Touch hit test used by GameScreen.pointerPressed.
 */
public final class Collision {

	private Collision() {
	}

	/**
	 * Whether the point (x, y) lies in the rectangle at (rx, ry) of width w and height h. The left
	 * and top edges are inside, the right and bottom edges (rx + w, ry + h) are not.
	 */
	public static boolean contains(int x, int y, int rx, int ry, int w, int h) {
		return x >= rx && x < rx + w && y >= ry && y < ry + h;
	}
}
