/*
 * Encodes an Image as a baseline JPEG entirely inside the constructor. It reads every pixel with
 * getRGB, scales both quantisation tables by the quality, turns the Huffman specs into code tables
 * and writes the headers. It then walks the image in 8x8 blocks, row by row, and codes Y, Cb and
 * Cr of each block. All scan data goes through writeBits, whose bitBuffer and bitCount carry
 * unfinished bytes from call to call. The stream is flushed but not closed.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

// Writes an image to a stream as a baseline JPEG (JFIF, YCbCr without subsampling, the standard
// Huffman tables; the quality, 1 to 100, scales the standard quantisation tables)
public class JpegEncoder {
	/**
	 * ZIGZAG[k] is the row-major index (v * 8 + u) of the k-th coefficient in scan order; both the
	 * DQT output and the AC loop read through it.
	 */
	private static final int[] ZIGZAG = {
		0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
		12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
		35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
		58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63};

	private static final int[] LUMINANCE_QUANT = {
		16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55,
		14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62,
		18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92,
		49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99};

	private static final int[] CHROMINANCE_QUANT = {
		17, 18, 24, 47, 99, 99, 99, 99, 18, 21, 26, 66, 99, 99, 99, 99,
		24, 26, 56, 99, 99, 99, 99, 99, 47, 66, 99, 99, 99, 99, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99};

	// Huffman tables: the number of codes of each length 1..16, then the symbols
	private static final int[] DC_LUMINANCE_BITS = {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0};
	private static final int[] DC_CHROMINANCE_BITS = {0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
	/**
	 * DC symbols are the bit sizes of the difference, so both DC tables share this list; each BITS
	 * array's counts add up to the length of its symbol list.
	 */
	private static final int[] DC_VALUES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

	/**
	 * AC symbols hold a zero run in the high nibble and a size in the low; writeBlock uses 0x00 as
	 * end of block and 0xf0 for sixteen zeros.
	 */
	private static final int[] AC_LUMINANCE_BITS = {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d};
	private static final int[] AC_LUMINANCE_VALUES = {
		0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
		0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
		0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
		0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
		0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
		0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
		0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
		0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5,
		0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
		0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
		0xf9, 0xfa};

	private static final int[] AC_CHROMINANCE_BITS = {0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77};
	private static final int[] AC_CHROMINANCE_VALUES = {
		0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
		0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0,
		0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26,
		0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
		0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68,
		0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87,
		0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5,
		0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3,
		0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda,
		0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
		0xf9, 0xfa};

	// cos((2x + 1) u pi / 16) * C(u) / 2, C(0) = 1 / sqrt(2), else 1
	private static final double[][] COS = new double[8][8];

	static {
		// With C(u)/2 on each axis, the 2D sum gets the orthonormal factor C(u)C(v)/4; a flat
		// block of 10s gives a DC of 64 * 10 / 8 = 80 and every AC term 0.
		for (int u = 0; u < 8; u++) {
			for (int x = 0; x < 8; x++) {
				COS[u][x] = Math.cos((2 * x + 1) * u * Math.PI / 16) * (u == 0 ? Math.sqrt(0.5) : 1) / 2;
			}
		}
	}

	private OutputStream out;
	private int bitBuffer = 0;
	private int bitCount = 0;

	public JpegEncoder(Image image, int quality, OutputStream out) throws IOException {
		this.out = out;
		int width = image.getWidth();
		int height = image.getHeight();
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, 0, 0, width, height);

		// Quality 50 keeps the tables (scale 100), 75 halves them (50) and 25 doubles them (200);
		// 100 gives 0, which scaleTable raises to 1 in every entry.
		int scale = quality < 50 ? 5000 / quality : 200 - quality * 2;
		int[][] quant = {scaleTable(LUMINANCE_QUANT, scale), scaleTable(CHROMINANCE_QUANT, scale)};
		int[][][] dcCodes = {huffmanCodes(DC_LUMINANCE_BITS, DC_VALUES), huffmanCodes(DC_CHROMINANCE_BITS, DC_VALUES)};
		int[][][] acCodes = {huffmanCodes(AC_LUMINANCE_BITS, AC_LUMINANCE_VALUES),
				huffmanCodes(AC_CHROMINANCE_BITS, AC_CHROMINANCE_VALUES)};

		writeHeaders(width, height, quant);

		double[][] block = new double[3][64];
		int[] lastDc = new int[3];
		// Sizes not divisible by 8 still get whole blocks: a width of 100 gives 13 block columns,
		// and the last one repeats column 99. The header carries the true size, so decoders drop
		// the extra.
		for (int by = 0; by < height; by += 8) {
			for (int bx = 0; bx < width; bx += 8) {
				// the 8x8 block in YCbCr, edge pixels repeated past the image's edge
				for (int i = 0; i < 64; i++) {
					int x = Math.min(bx + (i & 7), width - 1);
					int y = Math.min(by + (i >> 3), height - 1);
					int pixel = rgb[y * width + x];
					int r = (pixel >> 16) & 0xff;
					int g = (pixel >> 8) & 0xff;
					int b = pixel & 0xff;
					// Y gets the -128 level shift here; Cb and Cr come out centred on 0 already,
					// as the usual +128 offset and the level shift cancel.
					block[0][i] = 0.299 * r + 0.587 * g + 0.114 * b - 128;
					block[1][i] = -0.168736 * r - 0.331264 * g + 0.5 * b;
					block[2][i] = 0.5 * r - 0.418688 * g - 0.081312 * b;
				}
				for (int c = 0; c < 3; c++) {
					int table = c == 0 ? 0 : 1;
					lastDc[c] = writeBlock(block[c], quant[table], lastDc[c], dcCodes[table], acCodes[table]);
				}
			}
		}
		// fill the last byte with 1 bits
		writeBits(0x7f, 7);
		// Seven 1 bits complete any partial byte. With 3 bits pending, one byte goes out and the
		// two leftover padding bits are never written; then 0xFF 0xD9 ends the image.
		out.write(0xff);
		out.write(0xd9);
		out.flush();
	}

	/**
	 * The +50 rounds to the nearest integer, e.g. 16 at scale 50 gives (800 + 50) / 100 = 8;
	 * entries stay in 1..255 because each is written as one byte.
	 */
	private static int[] scaleTable(int[] table, int scale) {
		int[] scaled = new int[64];
		for (int i = 0; i < 64; i++) {
			scaled[i] = Math.max(1, Math.min(255, (table[i] * scale + 50) / 100));
		}
		return scaled;
	}

	// codes[symbol] = {code, length}
	private static int[][] huffmanCodes(int[] bits, int[] values) {
		int[][] codes = new int[256][];
		int code = 0;
		int k = 0;
		for (int length = 1; length <= 16; length++) {
			for (int i = 0; i < bits[length - 1]; i++) {
				codes[values[k++]] = new int[] {code++, length};
			}
			code <<= 1;
		}
		return codes;
	}

	/**
	 * Segments go in order: start of image, JFIF, both DQT, SOF0, four DHT, then SOS. Each length
	 * counts its own two length bytes, e.g. DQT 2 + 1 + 64 = 67.
	 */
	private void writeHeaders(int width, int height, int[][] quant) throws IOException {
		out.write(new byte[] {(byte) 0xff, (byte) 0xd8});
		// JFIF 1.1, no density, no thumbnail
		out.write(new byte[] {(byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0});

		for (int t = 0; t < 2; t++) {
			writeMarker(0xdb, 67);
			out.write(t);
			for (int i = 0; i < 64; i++) {
				out.write(quant[t][ZIGZAG[i]]);
			}
		}

		writeMarker(0xc0, 17);
		out.write(8);
		out.write(height >> 8);
		out.write(height);
		out.write(width >> 8);
		out.write(width);
		out.write(3);
		for (int c = 1; c <= 3; c++) {
			out.write(c);
			// 0x11 samples every component 1x1, so chroma is not subsampled; the next byte picks
			// quant table 0 for Y and 1 for Cb and Cr.
			out.write(0x11);
			out.write(c == 1 ? 0 : 1);
		}

		writeHuffmanTable(0x00, DC_LUMINANCE_BITS, DC_VALUES);
		writeHuffmanTable(0x10, AC_LUMINANCE_BITS, AC_LUMINANCE_VALUES);
		writeHuffmanTable(0x01, DC_CHROMINANCE_BITS, DC_VALUES);
		writeHuffmanTable(0x11, AC_CHROMINANCE_BITS, AC_CHROMINANCE_VALUES);

		writeMarker(0xda, 12);
		out.write(3);
		for (int c = 1; c <= 3; c++) {
			out.write(c);
			out.write(c == 1 ? 0x00 : 0x11);
		}
		out.write(new byte[] {0, 63, 0});
	}

	private void writeMarker(int marker, int length) throws IOException {
		out.write(0xff);
		out.write(marker);
		out.write(length >> 8);
		out.write(length);
	}

	private void writeHuffmanTable(int classAndId, int[] bits, int[] values) throws IOException {
		writeMarker(0xc4, 3 + 16 + values.length);
		out.write(classAndId);
		for (int i = 0; i < 16; i++) {
			out.write(bits[i]);
		}
		for (int i = 0; i < values.length; i++) {
			out.write(values[i]);
		}
	}

	// DCT, quantisation and Huffman coding of one block; returns its DC value
	private int writeBlock(double[] data, int[] quant, int lastDc, int[][] dcCodes, int[][] acCodes) throws IOException {
		int[] coefficients = new int[64];
		for (int v = 0; v < 8; v++) {
			for (int u = 0; u < 8; u++) {
				double sum = 0;
				for (int y = 0; y < 8; y++) {
					for (int x = 0; x < 8; x++) {
						sum += data[y * 8 + x] * COS[u][x] * COS[v][y];
					}
				}
				int i = v * 8 + u;
				// coefficients stays row-major like quant; floor(x + 0.5) rounds halves up, so 2.5
				// gives 3 and -2.5 gives -2.
				coefficients[i] = (int) Math.floor(sum / quant[i] + 0.5);
			}
		}

		int dc = coefficients[0];
		// The DC is coded as its difference from the previous block of the same component; the
		// caller keeps that value through the return.
		writeValue(dcCodes, 0, dc - lastDc);
		int run = 0;
		for (int k = 1; k < 64; k++) {
			int ac = coefficients[ZIGZAG[k]];
			if (ac == 0) {
				run++;
				continue;
			}
			// A run of more than 15 zeros before a nonzero value first emits one 0xf0 per 16
			// zeros: a run of 20 gives one 0xf0, then the value with run 4.
			while (run > 15) {
				writeBits(acCodes[0xf0][0], acCodes[0xf0][1]);
				run -= 16;
			}
			writeValue(acCodes, run << 4, ac);
			run = 0;
		}
		// Trailing zeros get a single end-of-block code; a block whose last coefficient is nonzero
		// needs none.
		if (run > 0) {
			writeBits(acCodes[0][0], acCodes[0][1]);
		}
		return dc;
	}

	// the code of (run << 4 | size of value), then the value's bits
	private void writeValue(int[][] codes, int run, int value) throws IOException {
		int magnitude = value < 0 ? -value : value;
		// size is the bit count of the magnitude, 0 for a zero value, so 5 and -5 both give 3; run
		// | size is then the Huffman symbol.
		int size = 0;
		while (magnitude > 0) {
			magnitude >>= 1;
			size++;
		}
		int[] code = codes[run | size];
		writeBits(code[0], code[1]);
		if (size > 0) {
			// A negative value goes out as value + 2^size - 1: -5 becomes 2, sent as 010, while 5
			// is sent as 101.
			writeBits(value < 0 ? value + (1 << size) - 1 : value, size);
		}
	}

	private void writeBits(int bits, int count) throws IOException {
		// New bits are masked to count bits and appended below the pending ones; count is at most
		// 16 and fewer than 8 bits stay pending, so the meaningful bits fit an int.
		bitBuffer = (bitBuffer << count) | (bits & ((1 << count) - 1));
		bitCount += count;
		while (bitCount >= 8) {
			int b = (bitBuffer >> (bitCount - 8)) & 0xff;
			out.write(b);
			// A 0xff byte in the scan is followed by a 0 byte, so decoders do not read it as a
			// marker.
			if (b == 0xff) {
				out.write(0);
			}
			bitCount -= 8;
		}
	}
}
