/*
 * Implements the reader interface for MicroPDF417 by handing detection and decoding to a new
 * Pdf417Detector on each call. It wraps the decoded text, raw bytes and error-correction level in
 * a single ScanResult with no points. decode returns the first result and throws MessageHolder if
 * there is none.
 */
package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.pdf417.PDF417ResultMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode MicroPDF417 codes in an image.
 *
 */
public final class MicroPdf417Reader implements BarcodeReader {

  /**
   * Returns a one-element array or throws: a null detector result becomes a thrown MessageHolder.
   * The flag is passed straight through as the detector's third argument.
   */
  private ScanResult[] decodeAll(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean multiple)
      throws MessageHolder, FormatException, ChecksumException {
    Pdf417Detector detector = new Pdf417Detector();
    List<ScanResult> results = new ArrayList<ScanResult>();

    DecoderResult decoderResult = detector.detect(image, hints, multiple);
    if (decoderResult == null) {
      throw MessageHolder.getInstance();
    }
    ScanResult metadataResult = new ScanResult(decoderResult.getText(), decoderResult.getRawBytes(), null , BarcodeFormat.MicroPDF_417);
    metadataResult.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getEcLevel());

    // getOther must hold a PDF417ResultMetadata or null, or this cast throws ClassCastException;
    // when it is null, no extra metadata is added.
    PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
    if (pdf417ResultMetadata != null) {
      metadataResult.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
    }

    results.add(metadataResult);
    return results.toArray(new ScanResult[results.size()]);
  }

  @Override
  public ScanResult decode(BinaryBitmap image,
                                Map<DecodeHintType, ?> hints)
      throws MessageHolder, FormatException, ChecksumException {
    ScanResult[] result = decodeAll(image, hints, false);
    if (result == null || result.length == 0 || result[0] == null) {
      throw MessageHolder.getInstance();
    }
    return result[0];
  }

  /**
   * There is nothing to clear, since each decode builds its own detector and this class keeps no
   * fields.
   */
  @Override
  public void reset() {
    // do nothing
  }
}
