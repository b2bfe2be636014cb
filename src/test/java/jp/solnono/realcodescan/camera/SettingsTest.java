/*
 * Opens each settings screen by clicking or long-pressing its control on a MainActivity from
 * ScanSupport, changes choices through the dialog's views and confirms with OK. Each test then
 * checks the stored settings and the scanner's behaviour, and reopens the screen in a fresh
 * activity to see that the choices were kept and that Default restores them. click and
 * longPressInfo idle the main looper so posted work runs before the latest dialog is returned.
 */
package jp.solnono.realcodescan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScanEngineTest.code;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;

import jp.solnono.realcodescan.camera.ui.CameraSettingDialog;
import jp.solnono.realcodescan.gs1jpscan.MainActivity;
import jp.solnono.realcodescan.gs1jpscan.R;
import jp.solnono.realcodescan.gs1jpscan.ScanSupport;
import unnamed.AppSettings;
import unnamed.ScanDialog;
import unnamed.ScanSettingDialog;
import unnamed.SettingStringIds;
import unnamed.ViewIds;
import unnamed.ZoomConfig;

/**
 * The three settings screens and the info popup, each opened from its control on the reading
 * screen of MainActivity behind the licence, with a back camera that can zoom.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Resets ScanSupport's shared state so it does not carry into the next test.
		ScanSupport.reset();
	}

	@Test
	public void barcodeSettingsOpenOnInfoLongPressAndAreFollowedAndKept() throws Exception {
		MainActivity activity = ScanSupport.start(true);
		RealCodeScanView scanView = activity.findViewById(ViewIds.mRCSView);
		ScanPathTest.feed(scanView, ean13());
		// One row before the change shows that EAN-13 frames are read with the default settings.
		assertEquals(1, ScanSupport.rows(activity).getCount());
		Dialog dialog = longPressInfo(activity);
		assertTrue(dialog instanceof ScanDialog);
		((RadioGroup) dialog.findViewById(R.id.radJan13)).check(R.id.radJan13_off);
		((RadioGroup) dialog.findViewById(R.id.radioShowDetail)).check(R.id.radioShowDetail_on);
		// OK closes the dialog and stores the choices, as the load below confirms.
		dialog.findViewById(R.id.btnOK).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(AppSettings.load(app).jan13Enabled);
		// followed with no restart: the next EAN-13 frame is not read, and reading goes on
		ScanSupport.startReading(activity);
		ScanPathTest.feed(scanView, ean13());
		assertEquals(activity.getString(R.string.stop_reading), ((TextView) activity.findViewById(R.id.btn_auto)).getText().toString());

		// A new activity reads the choices back from storage, so the checked buttons show they
		// were kept.
		dialog = longPressInfo(ScanSupport.start(false));
		assertEquals(R.id.radJan13_off, ((RadioGroup) dialog.findViewById(R.id.radJan13)).getCheckedRadioButtonId());
		assertEquals(R.id.radioShowDetail_on, ((RadioGroup) dialog.findViewById(R.id.radioShowDetail)).getCheckedRadioButtonId());
		// Default checks Jan13 on again, stores jan13Enabled as true and writes
		// isShowButtonViewDetail as false; the getBoolean default of true makes the last assertion
		// fail if the key was never written.
		dialog.findViewById(R.id.btnDefault).performClick();
		assertEquals(R.id.radJan13_on, ((RadioGroup) dialog.findViewById(R.id.radJan13)).getCheckedRadioButtonId());
		assertTrue(AppSettings.load(app).jan13Enabled);
		assertFalse(ScanSupport.prefs().getBoolean("isShowButtonViewDetail", true));
	}

	@Test
	public void decoderSettingsOpenFromTheFunctionButtonAndAreKept() {
		// Started without reading, since only the dialog and the stored settings are checked here.
		Dialog dialog = click(ScanSupport.start(false), ViewIds.buttonFuncSetting);
		assertTrue(dialog instanceof ScanSettingDialog);
		((RadioGroup) dialog.findViewById(ViewIds.radCODE93)).check(ViewIds.radCode93_off);
		dialog.findViewById(ViewIds.btnOK).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(AppSettings.load(app).code93Enabled);

		// A fresh activity shows the stored off choice, not the default one.
		dialog = click(ScanSupport.start(false), ViewIds.buttonFuncSetting);
		assertEquals(ViewIds.radCode93_off, ((RadioGroup) dialog.findViewById(ViewIds.radCODE93)).getCheckedRadioButtonId());
	}

	@Test
	public void cameraSettingsOpenFromTheCameraButtonAndTheirZoomIsTheCamerasZoom() throws Exception {
		MainActivity activity = ScanSupport.start(true);
		CameraController camera = ((RealCodeScanView) activity.findViewById(ViewIds.mRCSView)).cameraController;
		Dialog dialog = click(activity, ViewIds.buttonCameraSetting);
		assertTrue(dialog instanceof CameraSettingDialog);
		SeekBar zoom = dialog.findViewById(ViewIds.seekbar_zoom);
		assertTrue(zoom.isEnabled());
		// Calls the SeekBar listener directly with fromUser true, as a drag to 40 would, then ends
		// the drag so the value is taken.
		shadowOf(zoom).getOnSeekBarChangeListener().onProgressChanged(zoom, 40, true);
		shadowOf(zoom).getOnSeekBarChangeListener().onStopTrackingTouch(zoom);
		((RadioGroup) dialog.findViewById(ViewIds.camera_resolution_group)).check(ViewIds.resolution_high);
		dialog.findViewById(ViewIds.btnOK).performClick();
		assertFalse(dialog.isShowing());

		// Reading restarts: the preview crops the sensor by the zoom set above (1 + 4 * 40%).
		ScanSupport.await(camera::isPreviewing);
		// requestBuilder is private, so reflection reads the crop region the current request was
		// built with.
		Field builder = CameraController.class.getDeclaredField("requestBuilder");
		builder.setAccessible(true);
		// The zoom factor is 1 + 4 * 0.40 = 2.6, so the crop is 4000 / 2.6 = 1538.46 wide, cut to
		// 1538 by the cast.
		assertEquals((int) (4000 / 2.6f), ((CaptureRequest.Builder) builder.get(camera)).get(CaptureRequest.SCALER_CROP_REGION).width());

		dialog = click(ScanSupport.start(false), ViewIds.buttonCameraSetting);
		assertEquals(40, ((SeekBar) dialog.findViewById(ViewIds.seekbar_zoom)).getProgress());
		assertEquals(ViewIds.resolution_high, ((RadioGroup) dialog.findViewById(ViewIds.camera_resolution_group)).getCheckedRadioButtonId());
		// Default puts the resolution back to normal and the zoom back to initialZoom.
		dialog.findViewById(ViewIds.btnDefault).performClick();
		assertEquals(ViewIds.resolution_normal, ((RadioGroup) dialog.findViewById(ViewIds.camera_resolution_group)).getCheckedRadioButtonId());
		assertEquals(ZoomConfig.initialZoom, ((SeekBar) dialog.findViewById(ViewIds.seekbar_zoom)).getProgress());
	}

	@Test
	public void energySavingSoundAndVibrationApplyToReading() throws Exception {
		MainActivity activity = ScanSupport.start(true);
		RealCodeScanView scanView = activity.findViewById(ViewIds.mRCSView);
		Dialog dialog = click(activity, ViewIds.buttonCameraSetting);
		((RadioGroup) dialog.findViewById(ViewIds.mEnergySavingGrp)).check(ViewIds.mEnergySavingGrp_strong);
		((RadioGroup) dialog.findViewById(ViewIds.radSound)).check(ViewIds.radSound_off);
		((RadioGroup) dialog.findViewById(ViewIds.radVibration)).check(ViewIds.radVibration_single);
		// OK stores the camera settings; the assertion below reads them as JSON under ZoomConfig's
		// class name, with keys named after the class's fields.
		dialog.findViewById(ViewIds.btnOK).performClick();
		ScanSupport.startReading(activity);
		String stored = ScanSupport.prefs().getString(ZoomConfig.class.getName(), "");
		assertTrue(stored, stored.contains("\"sound\":false") && stored.contains("\"vibration\":1"));

		// Strong saving: three frames pass, then a run of at most ten is skipped.
		for (int i = 0; i < 3; i++) {
			// Blank frames use up the three that pass, so the EAN-13 frames that follow fall in
			// the skipped run.
			ScanPathTest.feed(scanView, ScanPathTest.frame(new BitMatrix(1), 1, 1));
		}
		// Each of these ten EAN-13 frames is skipped, so no row appears.
		for (int i = 0; i < 10; i++) {
			ScanPathTest.feed(scanView, ean13());
			assertEquals(0, ScanSupport.rows(activity).getCount());
		}
		// The next frame is decoded, giving the first row.
		ScanPathTest.feed(scanView, ean13());
		assertEquals(1, ScanSupport.rows(activity).getCount());
		// No tone was played because sound is off, and the single vibration lasted 300 ms.
		assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
		assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void controlViewInfoPopupZoomAndCloseScreen() {
		MainActivity activity = ScanSupport.start(true);
		// A plain click on the info button shows this popup; its long press opens the barcode
		// settings instead.
		Dialog popup = click(activity, ViewIds.buttonInfo);
		assertTrue(popup.isShowing());
		// The popup's content view: its first child shows the version name and its last child
		// closes the popup.
		ViewGroup content = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getString(SettingStringIds.version_name), ((TextView) content.getChildAt(0)).getText().toString());
		content.getChildAt(content.getChildCount() - 1).performClick();
		assertFalse(popup.isShowing());

		int zoom = ZoomConfig.getInstance(app).zoomLevel;
		// Each zoom button steps the shared zoomLevel by 5, and the zoom label shows the new value
		// with a percent sign.
		click(activity, ViewIds.buttonZoomPlus);
		assertEquals(zoom + 5, ZoomConfig.getInstance(app).zoomLevel);
		assertEquals((zoom + 5) + "%", ((TextView) activity.findViewById(ViewIds.textViewZoom)).getText().toString());
		click(activity, ViewIds.buttonZoomMinus);
		assertEquals(zoom, ZoomConfig.getInstance(app).zoomLevel);

		// Close stops the camera behind the close screen; a tap on that screen starts it again.
		CameraController camera = ((RealCodeScanView) activity.findViewById(ViewIds.mRCSView)).cameraController;
		click(activity, ViewIds.buttonClose);
		assertFalse(camera.isPreviewing());
		assertEquals(View.VISIBLE, activity.findViewById(ViewIds.layoutCloseScreen).getVisibility());
		// Tapping the close screen restarts the camera; await polls until it previews again.
		click(activity, ViewIds.layoutCloseScreen);
		ScanSupport.await(camera::isPreviewing);
	}

	/**
	 * The same upright EAN-13 frame every time, each module 3 by 150 pixels.
	 */
	private static byte[] ean13() throws Exception {
		return ScanPathTest.frame(code("4901234567894", BarcodeFormat.EAN_13, false), 3, 150);
	}

	private static Dialog click(MainActivity activity, int id) {
		// performClick runs the listener at once; idling the main looper then runs anything it
		// posted, such as showing a dialog, before the latest dialog is read.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the dialog shown last, which may be an earlier one if this click showed none.
		return ShadowDialog.getLatestDialog();
	}

	private static Dialog longPressInfo(MainActivity activity) {
		activity.findViewById(ViewIds.buttonInfo).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}
}
