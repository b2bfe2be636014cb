/*
 * PreviewImageListener posts this only for a hit; run() reads ScannerFlags.resultBitmap when it
 * runs, not when posted, so it passes whatever the static holds at that moment.
 */
package jp.solnono.realcodescan.camera;

import unnamed.ScannerFlags;

/**
 * デコードしたバーコードイメージを通知するRunnable
 * <p>
 * ScannerFlags.resultBitmapが設定されている場合のみ投入される。
 * showBitmap()経由でバーコードの検出結果画像を通知する。
 */
class NotifyCodeRunnable implements Runnable {
    final PreviewImageListener listener;

    NotifyCodeRunnable(PreviewImageListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.view.scanInterface.showBitmap(ScannerFlags.resultBitmap);
    }
}
