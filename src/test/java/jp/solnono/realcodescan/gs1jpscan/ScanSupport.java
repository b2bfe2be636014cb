package jp.solnono.realcodescan.gs1jpscan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Range;
import android.util.Size;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.time.Duration;

import jp.solnono.realcodescan.camera.RealCodeScanView;

import unnamed.BarcodeFormat;
import unnamed.BarcodeResult;
import unnamed.RegistrationManager;
import unnamed.ScanResult2;
import unnamed.ScannerFlags;
import unnamed.ViewIds;

/**
 * Starts MainActivity behind the licence on the reading screen, reading started with a back camera
 * from Robolectric's camera shadows, and delivers scans as the scanner does: the frame kept in
 * ScannerFlags.lastFullImage and a ScanResult2 in message 12.
 */
final class ScanSupport {
	static final int W = 640, H = 480;

	static MainActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("documentVersion", 2).commit();
		CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
		ShadowCameraCharacteristics shadow = Shadow.extract(camera);
		shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
		shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
		shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {0});
		shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
		shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, W, H));
		shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
		shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
				.addOutputSize(ImageFormat.YUV_420_888, new Size(W, H)).addOutputSize(0x21, new Size(W, H)).build());
		shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RegistrationManager.status = 1;
		activity.dispatch(20, new Message());
		activity.onStart(null);
		RealCodeScanView scanView = activity.findViewById(ViewIds.mRCSView);
		SurfaceTexture surface = new SurfaceTexture(false);
		scanView.setSurfaceTexture(surface);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		scanView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, scanView.getWidth(), scanView.getHeight());
		activity.findViewById(R.id.btn_auto).performClick();
		// the camera opens on its own thread; the preview start it reports resets the screen
		for (int i = 0; i < 500 && !scanView.isAnalyzing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			SystemClock.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** data as the decoder gives it: GS (0x1d) for each FNC1 separator. */
	static ScanResult2 scan(MainActivity activity, BarcodeFormat format, String data) {
		ScannerFlags.lastFullImage = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		ScanResult2 result = new ScanResult2(new BarcodeResult(data, format, data, null, false, null));
		Message message = new Message();
		message.obj = result;
		activity.dispatch(12, message);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	static ListAdapter rows(MainActivity activity) {
		return ((ListView) activity.findViewById(R.id.listResult)).getAdapter();
	}
}
