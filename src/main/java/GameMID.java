import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMID extends MIDlet {

	private GameCanvas gameCanvas = null;
	private Display display;

	/**
	 * Field initialisers run before the constructor body, so every GameImages image is loaded
	 * before GameCanvas and GameScreen are built.
	 */
	public GameImages load = new GameImages();

	private boolean started = false;

	public GameMID() {
		display = Display.getDisplay(this);
		gameCanvas = new GameCanvas(this, display.getCurrent());
	}

	protected void destroyApp(boolean bool) throws MIDletStateChangeException {

	}

	protected void pauseApp() {
		if (Display.getDisplay(this).getCurrent() == gameCanvas) {
			gameCanvas.pauseGame();
			return;
		} else {
			GameScreen.instance.pause();
		}
	}

	protected void startApp() {
		// Only the first call shows the canvas. Later calls follow pauseApp and resume whichever
		// screen is current.
		if (started == false) {
			display.setCurrent(gameCanvas);
			started = true;
			return;
		}
		if (Display.getDisplay(this).getCurrent() == gameCanvas) {
			gameCanvas.resumeGame();
		} else {
			GameScreen.instance.resume();
		}
	}

	public void exit() {
		try {
			// notifyDestroyed does not make the platform call destroyApp, so it is called here
			// first.
			destroyApp(false);
			notifyDestroyed();
		} catch (MIDletStateChangeException ex) {
			ex.printStackTrace();
		}

	}

}
