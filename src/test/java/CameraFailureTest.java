import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class CameraFailureTest {
	@Test
	public void withoutASnapshotTheAdsRunAndTheAppEnds() throws Exception {
		FaceAgeApp app = Phone.start("http://127.0.0.1:1");
		System.setProperty("camera.snapshot", new File("target/no-such-picture.png").getPath());
		Phone.press("SOFT1");
		Phone.press("SOFT2");
		Phone.camera();
		Phone.press("SOFT2");
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != app);
	}
}
