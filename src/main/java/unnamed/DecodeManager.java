/*
 * Frames enter through decode and run through the ScanDecoders in the order addDecoder added them.
 * The result leaves through the ResultListener. The turned frame is kept in the static
 * ScannerFlags.lastFullImage after a hit, or after every frame when saveLastFullImage is set.
 * getLastFullImage reads that image and recycleLastImage frees it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.solnono.realcodescan.DecoderSettingView;

/**
 * Runs the registered decoders on camera frames, one frame at a time on its own thread. The
 * result (null when no decoder found a code) goes to the listener on the main thread, and the
 * manager stays busy until the listener has run.
 */
public class DecodeManager {
	private final List<ScanDecoder> decoders = new CopyOnWriteArrayList<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * With a single worker thread, decoders never run on two frames at once; as a daemon it does
	 * not keep the process alive.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "DecodeManager");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * It is volatile because decode sets it on the calling thread and the posted callback clears
	 * it on the main thread.
	 */
	private volatile boolean busy;

	public DecodeManager(Context context) {
	}

	public boolean isBusy() {
		return busy;
	}

	public void addDecoder(ScanDecoder decoder) {
		decoders.add(decoder);
		decoder.start();
	}

	/**
	 * Turns the frame (Y plane first, rows of width bytes) clockwise by rotation degrees, cuts
	 * decodeRect (in the turned frame; null or empty means all of it) and runs each decoder on it
	 * until one finds a code. A call while busy is ignored.
	 */
	public void decode(byte[] frame, int width, int height, int rotation, RectF decodeRect, ResultListener cb) {
		if (busy) {
			return;
		}
		busy = true;
		executor.execute(() -> {
			BarcodeResult result = null;
			try {
				// Rounds rotation to the nearest quarter turn and folds it into 0 to 270: -90
				// gives 270, 100 gives 90, 360 gives 0.
				int degrees = Math.floorMod(Math.round(rotation / 90f), 4) * 90;
				byte[] image = rotate(frame, width, height, degrees);
				int w = degrees % 180 == 0 ? width : height;
				int h = degrees % 180 == 0 ? height : width;
				int left = 0, top = 0, right = w, bottom = h;
				// Clamping keeps the region inside the turned frame: left and top lie in 0..w and
				// 0..h, and right and bottom never fall below them.
				if (decodeRect != null) {
					left = Math.max(0, Math.min(w, (int) decodeRect.left));
					top = Math.max(0, Math.min(h, (int) decodeRect.top));
					right = Math.max(left, Math.min(w, (int) decodeRect.right));
					bottom = Math.max(top, Math.min(h, (int) decodeRect.bottom));
				}
				// A rectangle lying outside the frame, or one with no area, collapses here to zero
				// width or height and falls back to the whole frame.
				if (right == left || bottom == top) {
					left = top = 0;
					right = w;
					bottom = h;
				}
				for (ScanDecoder decoder : decoders) {
					try {
						result = decoder.decode(image, w, h, left, top, right - left, bottom - top);
						// The first decoder that returns stops the loop; later decoders are not
						// tried on this frame.
						break;
					} catch (MessageHolder e) {
						// next decoder
					}
				}
				// MainActivity crops the full frame of each result, so a result always keeps one.
				if (result != null || ScannerFlags.saveLastFullImage) {
					ScannerFlags.lastFullImage = toBitmap(image, w, h);
				}
			} finally {
				// The finally posts the listener even when a decoder throws an unchecked
				// exception, and busy is cleared even when the listener throws, so the manager
				// cannot stay busy.
				BarcodeResult found = result;
				mainHandler.post(() -> {
					try {
						cb.onResult(found);
					} finally {
						busy = false;
					}
				});
			}
		});
	}

	public DecoderSettingView[] getDecoderSettingViews() {
		DecoderSettingView[] views = new DecoderSettingView[decoders.size()];
		for (int i = 0; i < views.length; i++) {
			views[i] = decoders.get(i).getSettingView();
		}
		return views;
	}

	public Bitmap getLastFullImage() {
		return ScannerFlags.lastFullImage;
	}

	public void recycleLastImage() {
		Bitmap image = ScannerFlags.lastFullImage;
		ScannerFlags.lastFullImage = null;
		if (image != null) {
			image.recycle();
		}
	}

	/** Releases each decoder; the manager, its decoders and the last image stay usable. */
	public void release() {
		for (ScanDecoder decoder : decoders) {
			decoder.release();
		}
	}

	/** The width x height bytes of data turned clockwise by 0, 90, 180 or 270 degrees. */
	static byte[] rotate(byte[] data, int width, int height, int degrees) {
		if (degrees == 0) {
			return data;
		}
		byte[] out = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// For 90 degrees the output is height wide, so pixel (x, y) lands at row x, column
				// height-1-y. In a 4x2 frame, (0,0) goes to index 1, the top-right corner.
				int to = degrees == 90 ? x * height + height - 1 - y
						: degrees == 180 ? (height - 1 - y) * width + width - 1 - x
						: (width - 1 - x) * height + y;
				out[to] = data[y * width + x];
			}
		}
		return out;
	}

	private static Bitmap toBitmap(byte[] luminance, int width, int height) {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			// Copies the byte, read unsigned, into red, green and blue with full alpha: -1 becomes
			// 0xFFFFFFFF, which is white.
			pixels[i] = 0xFF000000 | (luminance[i] & 0xFF) * 0x010101;
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
