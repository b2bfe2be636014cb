package unnamed;

/**
 * Told by the PDF viewer when a document cannot be opened.
 */
public interface ErrorObserver {
	void onError(Throwable throwable);
}
