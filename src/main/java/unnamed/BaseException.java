/*
 * Lets one catch clause take every decoder exception; only subclasses can construct it.
 */
package unnamed;

/**
 * Base of the decoder's own exceptions (MessageHolder).
 */
public class BaseException extends Exception {
	protected BaseException() {
	}
}
