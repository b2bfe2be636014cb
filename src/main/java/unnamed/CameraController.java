package unnamed;

import android.graphics.Bitmap;

/**
 * Implementations hear of results, errors, preview start and stop, autofocus and scanning; frames
 * arrive as byte arrays through processFrame.
 */
public interface CameraController {
	
	void onResult(BarcodeResult result);

	boolean isReady();
	
	boolean isEnabled();
	
	boolean isCapturing();
	
	void onError(int errorCode);

	void onAutoFocus(boolean success);

	void focus();

	void onPreviewStopped();

	void release();
	
	void processFrame(byte[] data);
	
	void setPreviewBitmap(Bitmap bitmap);
	
	void showBitmap(Bitmap bitmap);
	
	void setOutputPath(String outputfile);
	
	void close();
	
	void startScan();
	
	void onPreviewStarted();
	
}
