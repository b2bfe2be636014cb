/*
 * Drives one camera2 device for a scanning preview: it picks a camera by the lens facing stored in
 * the ZoomConfig singleton, chooses preview and still sizes, opens the device on a background
 * HandlerThread, and streams YUV frames to a TextureView and to an ImageReader whose listener
 * comes from setImageListener. Control runs startPreview, then openCameraDevice, then the async
 * onOpened, then updatePreview, which runs twice: first to build readers, request builder and
 * capture session, then again from onConfigured to set crop, exposure and focus and start the
 * repeating request. Settings live in ZoomConfig, so setters write there and re-run updatePreview
 * while previewing. updateTransform maps buffer geometry onto the view and derives transformRect,
 * cropRect and visibleRect. Errors, still frames and focus results are posted to the main thread
 * through callback.
 */
package jp.solnono.realcodescan.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import unnamed.CameraInterface;
import unnamed.StorageUtil;
import unnamed.ZoomConfig;

/**
 * Per-camera state lives in instance fields, but zoomSupported and flashEnabled are static, so
 * every instance shares them and the last camera opened sets zoomSupported.
 */
public final class CameraController {
    // ズーム
    public static boolean zoomSupported = false;
    public static boolean flashEnabled = false;
    // 読み取り枠の縮小率
    public static final float[] FOCUS_FACTORS = {0.3f, 0.25f, 0.2f, 0.1f, 0.05f};
    /**
     * Display rotation to degrees, filled once in the static block below;
     * getCameraDisplayOrientation adds the entry to the sensor orientation.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    // 方向
    public int orientationMode = 1;
    /**
     * Reset to 0 at the start of every updatePreview call.
     */
    public int state = 0;
    private final static Float DEFAULT_ZOOM = 1.0f;
    /**
     * Non-null from onOpened until closeCamera or a failure path clears it; isOpen and the early
     * return of openCameraDevice test it, and its null state sends updatePreview to startPreview.
     */
    private CameraDevice cameraDevice;
    private final TextureView textureView;
    // Camera features
    private CameraCharacteristics characteristics;
    private String cameraId;
    /**
     * Facing of the camera actually opened, copied in openCameraDevice; getCameraRotation compares
     * it with LENS_FACING_FRONT, so a camera must have been opened before that call.
     */
    private Integer lensFacing;
    /**
     * Runs on the CameraPreview thread; device state, session and preview reader callbacks are
     * delivered there.
     */
    private Handler backgroundHandler;
    private final Handler mainHandler;
    /**
     * Largest digital zoom of the chosen camera; zoomSupported is true when it is present and at
     * least 1.
     */
    private Float maxZoom;
    /**
     * Sensor active array; updatePreview's crop region is a centered part of it.
     */
    private Rect activeArraySize;
    /**
     * Null until updatePreview's setup phase, and cleared by closeCamera or a failed session
     * configure; while it or captureSession is null, updatePreview takes the setup branch.
     */
    private CaptureRequest.Builder requestBuilder;
    /**
     * Set in onConfigured; its presence, together with requestBuilder, selects the request phase
     * of updatePreview.
     */
    private CameraCaptureSession captureSession;
    /**
     * Holds at most five YUV frames. A non-null value during setup means a session is already
     * under way, so updatePreview returns instead of starting a second one.
     */
    private ImageReader previewReader;
    private final Context context;
    private int frameRate;
    /**
     * Format of stillReader; its listener copies only plane 0, which is the whole image for JPEG.
     */
    private int frameFormat = ImageFormat.JPEG;
    /**
     * True from the start of updatePreview until its request phase sends the repeating request;
     * while true, stopPreview only marks stopped.
     */
    private boolean restarting;
    /**
     * True when stopPreview returned without stopping the stream, false after it stopped or when
     * updatePreview starts.
     */
    private boolean stopped;
    /**
     * Set by the request phase, cleared by stopPreview and closeCamera; setZoomRate, setFocusMode,
     * applyZoom and restartCaptureSession re-run updatePreview only while it is true.
     */
    private boolean previewing;
    // プレビュー画像のうちビューに映る範囲
    private RectF transformRect;
    // transformRect を読み取り枠の割合で縮めた長方形
    private RectF cropRect;
    /**
     * Scan frame in view pixels, centered in the TextureView, set by updateTransform.
     */
    private RectF visibleRect;
    /**
     * Chosen in openCameraDevice before the device opens; the preview reader, the SurfaceTexture
     * buffer and updateTransform all use it.
     */
    private Size previewSize;
    /**
     * JPEG size chosen with previewSize; stillReader is built at this size.
     */
    private Size frameSize;
    /**
     * Wraps the TextureView's SurfaceTexture; made anew in each setup phase.
     */
    private Surface previewSurface;
    private ImageReader stillReader;
    /**
     * Shares the looper of backgroundHandler, so still images and preview frames are handled on
     * the same thread.
     */
    private Handler imageHandler;
    /**
     * Told onStateChanged after updateTransform and after a device error.
     */
    private CameraInterface cameraInterface;
    private unnamed.CameraController callback;
    /**
     * Installed on each newly created previewReader, so a change reaches the stream only at the
     * next setup phase.
     */
    private ImageReader.OnImageAvailableListener imageListener;
    /**
     * -1 means not yet computed; getCameraRotation fills it and openCameraDevice resets it for
     * each newly opened camera.
     */
    private int cachedRotation;
    /**
     * When true the request phase turns auto exposure off and sends the three fixed values below,
     * overriding autoExposureOff.
     */
    private boolean manualExposure = false;
    private boolean autoExposureOff = false;
    private int previewFormat = ImageFormat.YUV_420_888;
    /**
     * Nanoseconds, as SENSOR_EXPOSURE_TIME expects, so 600000 is 0.6 ms; frameDuration below is
     * about 1/30 s in the same unit.
     */
    private Long exposureTime = 600000L;
    private Integer sensitivity = 1250;
    private Long frameDuration = 33333333L;

    static {
        // Each quarter turn of the display lowers the value by 90, wrapping: 0 gives 90, 90 gives
        // 0, 180 gives 270, 270 gives 180.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Writes the requested facing into the shared ZoomConfig instead of a field, so getLensFacing
     * and the next openCameraDevice see it; nothing is opened here.
     */
    public CameraController(final Context context, final TextureView textureView, boolean front) {
        this.context = context;
        ZoomConfig.getInstance(context).lensFacing = front ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        cachedRotation = -1;
        frameRate = 30;
        mainHandler = new Handler(Looper.getMainLooper());
        this.textureView = textureView;
    }

    // カメラの表示の回転角
    public static int getCameraDisplayOrientation(boolean front, Context context) {
        // Returns -1 when no camera faces the requested way or its characteristics can't be read;
        // a missing sensor orientation counts as 0.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        final int rotation = windowManager.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        String cameraId = findCameraId(front, context);
        if(cameraId == null) return -1;

        CameraCharacteristics characteristics;
        try {
            characteristics = manager.getCameraCharacteristics(cameraId);
        } catch(CameraAccessException e) {
            e.printStackTrace();
            return -1;
        }
        Integer resource = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        Integer sensorOrientation = resource != null ? resource : 0;
        int displayOrientation;
        if(front) {
            displayOrientation = (sensorOrientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            displayOrientation = (sensorOrientation - degrees + 360) % 360;
        }

        // The value returned is sensor orientation plus the ORIENTATIONS entry plus 270, mod 360.
        // Example: sensor 90 at ROTATION_0 gives (90 + 90 + 270) % 360 = 90; at ROTATION_90 it
        // gives 360 % 360 = 0.
        int orientation = ORIENTATIONS.get(rotation);
        orientation = sensorOrientation + orientation + 270;
        orientation = orientation % 360;
        return orientation;
    }

    /**
     * Returns a rectangle at the origin sized from the preview buffer, with width and height
     * swapped by configuration orientation and display rotation; a null size gives null. Example:
     * 1920x1080 in portrait at ROTATION_0 gives 1080 wide by 1920 tall.
     */
    private RectF computeSurfaceRect(Size previewSize, int rotation, int orientation) {

        if(previewSize == null) {
            return null;
        }

        // 90, 270 回転 : BufferSize Width Height を入れ替える
        boolean needSwap = (rotation == Surface.ROTATION_90 ||
                rotation == Surface.ROTATION_270);
        RectF rect;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rect = new RectF(0f, 0f,
                    needSwap ? previewSize.getHeight() : previewSize.getWidth(),
                    needSwap ? previewSize.getWidth() : previewSize.getHeight());
        } else {
            rect = new RectF(0f, 0f,
                    needSwap ? previewSize.getWidth() : previewSize.getHeight(),
                    needSwap ? previewSize.getHeight() : previewSize.getWidth());
        }
        return rect;
    }

    /**
     * Centers a view-sized window on the preview buffer, in buffer pixels, and clamps an axis to
     * the whole buffer when the view is larger on it; null input gives an empty rectangle.
     * Example: landscape, buffer 1920x1080, view 1280x720 gives left 320, top 180, right 1600,
     * bottom 900.
     */
    private RectF computeCropRect(Size previewSize, Size view, int orientation) {
        int left, top, right, bottom;
        if(previewSize == null || view == null) {
            left = top = right = bottom = 0;
        } else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(previewSize.getWidth() > view.getWidth()) {
                left = previewSize.getWidth() / 2 - view.getWidth() / 2;
                right = previewSize.getWidth() /2 + view.getWidth() / 2;
            } else {
                left = 0;
                right = previewSize.getWidth();
            }
            if(previewSize.getHeight() > view.getHeight()) {
                top = previewSize.getHeight() / 2 - view.getHeight() / 2;
                bottom = previewSize.getHeight() /2 + view.getHeight() / 2;
            } else {
                top = 0;
                bottom = previewSize.getHeight();
            }
        } else {
            // In portrait the buffer's height lies across the view's width. Example: buffer
            // 1920x1080, view 720x1280 gives left 180, right 900, top 320, bottom 1600.
            if(previewSize.getHeight() > view.getWidth()) {
                left = previewSize.getHeight() / 2 - view.getWidth() / 2;
                right = previewSize.getHeight() /2 + view.getWidth() / 2;
            } else {
                left = 0;
                right = previewSize.getHeight();
            }
            if(previewSize.getWidth() > view.getHeight()) {
                top = previewSize.getWidth() / 2 - view.getHeight() / 2;
                bottom = previewSize.getWidth() /2 + view.getHeight() / 2;
            } else {
                top = 0;
                bottom = previewSize.getWidth();
            }
        }
        return new RectF(left, top, right, bottom);

    }

    /**
     * Code 0 is sent only for a missing SurfaceTexture; every other notify method below sends 1,
     * so the receiver can't tell those failures apart by code.
     */
    private void notifyNoSurfaceTexture() {
        if(callback != null) {
            callback.onError(0);
        }
    }

    private void notifyRequestBuilderFailed() {
        if(callback != null) {
            callback.onError(1);
        }
    }

    private void notifySessionFailed() {
        if(callback != null) {
            callback.onError(1);
        }
    }

    private void notifySessionStateError() {
        if(callback != null) {
            callback.onError(1);
        }
    }

    private void notifyCaptureFailed() {
        if(callback != null) {
            callback.onError(1);
        }
    }

    /**
     * Does nothing while a device is held. Otherwise it starts a new HandlerThread, scans the ids
     * for the first camera facing the stored way that has a stream map, picks both sizes and calls
     * openCamera; the open completes later in cameraStateCallback. If no camera matches, nothing
     * opens and no error is reported.
     */
    @SuppressLint("MissingPermission")
    private synchronized void openCameraDevice() throws IOException {
        if(cameraDevice != null) return;

        // Camera callbacks and previewReader reads share this one thread; the one of the camera
        // opened before is quit once its pending work is done.
        if(backgroundHandler != null) backgroundHandler.getLooper().quitSafely();
        HandlerThread thread = new HandlerThread("CameraPreview");
        thread.start();
        backgroundHandler = new Handler(thread.getLooper());
        // Same looper as backgroundHandler, so both handlers serve the one camera thread.
        imageHandler = new Handler(thread.getLooper());
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // カメラが一覧で回ってくる
            for(String id : manager.getCameraIdList()) {
                // Overwritten for every id scanned; the break below leaves it on the matching
                // camera, but with no match it holds the last camera looked at.
                characteristics = manager.getCameraCharacteristics(id);

                // これでどういうカメラが使うことができるか見れる
                int[] can = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                for(int i = 0; i < can.length; i++) {
                    switch(can[i]) {
                        case CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT:
                            break;
                        case CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW:
                            break;
                        default:
                    }
                }

                // AE fps 調整の情報
                Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);

                // 設定された向きのカメラを使う
                Integer cameraDirection = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Only the first matching camera is used, since the break below ends the scan.
                if(cameraDirection != null && cameraDirection == ZoomConfig.getInstance(context).lensFacing) {
                    // これでズームを取得できる
                    maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                    // 長方形サイズ
                    activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    zoomSupported = maxZoom != null && !(maxZoom < 1);
                    // カメラの画像解像度を設定する
                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if(map != null) {
                        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        // Both choosers read the characteristics just loaded and the TextureView's
                        // current size, so mode 4 depends on the view being laid out by now.
                        previewSize = choosePreviewSize();
                        frameSize = chooseStillSize();
                        String str1 = Objects.toString(previewSize);
                        String str2 = Objects.toString(frameSize);

                        cachedRotation = -1;  // reset rotation cache
                        lensFacing = cameraDirection;  // save the current active camera

                        cameraId = id;
                        // Callbacks arrive on backgroundHandler's thread, so onOpened and the
                        // first updatePreview run there.
                        manager.openCamera(id, cameraStateCallback, backgroundHandler);
                        break;
                    }
                }
            }
        } catch(SecurityException e) {
            Toast.makeText(context, "Camera Permission Error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch(CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id of the first camera whose facing matches, or null when none does or the list
     * can't be read.
     */
    public static String findCameraId(boolean front, Context context) {
        int cameraDirection = front ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for(String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer cameraDir = characteristics.get(CameraCharacteristics.LENS_FACING);
                if(cameraDir != null && cameraDir == cameraDirection) {
                    return id;
                }
            }
        } catch(CameraAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * All three callbacks run on the camera thread given to openCamera.
     */
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Storing the device first makes the following updatePreview take the setup branch,
            // because requestBuilder and captureSession are still null.
            cameraDevice = camera;
            updatePreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            closeCamera();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Everything is torn down before the listener is told the state changed, so it
            // observes a closed camera.
            closeCamera();
            cameraInterface.onStateChanged();
        }
    };

    /**
     * Turns a Surface rotation constant into degrees with quarter turns reversed: ROTATION_90 (1)
     * gives (1 - 2) * 90 = -90, ROTATION_270 (3) gives 90, ROTATION_0 gives 0 and ROTATION_180
     * gives 180.
     */
    private int toDegrees(int rotation) {
        boolean swap = (rotation == Surface.ROTATION_90 ||
                rotation == Surface.ROTATION_270);
        if(swap) {
            return (rotation - 2) * 90;
        }
        return rotation * 90;
    }

    // computeScale
    private Pair<Float, Float> computeScaleFactors(Size cameraSize, Size viewSize, int orientation) {
        // With debugEnabled off both factors use the width ratio, so the image keeps its aspect
        // and fills the view's width; with it on each axis scales separately. Portrait pairs the
        // view width with the buffer height. Example: portrait, buffer 1920x1080, view 720x1280,
        // debug off gives 720 / 1080, about 0.667, on both axes.
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        float scaleWidth, scaleHeight;
        if(landscape) {
            if(RealCodeScanView.debugEnabled) {
                scaleWidth = (float) viewSize.getWidth() / cameraSize.getWidth();
                scaleHeight = (float) viewSize.getHeight() / cameraSize.getHeight();
            } else {
                scaleWidth = (float) viewSize.getWidth() / cameraSize.getWidth();
                scaleHeight = (float) viewSize.getWidth() / cameraSize.getWidth();
            }

        } else {
            if(RealCodeScanView.debugEnabled) {
                scaleWidth = (float) viewSize.getWidth() / cameraSize.getHeight();
                scaleHeight = (float) viewSize.getHeight() / cameraSize.getWidth();
            } else {
                scaleWidth = (float) viewSize.getWidth() / cameraSize.getHeight();
                scaleHeight = (float) viewSize.getWidth() / cameraSize.getHeight();
            }
        }
        return new Pair<>(scaleWidth, scaleHeight);
    }


    /**
     * Picks the JPEG size whose area is closest to a target chosen by captureSizeMode. Mode 2
     * targets 0 and so gets the smallest area; any mode not listed targets 20,000,000. Sizes are
     * sorted largest first and only a strictly smaller difference replaces the pick, so a tie
     * keeps the larger size.
     */
    private Size chooseStillSize() {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map.getOutputSizes(ImageFormat.JPEG);
        int[] outputFormats = map.getOutputFormats();
        for(int format : outputFormats) {
            StorageUtil.describeFormat(format);
        }
        // Copied into a mutable list so it can be sorted.
        List<Size> sortedList = new ArrayList(Arrays.asList(sizes));
        // 面積の大きい順に並べる
        Collections.sort(sortedList, new Comparator<Size>() {
            @Override
            public int compare(Size o1, Size o2) {
                int area1 = o1.getHeight() * o1.getWidth();
                int area2 = o2.getHeight() * o2.getWidth();
                if(area1 > area2) return -1;
                if(area1 < area2) return 1;
                return 0;
            }
        });
        Iterator iter = sortedList.iterator();
        int targetArea;
        switch(ZoomConfig.getInstance(context).captureSizeMode) {
            case 1:
                targetArea = 8000000;
                break;
            case 2:
                targetArea = 0;
                break;
            case 3:
                targetArea = 5000000;
                break;
            case 4:
                targetArea = textureView.getWidth() * textureView.getHeight();
                break;
            case 5:
                targetArea = 12000000;
                break;
            default:
                targetArea = 20000000;
                break;
        }

        // The bestSize == null test lets the first size win even when its difference exceeds this
        // starting bound.
        int minSizeDiff = 100000000;
        Size bestSize = null;
        while(iter.hasNext()) {
            Size size = (Size) iter.next();
            int sizeDiff = Math.abs(size.getWidth() * size.getHeight() - targetArea);
            if(bestSize == null || sizeDiff < minSizeDiff) {
                bestSize = size;
                minSizeDiff = sizeDiff;
            }
        }
        // A pick with a non-positive side is replaced by the largest size.
        if(bestSize.getWidth() <= 0 || bestSize.getHeight() <= 0) {
            return sortedList.get(0);
        }
        return bestSize;
    }

    /**
     * プレビュー画面の解像度を取得する
     *
     */
    private Size choosePreviewSize() {
        // Target area by previewSizeMode: mode 4 uses the view's area, mode 2 targets 0, and any
        // mode not listed targets 20,000,000.
        int targetArea;
        switch(ZoomConfig.getInstance(context).previewSizeMode) {
            case 1:
                targetArea = 921600;
                break;
            case 2:
                targetArea = 0;
                break;
            case 3:
                targetArea = 480000;
                break;
            case 4:
                targetArea = textureView.getWidth() * textureView.getHeight();
                break;
            case 5:
                targetArea = 2073600;
                break;
            default:
                targetArea = 20000000;
                break;
        }
        int previewSize = ZoomConfig.getInstance(context).previewSizeMode;

        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);
        int[] outputFormats = map.getOutputFormats();
        for(int format : outputFormats) {
            StorageUtil.describeFormat(format);
        }
        List<Size> sortedList = new ArrayList(Arrays.asList(sizes));
        // 面積の大きい順に並べる
        Collections.sort(sortedList, new Comparator<Size>() {
            @Override
            public int compare(Size o1, Size o2) {
                int area1 = o1.getHeight() * o1.getWidth();
                int area2 = o2.getHeight() * o2.getWidth();
                if(area1 > area2) return -1;
                if(area1 < area2) return 1;
                return 0;
            }
        });
        Iterator iter = sortedList.iterator();
        int minSizeDiff = 100000000;
        Size bestSize = null;
        // Long side over short side of the view by the configuration orientation, so it can be
        // compared with the landscape-shaped sizes kept below.
        float viewRatio = (float) textureView.getWidth() / textureView.getHeight();
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewRatio = (float) textureView.getHeight() / textureView.getWidth();
        }
        float minRatioDiff = 10000f;
        while(iter.hasNext()) {
            Size size = (Size) iter.next();
            // In compat mode, sizes larger than 1920x1080 or above a non-zero target area are
            // never picked. A target of 0 (mode 2) caps nothing, so the smallest size is picked.
            if(RealCodeScanView.compatMode) {
                if(size.getWidth() > 1920 || size.getHeight() > 1080 || (targetArea > 0 && size.getWidth() * size.getHeight() > targetArea)) continue;
            }
            // Sizes taller than wide are never picked.
            if(size.getWidth() < size.getHeight()) continue;

            // プレビューサイズと目標の面積の差
            int sizeDiff = Math.abs(size.getWidth() * size.getHeight() - targetArea);
            // A strictly closer area always wins and resets the ratio baseline. On an exact area
            // tie the newcomer wins only if its ratio is closer to the view's and not wider than
            // it. Example: mode 5 with 1920x1080 available gives a difference of 0, which no later
            // size can beat.
            if(sizeDiff < minSizeDiff) {
                bestSize = size;
                minSizeDiff = sizeDiff;
                minRatioDiff = Math.abs((((float) size.getWidth()) / size.getHeight() - viewRatio));
                continue;
            } else if(sizeDiff == minSizeDiff) {
                float ratioDiff = (((float) size.getWidth()) / size.getHeight() - viewRatio);
                if(Math.abs(ratioDiff) < minRatioDiff) {
                    if(ratioDiff > 0) continue;
                    bestSize = size;
                    minRatioDiff = Math.abs((((float) size.getWidth()) / size.getHeight() - viewRatio));
                    continue;
                }
            }
        }
        // Null when every size was skipped, for example all taller than wide or all over the
        // compat caps.
        return bestSize;
    }

    /**
     * Still size picked at the last open; null before any camera was opened.
     */
    public Size getFrameSize() {
        return frameSize;
    }

    /**
     * Cached until openCameraDevice resets it, so a display rotation after the first call is seen
     * only after the camera is reopened. Example: back camera, sensor 90, ROTATION_0 gives (90 +
     * 90 + 270) % 360 = 90; front camera, sensor 270, ROTATION_0 gives 270, mirrored to 90.
     */
    public int getCameraRotation() {
        if(cachedRotation != -1) {
            return cachedRotation;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final int rotation = windowManager.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch(rotation) {
            case Surface.ROTATION_0:
                degrees = 90;
                break;
            case Surface.ROTATION_90:
                degrees = 0;
                break;
            case Surface.ROTATION_180:
                degrees = 270;
                break;
            case Surface.ROTATION_270:
                degrees = 180;
                break;
        }
        int displayOrientation;
        Integer resource = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        Integer sensorOrientation = resource != null ? resource : 0;

        if(lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            displayOrientation = (sensorOrientation + degrees + 270) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            displayOrientation = (sensorOrientation + degrees + 270) % 360;
        }
        cachedRotation = displayOrientation;
        return cachedRotation;
    }

    /**
     * Part of the preview buffer shown in the view, in buffer pixels; null until updateTransform
     * first succeeds.
     */
    public RectF getTransformRect() {
        return transformRect;
    }

    /**
     * Reads the same zoomLevel that setZoomRate writes.
     */
    public int getZoomRate() {
        return ZoomConfig.getInstance(context).zoomLevel;
    }

    /**
     * ここでカメラがいろいろ始まる
     *
     */
    public boolean startPreview() {
        // Returns true only when a device is already open. A fresh open completes asynchronously,
        // so even a good start returns false here and the preview begins later from onOpened. A
        // RuntimeException that mentions low battery gets its own toast; any other one is only
        // printed.
        if(textureView == null) {
            throw new IllegalStateException("No TextureView provided");
        }
        if(isOpen()) {
            return true;
        }
        try {
            openCameraDevice();
            // Sizes are already chosen by now, but the transform is skipped if the view isn't
            // available or has zero size.
            updateTransform();
        } catch(IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "カメラの取得に失敗しました。", Toast.LENGTH_SHORT).show();
            return false;
        } catch(RuntimeException e) {
            if(e.getMessage() != null && e.getMessage().contains("low battery")) {
                Toast.makeText(context, "カメラのバッテリーが不足しています。", Toast.LENGTH_SHORT).show();
            } else {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    /**
     * Reads the characteristics last loaded by openCameraDevice, so it needs a camera to have been
     * opened.
     */
    public boolean isFrontFacing() {
        return characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
    }

    public synchronized boolean isOpen() {
        return cameraDevice != null;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * Closes in order: session, preview reader, still reader and preview surface, then device. It
     * is safe to call repeatedly.
     */
    public synchronized void closeCamera() {
        // Cleared first so setters and applyZoom stop re-running updatePreview during teardown.
        previewing = false;
        if(captureSession != null) {
            captureSession.close();
        }
        captureSession = null;
        if(previewReader != null) {
            previewReader.close();
        }
        previewReader = null;
        // These are released but their fields stay set; the next setup phase replaces them.
        if(stillReader != null) stillReader.close();
        if(previewSurface != null) previewSurface.release();
        requestBuilder = null;
        // The device is closed last, after the session and readers that use it.
        if(cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        requestBuilder = null;
    }

    /**
     * Acts only when a device is open. updateTransform runs here with the old sizes; startPreview
     * then reopens asynchronously and calls updateTransform again with the sizes of the new
     * camera.
     */
    public void restartPreview() {
        if(cameraDevice != null) {
            updateTransform();
            stopPreview();
            closeCamera();
            startPreview();
        }
    }

    /**
     * Without a session there is nothing to rebuild. The readers and surface are closed without
     * null checks, so it needs a completed setup. When not previewing, no new session is made
     * until the next updatePreview.
     */
    public void restartCaptureSession() {
        if(captureSession == null) {
            return;
        }
        captureSession.close();
        captureSession = null;
        // previewReader must be cleared, or updatePreview's setup phase would return without
        // creating a new session. That setup makes a new still reader and preview surface too.
        previewReader.close();
        previewReader = null;
        stillReader.close();
        previewSurface.release();
        if(previewing) {
            updatePreview();
        }
    }


    /**
     * Read only in the request phase of updatePreview; setting it does not re-send the request.
     */
    public void setAutoExposureOff(boolean isAutoExposureOff) {
        this.autoExposureOff = isAutoExposureOff;
    }

    /**
     * Saves the new facing, then restarts; restartPreview does nothing without an open device, so
     * with the camera closed the facing only waits for the next startPreview.
     */
    public void setLensFacing(int facing) {
        stopPreview();
        ZoomConfig.getInstance(context).lensFacing = facing;
        ZoomConfig.getInstance(context).save(context);
        restartPreview();
    }

    public void setCameraInterface(CameraInterface cameraInterface) {
        this.cameraInterface = cameraInterface;
    }


    /**
     * Stored even without a builder; each request phase re-reads it, so a later session picks it
     * up.
     */
    public void setFocusMode(int mode) {
        ZoomConfig.getInstance(context).focusMode = mode;
        // 更新
        if(requestBuilder == null) return;
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, ZoomConfig.getInstance(context).focusMode);
        if(previewing) updatePreview();
    }

    public void setImageListener(ImageReader.OnImageAvailableListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * Receives errors, still frames, preview start and stop, and focus results.
     */
    public void setPreviewCallback(unnamed.CameraController cb) {
        callback = cb;
    }

    /**
     * Clamps to 0..100, saves, and re-sends the request while previewing. Example: 150 is stored
     * as 100, which the request phase turns into 5x zoom.
     */
    public void setZoomRate(int value) {
        // 0 ~ 100
        ZoomConfig.getInstance(context).zoomLevel = value;
        if(ZoomConfig.getInstance(context).zoomLevel > 100) {
            ZoomConfig.getInstance(context).zoomLevel = 100;
        }
        if(ZoomConfig.getInstance(context).zoomLevel < 0) {
            ZoomConfig.getInstance(context).zoomLevel = 0;
        }
        ZoomConfig.getInstance(context).save(context);
        if(isPreviewing()) {
            updatePreview();
        }
    }

    /**
     * With no device it starts the preview; with no builder or session it runs setup and returns;
     * otherwise it writes zoom, exposure, compensation and focus into the builder and sets the
     * repeating request. Setup's onConfigured calls it again on the camera thread to reach that
     * last phase. Being synchronized keeps one caller's phase from interleaving with another's.
     */
    @SuppressLint("NewApi")
    public synchronized void updatePreview() {
        String strCamera = cameraDevice + "";
        String strCaptureSession = captureSession + "";

        // Only the request phase clears restarting; an early return or failure in setup leaves it
        // true, and stopPreview then only marks stopped.
        restarting = true;
        stopped = false;
        state = 0;
        // startPreview opens the device asynchronously, and onOpened calls back here.
        if(cameraDevice == null) {
            startPreview();
            return;
        } else if(requestBuilder == null || captureSession == null) {
            boolean isAvailable = textureView.isAvailable();
            String str1 = cameraDevice + "";
            String strPreviewReader = previewReader + "";
            if(cameraDevice == null) {
                startPreview();
                return;
            }
            // Nothing is set up until the view has a SurfaceTexture; a later call is needed once
            // it does.
            if(!textureView.isAvailable()) {
                return;
            }
            if(previewReader != null) {
                return;
            }

            // Setup phase: only reached while no session exists. A non-null previewReader means a
            // session is already being created, so returning here keeps a second one from
            // starting. The flow is: setup creates readers, the builder and the session;
            // onConfigured then calls back into this method, which now takes the request phase
            // below.
            previewReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), previewFormat, 5);
            // Preview frames are delivered on the camera thread.
            previewReader.setOnImageAvailableListener(imageListener, backgroundHandler);
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            // previewReader is already set at this point, so after this return later calls stop at
            // the previewReader check until closeCamera or restartCaptureSession clears it.
            if(surfaceTexture == null) {
                mainHandler.post(() -> notifyNoSurfaceTexture());
                return;
            }
            // Frames arrive at previewSize, which the matrix in updateTransform is built around.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewSurface = new Surface(surfaceTexture);
            try {
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            } catch(IllegalStateException | CameraAccessException e) {
                System.out.println("Camera is disconnected: " + e.getMessage());
                mainHandler.post(() -> notifyRequestBuilderFailed());
                e.printStackTrace();
                return;
            }
            // Holds one image; the listener closes each image after copying it so the next can
            // arrive.
            stillReader = ImageReader.newInstance(frameSize.getWidth(), frameSize.getHeight(), frameFormat, 1);
            stillReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // Copies plane 0 into a fresh array before closing the image, so the array
                    // stays valid after the image buffer is reused.
                    Image image = reader.acquireNextImage();
                    byte[] data = new byte[image.getPlanes()[0].getBuffer().remaining()];

                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int rowStride = planes[0].getRowStride();
                    int height = image.getHeight();

                    buffer.get(data);
                    buffer.clear();
                    Message message = new Message();
                    message.obj = data;
                    message.arg1 = image.getWidth();
                    message.arg2 = image.getHeight();

                    image.close();
                    // processFrame receives the bytes on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null) {
                                callback.processFrame(data);
                            }
                        }
                    });
                }
            }, imageHandler);
            // The repeating request targets only the preview surface and previewReader. stillReader
            // is part of the session but receives images only from a request that adds its
            // surface.
            requestBuilder.addTarget(previewSurface);
            requestBuilder.addTarget(previewReader.getSurface());

            // autofocusの設定は後

            CameraCaptureSession.StateCallback captureSessionStateCallback = new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // The device is closed and dropped, and the preview reader and builder of this
                    // setup with it, so the next updatePreview goes through startPreview, reopens
                    // the camera and sets up anew.
                    cameraDevice.close();
                    cameraDevice = null;
                    previewReader.close();
                    previewReader = null;
                    requestBuilder = null;
                }

                // Runs on the camera thread. applyZoom re-runs updatePreview itself while
                // previewing, so the request phase can run twice here.
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    applyZoom();
                    updatePreview();
                }
            };
            try {
                // Every surface a request targets must be configured in its session, so all three
                // are listed here even though only two get the repeating request.
                cameraDevice.createCaptureSession(Arrays.asList(previewSurface, previewReader.getSurface(),
                        stillReader.getSurface()), captureSessionStateCallback, backgroundHandler);
            } catch(CameraAccessException e) {
                mainHandler.post(() -> notifySessionFailed());
                e.printStackTrace();
            } catch(IllegalStateException e) {
                // Clearing cameraDevice sends the next updatePreview through startPreview, which
                // opens the camera anew.
                cameraDevice = null;
                mainHandler.post(() -> notifySessionStateError());
                e.printStackTrace();
                return;
            }
            return;
        }

        int zoomLevel = ZoomConfig.getInstance(context).zoomLevel;

        // 0 ~ 100 を 1 ~ 5 倍のズームにする
        float scale = 1.0f + (4 * ZoomConfig.getInstance(context).zoomLevel) / (float) 100;
        // The crop is the active array shrunk by scale and centered. Example: a 4000x3000 array at
        // zoomLevel 50 gives scale 3, crop 1333x1000, offsets 1333 and 1000, so Rect(1333, 1000,
        // 2666, 2000).
        int cropWidth = (int) (activeArraySize.width() / scale);
        int cropHeight = (int) (activeArraySize.height() / scale);
        int difX = activeArraySize.width() - cropWidth;
        int difY = activeArraySize.height() - cropHeight;
        Rect rect2 = new Rect(difX / 2, difY / 2, cropWidth + difX / 2, cropHeight + difY / 2);
        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect2);
        // manualExposure takes precedence; otherwise autoExposureOff chooses between AE off and AE
        // on.
        if(manualExposure) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);
            requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, sensitivity);
            requestBuilder.set(CaptureRequest.SENSOR_FRAME_DURATION, frameDuration);
        } else {
            if(autoExposureOff) {
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            } else {
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            }
        }
        // Range型のAECompensation範囲を取得
        Range<Integer> range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        // exposureCompensation is used as a percentage of one bound of the device range: positive
        // values scale the upper bound, zero and negative values the lower. Example: range -12..12
        // with 50 gives 6; with -25 it gives -12 * -25 / -100 = -3.
        int value = ZoomConfig.getInstance(context).exposureCompensation > 0 ? range.getUpper().intValue() * ZoomConfig.getInstance(context).exposureCompensation / 100 :
                range.getLower().intValue() * ZoomConfig.getInstance(context).exposureCompensation / -100;
        requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, value);
        Object lower = range.getLower();
        Object upper = range.getUpper();
        String rangeStr1 = lower.toString();
        String str2 = upper.toString();
        int afMode = ZoomConfig.getInstance(context).focusMode;
        // Continuous-video AF forces the trigger to IDLE; other modes send whatever trigger the
        // builder currently holds.
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, ZoomConfig.getInstance(context).focusMode);
        if(ZoomConfig.getInstance(context).focusMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        }
        // Posted on every pass through the request phase, before the repeating request is sent.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onPreviewStarted();
                }
            }
        });

        previewing = true;
        restarting = false;
        if(captureSession != null) {
            try {
                // Each call replaces the previous repeating request, so the settings written above
                // apply to the stream from here on.
                captureSession.setRepeatingRequest(requestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                    @Override
                    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                                   TotalCaptureResult result) {
                        super.onCaptureCompleted(session, request, result);
                    }

                    @Override
                    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                        int reason = failure.getReason();
                        String str1 = reason + "";
                        super.onCaptureFailed(session, request, failure);
                    }

                    @Override
                    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request,
                                                    CaptureResult partialResult) {
                        super.onCaptureProgressed(session, request, partialResult);
                    }

                    @Override
                    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp,
                                                 long frameNumber) {
                        super.onCaptureStarted(session, request, timestamp, frameNumber);
                        if(restarting) {
                            String sessionStr = session + "";
                            String requestStr = request + "";
                        }
                    }
                }, backgroundHandler);
            } catch(CameraAccessException | IllegalStateException e) {
                mainHandler.post(() -> notifyCaptureFailed());
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing except mark stopped while a restart is in flight or no session exists.
     * callback.onPreviewStopped runs only after stopRepeating.
     */
    public synchronized void stopPreview() {
        // previewing drops to false even on the early return; in that case the stream is not
        // stopped and onPreviewStopped is not called.
        previewing = false;
        if(cameraDevice == null || captureSession == null || restarting) {
            stopped = true;
            return;
        }
        try {
            captureSession.stopRepeating();
        } catch(CameraAccessException e) {
            e.printStackTrace();
        }
        // Called on the calling thread, unlike the other callbacks, which are posted to the main
        // thread.
        if(callback != null) {
            callback.onPreviewStopped();
        }
        stopped = false;
    }

    /**
     * Returns without an open device or a builder. While previewing it re-runs updatePreview,
     * whose request phase sets the crop region from zoomLevel.
     */
    public void applyZoom() {
        if(cameraDevice == null) {
            return;
        }
        if(requestBuilder == null) {
            return;
        }
        float scale = (maxZoom - 1.0f) * 10.0f / 100.0f + 1.0f;
        int cropWidth = (int) (activeArraySize.width() / scale);
        int cropHeight = (int) (activeArraySize.height() / scale);
        int difX = activeArraySize.width() - cropWidth;
        int difY = activeArraySize.height() - cropHeight;
        Rect rect2 = new Rect(difX / 2, difY / 2, cropWidth + difX / 2, cropHeight + difY / 2);

        if(previewing) {
            updatePreview();
        }
    }

    /**
     * Returns at once unless a builder, a session and a running preview are all in place; the
     * outcome is reported through callback.onAutoFocus.
     */
    public void triggerAutoFocus(FocusCallback focusCallback) {
        if(requestBuilder == null) return;
        if(captureSession == null) return;
        if(!previewing) return;
        if(ZoomConfig.getInstance(context).focusMode != CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        }
        try {
            // One-shot capture carrying CANCEL, except in continuous-video AF. When it completes,
            // START goes out in a one-shot capture too, and the builder is back at IDLE before the
            // repeating request is re-sent, so autofocus is triggered once and can settle. A null
            // handler delivers these callbacks on the calling thread's looper.
            captureSession.capture(requestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    if(ZoomConfig.getInstance(context).focusMode != CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                        try {
                            session.capture(requestBuilder.build(), null, null);
                        } catch(CameraAccessException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                    }
                    // Re-sends the repeating request with the current settings on the thread that
                    // delivers this callback.
                    updatePreview();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null) {
                                // onAutoFocus reports the outcome: true after a completed focus
                                // capture, false after a failure.
                                callback.onAutoFocus(true);
                            }
                        }
                    });
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                    super.onCaptureFailed(session, request, failure);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null) {
                                callback.onAutoFocus(false);
                            }
                        }
                    });
                }
            }, null);
        } catch(CameraAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs previewSize and an available TextureView with non-zero size, or it changes nothing. It
     * builds the view matrix, derives transformRect in buffer pixels, cropRect by trimming
     * focusFactor from each side, and visibleRect in view pixels, then notifies cameraInterface.
     */
    public void updateTransform() {
        if(previewSize == null
                || !textureView.isAvailable()
                || textureView.getWidth() == 0
                || textureView.getHeight() == 0) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final int rotation = windowManager.getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        Configuration config = context.getResources().getConfiguration();
        int orientation = config.orientation;
        RectF viewRect = new RectF(0f, 0f, textureView.getWidth(), textureView.getHeight());
        float cx = viewRect.centerX();
        float cy = viewRect.centerY();
        RectF surfaceRect = computeSurfaceRect(previewSize, rotation, orientation);
        // Centering the buffer rectangle on the view makes setRectToRect a scale about the view
        // center, so the rotation and scaling below also pivot on that center.
        surfaceRect.offset(cx - surfaceRect.centerX(), cy - surfaceRect.centerY());
        // FILL stretches each axis separately rather than keeping the aspect.
        matrix.setRectToRect(viewRect, surfaceRect, Matrix.ScaleToFit.FILL);
        // 映しているとこ
        transformRect = computeCropRect(previewSize, new Size(textureView.getWidth(), textureView.getHeight()), orientation);

        Pair<Float, Float> scales = computeScaleFactors(previewSize, new Size(textureView.getWidth(), textureView.getHeight()), orientation);
        float scaleX = scales.first;
        float scaleY = scales.second;
        // Rotates by toDegrees of the display rotation, so ROTATION_90 turns by -90.
        matrix.postRotate(toDegrees(rotation), cx, cy);
        matrix.postScale(scaleX, scaleY, cx, cy);
        int srcW = previewSize.getWidth();
        int srcH = previewSize.getHeight();

        float diffW = transformRect.width();
        float diffH = transformRect.height();

        // focusAreaIndex must be 0 to 4 to index FOCUS_FACTORS.
        float focusFactor = FOCUS_FACTORS[ZoomConfig.getInstance(context).focusAreaIndex];
        // The factor is trimmed from every side. Example: a 1280x720 transformRect with 0.25 loses
        // 320 and 180 per side, leaving a 640x360 cropRect.
        float diffCropX = transformRect.width() * focusFactor;
        float diffCropY = transformRect.height() * focusFactor;
        cropRect = new RectF(transformRect.left + diffCropX, transformRect.top + diffCropY, transformRect.right - diffCropX, transformRect.bottom - diffCropY);
        // If the scaled frame would overflow the view on an axis, that axis falls back to scale 1,
        // one buffer pixel per view pixel.
        if(cropRect.width() * scaleX > textureView.getWidth()) {
            scaleX = 1;
        }
        if(cropRect.height() * scaleY > textureView.getHeight()) {
            scaleY = 1;
        }
        // Centers the scaled cropRect in the view. Example: view 720 wide, cropRect 640 wide,
        // scale about 0.667 gives a width near 427 and l = (720 - 427) / 2, about 147.
        float l = (textureView.getWidth() - cropRect.width() * scaleX) / 2;
        float r = (textureView.getWidth() + cropRect.width() * scaleX) / 2;
        float t = (textureView.getHeight() - cropRect.height() * scaleY) / 2;
        float b = (textureView.getHeight() + cropRect.height() * scaleY) / 2;
        visibleRect = new RectF(l, t, r, b);
        // Applied last, after all three rectangles are set, so the listener notified below sees a
        // consistent state.
        textureView.setTransform(matrix);
        if(cameraInterface != null) {
            cameraInterface.onStateChanged();
        }
    }


    /**
     * Reads the stored facing, which can differ from the open camera's lensFacing after the
     * constructor or setLensFacing writes a new one.
     */
    public int getLensFacing() {
        return ZoomConfig.getInstance(context).lensFacing;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Scan area in preview-buffer pixels; null until updateTransform first succeeds.
     */
    public RectF getCropRect() {
        return cropRect;
    }

    public RectF getVisibleRect() {
        return visibleRect;
    }

    public int getFocusMode() {
        return ZoomConfig.getInstance(context).focusMode;
    }

    /**
     * Declares no methods; triggerAutoFocus takes an instance, but results go to
     * callback.onAutoFocus.
     */
    public interface FocusCallback {

    }
}
