/*
 * One method that takes both the message code and the Message carrying its data.
 */
package unnamed;

import android.os.Message;

/**
 * Receives the scanner's messages: what is the message code, msg carries its data.
 */
public interface MessageHandler {
	boolean dispatch(int what, Message msg);
}
