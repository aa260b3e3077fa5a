/*
 * MIDlet entry point that shows the splash canvas on first start and routes later pause and start
 * calls to whichever screen is current. The images field initializer runs before the constructor
 * body, so every GameImages field is loaded before GameCanvas is built.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMID extends MIDlet {

	private GameCanvas gameCanvas = null;
	private Display display;

	public GameImages images = new GameImages();

	private boolean started = false;

	public GameMID() {
		display = Display.getDisplay(this);
		gameCanvas = new GameCanvas(this, display.getCurrent());
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {

	}

	protected void pauseApp() {
		if (display.getCurrent() == gameCanvas) {
			gameCanvas.pauseGame();
		} else {
			GameScreen.instance.pause();
		}
	}

	protected void startApp() {
		if (!started) {
			display.setCurrent(gameCanvas);
			started = true;
			return;
		}
		if (display.getCurrent() == gameCanvas) {
			gameCanvas.resumeGame();
		} else {
			GameScreen.instance.resume();
		}
	}

	public void exit() {
		try {
			destroyApp(false);
			notifyDestroyed();
		} catch (MIDletStateChangeException ex) {
			ex.printStackTrace();
		}

	}

}
