/*
 * The MIDlet. It publishes itself in midlet before GameCanvas is first touched, because the
 * canvas's static initialiser reads the MIDlet-Version property through it. The first startApp
 * creates the canvas, shows it and starts its frame thread; a later startApp (a resume) only
 * shows the same canvas again. The frame thread calls destroyApp itself when the game quits.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RealFootball extends MIDlet {
	public static RealFootball midlet;

	private GameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			midlet = this;
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		} else {
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
