/*
 * Process-wide scanner switches and image slots kept as mutable static fields with no locking, so
 * a value written on one thread is what every other reader sees; defaults exist only in the field
 * initialisers, and nothing restores them except an explicit write.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Scanner switches shared process-wide, like Settings: a write anywhere changes them for every
 * reader.
 */
public class ScannerFlags {

    public static boolean scannerEnabled;
    public static boolean continuousScan;
    public static boolean autoStopEnabled;
    public static long autoStopDelay = 30000;
    public static boolean unDecodeFlag;
    public static boolean decodeFlag;
    public static boolean dualDecode;
    public static boolean rapidRecognize;
    public static boolean tryHarder;
    public static boolean outputFNC1 = true;
    public static boolean retryEnabled;
    public static boolean resultTextDisabled;
    public static boolean verticalGuide;
    public static boolean DEBUG;

    public static int rowStride;
    public static boolean hsvEnabled;
    public static boolean minHueEnabled;
    public static boolean maxSaturationEnabled;

    public static boolean previewBitmapEnabled;
    /**
     * Bitmaps stored in these fields stay reachable until a later write replaces them or sets them
     * to null.
     */
    public static Bitmap previewBitmap;
    public static boolean resultBitmapEnabled;
    public static Bitmap resultBitmap;
    public static boolean saveLastFullImage;
    public static Bitmap lastFullImage;
    public static Bitmap lastDecodeBitmap;
    public static Bitmap lastSuccessBitmap;
}
