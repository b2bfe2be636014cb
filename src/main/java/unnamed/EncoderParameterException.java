/*
 * Checked, so every call that can throw it must catch or declare it; getMessage gives the native
 * text.
 */
package unnamed;

/**
 * Thrown by {@link jp.solnono.gs1encoders.jni.GS1Encoder} when the native encoder refused a data string or setting; the message is the native error message.
 */
public class EncoderParameterException extends Exception {
    public EncoderParameterException(String message) {
        super(message);
    }
}
