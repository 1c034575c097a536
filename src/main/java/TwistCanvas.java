import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// The promotion screen shown on exit; any key or tap on it ends the MIDlet
public class TwistCanvas extends Canvas {
	private MIDlet midlet;

	public TwistCanvas(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	/**
	 * Shows the canvas it is given, on the display of the MIDlet it is given.
	 */
	public void callPromotion(MIDlet midlet, TwistCanvas promotion) {
		Display.getDisplay(midlet).setCurrent(promotion);
	}

	protected void paint(Graphics g) {
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(f);
		g.setColor(0);
		// Black background, then white text: the first line's baseline is at mid-height, the
		// second is one font height lower.
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xffffff);
		g.drawString("Thank you for using Photo Effect", getWidth() >> 1, getHeight() >> 1,
				Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("Press any key to exit", getWidth() >> 1, (getHeight() >> 1) + f.getHeight(),
				Graphics.HCENTER | Graphics.BASELINE);
	}

	/**
	 * Any key at all ends the MIDlet, soft keys included.
	 */
	protected void keyPressed(int keyCode) {
		exit();
	}

	protected void pointerPressed(int x, int y) {
		exit();
	}

	// notifyDestroyed does not call destroyApp: the app ends its own loop first
	private void exit() {
		((FaceAgeApp) midlet).destroyApp(true);
		midlet.notifyDestroyed();
	}
}
