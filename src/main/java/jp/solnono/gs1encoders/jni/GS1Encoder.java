package jp.solnono.gs1encoders.jni;

import unnamed.EncoderInitException;
import unnamed.EncoderParameterException;
import unnamed.ScanDataException;

/**
 * The {@link GS1Encoder} class wraps a native library for parsing, verifying and
 * encoding GS1 element string data.
 */
public class GS1Encoder {

    /**
     * Enums used to identify the {@link ValidationType}
     */
    public enum ValidationType {
        /**
         * The order matters because each ordinal is sent to native code as a type number.
         * NUMVALIDATIONS is last and equals the number of constants before it.
         */
        MutexAIs, RequisiteAIs, RepeatedAIs, UnknownAInotDLattr, NUMVALIDATIONS
    }

    /**
     * This is an opaque native handle. The constructor throws when it is zero, so a constructed
     * encoder never holds zero.
     */
    private long handle;

    /**
     * Constructs a new {@link GS1Encoder}.
     */
    public GS1Encoder() throws EncoderInitException {
        handle = gs1encoderInitJNI();
        // Throw here rather than let later calls pass a zero handle into native code.
        if (handle == 0) throw new EncoderInitException("Failed to initialise the native library");
    }

    private static native long   gs1encoderInitJNI();
    private static native String gs1encoderGetErrMsgJNI(long handle);
    private static native boolean gs1encoderSetDataStrJNI(long handle, String GS1ElementStr);
    private static native String  gs1encoderGetAIdataStrJNI(long handle);
    private static native String[] gs1encoderGetHRIJNI(long handle);
    private static native boolean gs1encoderSetScanDataJNI(long handle, String barcodeMsg);
    private static native boolean gs1encoderSetPermitUnknownAIsJNI(long handle, boolean permit);
    private static native boolean gs1encoderSetValidationEnabledJNI(long handle, int vType, boolean flag);
    private static native boolean gs1encoderGetValidationEnabledJNI(long handle, int vType);

    /**
     * Called only right after a native setter returns false, so the message describes that
     * rejection.
     */
    private String getErrorMessage() {
        return gs1encoderGetErrMsgJNI(handle);
    }

    /**
     * Returns a GS1 AI data string.
     */
    public String getAIDataString() {
        return gs1encoderGetAIdataStrJNI(handle);
    }

    /**
     * Returns the array the native side builds for the current data, without any conversion.
     */
    public String[] getHumanReadableInfo(){
        return gs1encoderGetHRIJNI(handle);
    }

    /**
     * Returns the boolean flag for if the specified GS1 {@link ValidationType}
     * is enabled.
     *
     * @param vType a GS1 {@link ValidationType}
     *
     * @return a boolean flag
     */
    public boolean isValidationEnabled(ValidationType vType) {
        // The ordinal is the native type code. Reordering or inserting ValidationType constants
        // changes which check is queried.
        return gs1encoderGetValidationEnabledJNI(handle, vType.ordinal());
    }

    /**
     * Sets a GS1 data string and throws a {@link EncoderParameterException} if
     * the native library rejects it.
     *
     * @param dataString the GS1 data string
     */
    public void setDataString(String dataString) throws EncoderParameterException {
        // A false return means the string was rejected. The error text is read at once, before any
        // other native call.
        if (!gs1encoderSetDataStrJNI(handle, dataString)) {
            throw new EncoderParameterException(getErrorMessage());
        }
    }

    /**
     * Sets whether data including an AI unknown to the encoder is permitted.
     *
     * @param permitUnknownAIs true to permit unknown AIs
     */
    public void setPermitUnknownAIs(boolean permitUnknownAIs) throws EncoderParameterException {
        if (!gs1encoderSetPermitUnknownAIsJNI(handle, permitUnknownAIs)) {
            throw new EncoderParameterException(getErrorMessage());
        }
    }

    /**
     * Sets a GS1 scan data string and throws a {@link ScanDataException} if
     * the native library rejects it.
     *
     * @param scanData the GS1 scan data
     */
    public void setScanData(String scanData) throws ScanDataException {
        if (!gs1encoderSetScanDataJNI(handle, scanData)) {
            throw new ScanDataException(getErrorMessage());
        }
    }

    /**
     * Enables or disables validation for a specified GS1 {@link ValidationType}.
     *
     * @param vType   a GS1 {@link ValidationType}
     * @param enabled true to enable validation for the specified {@link ValidationType}, false to disable it
     */
    public void setValidationEnabled(ValidationType vType, boolean enabled) throws EncoderParameterException {
        if (!gs1encoderSetValidationEnabledJNI(handle, vType.ordinal(), enabled)) {
            throw new EncoderParameterException(getErrorMessage());
        }
    }
}
