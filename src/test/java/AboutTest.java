import org.junit.Test;

/** Job 9: the about screen, and the left soft key back to the menu. */
public class AboutTest {
	@Test
	public void aboutAndBack() {
		Phone.startToMenu();
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.awaitScreen(1);
		Phone.awaitColour("the about image", 120, 160, Phone.colourOf("/about.png"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.awaitScreen(4);
		Phone.awaitColour("the menu", 200, 300, Phone.colourOf("/menu/menuBg.png"));
	}
}
