/*
 * Static helpers for the scanner: naming image formats, locating the external files folder and the
 * dictionary folder inside it, and playing tones through one generator created on first use.
 */
package unnamed;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.AudioManager;
import android.media.ToneGenerator;

import java.io.File;

/**
 * Storage, format and tone helpers for the scanner.
 */
public class StorageUtil {
	/** The dictionary is unpacked into this folder under the storage folder. */
	static final String DICTIONARY_DIR = "ocrdic";

	private static ToneGenerator toneGenerator;

	/** The name of an ImageFormat constant, or its value in hex. */
	public static String describeFormat(int imageFormat) {
		// An unlisted value falls to the default, e.g. 4096 gives "0x1000".
		switch (imageFormat) {
			case ImageFormat.JPEG: return "JPEG";
			case ImageFormat.YUV_420_888: return "YUV_420_888";
			case ImageFormat.NV21: return "NV21";
			case ImageFormat.YV12: return "YV12";
			case ImageFormat.PRIVATE: return "PRIVATE";
			case ImageFormat.RAW_SENSOR: return "RAW_SENSOR";
			default: return "0x" + Integer.toHexString(imageFormat);
		}
	}

	/** The app's external files folder ending in a separator, or "" when it is unavailable. */
	public static String getStorageDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable; the empty result
		// then makes every path built from it relative.
		if (dir == null) {
			return "";
		}
		return dir.getPath() + File.separator;
	}

	/** True when the dictionary folder holds at least one file. */
	public static boolean isDictionaryPresent(Context context) {
		String[] files = new File(getStorageDir(context) + DICTIONARY_DIR).list();
		// File.list returns null when the path is not a readable folder, so a missing folder and
		// an empty one both give false.
		return files != null && files.length > 0;
	}

	/** Plays a ToneGenerator tone (e.g. TONE_PROP_BEEP, TONE_PROP_ACK) at full volume. */
	public static synchronized void playTone(int tone) {
		// Synchronized so that concurrent callers create only one generator, which is kept and
		// reused for every later tone.
		if (toneGenerator == null) {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
		}
		toneGenerator.startTone(tone);
	}
}
