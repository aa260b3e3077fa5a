/*
 * Starts the MIDlet and checks the intro in order from painted pixels: the title logo on
 * GameCanvas, then the animation background, then GameScreen at screen 6 with red prompt text in
 * the band y 160 to 179.
 */
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Job 1: the title logo for 2 s, the logo animation, then GameScreen's prompt. */
public class IntroTest {
	@Test
	public void titleThenAnimationThenPrompt() {
		Phone.start();
		Phone.awaitColour("the title logo", 120, 160, Phone.colourOf("/logo/gameLogo.png"));
		long title = System.currentTimeMillis();
		assertTrue(Phone.current() instanceof GameCanvas);
		Phone.awaitColour("the animation's background", 34, 58, Phone.colourOf("/logo/bg.png"));
		// Time counts from when the logo colour was first seen, so the bound sits below 2 s.
		assertTrue("the title shows for 2 s", System.currentTimeMillis() - title > 1500);
		Phone.await("GameScreen", () -> Phone.current() instanceof GameScreen, 10000);
		Phone.awaitScreen(6);
		Phone.await("the red prompt text", () -> Phone.shows(0xFF0000, 0, 160, 240, 20), 3000);
	}
}
