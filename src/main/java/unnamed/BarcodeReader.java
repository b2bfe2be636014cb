/*
 * ScanEngine holds a list of these and tries each on one BinaryBitmap per pass.
 */
package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;

import java.util.Map;

/**
 * A reader of one symbology family on the project's own image types.
 */
public interface BarcodeReader {

	ScanResult decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
			throws MessageHolder, ChecksumException, FormatException;

	/**
	 * ScanEngine.start calls this on every reader.
	 */
	void reset();
}
