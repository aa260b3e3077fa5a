import org.junit.Test;

/** Job 2: any key at the prompt opens the main menu. */
public class PromptTest {
	@Test
	public void anyKeyOpensTheMainMenu() {
		Phone.startToPrompt();
		Phone.key(57);
		Phone.awaitScreen(4);
		Phone.awaitColour("the menu background", 200, 300, Phone.colourOf("/menu/menuBg.png"));
	}
}
