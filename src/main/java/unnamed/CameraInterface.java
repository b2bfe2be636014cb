/*
 * The callback passes no data; a listener reads whatever state it needs itself.
 */
package unnamed;

/**
 * The camera's state callback: CameraController calls it when the preview transform changes or
 * the camera reports an error.
 */
public interface CameraInterface {
	void onStateChanged();
}
