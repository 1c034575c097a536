import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The app's text, in the small system font; type is the font style (Font.STYLE_*)
public class AFont {
	public void drawString(Graphics g, String str, int x, int y, int anchor, int type) {
		g.setFont(getFont(type));
		g.drawString(str, x, y, anchor);
	}

	public int stringWidth(String str, int type) {
		return getFont(type).stringWidth(str);
	}

	/**
	 * Looks the font up on every call; only the style varies, the face and size never do.
	 */
	private Font getFont(int type) {
		return Font.getFont(Font.FACE_SYSTEM, type, Font.SIZE_SMALL);
	}
}
