/*
 * Abstract decoder API. decode takes a byte frame of the given data size plus a sub-rectangle; the
 * other methods are lifecycle hooks and a settings view; autoFocus defaults to true.
 */
package unnamed;

import jp.solnono.realcodescan.DecoderSettingView;

public abstract class ScanDecoder {
    public boolean autoFocus = true;

    abstract public BarcodeResult decode(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height) throws MessageHolder;

    abstract public void start();

    abstract public void stop();

    abstract public void release();

    abstract public DecoderSettingView getSettingView();

}
