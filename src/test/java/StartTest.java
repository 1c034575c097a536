/*
 * Checks that the app opens on the splash screen, that 5 moves to help, and that the help text
 * stays inside its margins.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashThenHelpWrappedInsideTheScreen() throws Exception {
		FaceAgeApp app = Phone.start("http://127.0.0.1:1");
		Phone.waitFor(() -> Phone.current() == app.canvas);
		assertEquals(FaceAgeAppCanvas.STATE_SPLASH, FaceAgeAppCanvas.currentState);

		Phone.press("5");
		assertEquals(FaceAgeAppCanvas.STATE_HELP, FaceAgeAppCanvas.currentState);
		// the help text stands in rows 82..150, from x 20 to at most 300, on the plain background
		int[] screen = Phone.screen();
		// Column 5 lies outside the text, so its pixel gives the background; inside > 300 shows
		// text was drawn, and outside == 0 that wrapping kept it in.
		int background = screen[100 * 320 + 5];
		int inside = 0, outside = 0;
		for (int y = 82; y < 150; y++) {
			for (int x = 0; x < 320; x++) {
				if (screen[y * 320 + x] != background) {
					if (x >= 20 && x < 300) {
						inside++;
					} else {
						outside++;
					}
				}
			}
		}
		assertTrue(inside > 300);
		assertEquals(0, outside);
	}
}
