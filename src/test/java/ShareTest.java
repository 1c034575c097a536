import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.microemu.app.ui.Message;

import com.sun.net.httpserver.HttpServer;

public class ShareTest {
	@Test
	public void shareUploadsTheJpegAndAsksForItsPublishPage() throws Exception {
		File uploads = Files.createTempDirectory("uploads").toFile();
		// Port 0 lets the system pick a free port, read back from the server address.
		HttpServer server = PhotoEffectServer.start(0, uploads);
		String address = "http://127.0.0.1:" + server.getAddress().getPort();
		Vector<String> messages = new Vector<String>();
		Message.addListener((level, title, text, throwable) -> messages.add(text));

		Phone.start(address);
		FaceAgeAppCanvas preview = Phone.capture(Phone.save(Phone.picture(0)));
		Phone.press("SELECT");
		// Cloned so later repaints cannot change the pixels compared with the upload.
		int[] shown = preview.renderedData.clone();
		Phone.press("SOFT2");
		String page = address + "/PhotoEffect/publishFacebook.php?imglink=";
		Phone.waitFor(() -> messages.toString().contains(page));

		String request = messages.toString();
		// The Vector prints as "[a, b]", so the URL ends at whitespace, ']' or ','.
		String url = request.substring(request.indexOf(page)).split("[\\s\\],]")[0];
		String name = url.substring(page.length());
		assertTrue(name.matches("\\d+\\.jpg"));
		BufferedImage uploaded = ImageIO.read(new File(uploads, name));
		assertEquals(320, uploaded.getWidth());
		assertEquals(240, uploaded.getHeight());
		long difference = 0;
		for (int i = 0; i < shown.length; i++) {
			// Pixel i sits at column i % 320, row i / 320; i = 321 is (1, 1).
			int a = shown[i], b = uploaded.getRGB(i % 320, i / 320);
			// Compares blue, green and red bytes only; alpha is ignored.
			for (int shift = 0; shift < 24; shift += 8) {
				difference += Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff));
			}
		}
		// The mean per-channel difference must stay under 3 of 255, which allows for JPEG loss.
		assertTrue(difference / (shown.length * 3) < 3);

		HttpURLConnection publish = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, publish.getResponseCode());
		// With "\\A" as delimiter the whole body is one token.
		assertTrue(new Scanner(publish.getInputStream()).useDelimiter("\\A").next().contains(name));
		server.stop(0);
	}

	@Test
	public void aFailedUploadOpensNoPublishPage() throws Exception {
		Vector<String> messages = new Vector<String>();
		Message.addListener((level, title, text, throwable) -> messages.add(text));

		// nothing listens on port 1
		Phone.start("http://127.0.0.1:1");
		FaceAgeAppCanvas preview = Phone.capture(Phone.save(Phone.picture(0)));
		Phone.press("SELECT");
		Phone.press("SOFT2");
		Phone.waitFor(() -> !preview.facebookUploading);
		// Gives late messages time to arrive before asserting none asked for the page.
		Phone.pause(1000);
		assertFalse(messages.toString().contains("publishFacebook"));
	}
}
