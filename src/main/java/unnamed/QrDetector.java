/*
 * detect runs ZXing's Detector over the stored matrix and repacks the sampled bits and corner
 * points. NotFoundException becomes MessageHolder, and FormatException passes through.
 */
package unnamed;

import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.detector.Detector;

import java.util.Map;

/**
 * Finds a QR Code in a black matrix with ZXing's detector and samples its modules.
 */
final class QrDetector {
	private final BitMatrix image;

	QrDetector(BitMatrix image) {
		this.image = image;
	}

	DetectorResult detect(Map<DecodeHintType, ?> hints) throws MessageHolder, FormatException {
		com.google.zxing.common.DetectorResult result;
		try {
			result = new Detector(image).detect(hints);
		} catch (NotFoundException e) {
			// Callers then treat a missing QR Code like any other miss.
			throw MessageHolder.getInstance();
		}
		return new DetectorResult(result.getBits(), ScanPoint.fromResultPoints(result.getPoints()));
	}
}
