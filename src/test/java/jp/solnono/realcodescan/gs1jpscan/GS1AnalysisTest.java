/*
 * Checks how MainActivity splits a scanned string into GS1 rows and labels its symbology. Each
 * test starts a licensed, reading activity through ScanSupport.start, and tearDown puts back the
 * shared state. Scans go in through ScanSupport.scan, and results are read back from the result
 * list, the label above it and the newest dialog Robolectric tracks. lines turns each row into "AI
 * name value" so whole lists compare at once. commonErrors runs one GS1-128 scan and returns the
 * text of the error dialog it opens, dismissing it before the next scan.
 */
package jp.solnono.realcodescan.gs1jpscan;

import static jp.solnono.realcodescan.gs1jpscan.ScanSupport.rows;
import static jp.solnono.realcodescan.gs1jpscan.ScanSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.solnono.realcodescan.gs1jpscan.models.GS1Code;
import unnamed.BarcodeFormat;
import unnamed.ErrorDialog;

/** GS1 analysis of scans delivered to MainActivity as message 12, behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class GS1AnalysisTest {
	/**
	 * The decoder gives this group separator for each FNC1; it ends a variable-length field such
	 * as AI 21 or 30 when another AI follows.
	 */
	private static final String GS = "\u001d";
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = ScanSupport.start(true);
	}

	@After
	public void tearDown() {
		ScanSupport.reset();
	}

	@Test
	public void gs1128ListsNamedRowsWithoutCommonErrors() {
		// AI 01 has a fixed 14 digits and AI 17 a fixed six, and AI 10 comes last, so no separator
		// is needed; all three come back as named rows and no error dialog opens.
		scan(activity, BarcodeFormat.GS1_128, "0124987654321012" + "17271231" + "10ABC123");
		assertEquals(Arrays.asList("01 商品コード(GTIN) 24987654321012", "17 有効期限 271231", "10 ロット番号 ABC123"),
				lines(rows(activity)));
		assertEquals("GS1-128", label().getText().toString());
		assertNull(ShadowDialog.getLatestDialog());
		// the type lists carry the expiry as a date
		activity.findViewById(R.id.btt_drug).performClick();
		ListAdapter dialogRows = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listResultDialog)).getAdapter();
		// The drug list's second row is AI 17; its value must show a four-digit year, month and
		// day, so it cannot equal the raw six digits.
		String expiry = ((GS1Code) dialogRows.getItem(1)).value;
		assertTrue(expiry, expiry.contains("2027") && expiry.contains("12") && expiry.contains("31") && !expiry.equals("271231"));
	}

	@Test
	public void contentFaultsOpenTheCommonErrorDialog() {
		String head = "0124987654321012" + "17271231";
		// A space inside AI 10 is reported with its row, and a triangle marks where the bad
		// character stood.
		String text = commonErrors(head + "10AB C123");
		assertTrue(text, text.contains("10:ロット番号 AB\u25B2C123"));
		// Twenty-three characters after the 10 exceed the AI's limit of 20.
		text = commonErrors(head + "10ABCDEFGHIJKLMNOPQRSTUVW");
		assertTrue(text, text.contains("AI(10)の桁数は最大20桁です。"));
		// Parentheses around an AI are a fault when they are encoded in the data, and the message
		// quotes the offending (01).
		text = commonErrors("(01)24987654321012" + "17271231" + "10ABC123");
		assertTrue(text, text.contains("AIを囲むカッコをエンコードしてはいけません。") && text.contains("(01)"));
	}

	@Test
	public void aMissingGtinIsListedAndTheSecondPassRefusalShownByTheCheck() {
		// With only AI 10 the row is still listed; the fault appears only when the general check
		// runs.
		scan(activity, BarcodeFormat.GS1_128, "10ABC123");
		assertEquals(Arrays.asList("10 ロット番号 ABC123"), lines(rows(activity)));
		assertEquals("GS1-128", label().getText().toString());
		activity.findViewById(R.id.btt_general).performClick();
		Dialog check = ShadowDialog.getLatestDialog();
		check.findViewById(R.id.btnCheck).performClick();
		String text = ((TextView) check.findViewById(R.id.tv_check_result)).getText().toString();
		assertTrue(text, text.contains("(10)") && text.contains("01 or 02"));
	}

	@Test
	public void dataMatrixListsFourRowsAndAWeightWithItsUnit() {
		// The separator ends the variable AI 21 so that AI 30 can follow; the four rows are 01,
		// 17, 21 and 30.
		scan(activity, BarcodeFormat.GS1_DATA_MATRIX, "0104912345678904" + "17271231" + "21SER1" + GS + "3010");
		assertEquals(4, rows(activity).getCount());
		assertNull(ShadowDialog.getLatestDialog());
		// AI 3103 is net weight in kilograms with three decimals, so 001250 shows as 1.250kg in
		// the second row.
		scan(activity, BarcodeFormat.GS1_DATA_MATRIX, "0104912345678904" + "3103001250");
		TextView weight = rows(activity).getView(1, null, null).findViewById(R.id.tvItemValue);
		assertEquals("1.250kg", weight.getText().toString());
	}

	@Test
	public void notGs1AndRetailCodes() {
		scan(activity, BarcodeFormat.GS1_QR_CODE, "HELLO");
		// Text with no AIs gives a not-GS1 label whose first character is red, and an error dialog
		// with a message opens.
		assertTrue(label().getText().toString().startsWith(activity.getString(R.string.not_gs1)));
		assertEquals(0xFFFF0000, ((Spanned) label().getText()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(detail instanceof ErrorDialog);
		assertFalse(((TextView) detail.findViewById(R.id.tvErrorMessage)).getText().toString().isEmpty());

		scan(activity, BarcodeFormat.EAN_13, "4901234567894");
		// EAN-13 gives one row with no AI, printed as null, a dash for the name and the whole
		// number as the value.
		assertEquals(Arrays.asList("null - 4901234567894"), lines(rows(activity)));
		assertEquals("EAN/JAN-13", label().getText().toString());
	}

	@Test
	public void digitalLinkIsLabelledAndSplit() {
		// A GS1 Digital Link URI is split at its path into AI rows.
		scan(activity, BarcodeFormat.QR_CODE, "https://id.gs1.org/01/04912345678904/10/ABC");
		assertEquals("QRコード（GS1 Digital Link URI方式）", label().getText().toString());
		assertEquals(Arrays.asList("01 商品コード(GTIN) 04912345678904", "10 ロット番号 ABC"), lines(rows(activity)));
	}

	private String commonErrors(String data) {
		scan(activity, BarcodeFormat.GS1_128, data);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.tvCheckResult)).getText().toString();
		dialog.dismiss();
		return text;
	}

	private TextView label() {
		return activity.findViewById(R.id.tv_check_all);
	}

	static List<String> lines(ListAdapter adapter) {
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			GS1Code code = (GS1Code) adapter.getItem(i);
			lines.add(code.ai + " " + code.key + " " + code.value);
		}
		return lines;
	}
}
