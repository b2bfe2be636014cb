/*
 * Hosts the camera preview on a TextureView and ties CameraController, DecodeManager and
 * PreviewImageListener together; the listener reads this view's package-level fields such as
 * frameBuffer, frameCounter, handler, scanInterface and decoder directly. startCamera starts the
 * preview only once the surface exists; otherwise it sets pendingStart so the surface listener
 * starts it later. An auto-stop task closes the camera after ScannerFlags.autoStopDelay
 * milliseconds unless the preview is running. Construction and pausePreview arm it when
 * ScannerFlags.autoStopEnabled is set, and startCamera disarms it. When the surface is destroyed,
 * releaseResources closes the camera, drops both frame buffers and releases the decoder.
 */
package jp.solnono.realcodescan.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Size;
import android.view.TextureView;

import java.util.Objects;

import jp.solnono.realcodescan.DecoderSettingView;

import unnamed.AnalyzeInterface;
import unnamed.CameraInterface;
import unnamed.DecodeManager;
import unnamed.RegistrationManager;
import unnamed.ScanDecoder;
import unnamed.ScannerFlags;
import unnamed.StorageUtil;
import unnamed.ZoomConfig;

/**
 * バーコード・QRコードスキャン用カメラビュー
 * <p>
 * TextureViewを継承し、CameraControllerと連携してカメラプレビューを管理する。
 * フレーム取得→デコード→結果通知のパイプラインを制御する。
 */
public class RealCodeScanView extends TextureView {
    // --- ライフサイクル状態 ---
    private boolean pendingStart = false;            // Surface未準備時にstartCamera()が呼ばれた場合の遅延起動フラグ

    // --- カメラ・フレーム処理 ---
    CameraController cameraController;               // カメラライフサイクル管理
    /**
     * Target of result, bitmap and error notices; null until setInterface is called.
     */
    unnamed.CameraController scanInterface;                     // スキャン結果通知インターフェース
    /**
     * Sized and filled by PreviewImageListener, then passed to the decoder; releaseResources sets
     * it to null.
     */
    byte[] frameBuffer;                               // フレームデータ再利用バッファ
    byte[] rowBuffer;                                // ストライド除去用行バッファ
    ImageReader.OnImageAvailableListener imageListener =
            new PreviewImageListener(this);          // プレビューフレーム受信リスナー

    /**
     * Advances only on frames that pass the skip check; together with skipCount it decides which
     * frames PreviewImageListener drops.
     */
    int frameCounter;                                // フレーム通過カウンタ（1/4間引き用）
    int skipCount;                                   // スキップ済み枚数カウンタ

    public static boolean compatMode;
    final Context context;                           // コンテキスト

    // --- 表示・UI ---
    public static boolean redGuide;                  // ガイド十字を赤で描く場合true
    public static boolean threeLineGuide;            // 3本線ガイド表示フラグ
    private Runnable autoStopTask;                    // 定期停止Runnable

    public static boolean debugEnabled;
    public static boolean flushPending;

    // --- デコーダ ---
    DecodeManager decoder;         // デコード実行

    // --- ハンドラ・タスク ---
    Handler handler;                                 // UIスレッドハンドラ（自動停止タスクのスケジューリング用）
    private RegistrationManager decodeSettings;
    private TextureView.SurfaceTextureListener externalTextureListener; // 外部からのSurfaceTextureListener
    private Vibrator vibrator;                       // 振動フィードバック用

    public RealCodeScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize();
    }

    public RealCodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    /**
     * 内部モジュールを初期化する。
     * CameraController、フレームカウンタ、ハンドラ、デコーダ等を構築する。
     */
    private void initialize() {
        cameraController = new CameraController(context, this, false);

        // Starting at 0, the first three frames pass before a skip run can begin.
        frameCounter = skipCount = 0;
        // scanInterface is still null at this point; setInterface replaces this manager with one
        // built from the real interface.
        decodeSettings = new RegistrationManager(context, scanInterface);
        // The no-argument Handler binds to the looper of the thread running the constructor, so
        // every posted runnable runs on that thread.
        handler = new Handler();
        autoStopTask = new Runnable() {
            @Override
            public void run() {
                // Removes any other pending copy of itself before acting, so one run leaves none
                // queued.
                handler.removeCallbacks(autoStopTask);
                if (!isAnalyzing()) {
                    releaseCamera();
                }
            }
        };
        // Armed at construction so a camera that is never started is closed after autoStopDelay
        // milliseconds.
        if (ScannerFlags.autoStopEnabled) {
            handler.postDelayed(autoStopTask, ScannerFlags.autoStopDelay);
        }
        setupSurfaceListener();
        // Until this runs, decoder is null; recycleLastImage and getLastFullImage return early in
        // that case.
        decoder = new DecodeManager(context);
    }

    /**
     * カメラを停止する。
     */
    public void stopCamera() {
        // Same action as releaseCamera, which the auto-stop task uses.
        cameraController.closeCamera();
    }

    /**
     * カメラを開放する。
     */
    public void releaseCamera() {
        cameraController.closeCamera();
    }

    /**
     * カメラを起動する。Surfaceが未準備の場合は起動を遅延する。
     */
    public void startCamera() {
        // Cancels auto-stop so the camera is not released while starting up.
        handler.removeCallbacks(autoStopTask);
        if (isAvailable()) {
            // The frame listener and callback are attached before startPreview so the first frames
            // reach them.
            cameraController.setImageListener(imageListener);
            cameraController.setPreviewCallback(scanInterface);
            cameraController.startPreview();
        } else {
            // onSurfaceTextureAvailable reads this flag and calls this method again once the
            // surface exists.
            pendingStart = true;
        }
        Objects.toString(cameraController);
        isAvailable();
        // Runs after either branch, whenever the controller reports an open camera.
        if (cameraController.isOpen()) cameraController.updatePreview();
    }

    /**
     * プレビューを一時停止し、自動停止タスクを再登録する。
     */
    public void pausePreview() {
        // PreviewImageListener calls this after a hit in single-scan mode; re-arming auto-stop
        // closes the camera if no new start follows within autoStopDelay.
        cameraController.stopPreview();
        if (ScannerFlags.autoStopEnabled) {
            handler.postDelayed(autoStopTask, ScannerFlags.autoStopDelay);
        }
    }

    public void release() {
    }

    /**
     * 解析を停止する。
     */
    public void stopAnalysis() {
        cameraController.updateTransform();
    }

    /**
     * 最後のフルサイズ画像をリサイクルする。
     */
    public void recycleLastImage() {
        if (decoder == null) {
            return;
        }
        decoder.recycleLastImage();
    }

    // --- Surfaceライフサイクル ---

    public void setupSurfaceListener() {
        toString();
        isAvailable();
        setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                boolean pendingStartSnapshot = pendingStart;
                if (pendingStart) {
                    startCamera();
                }
                if (cameraController != null) {
                    // The preview transform is recomputed whenever the surface appears, including
                    // right after the deferred start above.
                    cameraController.updateTransform();
                }
                if (externalTextureListener != null) {
                    externalTextureListener.onSurfaceTextureAvailable(surface, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                releaseResources();
                if (externalTextureListener != null) {
                    externalTextureListener.onSurfaceTextureDestroyed(surface);
                }
                // Returning true tells TextureView that the SurfaceTexture may be released and
                // nothing more will be drawn to it.
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (cameraController != null) {
                    // The transform is recomputed before the capture session is rebuilt.
                    cameraController.updateTransform();
                    cameraController.restartCaptureSession();
                }
                if (externalTextureListener != null) {
                    externalTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                if (externalTextureListener != null) {
                    externalTextureListener.onSurfaceTextureUpdated(surface);
                }
            }
        });
    }

    // --- ゲッタ ---

    /** カメラの向きを取得する。 */
    public int getCameraFacing() { return cameraController.getLensFacing(); }
    /** 現在のカメラ解像度を取得する。 */
    public Size getCameraResolution() { return cameraController.getPreviewSize(); }
    /** 現在の画面回転角度を取得する。 */
    public int getCurrentRotation() {
        return cameraController.getCameraRotation();
    }
    /** カメラ座標系でのデコードエリアを取得する。 */
    public RectF getDecodeRect() { return cameraController.getCropRect(); }
    /** プレビュー座標系でのデコードエリアを取得する。 */
    public RectF getDecodeRectPreview() { return cameraController.getVisibleRect(); }
    /** デコーダの設定ビューリストを取得する。 */
    public DecoderSettingView[] getDecoderSettingViews() { return decoder.getDecoderSettingViews(); }
    /** フォーカスモードを取得する。 */
    public int getFocusMode() { return cameraController.getFocusMode(); }
    /** 最後のフルサイズ画像を取得する。 */
    public Bitmap getLastFullImage() {
        if (decoder == null) {
            return null;
        }
        return decoder.getLastFullImage();
    }
    /** カメラの画像サイズを取得する。 */
    public Size getPictureSize() { return cameraController.getFrameSize(); }
    /** バーコードスキャン登録状態を取得する。 */
    public int getRealCodeScanRegistered() { return RegistrationManager.status; }
    /** 表示領域の矩形を取得する。 */
    public RectF getVisibleRect() { return cameraController.getTransformRect(); }
    /** ズーム比率を取得する。 */
    public int getZoomRate() { return cameraController.getZoomRate(); }

    // --- セッタ ---

    /** デコーダを登録する。 */
    public void addDecoder(ScanDecoder scanDecoder) {
        decoder.addDecoder(scanDecoder);
    }
    /** カメラのコールバックを解除する。 */
    public void clearCallback() {
        cameraController.triggerAutoFocus(null);
    }

    /** 解析インターフェースは使用しない。 */
    public void setAnalyzeInterface(AnalyzeInterface analyzeInterface) {
        if (ScannerFlags.autoStopEnabled) {
            return;
        }
    }

    /** 露出ロックを設定する。 */
    public void setAutoExposureLock(boolean lock) {
        cameraController.setAutoExposureOff(lock);
    }
    /** カメラの向きを設定する。 */
    public void setCameraFacing(int facing) {
        cameraController.setLensFacing(facing);
    }
    /** カメラインターフェースを設定する。 */
    public void setCameraInterface(CameraInterface cameraInterface) {
        cameraController.setCameraInterface(cameraInterface);
    }
    public void setFlushMode(boolean flushMode) {
    }

    /** フォーカスモードを設定する。 */
    public void setFocusMode(int focusMode) {
        cameraController.setFocusMode(focusMode);
    }

    /** スキャン結果通知インターフェースを設定する。 */
    public void setInterface(unnamed.CameraController scanInterface) {
        this.scanInterface = scanInterface;
        cameraController.setPreviewCallback(scanInterface);
        // Rebuilt so the manager used by applyDecodeString is constructed with the new interface.
        decodeSettings = new RegistrationManager(context, scanInterface);
    }

    /** 外部SurfaceTextureListenerを設定する。 */
    public void setSurfaceTextureListenerExternal(TextureView.SurfaceTextureListener listener) {
        externalTextureListener = listener;
    }

    /** ズーム比率を設定する。 */
    public void setZoomRate(int zoomRate) {
        cameraController.setZoomRate(zoomRate);
    }

    /** 解析を停止する。 */
    public void stopDecodeLoop() { cameraController.updateTransform(); }

    /** 解析中かどうかを返す。 */
    public boolean isAnalyzing() {
        // The auto-stop task relies on this, so a previewing camera is never released by that
        // task.
        return cameraController.isPreviewing();
    }

    /** フィードバック（バイブレーション・ブザー）を発生させる。 */
    public void giveFeedback(boolean vibrate, boolean isFocused) {
        // The vibrate flag selects a tone, not vibration: tone 25 in single-scan mode, 24 when
        // continuousScan is set, while the camera settings' sound is on. Vibration is driven by
        // isFocused or the camera settings' vibration.
        if (vibrate && ZoomConfig.getInstance(context).sound) {
            if (!ScannerFlags.continuousScan) {
                StorageUtil.playTone(ToneGenerator.TONE_PROP_ACK);
            } else {
                StorageUtil.playTone(ToneGenerator.TONE_PROP_BEEP);
            }
        }
        if (isFocused || ZoomConfig.getInstance(context).vibration != 0) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect exists from API 26; older devices use the plain duration overload.
            // Both paths vibrate for 300 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(300L, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(300L);
            }
        }
    }

    /** キー文字列を登録する。 */
    public void applyDecodeString(String code) {
        decodeSettings.registerKey(code);
    }

    /**
     * カメラ・フレームバッファリソースを開放する。
     */
    public void releaseResources() {
        // The controller is read once into a local before the null check.
        CameraController c = cameraController;
        if (c != null) {
            c.closeCamera();
        }
        // The next frame allocates frameBuffer again, because the listener checks it for null.
        this.frameBuffer = null;
        this.rowBuffer = null;
        // Called from onSurfaceTextureDestroyed before the external listener is told.
        decoder.release();
    }
}
