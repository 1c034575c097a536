/*
 * Checks the back and camera buttons around the preview. Back on the preview retakes the photo,
 * back on the result returns to the preview, and the camera button after saving reopens the
 * camera.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

public class RetakeTest {
	@Before
	public void start() throws Exception {
		Phone.start("http://127.0.0.1:1");
	}

	@Test
	public void backOnThePreviewTakesANewPhoto() throws Exception {
		FaceAgeAppCanvas preview = Phone.capture(Phone.save(Phone.picture(0)));
		Phone.press("SOFT1");
		assertTrue(Phone.current() instanceof CameraCanvas);

		BufferedImage second = Phone.picture(128);
		System.setProperty("camera.snapshot", Phone.save(second).getPath());
		Phone.press("SELECT");
		Phone.waitFor(() -> Phone.current() == preview && FaceAgeAppCanvas.currentState == FaceAgeAppCanvas.STATE_SNAP_VIDEO);
		// The 640-wide picture is shown 320 wide, so screen point (50, 30) comes from picture
		// point (100, 60); alpha is masked off on both sides.
		assertEquals(second.getRGB(100, 60) & 0xffffff, preview.renderedData[30 * 320 + 50] & 0xffffff);
	}

	@Test
	public void backOnTheResultReturnsToThePreview() throws Exception {
		Phone.capture(Phone.save(Phone.picture(0)));
		Phone.press("SELECT");
		// SELECT on the preview moves to the save state, which the Back tap must then undo.
		assertEquals(FaceAgeAppCanvas.STATE_SAVE_STATE, FaceAgeAppCanvas.currentState);
		// the Back button, bottom left
		Phone.tap(30, 210);
		assertEquals(FaceAgeAppCanvas.STATE_SNAP_VIDEO, FaceAgeAppCanvas.currentState);
	}

	@Test
	public void theCameraButtonAfterSavingOpensTheCamera() throws Exception {
		Phone.capture(Phone.save(Phone.picture(0)));
		Phone.press("SELECT");
		Phone.press("SELECT");
		assertEquals(FaceAgeAppCanvas.STATE_AFTER_SAVED, FaceAgeAppCanvas.currentState);
		// the camera button, bottom left
		Phone.tap(30, 210);
		Phone.camera();
	}
}
