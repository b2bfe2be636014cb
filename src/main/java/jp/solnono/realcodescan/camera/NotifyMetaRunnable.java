/*
 * PreviewImageListener posts this for every decode outcome, hit or miss, while preview bitmaps are
 * enabled; run() reads ScannerFlags.previewBitmap at run time, not at posting.
 */
package jp.solnono.realcodescan.camera;

import unnamed.ScannerFlags;

/**
 * プレビュー画像を通知するRunnable
 * <p>
 * ScannerFlags.previewBitmapが設定されている場合のみ投入される。
 * setPreviewBitmap()経由で画像を通知する。
 */
class NotifyMetaRunnable implements Runnable {
    final PreviewImageListener listener;

    NotifyMetaRunnable(PreviewImageListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.view.scanInterface.setPreviewBitmap(ScannerFlags.previewBitmap);
    }
}
