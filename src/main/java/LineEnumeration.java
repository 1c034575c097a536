import java.util.Enumeration;

import javax.microedition.lcdui.Font;

// The lines of a text that fit a width in a font, broken at spaces
public class LineEnumeration implements Enumeration {
	private Font font;
	private String text;
	private int width;
	private int pos = 0;

	public LineEnumeration(Font font, String text, int width) {
		this.font = font;
		this.text = text;
		this.width = width;
	}

	public boolean hasMoreElements() {
		return pos < text.length();
	}

	public Object nextElement() {
		int length = text.length();
		int end = pos;
		// whole words while they fit
		while (end < length) {
			// Searching from end + 1 passes the space the previous word stopped at.
			int next = text.indexOf(' ', end + 1);
			if (next == -1) {
				next = length;
			}
			if (font.substringWidth(text, pos, next - pos) > width) {
				break;
			}
			end = next;
		}
		// a word wider than the line is cut where it stops fitting
		if (end == pos) {
			// A line always gets one character, even one wider than the line, so pos always
			// advances.
			do {
				end++;
			} while (end < length && font.substringWidth(text, pos, end + 1 - pos) <= width);
		}
		String line = text.substring(pos, end);
		pos = end;
		// Spaces between lines are dropped, so a line starts at a word.
		while (pos < length && text.charAt(pos) == ' ') {
			pos++;
		}
		return line;
	}
}
