/*
 * Drives MainActivity through a full licensed start in Robolectric and feeds it scans the way the
 * scanner would. start stores the agreement version, registers a fake back camera, builds the
 * activity, sets the licence status and sends message 20, hands the scan view a surface and, if
 * asked, starts reading. The tests then use scan, rows and prefs on that activity. reset must run
 * after every test, because the state it clears lives in statics that outlast the activity.
 */
package jp.solnono.realcodescan.gs1jpscan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.Message;
import android.util.Range;
import android.util.Size;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.solnono.realcodescan.camera.RealCodeScanView;

import unnamed.AppSettings;
import unnamed.BarcodeFormat;
import unnamed.BarcodeResult;
import unnamed.RegistrationManager;
import unnamed.ScannedCode;
import unnamed.ScannerFlags;
import unnamed.ViewIds;
import unnamed.ZoomConfig;

/**
 * Starts MainActivity behind the licence on the reading screen, with a back camera from
 * Robolectric's camera shadows (a 4000x3000 sensor that zooms 4x and gives W x H frames), and
 * delivers scans as the scanner does: the frame kept in ScannerFlags.lastFullImage and a
 * ScannedCode in message 12.
 */
public final class ScanSupport {
	/**
	 * The frame size the fake camera offers, also used for every kept frame.
	 */
	public static final int W = 1920, H = 1080;

	public static MainActivity start(boolean reading) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// Version 2 counts as agreed, so no agreement dialog blocks the start.
		prefs().edit().putInt("documentVersion", 2).commit();
		CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
		// Values set on the shadow fill the characteristics object that is then handed to the
		// camera manager.
		ShadowCameraCharacteristics shadow = Shadow.extract(camera);
		shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
		shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
		// Capability 0 is BACKWARD_COMPATIBLE, the basic capability set.
		shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {0});
		shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
		shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
		shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
		shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
				.addOutputSize(ImageFormat.YUV_420_888, new Size(W, H))
				.addOutputSize(0x21, new Size(W, H)).build()); // 0x21: BLOB, the internal format of JPEG
		ShadowCameraManager.reset(); // a second start in one test registers the camera anew
		shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RegistrationManager.status = 1;
		activity.dispatch(20, new Message());
		activity.onStart(null);
		RealCodeScanView scanView = activity.findViewById(ViewIds.mRCSView);
		SurfaceTexture surface = new SurfaceTexture(false);
		scanView.setSurfaceTexture(surface);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The listener is called directly, with the view's current size, so the camera starts on
		// this surface.
		scanView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, scanView.getWidth(), scanView.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		if (reading) {
			startReading(activity);
		}
		return activity;
	}

	/** Presses the start button and waits for the preview: the camera opens on its own thread. */
	public static void startReading(MainActivity activity) {
		// The same button stops reading when pressed again, so this runs once per start.
		activity.findViewById(R.id.btn_auto).performClick();
		await(((RealCodeScanView) activity.findViewById(ViewIds.mRCSView))::isAnalyzing);
	}

	/** Waits in real time for work on other threads, idling the main looper between; fails after about 10 s. */
	public static void await(BooleanSupplier done) {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure.
				throw new AssertionError(e);
			}
		}
		// One last idle delivers work posted after the final check, and then the condition must
		// hold.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** data as the decoder gives it: GS (0x1d) for each FNC1 separator. */
	public static void scan(MainActivity activity, BarcodeFormat format, String data) {
		// A fresh W x H frame for each scan, because reset clears the kept one.
		ScannerFlags.lastFullImage = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Message message = new Message();
		// The data goes in twice; the other fields are null or false.
		message.obj = new ScannedCode(new BarcodeResult(data, format, data, null, false, null));
		activity.dispatch(12, message);
		// Idling lets the activity finish handling the message before the test looks at the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The package-named preferences, where the app keeps its flags (agreement, show-detail, settings). */
	public static SharedPreferences prefs() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	public static ListAdapter rows(MainActivity activity) {
		// The adapter behind the result list; tests read its items as GS1Code.
		return ((ListView) activity.findViewById(R.id.listResult)).getAdapter();
	}

	/** Puts back what outlives a test's preferences: the licence state, the shared settings and the kept frame. */
	public static void reset() {
		Application app = RuntimeEnvironment.getApplication();
		// Back to 0, so a later test that skips start runs unlicensed.
		RegistrationManager.status = 0;
		AppSettings.getInstance(app).restoreDefaults(app);
		ZoomConfig.getInstance(app).resetToDefault(app);
		ScannerFlags.lastFullImage = null;
	}
}
