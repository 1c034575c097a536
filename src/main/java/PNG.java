/*
 * Builds a whole PNG file in memory. toPNG turns the pixels into rows and wraps them in a zlib
 * stream of stored blocks from zlibStored. It then frames the IHDR, IDAT and IEND chunks through
 * writeChunk, which checksums each with crc. The alpha byte of each pixel is dropped.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Writes pixels as a PNG file: 8-bit RGB, the image data in stored (uncompressed) deflate
// blocks with their CRC-32 and Adler-32 checksums, since CLDC has no zip classes
public class PNG {
	private static int[] crcTable;

	public static byte[] toPNG(int width, int height, int[] argb) throws IOException {
		// each row: filter type 0, then R, G, B of each pixel
		byte[] raw = new byte[(width * 3 + 1) * height];
		int n = 0;
		for (int y = 0; y < height; y++) {
			raw[n++] = 0;
			for (int x = 0; x < width; x++) {
				int pixel = argb[y * width + x];
				raw[n++] = (byte) (pixel >> 16);
				raw[n++] = (byte) (pixel >> 8);
				raw[n++] = (byte) pixel;
			}
		}

		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		// Bit depth 8 and colour type 2 (RGB), then default compression, filter and interlace.
		h.write(new byte[] {8, 2, 0, 0, 0});

		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		writeChunk(out, "IHDR", header.toByteArray());
		writeChunk(out, "IDAT", zlibStored(raw));
		writeChunk(out, "IEND", new byte[0]);
		return file.toByteArray();
	}

	private static byte[] zlibStored(byte[] data) throws IOException {
		ByteArrayOutputStream zlib = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(zlib);
		out.write(0x78);
		out.write(0x01);
		int pos = 0;
		do {
			int len = Math.min(0xffff, data.length - pos);
			// Stored blocks hold at most 65535 bytes, and only the last is flagged final; empty
			// data still gets one empty final block, as the do loop runs once.
			out.write(pos + len == data.length ? 1 : 0);
			out.write(len);
			out.write(len >> 8);
			// NLEN, the one's complement of LEN; both are little-endian, unlike the rest of the
			// file.
			out.write(~len);
			out.write(~len >> 8);
			out.write(data, pos, len);
			pos += len;
		} while (pos < data.length);

		// Adler-32 of the uncompressed data, written big-endian after the blocks.
		int a = 1, b = 0;
		for (int i = 0; i < data.length; i++) {
			a = (a + (data[i] & 0xff)) % 65521;
			b = (b + a) % 65521;
		}
		out.writeInt((b << 16) | a);
		return zlib.toByteArray();
	}

	private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes();
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		// The CRC covers the chunk type and data but not the length; it starts from all ones and
		// is inverted at the end.
		int crc = crc(crc(0xffffffff, name), data);
		out.writeInt(~crc);
	}

	private static int crc(int crc, byte[] data) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
				}
				crcTable[n] = c;
			}
		}
		for (int i = 0; i < data.length; i++) {
			crc = crcTable[(crc ^ data[i]) & 0xff] ^ (crc >>> 8);
		}
		return crc;
	}
}
