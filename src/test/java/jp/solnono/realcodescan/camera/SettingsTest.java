package jp.solnono.realcodescan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		ScanSupport.reset();
	}

	@Test
	public void barcodeSettingsOpenOnInfoLongPressAndAreKept() {
		Dialog dialog = longPressInfo(ScanSupport.start(false));
		assertTrue(dialog instanceof ScanDialog);
		((RadioGroup) dialog.findViewById(R.id.radJan8)).check(R.id.radJan8_off);
		((RadioGroup) dialog.findViewById(R.id.radioShowDetail)).check(R.id.radioShowDetail_on);
		dialog.findViewById(R.id.btnOK).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(AppSettings.load(app).jan8Enabled);

		dialog = longPressInfo(ScanSupport.start(false));
		assertEquals(R.id.radJan8_off, ((RadioGroup) dialog.findViewById(R.id.radJan8)).getCheckedRadioButtonId());
		assertEquals(R.id.radioShowDetail_on, ((RadioGroup) dialog.findViewById(R.id.radioShowDetail)).getCheckedRadioButtonId());
		dialog.findViewById(R.id.btnDefault).performClick();
		assertEquals(R.id.radJan8_on, ((RadioGroup) dialog.findViewById(R.id.radJan8)).getCheckedRadioButtonId());
		assertTrue(AppSettings.load(app).jan8Enabled);
		assertFalse(ScanSupport.prefs().getBoolean("isShowButtonViewDetail", true));
	}

	@Test
	public void decoderSettingsOpenFromTheFunctionButtonAndAreKept() {
		Dialog dialog = click(ScanSupport.start(false), ViewIds.buttonFuncSetting);
		assertTrue(dialog instanceof ScanSettingDialog);
		((RadioGroup) dialog.findViewById(ViewIds.radCODE93)).check(ViewIds.radCode93_off);
		dialog.findViewById(ViewIds.btnOK).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(AppSettings.load(app).code93Enabled);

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
		shadowOf(zoom).getOnSeekBarChangeListener().onProgressChanged(zoom, 40, true);
		shadowOf(zoom).getOnSeekBarChangeListener().onStopTrackingTouch(zoom);
		((RadioGroup) dialog.findViewById(ViewIds.camera_resolution_group)).check(ViewIds.resolution_high);
		dialog.findViewById(ViewIds.btnOK).performClick();
		assertFalse(dialog.isShowing());

		// Reading restarts: the preview crops the sensor by the zoom set above (1 + 4 * 40%).
		ScanSupport.await(camera::isPreviewing);
		Field builder = CameraController.class.getDeclaredField("requestBuilder");
		builder.setAccessible(true);
		assertEquals((int) (4000 / 2.6f), ((CaptureRequest.Builder) builder.get(camera)).get(CaptureRequest.SCALER_CROP_REGION).width());

		dialog = click(ScanSupport.start(false), ViewIds.buttonCameraSetting);
		assertEquals(40, ((SeekBar) dialog.findViewById(ViewIds.seekbar_zoom)).getProgress());
		assertEquals(ViewIds.resolution_high, ((RadioGroup) dialog.findViewById(ViewIds.camera_resolution_group)).getCheckedRadioButtonId());
		dialog.findViewById(ViewIds.btnDefault).performClick();
		assertEquals(ViewIds.resolution_normal, ((RadioGroup) dialog.findViewById(ViewIds.camera_resolution_group)).getCheckedRadioButtonId());
		assertEquals(ZoomConfig.initialZoom, ((SeekBar) dialog.findViewById(ViewIds.seekbar_zoom)).getProgress());
	}

	@Test
	public void controlViewInfoPopupZoomAndCloseScreen() {
		MainActivity activity = ScanSupport.start(true);
		Dialog popup = click(activity, ViewIds.buttonInfo);
		assertTrue(popup.isShowing());
		ViewGroup content = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getString(SettingStringIds.version_name), ((TextView) content.getChildAt(0)).getText().toString());
		content.getChildAt(content.getChildCount() - 1).performClick();
		assertFalse(popup.isShowing());

		int zoom = ZoomConfig.getInstance(app).zoomLevel;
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
		click(activity, ViewIds.layoutCloseScreen);
		ScanSupport.await(camera::isPreviewing);
	}

	private static Dialog click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static Dialog longPressInfo(MainActivity activity) {
		activity.findViewById(ViewIds.buttonInfo).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}
}
