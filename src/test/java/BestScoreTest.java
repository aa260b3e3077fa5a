import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 7: a score above the best is written to the record store "rms", shown on the result panel
 * and read back when the game starts again.
 */
public class BestScoreTest {
	@Test
	public void aBetterScoreIsKeptAndReadBack() throws IOException {
		Phone.startToMenu();
		assertEquals(0, Phone.integer("highScore"));
		Phone.key(Phone.FIRE);
		for (int round = 0; round < 8 && Phone.integer("mapCount") < 2; round++) {
			if (!Phone.playRound(true)) {
				Phone.key(Phone.LEFT_SOFT);
			}
		}
		assertTrue("a map survived", Phone.integer("mapCount") >= 2);
		for (int round = 0; round < 5 && Phone.playRound(false); round++) {
		}
		int score = Phone.integer("mapCount") - 1;
		assertTrue(Phone.flag("gameOver"));
		assertEquals(score, Phone.integer("highScore"));
		assertEquals(score, ParallaxLayer.openRecordInput("rms").read());

		new GameCanvas(Phone.midlet, null);
		assertEquals("read back at the next start", score, Phone.integer("highScore"));
	}
}
