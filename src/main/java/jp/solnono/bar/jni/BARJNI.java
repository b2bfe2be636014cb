/*
 * Declares static native methods implemented in the RealCodeScan library, all taking or filling
 * int arrays. The static initializer loads that library when the class is first initialized,
 * before any of these methods can run.
 */
package jp.solnono.bar.jni;

public class BARJNI {
    public static native boolean AccChk(int[] buffer, int size);
    public static native int GetRSSvalue(int[] buffer, int size, boolean option);
    public static native boolean Dcdu2dDecode(int[] image, int size, int[] result, int[] status, int[] info);
    public static native void    InitDCDU2D();
    public static native int getBits(int[] bits, int offset, int count);
    public static native int[] putBits(int[] bits, int offset, int count, int value);
    public static native int DecodeCheckSum(int[] data,int[] result);

    static {
        System.loadLibrary("RealCodeScan");
    }
}
