package unnamed;

/**
 * The camera's state callback, as CameraController calls it. CameraInterface and CameraListener
 * are the same callback under the names their callers use.
 */
public interface ErrorListener {
	void onStateChanged();
}
