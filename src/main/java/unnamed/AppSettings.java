/*
 * Every caller shares the instance that load and getInstance return, so a change to its public
 * fields is seen by all holders. ScanEngine notices such changes on its next decode by comparing
 * the string form of the settings.
 */
package unnamed;

import android.content.Context;

/**
 * The symbologies and reading options, stored as JSON like every SettingsStore. One shared
 * instance: load reads the stored values into it again and returns it.
 */
public class AppSettings extends SettingsStore {
	public static boolean debugMode;
	public static boolean releaseMode;

	private static AppSettings instance;

	public boolean jan8Enabled = true;
	public boolean jan13Enabled = true;
	public boolean code39Enabled = true;
	public boolean code93Enabled = true;
	public boolean code128Enabled = true;
	public boolean codabar = true;
	public boolean itfEnabled = true;
	public boolean rss14Enabled = true;
	public boolean rssLimitedEnabled = true;
	public boolean rssExpandedEnabled = true;
	public boolean gs1CompositeEnabled = true;
	public boolean aztecEnabled = true;
	public boolean qrCodeEnabled = true;
	public boolean microQrCode = true;
	public boolean dataMatrixEnabled = true;
	public boolean dataMatrixRectangular = true;
	public boolean pdf417Enabled = true;
	public boolean gs1128Enabled = true;
	public boolean gs1QrEnabled = true;
	public boolean gs1DataMatrixEnabled = true;
	public boolean readAngleEnabled = true;
	public boolean readReverse2DCode;
	public int filterSharperLimited = 1;
	public int filterSharperGs1128 = 1;
	public int rotateAngleComposite;

	/**
	 * Re-reads storage on every call, even when the instance already exists.
	 */
	public static AppSettings load(Context context) {
		if (instance == null) {
			instance = new AppSettings();
		}
		instance.reload(context);
		return instance;
	}

	/**
	 * Reads storage only the first time; later calls return the instance as it stands.
	 */
	public static AppSettings getInstance(Context context) {
		if (instance == null) {
			load(context);
		}
		return instance;
	}

	/**
	 * Relies on load reading back whatever clear leaves in storage into the same shared instance,
	 * so every holder sees the reset.
	 */
	public void restoreDefaults(Context context) {
		clear(context);
		load(context);
	}
}
