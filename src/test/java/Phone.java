import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.imageio.ImageIO;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

// FaceAgeApp started the README's way in Headless MicroEmulator, and worked as a user works the phone
class Phone {
	static FaceAgeApp app;

	// a fresh start; the server address points at this machine
	static FaceAgeApp start(String server) throws Exception {
		String jad = new String(Files.readAllBytes(Paths.get("PhotoEffect.jad")), "UTF-8");
		File local = File.createTempFile("PhotoEffect", ".jad");
		// A copy of the JAD with the server address swapped; the original stays as it is.
		Files.write(local.toPath(), jad.replace("http://203.0.113.10", server).getBytes("UTF-8"));
		if (app != null) {
			// the phone ends the last run before the next starts afresh
			app.destroyApp(true);
			app.notifyDestroyed();
			// Time for the ended run to wind down.
			pause(300);
		}
		// Statics outlive a run in this JVM, so each start resets the state.
		FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_SPLASH;
		// On the system class loader the app's classes are the test's own, so its fields are
		// reachable. The 320x240 screen matches the sizes the tests use.
		Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem",
				"--resizableDevice", "320", "240", "--propertiesjad", local.getPath(), "FaceAgeApp"});
		app = (FaceAgeApp) MIDletBridge.getCurrentMIDlet();
		return app;
	}

	// help, camera, OK: the preview of the picture that the camera stand-in snaps
	static FaceAgeAppCanvas capture(File picture) {
		// Read when the camera snaps, so it is set first.
		System.setProperty("camera.snapshot", picture.getPath());
		press("SOFT1");
		waitFor(() -> FaceAgeAppCanvas.currentState == FaceAgeAppCanvas.STATE_HELP);
		press("SOFT2");
		camera();
		press("SOFT2");
		waitFor(() -> FaceAgeAppCanvas.currentState == FaceAgeAppCanvas.STATE_SNAP_VIDEO && current() == app.canvas);
		return app.canvas;
	}

	// a 640x480 picture, its colours changing with x, y and the seed
	static BufferedImage picture(int seed) {
		BufferedImage picture = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// Red follows x, green y, blue x + y + seed: at (639, 479) with seed 0 that gives
				// 255, 255, 94.
				picture.setRGB(x, y, ((x * 255 / 639) << 16) | ((y * 255 / 479) << 8) | ((x + y + seed) & 0xff));
			}
		}
		return picture;
	}

	static File save(BufferedImage picture) throws Exception {
		File file = File.createTempFile("snapshot", ".png");
		ImageIO.write(picture, "png", file);
		return file;
	}

	// the camera screen once its viewfinder runs
	static CameraCanvas camera() {
		waitFor(() -> current() instanceof CameraCanvas && ((CameraCanvas) current()).player != null
				&& ((CameraCanvas) current()).player.getState() == Player.STARTED);
		return (CameraCanvas) current();
	}

	static void press(String name) {
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (Object button : DeviceFactory.getDevice().getButtons()) {
			if (((J2SEButton) button).getName().equals(name)) {
				// Pressed and released at once, with no character.
				input.buttonPressed((J2SEButton) button, '\0');
				input.buttonReleased((J2SEButton) button, '\0');
				settle();
				return;
			}
		}
		fail("no button " + name);
	}

	static void tap(int x, int y) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y);
		settle();
	}

	// until the events queued so far, and those they queue in turn, have run
	static void settle() {
		try {
			// Three rounds, each waiting up to 2 seconds; a round that times out is not reported.
			for (int i = 0; i < 3; i++) {
				CountDownLatch done = new CountDownLatch(1);
				Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
				done.await(2, TimeUnit.SECONDS);
			}
		} catch (NullPointerException e) {
			// the MIDlet has ended, and its events with it
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static Displayable current() {
		return Display.getDisplay(app).getCurrent();
	}

	// the screen as FaceAgeAppCanvas paints it
	static int[] screen() {
		// Painted off screen at the emulated size, whatever the display shows.
		Image image = Image.createImage(320, 240);
		app.canvas.paint(image.getGraphics());
		int[] rgb = new int[320 * 240];
		image.getRGB(rgb, 0, 320, 0, 0, 320, 240);
		return rgb;
	}

	static void waitFor(BooleanSupplier condition) {
		// Polls every 50 ms and fails after 20 seconds, naming the state and the screen.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); pause(50)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out in state " + FaceAgeAppCanvas.currentState + " on " + current());
			}
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
