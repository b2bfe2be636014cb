/*
 * Hosts the scanning screen. It inflates the control layout, links the RealCodeScanView to the
 * guide overlay, and gives the scan view a forwarding CameraController. That controller updates
 * the result text and overlays, then passes each call on to the outer controller set through
 * setInterface. The buttons handle close, camera and scan settings, info, zoom and start/stop. A
 * close screen covers the preview while scanning is stopped: closeScanner and showCloseScreen
 * pause the preview and show it, and onPreviewStarted or hideCloseScreen hide it again.
 */
package jp.solnono.realcodescan.camera.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import jp.solnono.realcodescan.camera.RealCodeScanView;

import unnamed.BarcodeResult;
import unnamed.CameraController;
import unnamed.CameraInterface;
import unnamed.LayoutIds;
import unnamed.MessagePopup;
import unnamed.ScanSettingDialog;
import unnamed.ScannerFlags;
import unnamed.SettingStringIds;
import unnamed.ViewIds;

public class RealCodeScanControlView extends FrameLayout {
    private GuideLineView guideLineView;
    private ImageView tempImageView;
    public ImageButton closeButton;
    public ImageButton cameraSettingButton;
    public ImageButton infoButton;
    public ImageButton functionSettingButton;
    public ImageButton captureButton;
    public ImageButton switchCameraButton;
    private ImageButton zoomPlusButton;
    private ImageButton zoomMinusButton;
    public View zoomControl;
    private TextView zoomRateText;
    public TextView resultText;
    /**
     * When false, new results still update the text but never make it visible.
     */
    public boolean resultVisible = true;
    public TextView titleText;
    private RealCodeScanView scanView;
    private View mainLayout;
    private View closeScreenView;
    /**
     * Outer controller from setInterface. The forwarding controller and most click handlers call
     * it without a null check, so it must be set before the preview starts or the buttons are
     * used.
     */
    private CameraController cameraController;
    private final Context context;

    public RealCodeScanControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public RealCodeScanControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // In the layout editor nothing is inflated, so every view field stays null.
        if (isInEditMode()) return;

        inflate(context, LayoutIds.camera_control, this);
        scanView = findViewById(ViewIds.mRCSView);
        guideLineView = findViewById(ViewIds.guideLineView);
        guideLineView.setRealCodeScanView(scanView);

        // State changes from the scan view only repaint the guide overlay.
        scanView.setCameraInterface(new CameraInterface() {
            @Override
            public void onStateChanged() {
                guideLineView.invalidate();
            }
        });

        // Every method forwards to cameraController; onResult and onPreviewStarted also update
        // this view first.
        scanView.setInterface(new CameraController() {
            @Override
            public void onResult(BarcodeResult result) {
                // Text appears only when ScannerFlags.resultTextDisabled is false and the result
                // carries text. The outer controller is told in every case, even for a null
                // result.
                if (!ScannerFlags.resultTextDisabled && result != null && result.text != null) {
                    resultText.setText(result.text);
                    if (RealCodeScanControlView.this.resultVisible) {
                        resultText.setVisibility(View.VISIBLE);
                    }
                }
                cameraController.onResult(result);
            }

            @Override
            public void startScan() {
                cameraController.startScan();
            }

            @Override
            public boolean isReady() {
                return cameraController.isReady();
            }

            @Override
            public void close() {
                cameraController.close();
            }

            @Override
            public boolean isEnabled() {
                return cameraController.isEnabled();
            }

            @Override
            public void onError(int errorCode) {
                cameraController.onError(errorCode);
            }

            @Override
            public void onAutoFocus(boolean success) {
                cameraController.onAutoFocus(success);
            }

            @Override
            public void setPreviewBitmap(Bitmap bitmap) {
                cameraController.setPreviewBitmap(bitmap);
            }

            @Override
            public boolean isCapturing() {
                return cameraController.isCapturing();
            }

            @Override
            public void processFrame(byte[] data) {
                cameraController.processFrame(data);
            }

            @Override
            public void onPreviewStarted() {
                // Clears the result, close screen and temporary image and refreshes the zoom label
                // before the outer controller is told.
                redrawGuide();
                resultText.setText("");
                resultText.setVisibility(View.GONE);
                // INVISIBLE keeps the close screen's layout space, unlike GONE used for the result
                // text and temporary image.
                closeScreenView.setVisibility(View.INVISIBLE);
                zoomRateText.setText(scanView.getZoomRate() + "%");
                tempImageView.setVisibility(View.GONE);
                cameraController.onPreviewStarted();
            }

            @Override
            public void release() {
                cameraController.release();
            }

            @Override
            public void focus() {
                cameraController.focus();
            }

            @Override
            public void onPreviewStopped() {
                cameraController.onPreviewStopped();
            }

            @Override
            public void showBitmap(Bitmap bitmap) {
                cameraController.showBitmap(bitmap);
            }

            @Override
            public void setOutputPath(String path) {
                cameraController.setOutputPath(path);
            }
        });

        tempImageView = findViewById(ViewIds.mTempImageView);
        closeButton = findViewById(ViewIds.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeScanner();
            }
        });
        cameraSettingButton = findViewById(ViewIds.buttonCameraSetting);
        cameraSettingButton.setOnClickListener(new View.OnClickListener() {

            // Held in the listener object so the dialog callbacks created below read the state
            // taken at the latest click.
            private boolean wasAnalyzing;

            @Override
            public void onClick(View v) {
                // The dialog opens only when there is no outer controller or it reports not ready.
                if (cameraController != null && cameraController.isReady()) return;
                wasAnalyzing = scanView.isAnalyzing();

                CameraSettingDialog dialog = new CameraSettingDialog(context);
                dialog.setCallback(new CameraSettingDialog.SettingCallback() {
                    @Override
                    public void onDismissed() {
                        // Analysis is stopped on every dismiss, and the camera restarts only if it
                        // was analyzing when the button was pressed.
                        scanView.stopAnalysis();
                        if(wasAnalyzing) scanView.startCamera();
                    }
                    @Override
                    public void onShown() {
                        if(wasAnalyzing) scanView.pausePreview();
                    }
                    @Override
                    public void onSettingsChanged() {
                        // Runs before onDismissed when the preview or picture size mode changed.
                        // The camera is stopped first, then restarted by onDismissed if it had
                        // been analyzing.
                        scanView.stopCamera();
                    }
                });
                dialog.show();
            }
        });
        infoButton = findViewById(ViewIds.buttonInfo);
        // Returning false leaves the long press unconsumed, so the tap's click handler still runs.
        infoButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return cameraController.isCapturing();
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Seven eighths of this view's width in integer math: a width of 1080 gives 1080 *
                // 7 / 8 = 945.
                final int popupWidth = getWidth() * 7 / 8;
                final Button okButton = MessagePopup.createButton("OK", context);
                // The cast requires this view's context to be an Activity.
                final MessagePopup popup = MessagePopup.newInstance((Activity) context);
                popup.setModal(true);
                popup.showMessage(context.getString(SettingStringIds.version_name), context.getString(SettingStringIds.bottom_copyright), popupWidth, okButton);
                // The OK button only closes the popup.
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        popup.close();
                    }
                });
                cameraController.focus();
            }
        });
        functionSettingButton = findViewById(ViewIds.buttonFuncSetting);
        functionSettingButton.setOnClickListener(new View.OnClickListener() {

            private boolean wasAnalyzing;

            @Override
            public void onClick(View v) {
                // Unlike the camera settings button, this dialog opens only when there is no outer
                // controller or it reports not enabled.
                if(cameraController != null && cameraController.isEnabled()) return;
                wasAnalyzing = scanView.isAnalyzing();
                // The analyzing state is read before pausePreview so the dismiss handler can tell
                // whether to restart.
                scanView.pausePreview();

                Dialog dialog = new ScanSettingDialog(context, scanView);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Without earlier analysis the preview stays paused after the dialog
                        // closes.
                        if(wasAnalyzing) scanView.startCamera();
                    }
                });
                dialog.show();
            }
        });

        captureButton = findViewById(ViewIds.buttonCapCurrent);
        switchCameraButton = findViewById(ViewIds.buttonSwitchCamera);
        zoomControl = findViewById(ViewIds.zoomControl);
        zoomMinusButton = findViewById(ViewIds.buttonZoomMinus);
        zoomMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves the zoom rate by 5. The label then rereads getZoomRate, so it
                // shows the rate the scan view reports, not the one requested.
                scanView.setZoomRate(scanView.getZoomRate() - 5);
                scanView.release();
                zoomRateText.setText(scanView.getZoomRate() + "%");
            }
        });
        zoomPlusButton = findViewById(ViewIds.buttonZoomPlus);
        zoomPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanView.setZoomRate(scanView.getZoomRate() + 5);
                scanView.release();
                zoomRateText.setText(scanView.getZoomRate() + "%");
            }
        });

        zoomRateText = findViewById(ViewIds.textViewZoom);
        resultText = findViewById(ViewIds.textViewResult);
        mainLayout = findViewById(ViewIds.layoutMain);

        // Tapping the preview toggles scanning: while analyzing it calls clearCallback, otherwise
        // it starts the camera.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanView.isAnalyzing();
                if (scanView.isAnalyzing()) {
                    scanView.clearCallback();
                } else {
                    scanView.startCamera();
                }
            }
        });
        closeScreenView = findViewById(ViewIds.layoutCloseScreen);
        closeScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Objects.toString(RealCodeScanControlView.this);
                Objects.toString(cameraController);
                // The close screen is not hidden here; onPreviewStarted hides it once the preview
                // actually starts.
                scanView.startCamera();
                cameraController.release();
            }
        });
        // The screen starts out covered until the first preview start.
        closeScreenView.setVisibility(View.VISIBLE);

        titleText = findViewById(ViewIds.tvTitle);
    }

    public RealCodeScanView getRealCodeScanView() {
        return scanView;
    }

    public void closeScanner() {
        // The preview is paused and the close screen shown before the outer controller's close
        // runs.
        scanView.pausePreview();
        closeScreenView.setVisibility(View.VISIBLE);
        cameraController.close();
    }

    public void setGuideHidden(boolean hidden) {
        if (hidden) {
            guideLineView.setVisibility(View.GONE);
        } else {
            guideLineView.setVisibility(View.VISIBLE);
        }
    }
    public boolean isCloseScreenHidden() {
        // True only when the close screen is not visible and the scan view is not analyzing. An
        // invisible screen with analysis running still gives false.
        return !(closeScreenView.getVisibility() == View.VISIBLE || scanView.isAnalyzing());
    }
    public void redrawGuide() {
        guideLineView.invalidate();
    }
    /**
     * Unlike a tap on the close screen, this hides the screen itself before starting the camera
     * and also refreshes the zoom label.
     */
    public void hideCloseScreen() {
        closeScreenView.setVisibility(View.INVISIBLE);
        zoomRateText.setText(scanView.getZoomRate() + "%");
        scanView.startCamera();
    }
    public void showCloseScreen() {
        scanView.pausePreview();
        closeScreenView.setVisibility(View.VISIBLE);
    }
    // ガイドの変更
    public void setCaptureGuide(boolean isEnable) {
        // threeLineGuide is static, so the choice is shared by every RealCodeScanView; the overlay
        // is then repainted to show it.
        RealCodeScanView.threeLineGuide = isEnable;
        guideLineView.invalidate();
    }
    // Viewの有効無効
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling also closes the camera through closeScanner; enabling does not restart it.
        if (!enabled) closeScanner();
        // Only the close screen and the title follow the enabled state here. The title turns
        // INVISIBLE, so the layout keeps its space.
        closeScreenView.setEnabled(enabled);
        if (enabled) {
            findViewById(ViewIds.tvTitle).setVisibility(View.VISIBLE);
        } else {
            findViewById(ViewIds.tvTitle).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the outer controller that forwarded scan events and the button handlers call.
     */
    public void setInterface(CameraController controller) {
        toString();
        Objects.toString(controller);
        this.cameraController = controller;
    }

    public void setResultText(String text) {
        // A null text clears and hides the result. Non-null text, even an empty string, is set and
        // shown only while resultVisible is true.
        if (text != null) {
            resultText.setText(text);
            if (resultVisible) {
                resultText.setVisibility(View.VISIBLE);
            }
        } else {
            resultText.setText("");
            resultText.setVisibility(View.GONE);
        }
    }

    public void setStartText(String text) {
        titleText.setText(text);
    }

    /**
     * The image stays visible until onPreviewStarted hides it.
     */
    public void setTemporaryImage(Bitmap image) {
        tempImageView.setImageBitmap(image);
        tempImageView.setVisibility(View.VISIBLE);
    }
}
