import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The Photo Effect MIDlet: runs FaceAgeAppCanvas's loop on a thread and shows it
public class FaceAgeApp extends MIDlet {
	FaceAgeAppCanvas canvas;

	protected void startApp() {
		// startApp runs again after a pause; only the first start makes the canvas and its thread.
		if (canvas == null) {
			canvas = new FaceAgeAppCanvas(this);
			new Thread(canvas).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		canvas.appEnd = true;
	}
}
