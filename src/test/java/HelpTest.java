import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 8: help scrolls its text; the left soft key goes back to the menu without entering an item. */
public class HelpTest {
	@Test
	public void helpScrollsAndGoesBack() {
		Phone.startToMenu();
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE);
		Phone.awaitScreen(3);
		Phone.awaitColour("the help text", 220, 150, Phone.colourOf("/imgText.png"));
		int scroll = ((Integer) Phone.field("scrollX")).intValue();
		Phone.await("the text to scroll", () -> ((Integer) Phone.field("scrollX")).intValue() > scroll + 10, 3000);
		Phone.key(Phone.LEFT_SOFT);
		Phone.awaitScreen(4);
		Phone.pause(300);
		assertEquals(4, Phone.screen());
		assertEquals(3, Phone.integer("menuSelection"));
	}
}
