/*
 * Exercises the scanning engine with synthetic camera frames. ZXing's writer draws a symbol, frame
 * paints it into a grey YUV buffer, and decode centres it and hands the buffer to a ScanEngine
 * configured from AppSettings. Decoding failures surface as MessageHolder, which the tests expect
 * for switched-off symbologies and unreadable images. The static ScannerFlags.outputFNC1 switch is
 * shared between tests, so restoreFlags puts it back after each one. The last tests cover
 * ZipExtractor and LineBufferedWriter, and bitmap wraps a fixed matrix so the readers can be
 * driven directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScanEngineTest {
	/**
	 * A 1280x720 frame; the decode calls below measure result points from x = 160 within it.
	 */
	private static final int W = 1280, H = 720;
	/**
	 * ASCII group separator, which rawText keeps between variable-length GS1 fields.
	 */
	private static final String GS = "\u001d";

	@After
	public void restoreFlags() {
		// The first test switches this static flag off; without the reset, later tests would run
		// with it off.
		ScannerFlags.outputFNC1 = true;
	}

	/** A camera-sized Y plane (plus chroma) with the code drawn at (x, y), scale pixels a module. */
	static byte[] frame(BitMatrix code, int scale, int width, int height, int x, int y) {
		// A Y plane of width*height bytes followed by half as many chroma bytes, so 1280x720 gives
		// 921600 + 460800 = 1382400. Only the Y plane is drawn on.
		byte[] frame = new byte[width * height * 3 / 2];
		// Light grey 220 as background against dark modules of 30 gives the binarizer a clear
		// contrast.
		Arrays.fill(frame, (byte) 220);
		for (int row = 0; row < code.getHeight() * scale; row++) {
			for (int col = 0; col < code.getWidth() * scale; col++) {
				// Integer division maps each frame pixel back to its module, so at scale 3 pixels
				// 0 to 2 all come from module 0. Nothing checks bounds, so the caller must keep
				// the scaled code inside the frame.
				if (code.get(col / scale, row / scale)) {
					frame[(y + row) * width + x + col] = 30;
				}
			}
		}
		return frame;
	}

	public static BitMatrix code(String text, com.google.zxing.BarcodeFormat format, boolean gs1) throws Exception {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		if (gs1) {
			hints.put(EncodeHintType.GS1_FORMAT, true);
			hints.put(EncodeHintType.DATA_MATRIX_COMPACT, true);
		}
		// Width and height 0 let the writer choose the smallest size, quiet zone included.
		return new MultiFormatWriter().encode(text, format, 0, 0, hints);
	}

	private static BarcodeResult decode(ScanEngine engine, BitMatrix code, int scale) throws MessageHolder {
		// Centres the code, for example a 300-pixel-wide code gives x = (1280 - 300) / 2 = 490.
		int x = (W - code.getWidth() * scale) / 2, y = (H - code.getHeight() * scale) / 2;
		return engine.decode(frame(code, scale, W, H, x, y), W, H, 160, 60, 960, 600);
	}

	private static ScanEngine engine(AppSettings settings) {
		ScanEngine engine = new ScanEngine(RuntimeEnvironment.getApplication());
		engine.applySettings(settings);
		return engine;
	}

	@Test
	public void readsCode93AndCodabarAndDropsSeparatorsWithoutOutputFnc1() throws Exception {
		ScanEngine engine = engine(new AppSettings());
		BarcodeResult result = decode(engine, code("HELLO-93", com.google.zxing.BarcodeFormat.CODE_93, false), 3);
		assertEquals(BarcodeFormat.CODE_93, result.format);
		assertEquals("HELLO-93", result.text);
		// The A and B start and stop characters are dropped from the result text, which the
		// assertion below checks as 123456.
		BitMatrix codabar = code("A123456B", com.google.zxing.BarcodeFormat.CODABAR, false);
		result = decode(engine, codabar, 3);
		assertEquals(BarcodeFormat.CODABAR, result.format);
		assertEquals("123456", result.text);
		// The left point is the first bar's place in the region, past the writer's 5-module margin.
		assertEquals((W - codabar.getWidth() * 3) / 2 + 5 * 3 - 160, result.points[0].getPointX(), 0);
		// Without outputFNC1 the shown text drops the separators; rawText keeps them.
		ScannerFlags.outputFNC1 = false;
		result = decode(engine, code("\u00f1010491234567890410ABC\u00f117251231", com.google.zxing.BarcodeFormat.CODE_128, false), 3);
		assertEquals("0104912345678904" + "10ABC" + "17251231", result.text);
		assertEquals("0104912345678904" + "10ABC" + GS + "17251231", result.rawText);
	}

	@Test
	public void switchedOffSymbologyIsNotDecoded() throws Exception {
		BitMatrix gs1128 = code("\u00f10104912345678904\u00f110ABC", com.google.zxing.BarcodeFormat.CODE_128, false);
		AppSettings settings = new AppSettings();
		settings.gs1128Enabled = false;
		// GS1-128 off, Code 128 on: still read, as plain Code 128.
		assertEquals(BarcodeFormat.CODE_128, decode(engine(settings), gs1128, 3).format);
		// With Code 128 and both QR switches off, neither code may decode, so each decode must
		// throw.
		settings.code128Enabled = false;
		settings.qrCodeEnabled = false;
		settings.gs1QrEnabled = false;
		ScanEngine engine = engine(settings);
		for (BitMatrix code : new BitMatrix[] {gs1128, code("hello", com.google.zxing.BarcodeFormat.QR_CODE, false)}) {
			try {
				decode(engine, code, 3);
				fail("a switched-off symbology decoded");
			} catch (MessageHolder expected) {
			}
		}
	}

	@Test
	public void unreadableImagesGiveNotFound() throws Exception {
		// A croppable source that cannot turn: try-harder gives up after the unturned pass.
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			// An all-white 64x16 matrix, so no pass can find a bar.
			new CodabarReader().decode(bitmap(new BitMatrix(64, 16)), hints);
			fail("a blank image decoded");
		} catch (MessageHolder expected) {
		}
		// A pure QR code at the right edge with a mark below it: the box is taller than wide.
		BitMatrix qr = code("hello", com.google.zxing.BarcodeFormat.QR_CODE, false);
		BitMatrix image = new BitMatrix(qr.getWidth(), 80);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) {
					image.set(x, y);
				}
			}
		}
		// A single black pixel in row 79 stretches the black area to 80 rows while its width stays
		// that of the QR code.
		image.set(qr.getWidth() - 1, 79);
		// Drops TRY_HARDER, so only PURE_BARCODE applies to the QR attempt.
		hints.clear();
		hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
		try {
			new QrCodeReader().decode(bitmap(image), hints);
			fail("a box reaching past the image decoded");
		} catch (MessageHolder expected) {
		}
	}

	@Test
	public void zipExtractorMakesSubfoldersAndReportsACutArchive() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// No entry exists for the dic folder itself, so the extractor has to create parent
			// folders on its own.
			zip.putNextEntry(new ZipEntry("dic/a.txt"));
			zip.write("first entry, in a folder with no entry of its own".getBytes());
			zip.putNextEntry(new ZipEntry("b.txt"));
			zip.write("second entry".getBytes());
		}
		String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/zip/";
		new ZipExtractor(new ByteArrayInputStream(bytes.toByteArray()), dir).extract();
		assertTrue(new File(dir, "dic/a.txt").isFile() && new File(dir, "b.txt").isFile());
		try {
			// cut inside the first entry's data
			new ZipExtractor(new ByteArrayInputStream(Arrays.copyOf(bytes.toByteArray(), 45)), dir).extract();
			fail("a cut archive extracted as if whole");
		} catch (IOException expected) {
		}
	}

	@Test
	public void lineBufferedWriterLogsEachLineUnderItsName() throws Exception {
		LineBufferedWriter writer = new LineBufferedWriter("ScanLog");
		// The second line has no newline, so it reaches the log only when close flushes it; the
		// count of 2 depends on that.
		writer.write("first\nsecond");
		writer.close();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ScanLog");
		assertEquals(2, logs.size());
		assertEquals("first", logs.get(0).msg);
		assertEquals("second", logs.get(1).msg);
	}

	/** A bitmap over a fixed black matrix; its source can be cropped but not turned. */
	private static BinaryBitmap bitmap(BitMatrix matrix) {
		LuminanceSource source = new LuminanceSource(matrix.getWidth(), matrix.getHeight()) {
			@Override
			public byte[] getRow(int y, byte[] row) {
				// Never called, since the binarizer below hands back the matrix without reading
				// luminance.
				return null;
			}

			@Override
			public byte[] getMatrix() {
				return null;
			}

			@Override
			public boolean isCropSupported() {
				return true;
			}
		};
		return new BinaryBitmap(new Binarizer(source) {
			@Override
			public BitArray getBlackRow(int y, BitArray row) {
				return matrix.getRow(y, row);
			}

			@Override
			public BitMatrix getBlackMatrix() {
				return matrix;
			}

			@Override
			public Binarizer createBinarizer(LuminanceSource source) {
				// Returns itself, so any source handed in still yields the same fixed matrix.
				return this;
			}
		});
	}
}
