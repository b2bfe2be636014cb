package unnamed;

/**
 * The camera's state callback, as BarcodeReaderView implements it.
 */
public interface CameraInterface extends ErrorListener {
	void onCameraReady();

	@Override
	default void onStateChanged() {
		onCameraReady();
	}
}
