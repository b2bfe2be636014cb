package jp.solnono.realcodescan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Range;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;
import java.time.Duration;

import jp.solnono.realcodescan.camera.ui.CameraSettingDialog;
import jp.solnono.realcodescan.gs1jpscan.MainActivity;
import jp.solnono.realcodescan.gs1jpscan.R;
import unnamed.AppSettings;
import unnamed.BarcodeFormat;
import unnamed.BarcodeResult;
import unnamed.RegistrationManager;
import unnamed.ScanDialog;
import unnamed.ScanResult2;
import unnamed.ScanSettingDialog;
import unnamed.ScannerFlags;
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

	@Before
	public void setUp() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("documentVersion", 2).commit();
		CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
		ShadowCameraCharacteristics shadow = Shadow.extract(camera);
		shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
		shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
		shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {0});
		shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
		shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
		shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
		shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
				.addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).addOutputSize(0x21, new Size(640, 480)).build());
		shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
		resetSettings();
	}

	@After
	public void tearDown() {
		RegistrationManager.status = 0;
		resetSettings();
	}

	/** The shared instances outlive each test's preferences. */
	private void resetSettings() {
		ZoomConfig.getInstance(app).resetToDefault(app);
		AppSettings.getInstance(app).restoreDefaults(app);
	}

	@Test
	public void barcodeSettingsOpenOnInfoLongPressAndAreKept() {
		Dialog dialog = longPressInfo(open());
		assertTrue(dialog instanceof ScanDialog);
		((RadioGroup) dialog.findViewById(R.id.radJan8)).check(R.id.radJan8_off);
		dialog.findViewById(R.id.btnOK).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(AppSettings.load(app).jan8Enabled);

		dialog = longPressInfo(open());
		assertEquals(R.id.radJan8_off, ((RadioGroup) dialog.findViewById(R.id.radJan8)).getCheckedRadioButtonId());
		dialog.findViewById(R.id.btnDefault).performClick();
		assertEquals(R.id.radJan8_on, ((RadioGroup) dialog.findViewById(R.id.radJan8)).getCheckedRadioButtonId());
		assertTrue(AppSettings.load(app).jan8Enabled);
	}

	@Test
	public void showDetailMakesTheCheckButtonASearchButtonAndDefaultTurnsItOff() {
		MainActivity activity = open();
		startReading(activity);
		ScannerFlags.lastFullImage = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Message message = new Message();
		message.obj = new ScanResult2(new BarcodeResult("0124987654321012\u001d10ABC123", BarcodeFormat.GS1_128, "0124987654321012\u001d10ABC123", null, false, null));
		activity.dispatch(12, message);
		Dialog dialog = longPressInfo(activity);
		((RadioGroup) dialog.findViewById(R.id.radioShowDetail)).check(R.id.radioShowDetail_on);
		dialog.findViewById(R.id.imageButton_close).performClick();

		activity.checkDrug(null);
		Button check = ShadowDialog.getLatestDialog().findViewById(R.id.btnCheck);
		check.performClick();
		assertEquals(activity.getString(R.string.search_detail), check.getText().toString());

		dialog = longPressInfo(activity);
		assertEquals(R.id.radioShowDetail_on, ((RadioGroup) dialog.findViewById(R.id.radioShowDetail)).getCheckedRadioButtonId());
		dialog.findViewById(R.id.btnDefault).performClick();
		assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("isShowButtonViewDetail", true));
	}

	@Test
	public void decoderSettingsOpenFromTheFunctionButtonAndAreKept() {
		Dialog dialog = click(open(), ViewIds.buttonFuncSetting);
		assertTrue(dialog instanceof ScanSettingDialog);
		((RadioGroup) dialog.findViewById(ViewIds.radCODE93)).check(ViewIds.radCode93_off);
		dialog.findViewById(ViewIds.btnOK).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(AppSettings.load(app).code93Enabled);

		dialog = click(open(), ViewIds.buttonFuncSetting);
		assertEquals(ViewIds.radCode93_off, ((RadioGroup) dialog.findViewById(ViewIds.radCODE93)).getCheckedRadioButtonId());
	}

	@Test
	public void cameraSettingsOpenFromTheCameraButtonAndTheirZoomIsTheCamerasZoom() throws Exception {
		MainActivity activity = open();
		CameraController camera = startReading(activity);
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
		waitForPreview(camera);
		Field builder = CameraController.class.getDeclaredField("requestBuilder");
		builder.setAccessible(true);
		assertEquals((int) (4000 / 2.6f), ((CaptureRequest.Builder) builder.get(camera)).get(CaptureRequest.SCALER_CROP_REGION).width());

		dialog = click(open(), ViewIds.buttonCameraSetting);
		assertEquals(40, ((SeekBar) dialog.findViewById(ViewIds.seekbar_zoom)).getProgress());
		assertEquals(ViewIds.resolution_high, ((RadioGroup) dialog.findViewById(ViewIds.camera_resolution_group)).getCheckedRadioButtonId());
		dialog.findViewById(ViewIds.btnDefault).performClick();
		assertEquals(ViewIds.resolution_normal, ((RadioGroup) dialog.findViewById(ViewIds.camera_resolution_group)).getCheckedRadioButtonId());
		assertEquals(ZoomConfig.initialZoom, ((SeekBar) dialog.findViewById(ViewIds.seekbar_zoom)).getProgress());
	}

	@Test
	public void infoPopupShowsTheVersionAndClosesWithOk() {
		MainActivity activity = open();
		Dialog popup = click(activity, ViewIds.buttonInfo);
		assertTrue(popup.isShowing());
		ViewGroup content = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getString(SettingStringIds.version_name), ((TextView) content.getChildAt(0)).getText().toString());
		content.getChildAt(content.getChildCount() - 1).performClick();
		assertFalse(popup.isShowing());
	}

	/** MainActivity behind the licence on the reading screen, its camera open. */
	private MainActivity open() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RegistrationManager.status = 1;
		activity.dispatch(20, new Message());
		activity.onStart(null);
		RealCodeScanView scanView = activity.findViewById(ViewIds.mRCSView);
		SurfaceTexture surface = new SurfaceTexture(false);
		scanView.setSurfaceTexture(surface);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		scanView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, scanView.getWidth(), scanView.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Presses the start button and waits for the preview, which opens the camera. */
	private static CameraController startReading(MainActivity activity) {
		activity.findViewById(R.id.btn_auto).performClick();
		CameraController camera = ((RealCodeScanView) activity.findViewById(ViewIds.mRCSView)).cameraController;
		waitForPreview(camera);
		return camera;
	}

	private static void waitForPreview(CameraController camera) {
		for (int i = 0; i < 500 && !camera.isPreviewing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(camera.isPreviewing());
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
