import javax.microedition.media.MediaException;

// Starts the camera: the first time it sets the player up, after StopPlayer it shows and starts it again
final class StartPlayerThread extends Thread {
	private final CameraCanvas canvas;

	StartPlayerThread(CameraCanvas cameraCanvas) {
		super();
		canvas = cameraCanvas;
	}

	public void run() {
		// No player yet means the first start, which initCam handles.
		if (canvas.player == null) {
			canvas.initCam();
			return;
		}
		try {
			canvas.videoControl.setVisible(true);
			canvas.player.start();
		} catch (MediaException e) {
			// A failed start is only printed.
			e.printStackTrace();
		}
	}
}
