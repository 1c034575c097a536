/*
 * Checks the exit paths from the help screen reached by SOFT1: POUND or the exit button show the
 * promotion, and a key there ends the app.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ExitTest {
	FaceAgeApp app;

	@Before
	public void start() throws Exception {
		app = Phone.start("http://127.0.0.1:1");
		Phone.press("SOFT1");
	}

	@Test
	public void poundShowsThePromotionFromWhichTheAppEnds() throws Exception {
		Phone.press("POUND");
		assertTrue(Phone.current() instanceof TwistCanvas);
		// appEnd stays false until a key on the promotion calls destroyApp.
		assertFalse(app.canvas.appEnd);

		Phone.press("5");
		Phone.waitFor(() -> app.canvas.appEnd && MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	@Test
	public void theExitButtonShowsThePromotion() throws Exception {
		Phone.tap(300, 15);
		assertTrue(Phone.current() instanceof TwistCanvas);
	}
}
