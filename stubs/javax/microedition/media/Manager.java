// Stand-in for JSR-135's Manager: MicroEmulator's answers null for every locator and the host has
// no camera (a device), so capture:// locators get the stand-in CameraPlayer. It must stand before
// microemulator.jar on the class path.
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
	/**
	 * A null locator gives NullPointerException here, where JSR-135 throws
	 * IllegalArgumentException.
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!locator.startsWith("capture://")) {
			throw new MediaException("No player for " + locator);
		}
		return new CameraPlayer();
	}
}
