/*
 * The MIDlet. It publishes itself in midlet before GameCanvas is first touched, because the
 * canvas's static initialiser reads the MIDlet-Version property through it. The first startApp
 * creates the canvas, shows it and starts its frame thread. pauseApp hides the canvas (a match
 * turns into its pause menu) and a later startApp (a resume) shows it again: directly when it is
 * still current, since setCurrent on the current canvas would have the host hide it once more
 * after showing it. The frame thread calls destroyApp itself when the game quits.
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
		} else if (Display.getDisplay(this).getCurrent() != canvas) {
			Display.getDisplay(this).setCurrent(canvas);
		} else {
			canvas.showNotify();
		}
	}

	protected void pauseApp() {
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
