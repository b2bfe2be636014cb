/*
 * A checked exception: callers must catch or declare it, and getMessage returns the native text.
 */
package unnamed;

/**
 * Thrown by {@link jp.solnono.gs1encoders.jni.GS1Encoder} when the native encoder could not be initialised; the message is the native error message.
 */
public class EncoderInitException extends Exception {
    public EncoderInitException(String message) {
        super(message);
    }
}
