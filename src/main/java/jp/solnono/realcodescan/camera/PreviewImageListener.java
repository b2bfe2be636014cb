/*
 * Receives each camera frame from an ImageReader, drops some frames to pace decoding, copies plane
 * data into the view's reusable frameBuffer, closes the Image and hands the buffer to the view's
 * DecodeManager. Its state lives on RealCodeScanView: frameBuffer, rowBuffer, frameCounter and
 * skipCount are read and written here, while ScannerFlags statics choose skipping, chroma copying
 * and which notices go out. The decoder's callback calls dispatchResult, which may pause the
 * preview and posts notification runnables on the view's handler. A frame is copied and decoded
 * only while the decoder is idle, registration status is 1 and the camera is previewing.
 */
package jp.solnono.realcodescan.camera;

import android.media.Image;
import android.media.ImageReader;

import java.nio.ByteBuffer;
import java.util.Arrays;

import unnamed.BarcodeResult;
import unnamed.RegistrationManager;
import unnamed.ScannerFlags;
import unnamed.ZoomConfig;

/**
 * プレビューフレーム受信リスナー
 *
 * カメラからのフレームをByte配列に変換し、
 * デコーダに渡してデコードを実行する。
 */
class PreviewImageListener implements ImageReader.OnImageAvailableListener {
    /**
     * Owner of all shared state; the notification runnables reach the scan interface through this
     * field.
     */
    final RealCodeScanView view;

    PreviewImageListener(RealCodeScanView view) {
        this.view = view;
    }

    /**
     * デコード完了後の結果通知
     */
    private void dispatchResult(BarcodeResult barcodeResult) {
        // In single-scan mode a hit stops the preview at once, even when no interface is set;
        // continuous scanning keeps frames coming.
        if (barcodeResult != null && !ScannerFlags.continuousScan) {
            view.pausePreview();
        }
        if (view.scanInterface == null) {
            return;
        }
        // The handler runs posted runnables in posting order: preview bitmap, then result bitmap,
        // then the result itself. A null result still sends the preview bitmap.
        if (ScannerFlags.previewBitmapEnabled && !(ScannerFlags.previewBitmap == null)) {
            view.handler.post(new NotifyMetaRunnable(this));
        }
        if (barcodeResult != null && ScannerFlags.resultBitmapEnabled && !(ScannerFlags.resultBitmap == null)) {
            view.handler.post(new NotifyCodeRunnable(this));
        }
        if (barcodeResult != null) {
            view.handler.post(new DeliverResultRunnable(this, barcodeResult));
        }
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        // No image ready: only error 0 is reported, once an interface is set, and nothing
        // is decoded.
        Image image = imageReader.acquireNextImage();
        if (image == null) {
            if (view.scanInterface != null) {
                view.scanInterface.onError(0);
            }
            return;
        }
        int width;
        int height;
        boolean copied = false;
        try {
            width  = image.getWidth();
            height = image.getHeight();
            // Frames that arrive while the decoder is busy, unregistered or not previewing are
            // closed without touching the skip counters.
            if (!view.decoder.isBusy()
                    && RegistrationManager.status == 1
                    && view.cameraController.isPreviewing()) {
                // frameSkipMode 2 turns skipping off; otherwise each fourth frame that passes
                // starts a skip run, which mode 1 caps at 5 frames, any other mode at 10.
                if (ZoomConfig.getInstance(view.context).frameSkipMode != 2
                        && !ScannerFlags.unDecodeFlag) {
                    int maxSkip = 10;
                    if (ZoomConfig.getInstance(view.context).frameSkipMode == 1) {
                        maxSkip = 5;
                    }
                    // Example in mode 0: frames at counter 0, 1 and 2 pass; at counter 3 the next
                    // ten frames are closed, and the eleventh resets skipCount and moves the
                    // counter to 4. frameCounter grows only on frames that pass.
                    if (view.frameCounter % 4 == 3
                            && view.skipCount < maxSkip) {
                        view.skipCount++;
                        image.close();
                        return;
                    }
                    view.skipCount = 0;
                    view.frameCounter++;
                }
                Image.Plane[] planes = image.getPlanes();
                Image.Plane mainPlane           = planes[0];
                Image.Plane uPlane              = planes[1];
                Image.Plane vPlane              = planes[2];
                ByteBuffer mainBuffer = mainPlane.getBuffer();
                int rowStride = mainPlane.getRowStride();
                // Room for every padded row of plane 0 plus half as much again; 480 rows at stride
                // 640 give 460800 bytes.
                int bufferSize = height * rowStride * 3 / 2;
                int row = 0;
                if (rowStride != width) {
                    // A stride of 0 in ScannerFlags marks rows with no padding.
                    ScannerFlags.rowStride = rowStride;
                } else {
                    ScannerFlags.rowStride = 0;
                }
                // The buffer is kept between frames and only grows, so it may be longer than this
                // frame needs; releaseResources nulls it, which forces a new one here.
                if (view.frameBuffer == null
                        || view.frameBuffer.length < bufferSize) {
                    view.frameBuffer = new byte[bufferSize];
                    mainBuffer.remaining();
                }
                // Padded rows are read one stride at a time, the last row as far as the plane
                // goes, and row counts them.
                if (image.getWidth() != mainPlane.getRowStride()) {
                    view.rowBuffer = new byte[mainPlane.getRowStride()];
                    while (width <= mainBuffer.remaining()) {
                        mainBuffer.get(view.rowBuffer, 0,
                                Math.min(mainPlane.getRowStride(), mainBuffer.remaining()));
                        System.arraycopy(view.rowBuffer, 0,
                                view.frameBuffer, row * width,
                                mainPlane.getRowStride());
                        row++;
                    }
                } else {
                    // With no padding, the whole plane 0 buffer lands at the start of frameBuffer
                    // in one bulk get.
                    mainBuffer.get(view.frameBuffer, 0,
                            mainBuffer.remaining());
                }
                boolean needsHsv   = ScannerFlags.hsvEnabled;
                boolean needsMinH  = ScannerFlags.minHueEnabled;
                boolean needsMaxS  = ScannerFlags.maxSaturationEnabled;
                // Chroma is copied only when one of the three colour checks is on; otherwise the
                // bytes after width*height keep whatever they held before.
                boolean needsUV    = needsHsv || needsMinH || needsMaxS;
                if (needsUV) {
                    ByteBuffer uvBuffer = vPlane.getBuffer();
                    // The buffer of plane 2 is placed directly after the width*height luma bytes.
                    uvBuffer.get(view.frameBuffer,
                            width * height,
                            uvBuffer.remaining());
                    // When plane 2 has a padded stride, everything from width*height to the end of
                    // the buffer is set to -128, replacing the bytes just copied.
                    if (image.getWidth()
                            != vPlane.getRowStride()) {
                        int yLen = width * height;
                        Arrays.fill(view.frameBuffer,
                                yLen,
                                view.frameBuffer.length,
                                (byte) -128);
                    }
                }
                copied = true;
            }
            // The Image is closed before decoding because its pixels now sit in frameBuffer; an
            // unclosed Image keeps its slot in the reader.
            image.close();
        } catch (Exception ex) {
            image.close();
            view.scanInterface.onError(0);
            return;
        }
        // Only a frame copied in this call is decoded; state is checked again after copying, since
        // it may have changed meanwhile.
        if (!copied || view.decoder.isBusy()) {
            return;
        }
        if (RegistrationManager.status != 1 || !view.cameraController.isPreviewing()) {
            return;
        }
        if (ScannerFlags.unDecodeFlag) {
            return;
        }
        int rotation = CameraController.getCameraDisplayOrientation(false, view.context);
        // The front camera adds a half turn: 270 becomes 450, then 90 after the modulo.
        if (view.cameraController.isFrontFacing()) {
            rotation += 180;
            rotation %= 360;
        }
        // The decoder reads the shared frameBuffer; its callback, with a result or null, goes
        // through dispatchResult.
        view.decoder.decode(view.frameBuffer,
                width, height, rotation, view.cameraController.getCropRect(),
                result -> dispatchResult(result));
    }
}
