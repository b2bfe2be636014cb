package jp.solnono.realcodescan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;
import android.os.Message;
import android.util.Range;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.solnono.realcodescan.gs1jpscan.MainActivity;
import jp.solnono.realcodescan.gs1jpscan.R;
import jp.solnono.realcodescan.gs1jpscan.models.GS1Code;
import unnamed.AppSettings;
import unnamed.RegistrationManager;
import unnamed.ViewIds;

/**
 * Scanning from MainActivity: a back camera registered with Robolectric's camera shadows, the
 * preview started with the start button, and YUV frames handed to PreviewImageListener as the
 * camera's reader would hand them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ScanPathTest.FrameReader.class)
public class ScanPathTest {
	private static final int W = 1920, H = 1080;

	/** The camera's reader: its next image is the frame the test put here. */
	@Implements(ImageReader.class)
	public static class FrameReader extends ShadowImageReader {
		static Image frame;

		@Implementation
		protected Image acquireNextImage() {
			Image image = frame;
			frame = null;
			return image;
		}
	}

	private MainActivity activity;
	private RealCodeScanView scanView;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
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
				.addOutputSize(ImageFormat.YUV_420_888, new Size(W, H))
				.addOutputSize(0x21, new Size(W, H)).build()); // 0x21: BLOB, the internal format of JPEG
		shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
	}

	@After
	public void tearDown() {
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).restoreDefaults(RuntimeEnvironment.getApplication());
		RegistrationManager.status = 0;
	}

	@Test
	public void withoutLicenceTheScanAreaStaysHiddenAndRegistrationFails() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, activity.findViewById(ViewIds.mRCSContainer).getVisibility());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登録に失敗しました。"));
	}

	@Test
	public void eachCodeReachesMainActivity() throws Exception {
		startBehindLicence();
		Map<EncodeHintType, Object> gs1 = Map.of(EncodeHintType.GS1_FORMAT, true, EncodeHintType.DATA_MATRIX_COMPACT, true);
		String link = "https://id.gs1.org/01/04912345678904/10/ABC";
		scan(frame(encode("\u00f1" + "0104912345678904" + "17271231" + "10ABC123", BarcodeFormat.CODE_128, null), 2, 120),
				"04912345678904", "01", "17", "10");
		scan(frame(encode("0104912345678904" + "17271231" + "21SER1", BarcodeFormat.DATA_MATRIX, gs1), 8, 8),
				"04912345678904", "01", "17", "21");
		scan(frame(encode(link, BarcodeFormat.QR_CODE, null), 5, 5), link, "01", "10");
		scan(frame(encode("4901234567894", BarcodeFormat.EAN_13, null), 3, 150), "4901234567894", (String) null);
		// Without the licence a frame is not decoded, nor is the one before it.
		RegistrationManager.status = 0;
		pressStart();
		feed(frame(encode(link, BarcodeFormat.QR_CODE, null), 5, 5));
		assertEquals("", resultText().getText().toString());
		assertEquals(activity.getString(R.string.stop_reading), autoButton().getText().toString());
	}

	@Test
	public void aFrameWithoutACodeOrWithADisabledSymbologyDeliversNothing() throws Exception {
		AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.jan13Enabled = false;
		settings.save(RuntimeEnvironment.getApplication());
		startBehindLicence();
		pressStart();
		feed(frame(new BitMatrix(1), 1, 1));
		feed(frame(encode("4901234567894", BarcodeFormat.EAN_13, null), 3, 150));
		assertEquals(0, listAdapter().getCount());
		assertEquals("", resultText().getText().toString());
		assertEquals(activity.getString(R.string.stop_reading), autoButton().getText().toString());
	}

	/** Starts MainActivity and puts it behind the licence: status set, scan container shown. */
	private void startBehindLicence() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RegistrationManager.status = 1;
		activity.dispatch(20, new Message());
		((ViewGroup) activity.findViewById(R.id.main_layout)).getChildAt(1).performClick();
		scanView = activity.findViewById(ViewIds.mRCSView);
		SurfaceTexture surface = new SurfaceTexture(false);
		scanView.setSurfaceTexture(surface);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		scanView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, scanView.getWidth(), scanView.getHeight());
	}

	private void pressStart() throws InterruptedException {
		autoButton().performClick();
		for (int i = 0; i < 500 && !scanView.cameraController.isPreviewing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(scanView.cameraController.isPreviewing());
	}

	/** Hands the frame to PreviewImageListener and waits until its decode has been delivered. */
	private void feed(byte[] yuv) throws InterruptedException {
		FrameReader.frame = image(yuv);
		scanView.imageListener.onImageAvailable(ImageReader.newInstance(W, H, ImageFormat.YUV_420_888, 2));
		for (int i = 0; i < 1000 && scanView.decoder.isBusy(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void scan(byte[] yuv, String shownText, String... ais) throws InterruptedException {
		pressStart();
		feed(yuv);
		List<String> listed = new ArrayList<>();
		for (int i = 0; i < listAdapter().getCount(); i++) {
			listed.add(((GS1Code) listAdapter().getItem(i)).ai);
		}
		assertEquals(Arrays.asList(ais), listed);
		assertEquals(shownText, resultText().getText().toString());
		assertEquals(View.VISIBLE, resultText().getVisibility());
		assertEquals(activity.getString(R.string.start_reading), autoButton().getText().toString());
	}

	private ListAdapter listAdapter() {
		return ((ListView) activity.findViewById(R.id.listResult)).getAdapter();
	}

	private TextView resultText() {
		return activity.findViewById(ViewIds.textViewResult);
	}

	private TextView autoButton() {
		return activity.findViewById(R.id.btn_auto);
	}

	private static BitMatrix encode(String contents, BarcodeFormat format, Map<EncodeHintType, ?> hints) throws Exception {
		return new MultiFormatWriter().encode(contents, format, 0, 0, hints);
	}

	/**
	 * A camera-sized YUV frame (sensor turned by 90 degrees) holding the code drawn upright and
	 * centred in the picture the frame becomes once turned, each module sx by sy pixels.
	 */
	private static byte[] frame(BitMatrix code, int sx, int sy) {
		byte[] upright = new byte[W * H];
		Arrays.fill(upright, (byte) 255);
		int left = (H - code.getWidth() * sx) / 2, top = (W - code.getHeight() * sy) / 2;
		for (int y = 0; y < code.getHeight() * sy; y++) {
			for (int x = 0; x < code.getWidth() * sx; x++) {
				if (code.get(x / sx, y / sy)) {
					upright[(top + y) * H + left + x] = 0;
				}
			}
		}
		byte[] yuv = new byte[W * H * 3 / 2];
		Arrays.fill(yuv, (byte) 128);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				yuv[y * W + x] = upright[x * H + H - 1 - y];
			}
		}
		return yuv;
	}

	private static Image image(byte[] yuv) {
		Image.Plane[] planes = {
				plane(ByteBuffer.wrap(yuv, 0, W * H).slice(), W),
				plane(ByteBuffer.wrap(yuv, W * H, W * H / 4).slice(), W / 2),
				plane(ByteBuffer.wrap(yuv, W * H * 5 / 4, W * H / 4).slice(), W / 2)};
		return new Image() {
			@Override public int getFormat() { return ImageFormat.YUV_420_888; }
			@Override public int getWidth() { return W; }
			@Override public int getHeight() { return H; }
			@Override public long getTimestamp() { return 0; }
			@Override public int getTransform() { return 0; }
			@Override public int getScalingMode() { return 0; }
			@Override public Plane[] getPlanes() { return planes; }
			@Override public void close() { }
		};
	}

	private static Image.Plane plane(ByteBuffer buffer, int rowStride) {
		return new Image.Plane() {
			@Override public int getRowStride() { return rowStride; }
			@Override public int getPixelStride() { return 1; }
			@Override public ByteBuffer getBuffer() { return buffer; }
		};
	}
}
