import org.junit.Test;

/** Job 10: more games asks the platform to open the site, then the MIDlet exits. */
public class MoreGamesTest {
	@Test
	public void opensTheSiteAndExits() {
		Phone.startToMenu();
		Phone.key(Phone.LEFT);
		Phone.key(Phone.LEFT);
		Phone.press(Phone.FIRE);
		Phone.await("the platform request", () -> Phone.messages.toString().contains("http://go.gamesite.example/"), 3000);
		Phone.await("the MIDlet to end", Phone::ended, 3000);
	}
}
