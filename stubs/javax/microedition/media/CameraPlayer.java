// Stand-in for the handset's camera player (a device the host lacks): it is also its VideoControl,
// shows no video, tells its listeners when it starts and stops, and its snapshot is the bytes of
// the picture file that the system property camera.snapshot names (no such file: MediaException).
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.media.control.VideoControl;

/**
 * Unlike a JSR-135 player, no method here throws IllegalStateException once the player is closed,
 * so start after close simply starts it again.
 */
class CameraPlayer implements Player, VideoControl {
	private int state = UNREALIZED;
	private Vector listeners = new Vector();

	public void realize() {
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() {
		prefetch();
		if (state != STARTED) {
			state = STARTED;
			tell(PlayerListener.STARTED);
		}
	}

	public void stop() {
		if (state == STARTED) {
			state = PREFETCHED;
			tell(PlayerListener.STOPPED);
		}
	}

	public void deallocate() {
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public void close() {
		state = CLOSED;
		tell(PlayerListener.CLOSED);
	}

	/**
	 * STARTED and STOPPED events carry null data here, where JSR-135 passes the media time as a
	 * Long.
	 */
	private void tell(String event) {
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, null);
		}
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/x-camera";
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener playerListener) {
		listeners.addElement(playerListener);
	}

	public void removePlayerListener(PlayerListener playerListener) {
		listeners.removeElement(playerListener);
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	public Control getControl(String controlType) {
		return controlType.endsWith("VideoControl") ? this : null;
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplayFullScreen(boolean fullScreenMode) {
	}

	public int getDisplayWidth() {
		return 0;
	}

	public int getDisplayHeight() {
		return 0;
	}

	public void setVisible(boolean visible) {
	}

	public byte[] getSnapshot(String imageType) throws MediaException {
		String picture = System.getProperty("camera.snapshot");
		try {
			return Files.readAllBytes(Paths.get(String.valueOf(picture)));
		} catch (IOException e) {
			throw new MediaException("No snapshot from " + picture);
		}
	}
}
