/*
 * Checks that the app ends when the snapshot file does not exist: once the camera runs, SOFT2 must
 * lead back to the launcher.
 */
import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class CameraFailureTest {
	@Test
	public void withoutASnapshotTheAdsRunAndTheAppEnds() throws Exception {
		Phone.start("http://127.0.0.1:1");
		System.setProperty("camera.snapshot", new File("target/no-such-picture.png").getPath());
		Phone.press("SOFT1");
		Phone.press("SOFT2");
		Phone.camera();
		Phone.press("SOFT2");
		// the app has ended: the phone's launcher runs again
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}
}
