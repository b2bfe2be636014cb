package unnamed;

/**
 * Told by the PDF viewer when one page cannot be rendered, with that page's number.
 */
public interface ErrorCallback {
	void onErrorCode(int page, Throwable throwable);
}
