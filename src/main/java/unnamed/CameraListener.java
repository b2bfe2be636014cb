package unnamed;

/**
 * The camera's state callback, as RealCodeScanControlView implements it.
 */
public interface CameraListener extends CameraInterface {
	void onCameraUpdated();

	@Override
	default void onCameraReady() {
		onCameraUpdated();
	}
}
