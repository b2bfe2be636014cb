/*
 * Exercises MainActivity's screens and dialogs apart from the GS1 parsing itself. Tests that need
 * no camera use launch, which only stores an agreement version and builds the activity. Tests that
 * need scans use ScanSupport.start and ScanSupport.scan. openCheck, detail, result and colorOf
 * then drive a type-check dialog and read its result text. tearDown resets the statics that
 * outlive each activity. Started intents, toasts and dialogs are taken from Robolectric's shadows,
 * which record them instead of showing anything.
 */
package jp.solnono.realcodescan.gs1jpscan;

import static jp.solnono.realcodescan.gs1jpscan.ScanSupport.prefs;
import static jp.solnono.realcodescan.gs1jpscan.ScanSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AgreementDialog;
import unnamed.BarcodeFormat;
import unnamed.ErrorDialog;
import unnamed.ViewIds;
import unnamed.ZoomConfig;

/** MainActivity's own jobs: screens, licence, agreement, info, type checks, details, share, reading and zoom. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String GS = "\u001d";
	/**
	 * GS1-128 data for the drug check: AI 01, then AI 17, then AI 30 with a count of 10 ended by
	 * the separator, and AI 10 last.
	 */
	private static final String DRUG_128 = "0124987654321012" + "17271231" + "3010" + GS + "10ABC123";
	/**
	 * Opaque red in ARGB, the colour the tests expect on fault text.
	 */
	private static final int RED = 0xFFFF0000;

	@After
	public void tearDown() {
		ScanSupport.reset();
	}

	@Test
	public void startScreenSwitchesToReadingAndBackAndAsksForTheCamera() {
		// Version 2 counts as already agreed, so no agreement dialog covers the start screen; the
		// camera permission is requested at once.
		MainActivity activity = launch(2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.read_barcode_layout).getVisibility());
		assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.CAMERA));

		((ViewGroup) activity.findViewById(R.id.main_layout)).getChildAt(1).performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.read_barcode_layout).getVisibility());
		// Back returns true, meaning it was consumed, and goes back to the start screen instead of
		// leaving the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.read_barcode_layout).getVisibility());
	}

	@Test
	public void withoutLicenceTheScanAreaStaysHiddenAndRegistrationFails() {
		// launch never sets the licence status, so the scan area stays hidden and registration
		// reports failure in a toast.
		MainActivity activity = launch(2);
		assertEquals(View.GONE, activity.findViewById(ViewIds.mRCSContainer).getVisibility());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登録に失敗しました。"));
	}

	@Test
	public void agreeingIsPossibleOnlyWhileTickedAndIsRemembered() {
		// Version 1 makes the activity show the agreement dialog on start.
		MainActivity activity = launch(1);
		AgreementDialog dialog = (AgreementDialog) ShadowDialog.getLatestDialog();
		View agree = dialog.findViewById(R.id.btAgree);
		CheckBox box = dialog.findViewById(R.id.cbAgree);
		assertFalse(agree.isEnabled());
		// The agree button follows the tick: on, then off, then on again before agreeing.
		box.performClick();
		assertTrue(agree.isEnabled());
		box.performClick();
		assertFalse(agree.isEnabled());
		box.performClick();
		agree.performClick();
		// Idling the main looper lets posted work finish before the dialog and preferences are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// The value is read with 1 as the default, so only a stored 2 passes.
		assertEquals(2, prefs().getInt("documentVersion", 1));

		ShadowDialog.reset();
		// A second start reads the stored version and shows no agreement.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void closingTheAgreementWithoutAgreeingFinishes() {
		MainActivity activity = launch(1);
		// Closing without agreeing finishes the activity and leaves the stored version at 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.btClose).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(1, prefs().getInt("documentVersion", 1));
	}

	@Test
	public void infoDialogShowsVersionPolicyAndWebPage() {
		MainActivity activity = launch(2);
		// The bottom layout opens the info dialog, whose version line is app_version filled in
		// with 1.0.
		activity.findViewById(R.id.layout_bottom).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(String.format(activity.getString(R.string.app_version), "1.0"),
				((TextView) info.findViewById(R.id.dialog_Version)).getText().toString());
		// The link text starts a view intent for main_url.
		info.findViewById(R.id.tvUrl).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(activity.getString(R.string.main_url), web.getDataString());
		// The policy link reopens the agreement in its redisplay layout and hides the first-time
		// part.
		info.findViewById(R.id.tvPolicy).performClick();
		AgreementDialog policy = (AgreementDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, policy.findViewById(R.id.lRedisp).getVisibility());
		assertEquals(View.GONE, policy.findViewById(R.id.lFIrst).getVisibility());
		info.findViewById(R.id.btnDialogOK).performClick();
		assertFalse(info.isShowing());
	}

	@Test
	public void drugCheckPassesAndAMissingExpiryIsRed() {
		MainActivity activity = ScanSupport.start(true);
		// The type-check buttons stay disabled until a scan has been analysed.
		assertFalse(activity.findViewById(R.id.btt_drug).isEnabled());
		scan(activity, BarcodeFormat.GS1_128, DRUG_128);
		Dialog check = openCheck(activity, R.id.btt_drug);
		assertEquals(activity.getString(R.string.drug), ((TextView) check.findViewById(R.id.dialog_Title)).getText().toString());
		assertEquals(activity.getString(R.string.msg_check_detail), result(check).getText().toString());
		check.findViewById(R.id.btnCheck).performClick();
		assertEquals(activity.getString(R.string.msg_no_prob), result(check).getText().toString());
		// back first restores the rule text, then closes
		check.findViewById(R.id.btn_back).performClick();
		assertEquals(activity.getString(R.string.msg_check_detail), result(check).getText().toString());
		check.findViewById(R.id.btn_back).performClick();
		assertFalse(check.isShowing());

		// The same data without AI 17, so the drug check marks the missing-date message red.
		scan(activity, BarcodeFormat.GS1_128, "0124987654321012" + "3010" + GS + "10ABC123");
		check = openCheck(activity, R.id.btt_drug);
		check.findViewById(R.id.btnCheck).performClick();
		assertEquals(RED, colorOf(result(check), activity.getString(R.string.msg_not_date)));
	}

	@Test
	public void deviceCheckFaults() {
		MainActivity activity = ScanSupport.start(true);
		// GS1 QR is not a symbology the device check accepts, so it says so before any check and
		// leaves the check button disabled.
		scan(activity, BarcodeFormat.GS1_QR_CODE, "0104912345678904" + "17271231" + "10ABC");
		Dialog check = openCheck(activity, R.id.btt_medicine);
		assertEquals(activity.getString(R.string.msg_not_type_of_machine), result(check).getText().toString());
		assertFalse(check.findViewById(R.id.btnCheck).isEnabled());

		scan(activity, BarcodeFormat.GS1_128, "0104912345678904" + "3103001250");
		assertTrue(detail(activity, R.id.btt_medicine).contains(activity.getString(R.string.msg_first_digit_machine)));

		// The check digit for 0491234567890 is 4: weights 3 and 1 from the right give a sum of
		// 116, and 120 − 116 = 4. Ending in 5 therefore brings the wrong-digit message.
		scan(activity, BarcodeFormat.GS1_DATA_MATRIX, "0104912345678905" + "17271231" + "10ABC");
		assertTrue(detail(activity, R.id.btt_medicine).contains(activity.getString(R.string.msg_wrong_digit)));
	}

	@Test
	public void checksReadTheGtinOfAi02WithoutAi01() {
		MainActivity activity = ScanSupport.start(true);
		// AI 02 stands where AI 01 would, and AI 37 is ended by the separator; each of the three
		// checks still finds the GTIN and reports its own digit rule.
		scan(activity, BarcodeFormat.GS1_128, "0214912345678901" + "17271231" + "3710" + GS + "3103001250" + "10LOT1");
		assertTrue(detail(activity, R.id.btt_drug).contains(activity.getString(R.string.msg_wrong_next_digit)));
		assertTrue(detail(activity, R.id.btt_medicine).contains(activity.getString(R.string.msg_first_digit_machine)));
		assertTrue(detail(activity, R.id.btt_material).contains(activity.getString(R.string.msg_first_digit)));
	}

	@Test
	public void urlButtonOpensAi8200OrIsDisabled() {
		MainActivity activity = ScanSupport.start(true);
		scan(activity, BarcodeFormat.GS1_128, DRUG_128);
		// Without AI 8200 the URL button is disabled.
		assertFalse(openCheck(activity, R.id.btt_general).findViewById(R.id.btnURL).isEnabled());
		scan(activity, BarcodeFormat.GS1_128, DRUG_128 + GS + "8200example.com/p");
		openCheck(activity, R.id.btt_general).findViewById(R.id.btnURL).performClick();
		assertEquals("http://example.com/p", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareSendsTheLinesRawDataAndFrameOnceUntilTheChooserReturns() {
		MainActivity activity = ScanSupport.start(true);
		scan(activity, BarcodeFormat.GS1_128, DRUG_128);
		activity.findViewById(R.id.btnSend).performClick();
		// The chooser is started for a result with request code 1991, and the SEND intent sits
		// inside it as EXTRA_INTENT.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1991, chooser.requestCode);
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("01, 商品コード(GTIN), 24987654321012\n") && text.contains("10, ロット番号, ABC123\n"));
		// The raw data shows each separator as <FNC1>.
		assertTrue(text, text.contains("■ 生データ\n" + "0124987654321012172712313010<FNC1>10ABC123\n"));
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The kept frame is shared as image.png through a content URI under the app's provider
		// authority.
		assertEquals("content://jp.solnono.realcodescan.gs1jpscan.provider/images/image.png", image.toString());

		// A second press before the chooser returns starts nothing; the cancelled result then lets
		// sharing start again.
		activity.findViewById(R.id.btnSend).performClick();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

		// from the check dialog: that type's names and the check text
		Dialog check = openCheck(activity, R.id.btt_drug);
		check.findViewById(R.id.btnCheck).performClick();
		check.findViewById(R.id.btnShare).performClick();
		send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		text = send.getStringExtra(Intent.EXTRA_TEXT);
		// When shared from the drug check, AI 10 carries that type's name instead of the general
		// lot name.
		assertTrue(text, text.contains("10, 製造番号, ABC123\n"));
		// The check text follows the sougou heading.
		assertTrue(text, text.contains(activity.getString(R.string.sougou) + "\n" + activity.getString(R.string.msg_no_prob)));
	}

	@Test
	public void shareOfAFirstScanThatIsAPlainQrSendsItsRawData() {
		MainActivity activity = ScanSupport.start(true);
		// A plain QR code as the first scan still gets its raw data shared.
		scan(activity, BarcodeFormat.QR_CODE, "hello");
		activity.findViewById(R.id.btnSend).performClick();
		Intent send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("■ 生データ\n" + "hello\n"));
	}

	@Test
	public void detailDialogShowsTheSymbologyAndFnc1MarkedData() {
		MainActivity activity = ScanSupport.start(true);
		scan(activity, BarcodeFormat.GS1_128, DRUG_128);
		activity.findViewById(R.id.btnDetail).performClick();
		ErrorDialog detail = (ErrorDialog) ShadowDialog.getLatestDialog();
		assertEquals("GS1-128", ((TextView) detail.findViewById(R.id.tvErrorSymbology)).getText().toString());
		// The detail dialog shows the symbology name and the raw data with separators written as
		// <FNC1>.
		assertEquals("0124987654321012172712313010<FNC1>10ABC123", ((TextView) detail.findViewById(R.id.tvErrorData)).getText().toString());
		detail.findViewById(R.id.btnErrorClose).performClick();
		assertFalse(detail.isShowing());
	}

	@Test
	public void readingButtonAndZoomSteps() {
		ZoomConfig.initialZoom = 0; // as before the first start's onCreate sets it
		ScanSupport.reset();
		MainActivity activity = ScanSupport.start(true);
		TextView auto = activity.findViewById(R.id.btn_auto);
		// Reading is on after start, so the button offers to stop.
		assertEquals(activity.getString(R.string.stop_reading), auto.getText().toString());
		auto.performClick();
		assertEquals(activity.getString(R.string.start_reading), auto.getText().toString());
		int zoom = ZoomConfig.from(activity).zoomLevel;
		// After reset the zoom starts at 20 and each step is 5: two steps in give 30, and one step
		// out gives 25.
		assertEquals(20, zoom);
		activity.findViewById(R.id.btnZoomIn).performClick();
		activity.findViewById(R.id.btnZoomIn).performClick();
		assertEquals(zoom + 10, ZoomConfig.from(activity).zoomLevel);
		activity.findViewById(R.id.btnZoomOut).performClick();
		assertEquals(zoom + 5, ZoomConfig.from(activity).zoomLevel);
	}

	private static MainActivity launch(int documentVersion) {
		// commit writes before it returns, so onCreate sees the version.
		prefs().edit().putInt("documentVersion", documentVersion).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Dialog openCheck(MainActivity activity, int button) {
		activity.findViewById(button).performClick();
		// The newest dialog is the one the click opened.
		return ShadowDialog.getLatestDialog();
	}

	private static String detail(MainActivity activity, int button) {
		Dialog check = openCheck(activity, button);
		check.findViewById(R.id.btnCheck).performClick();
		String text = result(check).getText().toString();
		// Each call leaves no check dialog open.
		check.dismiss();
		return text;
	}

	private static TextView result(Dialog check) {
		return check.findViewById(R.id.tv_check_result);
	}

	private static int colorOf(TextView view, String part) {
		Spanned text = (Spanned) view.getText();
		// Finds the message in the text and returns the colour of the first foreground span over
		// it; the test fails if the message is absent.
		int at = text.toString().indexOf(part);
		assertTrue(text.toString(), at >= 0);
		return text.getSpans(at, at + part.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}
}
