/*
 * Carries one decode result to the thread of the view's handler, where run() passes it to the scan
 * interface; PreviewImageListener posts it after any bitmap notices.
 */
package jp.solnono.realcodescan.camera;

import unnamed.BarcodeResult;

/**
 * デコード結果を通知するRunnable
 * <p>
 * onResult()経由で読取結果をクライアントに通知する。
 */
class DeliverResultRunnable implements Runnable {
    final PreviewImageListener listener;
    final BarcodeResult result;

    DeliverResultRunnable(PreviewImageListener listener, BarcodeResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        listener.view.scanInterface.onResult(result);
    }
}
