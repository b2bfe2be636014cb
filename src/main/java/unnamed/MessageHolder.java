/*
 * Holds one message string in a single shared instance; it is null at start and after clear.
 */
package unnamed;

public final class MessageHolder extends BaseException {
	private String msg = null;
	private static final MessageHolder INSTANCE = new MessageHolder();
	
	private MessageHolder() {
	}
	
	public static MessageHolder getInstance() {
		return INSTANCE;
	}
	
	public void clear() {
		msg = null;
	}
	
	public String getMessageText() {
		return msg;
	}
	
	public void setMessage(String msg) {
		this.msg = msg;
	}
	
}
