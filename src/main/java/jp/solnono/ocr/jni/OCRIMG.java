/*
 * Declares native image operations implemented in the RealCodeScan library. Most are instance
 * methods reached through one shared instance; one registration call is static. The static
 * initializer loads the library when the class is first initialized. BARJNI loads the same
 * library, and a second load in the same class loader is ignored.
 */
package jp.solnono.ocr.jni;

import android.content.Context;
import android.graphics.Rect;

public class OCRIMG {
    private static jp.solnono.ocr.jni.OCRIMG instance;
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static jp.solnono.ocr.jni.OCRIMG getInstance(){
        if (instance == null){
            instance = new jp.solnono.ocr.jni.OCRIMG();
        }
        return instance;
    }
    public native int Init(int cx, int cy);
    public native void Uninit();
    public native int SetAreaBitmap(byte[] bitmap, int cbBitmap, Rect rtArea);
    public native int SharperImage(int nWidth, int nHeight, int nLevelAll);
    public native void BackupCurrentData();
    public native void RestoreCurrentData();
    public native int FilterSharperLimitedArea(Rect rtArea, int nRate);
    public native int GetCenterContrast();
    public native int Yuv2ARGBPart(byte[] mRGB, byte[] mYUV, int cx, int cy, Rect rtArea);
    public native int GetBufferGrey(byte[] mGrey, Rect m_rtSelect);
    public native int GetBufferBRGA(byte[] mRGBA, Rect rtArea);
    public native int GetRollImageFull(int imgWidth, int imgHeight, boolean pointAdd, byte[] imageRoll);
    public native void rotateYUV420Degree(int degree, byte[] imageDataYUV, byte[] imageDataRotate, int picWidth, int picHeigh, boolean cameraFacing);

    /**
     * Static, unlike the image methods, so it needs no instance from getInstance.
     */
    public static native int RealCodeScanRegister(Context context,
                                                  byte[] packName, int packLen,
                                                  int[] regStatus,
                                                  byte[] key1, byte[] key2, byte[] key3,
                                                  byte[] key4);

    static {
        System.loadLibrary("RealCodeScan");
    }
}
