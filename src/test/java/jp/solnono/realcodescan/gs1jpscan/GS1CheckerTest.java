package jp.solnono.realcodescan.gs1jpscan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.solnono.gs1encoders.jni.GS1Encoder;
import jp.solnono.gs1encoders.jni.ScanDataException;
import jp.solnono.ocr.jni.OCRIMG;
import jp.solnono.realcodescan.gs1jpscan.models.AIError;

/**
 * The GS1Encoder/GS1Checker rules MainActivity.showResult and its dialogs rest on: what the
 * encoder refuses in each pass, and the error bits, AI lists and AI errors it leaves to GS1Checker.
 */
@RunWith(RobolectricTestRunner.class)
public class GS1CheckerTest {
	private static final String GS = "\u001d";

	@Before
	public void loadEncoderLibrary() {
		// GS1Encoder's natives sit in RealCodeScan, which OCRIMG loads.
		OCRIMG.getInstance();
	}

	private static GS1Encoder scan(String data, boolean requisiteAIs) throws Exception {
		GS1Encoder encoder = new GS1Encoder();
		encoder.setPermitUnknownAIs(true);
		encoder.setValidationEnabled(GS1Encoder.ValidationType.RequisiteAIs, requisiteAIs);
		encoder.setScanData(data);
		return encoder;
	}

	@Test
	public void onlyTheSecondPassRefusesAMissingGtin() throws Exception {
		assertArrayEquals(new String[]{"(10) ABC"}, scan("]C110ABC", false).getHumanReadableInfo());
		try {
			scan("]C110ABC", true);
			fail("10 without 01 or 02 passed RequisiteAIs");
		} catch (ScanDataException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("(10)"));
		}
	}

	@Test
	public void contentFaultsAreLeftToTheChecker() throws Exception {
		byte[] buf = new byte[64];
		scan("]C1(01)24987654321012(10)ABCDEFGHIJKLMNOPQRSTUVWXY", true);
		assertArrayEquals(new String[]{"01", "10"}, GS1Checker.getErrorAIList(16, buf));
		AIError over = GS1Checker.getAIErrors()[0];
		assertTrue(over.isErrorSizeOver());
		assertEquals(GS1Checker.getValueLengthFromAI(10), over.start);
		assertEquals(25, over.end);

		scan("]d2" + "0104912345678904" + GS + "1727123" + GS + "10A", true);
		assertArrayEquals(new String[]{"01"}, GS1Checker.getErrorAIList(1, buf));
		assertArrayEquals(new String[]{"17"}, GS1Checker.getErrorAIList(4, buf));
		assertNull(GS1Checker.getErrorAIList(8, buf));
	}

	@Test
	public void datesFormatOnlyWhenValid() {
		assertEquals("2027/12/31", GS1Checker.formatAiValue("17", "271231"));
		assertEquals("271332", GS1Checker.formatAiValue("17", "271332"));
	}
}
