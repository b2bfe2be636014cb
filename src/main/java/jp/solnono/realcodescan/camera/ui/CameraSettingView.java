/*
 * Builds the camera settings panel from an inflated layout and keeps it in step with the shared
 * object returned by ZoomConfig.getInstance. loadSettings copies the stored values into the seek
 * bars and radio groups. Each user change writes back into that object and calls save on it: radio
 * choices save at once, and seek bars save when the touch ends. The close and OK buttons first
 * fire onSettingsChanged when the preview or picture size mode differs from its value when the
 * view was built, then call the close listener. The default button resets ZoomConfig and reloads
 * the controls.
 */
package jp.solnono.realcodescan.camera.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CaptureRequest;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import unnamed.LayoutIds;
import unnamed.SettingStringIds;
import unnamed.ViewIds;
import unnamed.ZoomConfig;

// 設定画面自体のクラスの部分
public class CameraSettingView extends LinearLayout implements View.OnClickListener, OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Only onSettingsChanged is called from this view; the field is set through setInterface.
	 */
	private CameraSettingDialog.SettingCallback callback;
	private CloseListener closeListener;
	private Context context;
	private Button closeButton;
	private Button defaultButton;
	private Button okButton;
	
	private RadioGroup sizeGroup;
	private RadioGroup focusGroup;
	private RadioGroup focusAreaGroup;
	private RadioGroup focusModeGroup;
	private RadioGroup resolutionGroup;
	private RadioGroup pictureResolutionGroup;
	private RadioGroup energySavingGroup;
	private RadioGroup soundGroup;
	private RadioGroup vibrationGroup;
	private RadioButton vibrationOffButton;
	private RadioButton vibrationSingleButton;
	private RadioButton vibrationBothButton;
	private RadioButton soundOffButton;
	private RadioButton soundOnButton;
	private Spinner outputSpinner;
	private Spinner formatSpinner;
	private ArrayAdapter<Object> outputAdapter;
	private ArrayAdapter<Object> formatAdapter;

	private TextView zoomLabel;
	private SeekBar zoomSeekBar;
	private int zoomLimit = 500;

	private SeekBar exposureSeekBar;
	private TextView exposureLabel;

	/**
	 * Preview and picture size modes captured when the view is built. onClick compares the current
	 * modes against them to decide whether onSettingsChanged fires.
	 */
	private int initialResolution;
	private int initialPictureResolution;

	/**
	 * While this is false onCheckedChanged ignores events. It is false only during loadSettings.
	 */
	private boolean listenersActive = true;

	/**
	 * loadSettings runs right away, so the controls hold the stored values even before the
	 * dialog's show reloads them.
	 */
	public CameraSettingView(Context context) {
		super(context);
        initView(context);
        loadSettings();
    }

    private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(LayoutIds.bcrm_setting_dlg, this);
		
		this.context = context;
		initialResolution = ZoomConfig.getInstance(context).previewSizeMode;
		initialPictureResolution = ZoomConfig.getInstance(this.context).captureSizeMode;

		closeButton = (findViewById(ViewIds.imageButton_close));
		closeButton.setOnClickListener(this);
		defaultButton = (findViewById(ViewIds.btnDefault));
		okButton = (findViewById(ViewIds.btnOK));
		zoomLabel = findViewById(ViewIds.tvSeekZoom);

		defaultButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		zoomSeekBar = (findViewById(ViewIds.seekbar_zoom));
		zoomSeekBar.setOnSeekBarChangeListener(this);

		sizeGroup = (findViewById(ViewIds.radGrpSize));
		sizeGroup.setOnCheckedChangeListener(this);

		focusGroup = findViewById(ViewIds.camera_focus_group);
		focusGroup.setOnCheckedChangeListener(this);

		focusAreaGroup = (findViewById(ViewIds.camera_focus_area));
		focusAreaGroup.setOnCheckedChangeListener(this);

		focusModeGroup = (findViewById(ViewIds.camera_focus_mode_group));
		focusModeGroup.setOnCheckedChangeListener(this);

		resolutionGroup = (findViewById(ViewIds.camera_resolution_group));
		resolutionGroup.setOnCheckedChangeListener(this);

		pictureResolutionGroup = (findViewById(ViewIds.picture_resolution_group));
		pictureResolutionGroup.setOnCheckedChangeListener(this);

		energySavingGroup = (findViewById(ViewIds.mEnergySavingGrp));
        energySavingGroup.setOnCheckedChangeListener(this);

		// 撮影が無効なら画像解像度の設定を隠す
		SharedPreferences pref = this.context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        // A missing CaptureEnable flag counts as true, so the picture resolution row stays visible
        // unless the flag is stored as false.
        if(!pref.getBoolean("CaptureEnable", true)){
        	findViewById(ViewIds.linPicResolution).setVisibility(View.GONE);
        }

		soundGroup = (findViewById(ViewIds.radSound));
        vibrationGroup = (findViewById(ViewIds.radVibration));
        vibrationOffButton = (findViewById(ViewIds.radVibration_off));
        vibrationSingleButton = (findViewById(ViewIds.radVibration_single));
		vibrationBothButton = (findViewById(ViewIds.radVibration_both));
        soundOffButton = (findViewById(ViewIds.radSound_off));
        soundOnButton = (findViewById(ViewIds.radSound_on));

		// Not muted through listenersActive; each change is saved right away, as the other choices are.
		soundGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Any id other than radSound_on turns sound off, including the -1 a RadioGroup
				// reports when its check is cleared.
				if(checkedId == ViewIds.radSound_on) {
					ZoomConfig.getInstance(context).sound = true;
				} else {
					ZoomConfig.getInstance(context).sound = false;
				}
				ZoomConfig.getInstance(context).save(context);
            }
        });

        vibrationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Maps off to 0 and single to 1. Any other id, including -1 from a cleared group,
				// maps to 2.
				if(checkedId == ViewIds.radVibration_off) {
					ZoomConfig.getInstance(context).vibration = 0;
				} else if(checkedId == ViewIds.radVibration_single) {
					ZoomConfig.getInstance(context).vibration = 1;
				} else {
					ZoomConfig.getInstance(context).vibration = 2;
				}
				ZoomConfig.getInstance(context).save(context);
            }
        });

		// 露出機能
		exposureSeekBar = (findViewById(ViewIds.seekExposure));
		exposureLabel = (findViewById(ViewIds.tvSeekExposure));
		// Exposure is stored in steps of 10 percent, with seek bar progress 10 meaning zero
		// compensation.
		exposureSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Exposure is saved only when the drag ends; values set during the drag sit in
				// ZoomConfig unsaved until then.
				ZoomConfig.getInstance(CameraSettingView.this.context).save(CameraSettingView.this.context);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress set by code, as in loadSettings, arrives with fromUser false and is
				// ignored, so loading never writes the value back.
				if(!fromUser) return;
				// Example: progress 13 gives 10 * (13 - 10) = 30 and the label 30%; progress 7
				// gives -30.
				ZoomConfig.getInstance(context).exposureCompensation = (10 * (progress - 10));
				exposureLabel.setText(ZoomConfig.getInstance(context).exposureCompensation + "%");
			}
		});
	}

	/**
	 * Pushes every stored value into the controls. The spinner blocks run only when those fields
	 * are non-null.
	 */
	public void loadSettings() {
		if(outputSpinner != null) {
			if(ZoomConfig.getInstance(context).outputSetting != null)
				outputSpinner.setSelection(outputAdapter.getPosition(ZoomConfig.getInstance(context).outputSetting));
			else
				outputSpinner.setSelection(0);
		}
		if(formatSpinner != null) {
			if(ZoomConfig.getInstance(context).formatSetting != null)
				formatSpinner.setSelection(formatAdapter.getPosition(ZoomConfig.getInstance(context).formatSetting));
			else
				formatSpinner.setSelection(0);
		}
		// Muting onCheckedChanged keeps each check call below from writing values back into
		// ZoomConfig and saving them one by one while the controls are still being loaded.
		listenersActive = false;
		int zoom = ZoomConfig.getInstance(context).zoomLevel;
		zoomLabel.setText(String.format("%d", zoom) + "%");
		// The zoom seek bar callback sees fromUser false here, so zoomLevel is not written back.
		zoomSeekBar.setProgress(zoom);
		zoomLimit = ZoomConfig.getInstance(context).zoomLimit;

		// This inverts the exposure mapping: -30 gives 10 + (-3) = 7. Java integer division
		// truncates toward zero, so -25 gives progress 8.
		exposureSeekBar.setProgress(10 + ZoomConfig.getInstance(context).exposureCompensation / 10);
		exposureLabel.setText(ZoomConfig.getInstance(context).exposureCompensation + "%");

		// A focusAreaIndex outside 0 to 4 matches no case and leaves the group's earlier check in
		// place; focusType values other than 0 and 1 behave the same way.
		switch(ZoomConfig.getInstance(context).focusAreaIndex) {
		case 0:
			sizeGroup.check(ViewIds.radSmallest);
			break;
		case 1:
			sizeGroup.check(ViewIds.radSmall);
			break;
		case 2:
			sizeGroup.check(ViewIds.radDefault);
			break;
		case 3:
			sizeGroup.check(ViewIds.radBig);
			break;
		case 4:
			sizeGroup.check(ViewIds.radFull);
			break;
		}
		switch(ZoomConfig.getInstance(context).focusType) {
		case 0:
			focusGroup.check(ViewIds.focus_auto);
			break;
		case 1:
			focusGroup.check(ViewIds.focus_manual);
			break;
		}
		// 焦点
		if (ZoomConfig.getInstance(context).focusArea) {
			focusAreaGroup.check(ViewIds.focusArea_on);
		} else {
			focusAreaGroup.check(ViewIds.focusArea_off);
		}
		// manualFocusMode must not be null here. matches with the pattern "2" succeeds only when
		// the whole string is exactly "2".
		if (ZoomConfig.getInstance(context).manualFocusMode.matches("2")) {
			focusModeGroup.check(ViewIds.focus_macro);
		} else {
			focusModeGroup.check(ViewIds.focus_normal);
		}
		// 解像度の変化
		switch(ZoomConfig.getInstance(context).previewSizeMode) {
		case 1:
			resolutionGroup.check(ViewIds.resolution_normal);
			break;
		case 3:
			resolutionGroup.check(ViewIds.resolution_low);
			break;
		case 5:
			resolutionGroup.check(ViewIds.resolution_high);
			break;
		}
		switch(ZoomConfig.getInstance(context).captureSizeMode) {
		case 1:
			pictureResolutionGroup.check(ViewIds.picture_resolution_normal);
			break;
		case 3:
			pictureResolutionGroup.check(ViewIds.picture_resolution_low);
			break;
		case 5:
			pictureResolutionGroup.check(ViewIds.picture_resolution_high);
			break;
		}
		// frameSkipMode 0 shows as strong and 1 as weak; every other value shows as no energy
		// saving.
		if (ZoomConfig.getInstance(context).frameSkipMode == 0) {
			energySavingGroup.check(ViewIds.mEnergySavingGrp_strong);
		} else if (ZoomConfig.getInstance(context).frameSkipMode == 1) {
			energySavingGroup.check(ViewIds.mEnergySavingGrp_weak);
		} else {
			energySavingGroup.check(ViewIds.mEnergySavingGrp_no);
		}
		if(ZoomConfig.getInstance(context).sound)
			soundGroup.check(ViewIds.radSound_on);
		else
			soundGroup.check(ViewIds.radSound_off);
		// 振動パータン
		if(ZoomConfig.getInstance(context).vibration == 0)
			vibrationGroup.check(ViewIds.radVibration_off);
		else if(ZoomConfig.getInstance(context).vibration == 1)
			vibrationGroup.check(ViewIds.radVibration_single);		
		else
			vibrationGroup.check(ViewIds.radVibration_both);
		
		listenersActive = true;
	}
	@Override
	public void onCheckedChanged(RadioGroup radGrp, int RadBtnId) {
		if(!listenersActive) return;
        if(RadBtnId == ViewIds.radSmall) {
        	ZoomConfig.getInstance(context).focusAreaIndex = 1;
        } else if(RadBtnId == ViewIds.radDefault) {
        	ZoomConfig.getInstance(context).focusAreaIndex = 2;
        } else if(RadBtnId == ViewIds.radBig) {
        	ZoomConfig.getInstance(context).focusAreaIndex = 3;
        } else if(RadBtnId == ViewIds.radFull) {
        	ZoomConfig.getInstance(context).focusAreaIndex = 4;
        } else if(RadBtnId == ViewIds.radSmallest) {
        	ZoomConfig.getInstance(context).focusAreaIndex = 0;
        }
        if (RadBtnId == ViewIds.focus_auto) {
        	ZoomConfig.getInstance(context).focusType = 0;
        }
        else if (RadBtnId == ViewIds.focus_manual) {
        	ZoomConfig.getInstance(context).focusType = 1;
        }
        if (RadBtnId == ViewIds.focusArea_on) {
        	ZoomConfig.getInstance(context).focusArea = true;
        } else if (RadBtnId == ViewIds.focusArea_off) {
        	ZoomConfig.getInstance(context).focusArea = false;
        }
        if (RadBtnId == ViewIds.focus_macro) {
        	ZoomConfig.getInstance(context).manualFocusMode = "2";
        } else if (RadBtnId == ViewIds.focus_normal) {
        	ZoomConfig.getInstance(context).manualFocusMode = "1";
        }
		// focusMode is recomputed on every change, whichever group fired. Auto focus type gives
		// CONTROL_AF_MODE_CONTINUOUS_VIDEO, manual with mode "2" gives CONTROL_AF_MODE_MACRO, and
		// other manual modes give CONTROL_AF_MODE_AUTO. Example: choosing macro while focusType is
		// 0 leaves continuous video.
		if (ZoomConfig.getInstance(context).focusType == 0) {
				ZoomConfig.getInstance(context).focusMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
		}
		else if (ZoomConfig.getInstance(context).manualFocusMode.matches("2")) {
				ZoomConfig.getInstance(context).focusMode = CaptureRequest.CONTROL_AF_MODE_MACRO;
		}
		else {
				ZoomConfig.getInstance(context).focusMode = CaptureRequest.CONTROL_AF_MODE_AUTO;
		}
		int focusSetting = ZoomConfig.getInstance(context).focusMode;
		int focusType = ZoomConfig.getInstance(context).focusType;
		String focusMode = ZoomConfig.getInstance(context).manualFocusMode;
		// Resolution ids are matched only inside their own group. An id outside the three buttons
		// leaves previewSizeMode unchanged; the picture resolution branch below works the same
		// way.
		if (radGrp == resolutionGroup) {
			if (RadBtnId == ViewIds.resolution_low) {
				ZoomConfig.getInstance(context).previewSizeMode = 3;
			} else if (RadBtnId == ViewIds.resolution_normal) {
				ZoomConfig.getInstance(context).previewSizeMode = 1;
			} else if (RadBtnId == ViewIds.resolution_high) {
				ZoomConfig.getInstance(context).previewSizeMode = 5;
			}
		}
		if (radGrp == pictureResolutionGroup) {
			if (RadBtnId == ViewIds.picture_resolution_low) {
				ZoomConfig.getInstance(context).captureSizeMode = 3;
			} else if (RadBtnId == ViewIds.picture_resolution_normal) {
				ZoomConfig.getInstance(context).captureSizeMode = 1;
			} else if (RadBtnId == ViewIds.picture_resolution_high) {
				ZoomConfig.getInstance(context).captureSizeMode = 5;
			}
		}
		if (radGrp == energySavingGroup) {
			if (RadBtnId == ViewIds.mEnergySavingGrp_weak) {
				ZoomConfig.getInstance(context).frameSkipMode = 1;
			} else if (RadBtnId == ViewIds.mEnergySavingGrp_no) {
				ZoomConfig.getInstance(context).frameSkipMode = 2;
			} else {
				// Any other id from this group, including -1 when the group is cleared, selects
				// strong saving (0).
				ZoomConfig.getInstance(context).frameSkipMode = 0;
			}
		}
        // Every unmuted change ends in a save, even one that altered no field.
        ZoomConfig.getInstance(context).save(context);
	}
	// タッチイベント
	@Override
	public void onClick(View v) {
		// Both buttons close the panel, and onSettingsChanged runs before onClose. Example: a
		// preview mode of 1 at build time and 5 now fires it. Switching from 1 to 5 and back to 1
		// fires nothing.
		if (v == closeButton || v == okButton) {
			if (callback != null && (initialResolution != ZoomConfig.getInstance(context).previewSizeMode || initialPictureResolution != ZoomConfig.getInstance(context).captureSizeMode)) {
				callback.onSettingsChanged();
			}
			if (closeListener != null) closeListener.onClose();
		} else if(v == defaultButton) {
			// resetToDefault changes ZoomConfig first, then loadSettings redraws the controls from
			// it with onCheckedChanged muted.
			ZoomConfig.getInstance(context).resetToDefault(context);
			loadSettings();
		}
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only touch changes store zoomLevel; it is saved when the touch ends, in
		// onStopTrackingTouch.
		if(!fromUser) return;
		ZoomConfig.getInstance(context).zoomLevel = progress;

		zoomLabel.setText(String.format("%d", progress) + "%");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		ZoomConfig.getInstance(context).save(context);
	}

	public void setInterface(CameraSettingDialog.SettingCallback callback) {
		this.callback = callback;
	}
	public void setCloseListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}
	/**
	 * Also moves the seek bar to the stored zoom level. The dialog calls this while it is being
	 * built, before show runs loadSettings again.
	 */
	public void setZoomSupported(boolean supported) {
		int zoom = ZoomConfig.getInstance(context).zoomLevel;
		zoomSeekBar.setProgress(zoom);

		if (supported) {
			((TextView) findViewById(ViewIds.tvZoomtxt)).setText(SettingStringIds.setting_dlg_zoom_label);
			zoomSeekBar.setEnabled(true);
		} else {
			((TextView) findViewById(ViewIds.tvZoomtxt)).setText(SettingStringIds.setting_dlg_zoom_not_support);
			zoomSeekBar.setEnabled(false);
		}
	}
	public interface CloseListener {
		void onClose();
	}

}
