/*
 * Wraps a CameraSettingView in a title-less dialog pinned to the bottom of the screen. Back
 * presses and outside touches cannot cancel it, so it closes only through the view's close
 * listener. It reports showing, dismissal and preview or picture size changes through
 * SettingCallback.
 */
package jp.solnono.realcodescan.camera.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import jp.solnono.realcodescan.camera.CameraController;

/**
 * Class CameraSettingDialog Camera Preferences Page
 *
 */
public class CameraSettingDialog extends Dialog implements CameraSettingView.CloseListener {

	public interface SettingCallback {
		void onShown();
		void onDismissed();
		void onSettingsChanged();
	}
	private final CameraSettingView settingView;
	private SettingCallback callback;

	public CameraSettingDialog(Context context) {
		super(context);
		settingView = new CameraSettingView(context);
		setupWindow();
	}

	private void setupWindow() {
		// No Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Zoom support is read once, when the dialog is built, and fixes whether the zoom seek bar
		// is enabled.
		settingView.setZoomSupported(CameraController.zoomSupported);
		setContentView(settingView);
		
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.BOTTOM;
	}

	/**
	 * if click close button
	 */
	@Override
	public void onClose() {
		dismiss();
		if(callback != null) callback.onDismissed();
	}
	/**
	 * Until this is called the view has no close listener, so its close and OK buttons cannot
	 * dismiss the dialog.
	 */
	public void setCallback(SettingCallback callback) {
		this.callback = callback;
		settingView.setInterface(callback);
		settingView.setCloseListener(this);
	}
	@Override
	public void show() {
		// Settings are reloaded on each show, so the controls match the stored values before the
		// dialog appears.
		settingView.loadSettings();
		super.show();
		if(callback != null) callback.onShown();
	}
}
