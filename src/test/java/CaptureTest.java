import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class CaptureTest {
	@Before
	public void start() throws Exception {
		Phone.start("http://127.0.0.1:1");
	}

	@Test
	public void thePreviewShowsTheSnapshotScaledToTheScreenWidth() throws Exception {
		BufferedImage picture = Phone.picture(0);
		FaceAgeAppCanvas preview = Phone.capture(Phone.save(picture));
		assertEquals(320, preview.face.getWidth());
		assertEquals(240, preview.face.getHeight());
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 320; x++) {
				// Halved from 640x480: each shown pixel is the picture's pixel at twice its
				// coordinates; alpha is ignored.
				assertEquals(picture.getRGB(x * 2, y * 2) & 0xffffff, preview.renderedData[y * 320 + x] & 0xffffff);
			}
		}
	}

	@Test
	public void aPlayerThatStopsByItselfRunsAgainHalfASecondLater() throws Exception {
		Phone.press("SOFT1");
		Phone.press("SOFT2");
		CameraCanvas camera = Phone.camera();
		long stopped = System.currentTimeMillis();
		camera.player.stop();
		Phone.waitFor(() -> camera.player.getState() == Player.STARTED);
		// The player starts again no sooner than 500 ms after it stops.
		assertTrue(System.currentTimeMillis() - stopped >= 500);
	}

	@Test
	public void aSnapshotEncodingWithParametersAfterItsHeightStillOpensTheCamera() throws Exception {
		// Set before the restart below so the new run reads it; cleared at the end for the other
		// tests.
		System.setProperty("video.snapshot.encodings", "encoding=jpeg&width=640&height=480&quality=80 encoding=png");
		Phone.start("http://127.0.0.1:1");
		Phone.press("SOFT1");
		Phone.press("SOFT2");
		Phone.camera();
		System.clearProperty("video.snapshot.encodings");
	}
}
