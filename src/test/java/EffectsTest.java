/*
 * Checks that each SOFT2 press on the preview changes the picture and that the looks repeat after
 * twelve.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class EffectsTest {
	@Test
	public void eachPressShowsTheNextLookAndTwelveComeRound() throws Exception {
		Phone.start("http://127.0.0.1:1");
		Phone.capture(Phone.save(Phone.picture(0)));
		int[] photo = Phone.screen();
		Phone.press("SOFT2");
		int[] first = Phone.screen();
		assertFalse(Arrays.equals(photo, first));
		Phone.press("SOFT2");
		int[] second = Phone.screen();
		assertFalse(Arrays.equals(first, second));

		// Eleven more presses make thirteen in all, so the screen is back at the first look; a tap
		// on the effect button then moves on to the second.
		for (int i = 2; i < 13; i++) {
			Phone.press("SOFT2");
		}
		assertArrayEquals(first, Phone.screen());
		// the effect button, bottom right
		Phone.tap(290, 210);
		assertArrayEquals(second, Phone.screen());
	}
}
