package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.RectF;

import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.solnono.realcodescan.gs1jpscan.ScanSupport;

@RunWith(RobolectricTestRunner.class)
public class ScanEngineTest {
	private static final int W = 1280, H = 720;
	private static final String GS = "\u001d";

	@After
	public void restoreFlags() {
		ScannerFlags.outputFNC1 = true;
	}

	/** A camera-sized Y plane (plus chroma) with the code drawn at (x, y), scale pixels a module. */
	static byte[] frame(BitMatrix code, int scale, int width, int height, int x, int y) {
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 220);
		for (int row = 0; row < code.getHeight() * scale; row++) {
			for (int col = 0; col < code.getWidth() * scale; col++) {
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
		return new MultiFormatWriter().encode(text, format, 0, 0, hints);
	}

	private static BarcodeResult decode(ScanEngine engine, BitMatrix code, int scale) throws MessageHolder {
		int x = (W - code.getWidth() * scale) / 2, y = (H - code.getHeight() * scale) / 2;
		return engine.decode(frame(code, scale, W, H, x, y), W, H, 160, 60, 960, 600);
	}

	private static ScanEngine engine(AppSettings settings) {
		ScanEngine engine = new ScanEngine(RuntimeEnvironment.getApplication());
		engine.applySettings(settings);
		return engine;
	}

	@Test
	public void decodesEachSymbologyToItsFormatAndElementString() throws Exception {
		ScanEngine engine = engine(new AppSettings());
		Object[][] cases = {
				{code("\u00f1010491234567890410ABC\u00f117251231", com.google.zxing.BarcodeFormat.CODE_128, false), 3,
						BarcodeFormat.GS1_128, "0104912345678904" + "10ABC" + GS + "17251231"},
				{code("010491234567890417251231" + GS + "21123456", com.google.zxing.BarcodeFormat.DATA_MATRIX, true), 8,
						BarcodeFormat.GS1_DATA_MATRIX, "010491234567890417251231" + GS + "21123456"},
				{code("0104912345678904" + GS + "10ABC", com.google.zxing.BarcodeFormat.QR_CODE, true), 8,
						BarcodeFormat.GS1_QR_CODE, "0104912345678904" + GS + "10ABC"},
				{code("https://example.jp/a", com.google.zxing.BarcodeFormat.QR_CODE, false), 8,
						BarcodeFormat.QR_CODE, "https://example.jp/a"},
				{code("4912345678904", com.google.zxing.BarcodeFormat.EAN_13, false), 3, BarcodeFormat.EAN_13, "4912345678904"},
				{code("HELLO-93", com.google.zxing.BarcodeFormat.CODE_93, false), 3, BarcodeFormat.CODE_93, "HELLO-93"},
				{code("A123456B", com.google.zxing.BarcodeFormat.CODABAR, false), 3, BarcodeFormat.CODABAR, "123456"},
		};
		for (Object[] c : cases) {
			BarcodeResult result = decode(engine, (BitMatrix) c[0], (Integer) c[1]);
			String name = String.valueOf(c[2]);
			assertEquals(name, c[2], result.format);
			assertEquals(name, c[3], result.rawText);
			assertEquals(name, c[3], result.text);
		}
		// Without outputFNC1 the shown text drops the separators; rawText keeps them.
		ScannerFlags.outputFNC1 = false;
		BarcodeResult result = decode(engine, (BitMatrix) cases[0][0], 3);
		assertEquals("0104912345678904" + "10ABC" + "17251231", result.text);
		assertEquals(cases[0][3], result.rawText);
	}

	@Test
	public void dataBarExpandedTextBecomesElementString() {
		assertEquals("0104912345678904" + "3103001250" + "10AB" + GS + "21XYZ" + GS + "17250101",
				ScanEngine.elementString("(01)04912345678904(3103)001250(10)AB(21)XYZ(17)250101"));
	}

	@Test
	public void switchedOffSymbologyIsNotDecoded() throws Exception {
		BitMatrix gs1128 = code("\u00f10104912345678904\u00f110ABC", com.google.zxing.BarcodeFormat.CODE_128, false);
		AppSettings settings = new AppSettings();
		settings.gs1128Enabled = false;
		// GS1-128 off, Code 128 on: still read, as plain Code 128.
		assertEquals(BarcodeFormat.CODE_128, decode(engine(settings), gs1128, 3).format);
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
	public void scanResult2GivesGtinAndMatchesItsBarcodeResult() {
		BarcodeResult gs1 = new BarcodeResult("0104912345678904" + "10AB", BarcodeFormat.GS1_128,
				"0104912345678904" + "10AB", null, false, null);
		ScanResult2 scan = new ScanResult2(gs1);
		assertEquals("04912345678904", scan.getDataByType(BarcodeType.CODE01_PRODUCT_CODE));
		assertTrue(scan.equals(new BarcodeResult(gs1.text, gs1.format, gs1.rawText, null, false, null)));
		assertFalse(scan.equals(new BarcodeResult("01049123456789041099", gs1.format, "01049123456789041099", null, false, null)));
		assertNull(new ScanResult2(new BarcodeResult("0104912345678", BarcodeFormat.EAN_13, "0104912345678", null, false, null))
				.getDataByType(BarcodeType.CODE01_PRODUCT_CODE));
	}

	@Test
	public void decodeManagerTurnsAndCutsTheFrame() throws Exception {
		DecodeManager manager = new DecodeManager(RuntimeEnvironment.getApplication());
		manager.addDecoder(new DecoderManager(RuntimeEnvironment.getApplication()));
		// A 640x480 frame with a QR at x 400..600, y 20..220; turned 90 degrees clockwise it lies
		// at x 259..459, y 400..600 of the 480x640 frame.
		byte[] frame = frame(code("turned", com.google.zxing.BarcodeFormat.QR_CODE, false), 8, 640, 480, 400, 20);
		BarcodeResult[] got = new BarcodeResult[1];
		decodeAndWait(manager, frame, new RectF(0, 0, 240, 380), got);
		assertNull(got[0]);
		decodeAndWait(manager, frame, new RectF(240, 380, 480, 640), got);
		assertNotNull(got[0]);
		assertEquals("turned", got[0].text);
		assertEquals(480, manager.getLastFullImage().getWidth());
		assertEquals(640, manager.getLastFullImage().getHeight());
	}

	private static void decodeAndWait(DecodeManager manager, byte[] frame, RectF rect, BarcodeResult[] got) {
		got[0] = null;
		manager.decode(frame, 640, 480, 90, rect, result -> got[0] = result);
		ScanSupport.await(() -> !manager.isBusy());
	}
}
