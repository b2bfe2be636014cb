/*
 * A lazily created singleton whose public fields are the camera settings. getInstance builds it
 * and fills it through reload, and on later calls adopts a changed initialZoom as the zoom level
 * as long as nothing is stored yet under this class's name. resetToDefault clears the stored copy
 * and reloads it into the same instance.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

/**
 * The camera settings, stored as JSON like every SettingsStore: what CameraSettingView writes is
 * what CameraController and PreviewImageListener read. One shared instance.
 */
public class ZoomConfig extends SettingsStore {
	public static int guideLineCount = 3;
	public static int initialZoom;

	/**
	 * Never cleared, so every caller shares one object for the life of the process.
	 */
	private static ZoomConfig instance;

	/** 0..100 percent. */
	public int zoomLevel = initialZoom;
	public int zoomLimit = 100;
	/** -100..100 percent in steps of 10. */
	public int exposureCompensation;
	/** 0..4, smallest to full; index into CameraController.FOCUS_FACTORS. */
	public int focusAreaIndex = 2;
	/** 1 normal, 3 low, 5 high. */
	public int previewSizeMode = 1;
	public int captureSizeMode = 1;
	/** 0 strong, 1 weak, 2 no energy saving. */
	public int frameSkipMode = 2;
	/** The AF mode: 3 continuous (auto), 2 macro, 1 auto (manual). */
	public int focusMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
	/** 0 auto, 1 manual. */
	public int focusType;
	/** "2" macro, "1" normal, for manual focus. */
	public String manualFocusMode = "1";
	public boolean focusArea = true;
	public int lensFacing = CameraCharacteristics.LENS_FACING_BACK;
	public boolean fullScreen;
	public boolean sound = true;
	public int vibration;
	public String outputSetting;
	public String formatSetting;

	/** The initialZoom that this instance's defaults were built with. */
	private transient int builtZoom = initialZoom;

	public static ZoomConfig getInstance(Context context) {
		if (instance == null) {
			instance = new ZoomConfig();
			instance.reload(context);
		}
		// MainActivity sets initialZoom after the instance is built: a zoom level never stored starts at it.
		if (instance.builtZoom != initialZoom) {
			instance.builtZoom = initialZoom;
			// For example, an instance built while initialZoom was 0 and fetched again after it
			// became 20 gets level 20, unless the preferences already hold a stored copy, which
			// then wins.
			if (!context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).contains(ZoomConfig.class.getName())) {
				instance.zoomLevel = initialZoom;
			}
		}
		return instance;
	}

	public static ZoomConfig get(Context context) { return getInstance(context); }

	public static ZoomConfig from(Context context) { return getInstance(context); }

	public void resetToDefault(Context context) {
		clear(context);
		// Recording the current initialZoom before reloading keeps the next getInstance from
		// treating it as newly changed.
		builtZoom = initialZoom;
		reload(context);
	}
}
