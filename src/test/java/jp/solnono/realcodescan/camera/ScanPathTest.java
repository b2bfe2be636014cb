/*
 * Drives the path from camera frame to screen under Robolectric. FrameReader stands in for
 * ImageReader so that each onImageAvailable receives one hand-built YUV image; frame renders a
 * ZXing BitMatrix into that image, turned the way the sensor delivers it; feed waits for the
 * decoder to go idle before the tests check the result list, the result text and the start/stop
 * button. compatMode and ScanSupport are static, so they are reset after every test.
 */
package jp.solnono.realcodescan.camera;

import static jp.solnono.realcodescan.gs1jpscan.ScanSupport.H;
import static jp.solnono.realcodescan.gs1jpscan.ScanSupport.W;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.ScanEngineTest.code;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.solnono.realcodescan.gs1jpscan.MainActivity;
import jp.solnono.realcodescan.gs1jpscan.R;
import jp.solnono.realcodescan.gs1jpscan.ScanSupport;
import jp.solnono.realcodescan.gs1jpscan.models.GS1Code;
import unnamed.AppSettings;
import unnamed.RegistrationManager;
import unnamed.ViewIds;
import unnamed.ZoomConfig;

/**
 * Scanning from MainActivity on the reading screen (ScanSupport), the preview started with the
 * start button, and YUV frames handed to PreviewImageListener as the camera's reader would hand them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScanPathTest {
	/** The camera's reader: its next image is the frame the test put here (robolectric.properties sets it for all tests, so they share one sandbox). */
	@Implements(ImageReader.class)
	public static class FrameReader extends ShadowImageReader {
		/**
		 * Static so the test can set the next frame without holding the shadow instance that
		 * Robolectric creates.
		 */
		static Image frame;

		@Implementation
		protected Image acquireNextImage() {
			Image image = frame;
			// Clearing the slot hands each frame out once; later calls get null until the test
			// queues another.
			frame = null;
			return image;
		}
	}

	private MainActivity activity;
	private RealCodeScanView scanView;

	@After
	public void tearDown() {
		// compatMode is static, so it is put back here to keep it from carrying into the next
		// test.
		RealCodeScanView.compatMode = false;
		ScanSupport.reset();
	}

	@Test
	public void eachCodeReachesMainActivity() throws Exception {
		start(false);
		String link = "https://id.gs1.org/01/04912345678904/10/ABC";
		// Built before the first scan so the same frame can be fed twice, the second time without
		// the licence.
		byte[] linkFrame = frame(code(link, BarcodeFormat.QR_CODE, false), 5, 5);
		scan(frame(code("\u00f1" + "0104912345678904" + "17271231" + "10ABC123", BarcodeFormat.CODE_128, false), 2, 120),
				"04912345678904", "01", "17", "10");
		scan(frame(code("0104912345678904" + "17271231" + "21SER1", BarcodeFormat.DATA_MATRIX, true), 8, 8),
				"04912345678904", "01", "17", "21");
		scan(linkFrame, link, "01", "10");
		// Casting null to String passes one null element, so exactly one row with no AI is
		// expected rather than a null array.
		scan(frame(code("4901234567894", BarcodeFormat.EAN_13, false), 3, 150), "4901234567894", (String) null);
		// Without the licence a frame is not decoded, nor is the one before it.
		RegistrationManager.status = 0;
		ScanSupport.startReading(activity);
		feed(linkFrame);
		// The text stays empty and the button still offers stop, so the frame was taken but
		// nothing was delivered and reading goes on.
		assertEquals("", resultText().getText().toString());
		assertEquals(activity.getString(R.string.stop_reading), autoButton().getText().toString());
	}

	@Test
	public void aFrameWithoutACodeOrWithADisabledSymbologyDeliversNothing() throws Exception {
		AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		// Stored before the activity starts, so the switch is already in place for its first
		// frame.
		settings.jan13Enabled = false;
		settings.save(RuntimeEnvironment.getApplication());
		start(true);
		// A 1x1 matrix with no module set draws nothing, leaving a white frame with neutral
		// chroma.
		feed(frame(new BitMatrix(1), 1, 1));
		feed(frame(code("4901234567894", BarcodeFormat.EAN_13, false), 3, 150));
		assertEquals(0, ScanSupport.rows(activity).getCount());
		assertEquals("", resultText().getText().toString());
		assertEquals(activity.getString(R.string.stop_reading), autoButton().getText().toString());
	}

	@Test
	public void framesNotCopiedAreClosedAndNotDecoded() throws Exception {
		// No image ready in a view given no interface yet: nothing happens.
		FrameReader.frame = null;
		// With no image queued, acquireNextImage returns null and the listener has to return
		// without throwing.
		new RealCodeScanView(RuntimeEnvironment.getApplication(), null).imageListener.onImageAvailable(reader());
		// A frame that comes while the decoder is busy is not copied, nor decoded when the decoder
		// is done by the time the image is closed: the EAN-13 frame before it is not read again.
		start(false);
		scan(frame(code("4901234567894", BarcodeFormat.EAN_13, false), 3, 150), "4901234567894", (String) null);
		ScanSupport.startReading(activity);
		// Decoding a blank buffer makes the decoder busy before the next frame arrives.
		scanView.decoder.decode(new byte[W * H], W, H, 0, null, result -> { });
		// The close hook blocks until that decode ends, so the decoder is idle again by the time
		// the listener has closed the skipped frame.
		FrameReader.frame = image(frame(new BitMatrix(1), 1, 1), W * H, () -> ScanSupport.await(() -> !scanView.decoder.isBusy()));
		scanView.imageListener.onImageAvailable(reader());
		ScanSupport.await(() -> !scanView.decoder.isBusy());
		assertEquals("", resultText().getText().toString());
		// A Y plane larger than the frame fails to copy; the image is closed all the same.
		boolean[] closed = {false};
		// This Y plane holds W*H*2 bytes, twice a frame; the hook records that close still ran
		// after the failed copy.
		FrameReader.frame = image(new byte[W * H * 2], W * H * 2, () -> closed[0] = true);
		scanView.imageListener.onImageAvailable(reader());
		assertTrue(closed[0]);
	}

	@Test
	public void compatModeWithTheSmallestPreviewSizePreviews() {
		RealCodeScanView.compatMode = true;
		// Set on the shared ZoomConfig before start, so the mode is in place when the preview size
		// is chosen.
		ZoomConfig.getInstance(RuntimeEnvironment.getApplication()).previewSizeMode = 2;
		start(true);
		assertEquals(new Size(W, H), scanView.getCameraResolution());
	}

	private void start(boolean reading) {
		activity = ScanSupport.start(reading);
		scanView = activity.findViewById(ViewIds.mRCSView);
	}

	private void feed(byte[] yuv) {
		feed(scanView, yuv);
	}

	/** Hands the frame to PreviewImageListener and waits until its decode has been delivered. */
	static void feed(RealCodeScanView scanView, byte[] yuv) {
		FrameReader.frame = image(yuv);
		scanView.imageListener.onImageAvailable(reader());
		// Polling until the decoder is idle lets the decode and its delivery finish before the
		// caller asserts.
		ScanSupport.await(() -> !scanView.decoder.isBusy());
	}

	private static ImageReader reader() {
		// A fresh reader every time; the FrameReader shadow ignores its state and returns the
		// queued frame.
		return ImageReader.newInstance(W, H, ImageFormat.YUV_420_888, 2);
	}

	private void scan(byte[] yuv, String shownText, String... ais) {
		// Reading is started before each frame, since a delivered code turns the button back to
		// start.
		ScanSupport.startReading(activity);
		feed(yuv);
		ListAdapter rows = ScanSupport.rows(activity);
		List<String> listed = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Collects the AI of every listed GS1Code in display order, to compare with the
			// expected sequence.
			listed.add(((GS1Code) rows.getItem(i)).ai);
		}
		assertEquals(Arrays.asList(ais), listed);
		assertEquals(shownText, resultText().getText().toString());
		assertEquals(View.VISIBLE, resultText().getVisibility());
		// The button back on start shows that reading stopped after the one delivered code.
		assertEquals(activity.getString(R.string.start_reading), autoButton().getText().toString());
	}

	private TextView resultText() {
		return activity.findViewById(ViewIds.textViewResult);
	}

	private TextView autoButton() {
		return activity.findViewById(R.id.btn_auto);
	}

	/**
	 * A camera-sized YUV frame (sensor turned by 90 degrees) holding the code drawn upright and
	 * centred in the picture the frame becomes once turned, each module sx by sy pixels.
	 */
	static byte[] frame(BitMatrix code, int sx, int sy) {
		// The upright picture is H pixels wide and W tall, all white at first; modules are then
		// drawn black into it.
		byte[] upright = new byte[W * H];
		Arrays.fill(upright, (byte) 255);
		// Centres the code: e.g. a code 10 modules wide with sx 3 spans 30 columns and starts at
		// column (H - 30) / 2, using integer division.
		int left = (H - code.getWidth() * sx) / 2, top = (W - code.getHeight() * sy) / 2;
		for (int y = 0; y < code.getHeight() * sy; y++) {
			for (int x = 0; x < code.getWidth() * sx; x++) {
				// Pixel (x, y) of the scaled code maps back to module (x / sx, y / sy).
				if (code.get(x / sx, y / sy)) {
					upright[(top + y) * H + left + x] = 0;
				}
			}
		}
		byte[] yuv = new byte[W * H * 3 / 2];
		// The chroma bytes, the two quarter-size planes after the Y plane, are set to 128, so the
		// frame carries no colour.
		Arrays.fill(yuv, (byte) 128);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// Y pixel (x, y) takes upright row x, column H - 1 - y, so turning the sensor
				// frame by 90 degrees gives the upright picture back; row y = 0 comes from the
				// upright's last column.
				yuv[y * W + x] = upright[x * H + H - 1 - y];
			}
		}
		return yuv;
	}

	private static Image image(byte[] yuv) {
		// A standard frame: a Y plane of exactly W*H bytes and a close that does nothing.
		return image(yuv, W * H, () -> { });
	}

	/** The frame as the camera's reader hands it, its Y plane ySize bytes; close() runs onClose. */
	private static Image image(byte[] yuv, int ySize, Runnable onClose) {
		// The slices share the array without copying: Y starts at 0, U at W*H and V at W*H*5/4,
		// and each chroma plane is W*H/4 bytes with row stride W/2.
		Image.Plane[] planes = {
				plane(ByteBuffer.wrap(yuv, 0, ySize).slice(), W),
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
			// close runs the hook, so a test can see whether and when the listener closed the
			// image.
			@Override public void close() { onClose.run(); }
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
