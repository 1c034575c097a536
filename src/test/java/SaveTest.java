/*
 * Checks saving: the file in the MicroEmulator file system must match the shown pixels one for one
 * and carry valid chunk CRCs, and a root that cannot be written must leave "Handset Not Supported"
 * in finalRoot.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SaveTest {
	@Before
	public void start() throws Exception {
		Phone.start("http://127.0.0.1:1");
	}

	@After
	public void noPhotoFolder() {
		// Clears the photo folder so later tests save to the first root again.
		System.clearProperty("fileconn.dir.photos");
	}

	@Test
	public void saveWritesTheShownPixelsAsPng() throws Exception {
		FaceAgeAppCanvas preview = Phone.capture(Phone.save(Phone.picture(0)));
		Phone.press("SOFT2");
		Phone.press("SELECT");
		assertEquals(FaceAgeAppCanvas.STATE_SAVE_STATE, FaceAgeAppCanvas.currentState);
		int[] shown = preview.renderedData.clone();
		Phone.press("SELECT");
		assertEquals(FaceAgeAppCanvas.STATE_AFTER_SAVED, FaceAgeAppCanvas.currentState);

		// no photo folder here: the first root
		String root = preview.finalRoot;
		File file = new File(System.getProperty("user.home"), ".microemulator/filesystem/"
				+ root.substring("file:///".length()) + preview.fileName + "_1.png");
		BufferedImage saved = ImageIO.read(file);
		assertEquals(320, saved.getWidth());
		assertEquals(240, saved.getHeight());
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i] & 0xffffff, saved.getRGB(i % 320, i / 320) & 0xffffff);
		}

		// each chunk's CRC-32, which javax.imageio does not check and strict viewers do
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		// Skips the 8-byte PNG signature.
		in.skipBytes(8);
		for (String type = ""; !type.equals("IEND");) {
			// Each chunk array holds the 4-byte type and the data, the part the CRC covers; the
			// stored CRC is read as unsigned to match CRC32.
			byte[] chunk = new byte[in.readInt() + 4];
			in.readFully(chunk);
			type = new String(chunk, 0, 4, "ISO-8859-1");
			CRC32 crc = new CRC32();
			crc.update(chunk);
			assertEquals(crc.getValue(), in.readInt() & 0xffffffffL);
		}
		in.close();
	}

	@Test
	public void aFailingWriteShowsHandsetNotSupported() throws Exception {
		System.setProperty("fileconn.dir.photos", "file:///nosuchroot/");
		FaceAgeAppCanvas preview = Phone.capture(Phone.save(Phone.picture(0)));
		Phone.press("SELECT");
		// the Save button, bottom middle
		Phone.tap(160, 210);
		assertEquals(FaceAgeAppCanvas.STATE_AFTER_SAVED, FaceAgeAppCanvas.currentState);
		assertEquals("Handset Not Supported", preview.finalRoot);
	}
}
