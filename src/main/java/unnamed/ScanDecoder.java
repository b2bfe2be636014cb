package unnamed;

import jp.solnono.realcodescan.DecoderSettingView;

public abstract class ScanDecoder {
    /**
     * Defaults to true.
     */
    public boolean autoFocus = true;

    /**
     * Implementations report failure by throwing MessageHolder.
     */
    abstract public BarcodeResult decode(byte[] data, int previewWidth, int previewHeight, int previewLeft, int previewTop, int previewRight, int previewBottom) throws MessageHolder;

    abstract public void start();

    abstract public void stop();

    abstract public void release();

    abstract public DecoderSettingView getSettingView();

}
