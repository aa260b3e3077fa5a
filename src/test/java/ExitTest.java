import org.junit.Test;

import static org.junit.Assert.assertFalse;

/**
 * Job 11: exit asks to confirm; the right soft key goes back, the left one shows the closing logo,
 * where the right soft key ends the MIDlet.
 */
public class ExitTest {
	@Test
	public void confirmBackThenClosingLogoAndEnd() {
		Phone.startToMenu();
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.awaitScreen(5);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.awaitScreen(4);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.awaitScreen(5);
		Phone.key(Phone.LEFT_SOFT);
		Phone.awaitScreen(7);
		Phone.awaitColour("the closing logo", 120, 160, Phone.colourOf("/logo/last.png"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.await("the MIDlet to end", Phone::ended, 3000);
		assertFalse("no site opened", Phone.messages.toString().contains("gamesite"));
	}
}
