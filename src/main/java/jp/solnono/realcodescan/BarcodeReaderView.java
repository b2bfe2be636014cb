/*
 * Hosts the scanner's camera view and control overlay between optional top and bottom containers.
 * It relays camera and decode events to one MessageHandler as numeric codes with Android Message
 * payloads. initViews inflates the layout, wires the decoder, callback and camera interface, then
 * sizes the containers. updateContainerLayout recomputes their weights whenever visibility,
 * full-screen state, camera height or layout mode changes. Decode results arrive in onResult,
 * which tracks misses and repeats, shows the text, beeps and forwards the code. Many setters write
 * static fields on ScannerFlags, RealCodeScanView or ScanConfig, so they affect every instance,
 * while ZoomConfig values are stored through its save call.
 */
package jp.solnono.realcodescan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.solnono.realcodescan.camera.RealCodeScanView;
import jp.solnono.realcodescan.camera.ui.RealCodeScanControlView;

import unnamed.BarcodeResult;
import unnamed.BarcodeType;
import unnamed.CameraController;
import unnamed.CameraInterface;
import unnamed.DecoderManager;
import unnamed.LayoutIds;
import unnamed.MessageHandler;
import unnamed.RegistrationManager;
import unnamed.ScanConfig;
import unnamed.ScannedCode;
import unnamed.ScannerFlags;
import unnamed.SurfaceInterface;
import unnamed.ViewIds;
import unnamed.ZoomConfig;

/**
 * View hosting the barcode scanner camera and its control overlay, with optional
 * top and bottom containers around the scan area.
 */
public class BarcodeReaderView extends FrameLayout {
	/**
	 * Taken from controlView in initViews; most setters and getters delegate to it and assume
	 * initViews has run.
	 */
	protected RealCodeScanView scanView;
	protected final Context context;
	/**
	 * Most recent successful result, wrapped as a ScannedCode; compared with each new result to
	 * count repeats and sent to the listener.
	 */
	private ScannedCode lastResult;
	/**
	 * Number of consecutive frames with no result; any successful result resets it to 0.
	 */
	private int missCount;
	/**
	 * Results in a row equal to lastResult: the same code read three times in a row gives 1, 2,
	 * then 3.
	 */
	private int sameResultCount;
	/**
	 * Receiver of every event this view dispatches; while null, events are dropped and the boolean
	 * queries in decodeCallback return false.
	 */
	private MessageHandler listener;
	/**
	 * Created lazily by initToneIfNeeded and released and cleared in close.
	 */
	ToneGenerator toneGenerator;

	private LinearLayout topContainer;
	private LinearLayout bottomContainer;
	private FrameLayout scanContainer;
	private RealCodeScanControlView controlView;
	protected DecoderManager decoderManager;
    public BarcodeReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		// context must be assigned before initViews, which inflates the layout with it.
		this.context = context;
		initViews();
    }

	/**
	 * These initializers, like decodeCallback and cameraHeight, run right after super() and before
	 * the constructor's initViews, so the first updateContainerLayout already sees both containers
	 * enabled and the camera closed.
	 */
	private boolean topContainerEnabled = true;
	private boolean bottomContainerEnabled = true;
	private boolean cameraClosed = true;
	private boolean beepDisabled = false;
    void createToneGenerator() {
        // Plays on the music stream at maximum volume.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
    }

    /**
     * Registered with controlView in initViews; each callback forwards to the listener under a
     * fixed event code.
     */
    CameraController decodeCallback = new CameraController() {

        @Override
        public void showBitmap(Bitmap bmp) {
	        // Both bitmap callbacks dispatch code 37 with an empty Message; the bitmap is not
	        // attached.
	        Message msg = new Message();
	        if(listener!=null) {
		        listener.dispatch(37, msg);
	        }
        }

        @Override
        public void setPreviewBitmap(Bitmap bmp) {
	        Message msg = new Message();
	        if(listener!=null) {
		        listener.dispatch(37, msg);
	        }
        }

		@Override
		public void setOutputPath(String path) {
			if (listener != null) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				// The path travels under the "error_message" key with code 21.
				bundle.putString("error_message", path);
				message.setData(bundle);
				listener.dispatch(21, message);
			}
		}

		@Override
		public void onError(int errorCode) {
			if (listener != null) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				// The code is sent under the "error_code" key.
				bundle.putInt("error_code", errorCode);
				message.setData(bundle);
				listener.dispatch(99, message);
			}
		}

		@Override
		public boolean isReady() {
			// The listener's dispatch result answers this query, as in isCapturing and isEnabled;
			// with no listener the answer is false.
			if (listener != null) {
				return listener.dispatch(18, null);
			}
			return false;
		}

		@Override
		public boolean isCapturing() {
			if (listener != null) {
				return listener.dispatch(26, null);
			}
			return false;
		}

	    @Override
	    public boolean isEnabled() {
		    if (listener != null) {
			    return listener.dispatch(32, null);
		    }
		    return false;
	    }

	    @Override
	    public void focus() {
		    if (listener != null) {
			    listener.dispatch(28, null);
		    }
	    }

	    @Override
	    public void onAutoFocus(boolean success) {
            if (listener != null) {
                Message message = new Message();
                // The flag goes in arg1: 1 for success, 0 for failure.
                message.arg1 = success ? 1 : 0;
                listener.dispatch(34, message);
            }
	    }

	    @Override
	    public void onPreviewStopped() {
		    if (listener != null) {
			    Message message = new Message();
			    // The resolution is read only when a listener exists; width goes in arg1 and
			    // height in arg2, as in onPreviewStarted.
			    Size size = scanView.getCameraResolution();
			    message.arg1 = size.getWidth();
			    message.arg2 = size.getHeight();
                listener.dispatch(17, message);
		    }
	    }

	    @Override
	    public void startScan() {
            if (listener != null) {
                Message message = new Message();
                listener.dispatch(20, message);
            }
	    }

	    @Override
	    public void onPreviewStarted() {
			// cameraClosed must be cleared before updateContainerLayout so that, in full-screen
			// mode, both containers are hidden while the preview runs.
			cameraClosed = false;
			updateContainerLayout();
            if (listener != null) {
                Message message = new Message();
				Size size = scanView.getCameraResolution();
				message.arg1 = size.getWidth();
				message.arg2 = size.getHeight();
                listener.dispatch(16, message);
            }
	    }

	    @Override
	    public void processFrame(byte[] yuvFrame) {
	    }

		@Override
		public void close() {
			// Marking the camera closed lets updateContainerLayout show the enabled containers
			// again, even in full-screen mode.
			cameraClosed = true;
			updateContainerLayout();
			// The tone generator is made again on the next beep.
			if (toneGenerator != null) {
				toneGenerator.release();
				toneGenerator = null;
			}
            if (listener != null) {
                Message message = new Message();
                listener.dispatch(3, message);
            }
		}

		@Override
		public void onResult(BarcodeResult obj) {

			// A null result only counts as a miss; nothing is dispatched.
			if (obj == null) {
				missCount++;
			} else {
				initToneIfNeeded();
				missCount = 0;
				// Compares the new raw BarcodeResult with the previous wrapper before lastResult
				// is replaced.
				if(lastResult!=null && lastResult.equals(obj)) {
					sameResultCount++;
				} else {
					sameResultCount = 1;
				}
				lastResult = new ScannedCode(obj);
				// In rapid-recognize mode, showing the text, beeping and resumeScanning are
				// skipped, and the result is only forwarded.
				if(!ScannerFlags.rapidRecognize) {
					// Prefers the product-code field of the parsed result and falls back to the
					// raw text when that field is null.
					String resultText = lastResult.getDataByType(BarcodeType.CODE01_PRODUCT_CODE);
					if(resultText==null) {
						resultText = obj.text;
					}
					controlView.setResultText(resultText);
					if(!beepDisabled && ZoomConfig.get(context).sound) {
						// Plays only when beeps are enabled and the camera settings' sound is on.
						// toneGenerator is non-null because of initToneIfNeeded above.
						toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK);
					}
					resumeScanning();
				}
				// Every non-null result is dispatched with code 12 and the ScannedCode in
				// message.obj, whatever the rapid-recognize setting.
				Message message = new Message();
				message.obj = lastResult;
				if (listener != null) {
					listener.dispatch(12, message);
				}
			}
		}

            @Override
        public void release() {
            if (listener != null) {
                listener.dispatch(8, null);
            }
        }
    };

	public BarcodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
		this.context = context;
		initViews();
	}

    /**
     * Alternate split used only when both containers show and the scan container is gone. 1 gives
     * the camera's share to the top, 2 gives it to the bottom, and 3 wraps the top and lets the
     * bottom fill. 0 or any other value keeps the default split.
     */
    private int fullLayoutMode;
    /**
     * Percent of the height given to the scan container; setCameraHeight restores 34 when passed
     * 0.
     */
    private int cameraHeight = 34;

    /**
     * Needs topContainer, bottomContainer and scanContainer to be found already, since each is
     * read without a null check.
     */
    private void updateContainerLayout() {
        LinearLayout.LayoutParams topParms;
        LinearLayout.LayoutParams bottomParms;
        LinearLayout.LayoutParams scanParms;
        int layoutApplied = 0;
        // Full screen hides both containers only while the camera is open; otherwise each follows
        // its enable flag.
        if(ZoomConfig.get(context).fullScreen && !cameraClosed) {
            topContainer.setVisibility(GONE);
            bottomContainer.setVisibility(GONE);
        } else {
            if(topContainerEnabled) {
                topContainer.setVisibility(VISIBLE);
            } else {
                topContainer.setVisibility(GONE);
            }
            if(bottomContainerEnabled) {
                bottomContainer.setVisibility(VISIBLE);
            } else {
                bottomContainer.setVisibility(GONE);
            }
        }

        // Weights are percentages of the total height; the camera takes cameraHeight
        int weight = (100 - cameraHeight)/2;
        // With cameraHeight 34, each container gets 33 when both show. If either is hidden the
        // weight becomes 66, so a single visible container takes everything beside the camera's
        // 34.
        if(topContainer.getVisibility() != VISIBLE || bottomContainer.getVisibility() != VISIBLE) {
            weight = 100 - cameraHeight;
        }
        scanParms = (LinearLayout.LayoutParams) scanContainer.getLayoutParams();
        topParms = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
        bottomParms = (LinearLayout.LayoutParams) bottomContainer.getLayoutParams();
        // Example with cameraHeight 34: mode 1 gives the top 67 and the bottom 33, and mode 2
        // swaps them. scanParms keeps its earlier weight here.
        if (topContainer.getVisibility() == VISIBLE && bottomContainer.getVisibility() == VISIBLE && scanContainer.getVisibility() == GONE) {
            if(fullLayoutMode == 1) {
                layoutApplied = 1;
                topParms.height = 0;
                topParms.weight = weight + cameraHeight;
                bottomParms.height = 0;
                bottomParms.weight = weight;
            } else if (fullLayoutMode == 2) {
                layoutApplied = 1;
                topParms.height = 0;
                topParms.weight = weight;
                bottomParms.height = 0;
                bottomParms.weight = weight + cameraHeight;
            } else if (fullLayoutMode == 3) {
                layoutApplied = 1;
                topParms.height = LayoutParams.WRAP_CONTENT;
                topParms.weight = 0;
                bottomParms.height = 0;
                bottomParms.weight = 1;
            }
        }
        // Default split: the scan container gets cameraHeight and each container gets weight; a
        // GONE container keeps its weight but takes no space in a LinearLayout.
        if (layoutApplied == 0)
		{
            topParms.height = 0;
            bottomParms.height = 0;
            scanParms.weight = cameraHeight;
            topParms.weight = bottomParms.weight = weight;
        }
        // The parameters are set back so the new heights and weights take effect on the next
        // layout.
        scanContainer.setLayoutParams(scanParms);
        topContainer.setLayoutParams(topParms);
        bottomContainer.setLayoutParams(bottomParms);
    }

	void initToneIfNeeded() {
		if(toneGenerator==null) {
			createToneGenerator();
		}
	}

	/**
	 * Does nothing before scanView exists.
	 */
	public void stopScanning() {
		if(scanView!=null) {
			scanView.recycleLastImage();
		}
	}
	public void setDecodeFlag(boolean isDecodeSuccess) {
		ScannerFlags.decodeFlag = isDecodeSuccess;
	}
	public LinearLayout getBottomContainer() {
		return bottomContainer;
	}
	public int getCameraFacing() {
		return scanView.getCameraFacing();
	}
	public int getCameraHeight() {
		return cameraHeight;
	}
	public boolean getDualDecode() { return ScannerFlags.dualDecode; }

	/**
	 * Maps the camera's auto mode to 0 and every other mode to 1, matching setFocusMode, where 1
	 * selects continuous-video and anything else selects auto.
	 */
	public int getFocusMode() {
		if (scanView.getFocusMode() == CaptureRequest.CONTROL_AF_MODE_AUTO) {
			return 0;
		} else {
			return 1;
		}
	}
	public boolean getFullScreen() {
		return ZoomConfig.get(context).fullScreen;
	}
	public Bitmap getLastDecodeBitmap() {
		return ScannerFlags.lastDecodeBitmap;
	}
	public Bitmap getLastFullImage() {
		return ScannerFlags.lastFullImage;
	}
	public Bitmap getLastSuccessBitmap() {
		return ScannerFlags.lastSuccessBitmap;
	}
	public boolean getOutputFNC1() {
		return ScannerFlags.outputFNC1;
	}
	public boolean getRapidRecognize() {
		return ScannerFlags.rapidRecognize;
	}
	/**
	 * This class only reads the static registration status.
	 */
	public int getRealCodeScanRegistered() {
		return RegistrationManager.status;
	}

	public boolean getSaveLastFullImage() {
		return ScannerFlags.saveLastFullImage;
	}

    public RectF getScanRect() {
        return scanView.getDecodeRectPreview();
    }

	public RectF getScanRectRaw() {
		return scanView.getDecodeRect();
	}

	public LinearLayout getTopContainer() {
		return topContainer;
	}

	public boolean getUnDecodeFlag() {
		return ScannerFlags.unDecodeFlag;
	}
	public boolean getUseRedCircle() {
		return RealCodeScanView.redGuide;
	}
	public RectF getVisibleRect() {
		return scanView.getVisibleRect();
	}
	public int getZoomRate() {
		return scanView.getZoomRate();
	}

	/**
	 * Hiding the scan container is what lets a fullLayoutMode split apply.
	 */
	public void hideScanContainer() {
		scanContainer.setVisibility(GONE);
		updateContainerLayout();
	}
	/**
	 * Order matters: controlView must be found before scanView is read from it, and all three
	 * containers must be found before the closing updateContainerLayout.
	 */
	protected void initViews() {
        LayoutInflater.from(context).inflate(LayoutIds.bcrm_barcode_reader, this);
        controlView = findViewById(ViewIds.mCCView);
        scanView = controlView.getRealCodeScanView();
		decoderManager = new DecoderManager(context);
		scanView.addDecoder(decoderManager);
		// Only a size change is forwarded, as code 31. Returning false from
		// onSurfaceTextureDestroyed tells TextureView not to release the SurfaceTexture itself.
		scanView.setSurfaceTextureListenerExternal(new TextureView.SurfaceTextureListener() {
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}

			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				if (listener != null) {
					listener.dispatch(31, null);
				}
			}

			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				return false;
			}

            public void onSurfaceTextureAvailable(SurfaceTexture surface,
                    int width, int height) {
			}

		});
        scanContainer = findViewById(ViewIds.mRCSContainer);
		// Starts hidden until showScanContainer is called.
		scanContainer.setVisibility(View.GONE);
		controlView.setInterface(decodeCallback);
		// frameView is read when this callback runs, not when it is registered; it is assigned
		// just below.
		scanView.setCameraInterface(new CameraInterface() {
			@Override
			public void onStateChanged() {
				controlView.redrawGuide();
				frameView.invalidate();
			}
		});
        frameView = findViewById(ViewIds.mDrawFrameView);
		bottomContainer = findViewById(ViewIds.bottomContainer);
		topContainer = findViewById(ViewIds.topContainer);
		updateContainerLayout();
	}
	public boolean isFlashOn() {
		return scanView.isAnalyzing();
	}
	public boolean isControlVisible() {
		return controlView.isCloseScreenHidden();
	}

	private DrawFrameView frameView;
	public void setScanOptions(boolean vibrant, boolean beep) {
		scanView.giveFeedback(vibrant, beep);
	}
	public void setAutoExposureLock(boolean lock) {
		scanView.setAutoExposureLock(lock);
	}
	/**
	 * Stored inverted, so the default false field means beeping is on.
	 */
	public void setBeepEnable(boolean enable) {
		beepDisabled = !enable;
	}
    public void setBottomContainerEnable(boolean enable) {
        bottomContainerEnabled = enable;
        updateContainerLayout();
    }
    /**
     * 1 selects the front lens; any other value selects the back lens.
     */
    public void setCameraFacing(int facingMode) {
		if (facingMode == 1) {
			scanView.setCameraFacing(CameraCharacteristics.LENS_FACING_FRONT);
		} else {
			scanView.setCameraFacing(CameraCharacteristics.LENS_FACING_BACK);
		}
	}
	/**
	 * 0 restores the default 34; any other value is used as is. For example, 50 gives 25 to each
	 * of two visible containers.
	 */
	public void setCameraHeight(int percent) {
		cameraHeight = percent;
		if(percent == 0)
			cameraHeight = 34;
		updateContainerLayout();
	}
	/**
	 * The mode is saved in ZoomConfig before the camera is stopped.
	 */
	public void setCameraResolutionMode(int modeIndex) {
		ZoomConfig.get(context).previewSizeMode = modeIndex;
		ZoomConfig.get(context).save(context);
		scanView.stopCamera();
	}
	public void setDecodeHeightLimit(boolean isLimit) {
		RealCodeScanView.flushPending = isLimit;
		scanView.stopDecodeLoop();
	}
	public void setDualDecode(boolean dualDecode) {
		ScannerFlags.dualDecode = dualDecode;
    }
	/**
	 * Passes the state only to controlView; this FrameLayout's own enabled state is left as it
	 * was.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		controlView.setEnabled(enabled);
	}
	public void setFocusMode(int mode) {
		if (mode == 1) {
			scanView.setFocusMode(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
		} else {
			scanView.setFocusMode(CaptureRequest.CONTROL_AF_MODE_AUTO);
		}
	}
	public void setFullLayoutMode(int mode) {
		fullLayoutMode = mode;
		updateContainerLayout();
	}
	/**
	 * Saved in ZoomConfig, then the layout is redone; the containers hide only while the camera is
	 * open.
	 */
	public void setFullScreen(boolean isFull) {
		RealCodeScanView.debugEnabled = isFull;
		ZoomConfig.get(context).fullScreen = isFull;
		ZoomConfig.get(context).save(context);
		updateContainerLayout();
	}
	/**
	 * Replaces any earlier listener; null drops all later events.
	 */
	public void setInterface(MessageHandler listener) {
		this.listener = listener;
	}
	public void setOutputFNC1(boolean outputFNC1) { ScannerFlags.outputFNC1 = outputFNC1; }
	public void setRapidRecognize(boolean recognize) { ScannerFlags.rapidRecognize = recognize; }
	public void setReturnBrokenComposite(boolean isReturnBrokenComposite) {
		ScanConfig.returnBrokenComposite = isReturnBrokenComposite;
	}
	public void setSaveLastFullImage(boolean saved) {
		ScannerFlags.saveLastFullImage = saved;
	}

	public void setStartText(String text) {
		controlView.setStartText(text);
	}

    /**
     * The guide is hidden exactly when the frame view shows. DrawFrameView's isFrameVisible
     * returns false, so the guide stays and the frame view is GONE.
     */
    public void setSurfaceInterface(SurfaceInterface sInf) {
		frameView.setSurfaceInterface(sInf);
		controlView.setGuideHidden(frameView.isFrameVisible());
        frameView.setVisibility(frameView.isFrameVisible() ? View.VISIBLE : View.GONE);
    }

	public void setTemporaryImage(Bitmap result) {
		controlView.setTemporaryImage(result);
	}
    public void setTopContainerEnable(boolean enable) {
        topContainerEnabled = enable;
        updateContainerLayout();
    }
    public void setTryHarder(boolean isTryHarder) { ScannerFlags.tryHarder = isTryHarder; }
	public void setUnDecodeFlag(boolean enable) {
		ScannerFlags.unDecodeFlag = enable;
		// The guide and frame are redrawn so the new static flag shows at once; setUseRedCircle
		// does the same.
		controlView.redrawGuide();
		frameView.invalidate();
	}
	public void setUseRedCircle(boolean redCircle) {
		RealCodeScanView.redGuide = redCircle;
		controlView.redrawGuide();
		frameView.invalidate();
	}
	public void setZoomRate(int zoom) {
		scanView.setZoomRate(zoom);
	}
	public void setDecodeRules(String rule) {
		scanView.applyDecodeString(rule);
	}
	public void showScanContainer() {
		scanContainer.setVisibility(VISIBLE);
		updateContainerLayout();
	}
    // buttons is a bit mask selecting which controls to show or hide
    public void setControlVisibility(int buttons, boolean visibility) {
    	// Each control has its own bit, but resultArea needs both 0x8000 and 0x1. For example,
    	// 0x18 selects the camera-setting and close buttons, while 0x8000 alone selects nothing.
    	boolean cameraSetting = (buttons & 0x8) == 0x8 ? true : false;
    	boolean closeButton = (buttons & 0x10) == 0x10 ? true : false;
    	boolean zoomControl = (buttons & 0x4000) == 0x4000 ? true : false;
    	boolean infoButton = (buttons & 0x80) == 0x80 ? true : false;
    	boolean functionSetting = (buttons & 0x1000) == 0x1000 ? true : false;
    	boolean switchCamera = (buttons & 0x400) == 0x400 ? true : false;
    	boolean resultArea = (buttons & 0x8001) == 0x8001 ? true : false;
    	// Selected controls become VISIBLE or INVISIBLE, which keeps their space; controls whose
    	// bits are clear are left unchanged.
    	if(visibility) {
    		if(cameraSetting) controlView.cameraSettingButton.setVisibility(VISIBLE);
    		if(closeButton) controlView.closeButton.setVisibility(VISIBLE);
    		if(zoomControl) controlView.zoomControl.setVisibility(VISIBLE);
    		if(infoButton) controlView.infoButton.setVisibility(VISIBLE);
    		if(functionSetting) controlView.functionSettingButton.setVisibility(VISIBLE);
    		if(switchCamera) controlView.switchCameraButton.setVisibility(VISIBLE);
    		if(resultArea) controlView.resultVisible = true;
    	}else {
    		if(cameraSetting) controlView.cameraSettingButton.setVisibility(INVISIBLE);
    		if(closeButton) controlView.closeButton.setVisibility(INVISIBLE);
    		if(zoomControl) controlView.zoomControl.setVisibility(INVISIBLE);
    		if(infoButton) controlView.infoButton.setVisibility(INVISIBLE);
    		if(functionSetting) controlView.functionSettingButton.setVisibility(INVISIBLE);
    		if(switchCamera) controlView.switchCameraButton.setVisibility(INVISIBLE);
    		if(resultArea) controlView.resultVisible = false;
    	}
    }
    public void resetControlView() {
    	controlView.hideCloseScreen();
    }
    public void resumeScanning() {
		// Called from onResult after each displayed result outside rapid mode; it delegates to
		// scanView.pausePreview.
		scanView.pausePreview();
    }

	public void refreshControlView() {
		controlView.showCloseScreen();
	}
}
