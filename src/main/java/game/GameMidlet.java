/*
 * Creates the game canvas on first start and shows it; the canvas calls restart() when its loop
 * ends.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

	public static String gameName;
	public boolean canRestart;
	public static GameCanvas game;
	public static String language = null;

	public GameMidlet() {
		gameName = this.getAppProperty("MIDlet-1");
		this.canRestart = false;
		language = this.getAppProperty("gamelet-Language");
		if (language == null) {
			language = "en";
		}
	}

	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
	}

	/**
	 * With canRestart false, as the constructor sets it, the app ends; otherwise a fresh canvas
	 * replaces the old one.
	 */
	public final void restart() {
		if (!this.canRestart) {
			this.destroyApp(false);
			this.notifyDestroyed();
			return;
		}
		game = null;

		for (int i = 0; i < 100; i++) {
			System.gc();
		}
		game = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(game);
	}

	/**
	 * A resume after pause finds game set and keeps the current canvas.
	 */
	public void startApp() {
		if (game == null) {
			game = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(game);
		}

	}

}
