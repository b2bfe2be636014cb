/*
 * Wraps a `ScanEngine` as a `ScanDecoder`: the constructor creates the engine and applies the
 * stored `AppSettings`, and `decode` hands the frame and its crop rectangle straight to it.
 * `release` reapplies the settings from storage, so choices saved by the settings view reach the
 * engine, and `stop` does nothing.
 */
package unnamed;

import android.content.Context;

import jp.solnono.realcodescan.DecoderSettingView;

public class DecoderManager extends ScanDecoder {
    private final Context context;
    private final ScanEngine decoder;

    public DecoderManager(Context context) {
        this.context = context;
        decoder = new ScanEngine(context);
        decoder.applySettings(AppSettings.load(context));
    }

    @Override
    public BarcodeResult decode(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height) throws MessageHolder {
        return decoder.decode(data, dataWidth, dataHeight, left, top, width, height);
    }

    @Override
    public DecoderSettingView getSettingView() {
        return new RealCodeBarcodeSettingView(context, this);
    }

    @Override
    public void start() {
        decoder.start();
    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {
        decoder.applySettings(AppSettings.load(context));
    }
}
