package unnamed;

/**
 * Thrown by {@link jp.solnono.gs1encoders.jni.GS1Encoder} when the native encoder refused scan data; the message is the native error message.
 */
public class ScanDataException extends Exception {
    public ScanDataException(String message) {
        super(message);
    }
}
