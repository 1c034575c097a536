/*
 * Finds each soft key by trying its candidate codes in order and returning the first whose
 * upper-cased key name contains SOFT or SELECT.
 */
import javax.microedition.lcdui.Canvas;

// Soft key codes of the handset: the first known code that the handset names as that key
public class KeyEvent {
	public static final int KEY_SOFT_CENTER = -5;

	private static final int[] LEFT_SOFT = {-6, -21};
	private static final int[] RIGHT_SOFT = {-7, -22};
	private static final int[] MIDDLE_SOFT = {KEY_SOFT_CENTER, -20};

	public static int getLeftSoftkeyCode(Canvas canvas) {
		return find(canvas, LEFT_SOFT, "SOFT");
	}

	public static int getRightSoftkeyCode(Canvas canvas) {
		return find(canvas, RIGHT_SOFT, "SOFT");
	}

	public static int getMiddleSoftkeyCode(Canvas canvas) {
		return find(canvas, MIDDLE_SOFT, "SELECT");
	}

	private static int find(Canvas canvas, int[] codes, String name) {
		for (int i = 0; i < codes.length; i++) {
			// A code the handset lacks makes getKeyName throw, and that code is skipped; if no
			// candidate matches, e.g. neither -6 nor -21, the first candidate is returned.
			try {
				if (canvas.getKeyName(codes[i]).toUpperCase().indexOf(name) != -1) {
					return codes[i];
				}
			} catch (IllegalArgumentException e) {
			}
		}
		return codes[0];
	}
}
