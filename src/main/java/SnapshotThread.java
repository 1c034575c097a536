/*
 * When getSnapData reports a photo, the thread scales it to the screen width, keeping its aspect.
 * It then stops the camera, hands the photo over and shows the face canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

// Takes the snapshot and hands the photo, scaled to the screen width, to FaceAgeAppCanvas
final class SnapshotThread extends Thread {
	private final CameraCanvas canvas;

	SnapshotThread(CameraCanvas cameraCanvas) {
		super();
		canvas = cameraCanvas;
	}

	public void run() {
		if (!canvas.getSnapData()) {
			return;
		}
		FaceAgeAppCanvas faceCanvas = canvas.faceAgeCanvas;
		Image photo = canvas.getDisplayImage();
		int width = faceCanvas.getScreenWidth();
		// E.g. a 640x480 photo at width 320 becomes 320x240.
		photo = canvas.rescaleImage(photo, width, photo.getHeight() * width / photo.getWidth());
		canvas.StopPlayer();
		faceCanvas.setFace(photo);
		FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_SNAP_LOADING;
		Display.getDisplay(canvas.midlet).setCurrent(faceCanvas);
	}
}
