package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * This implementation can detect and decode QR Codes in an image.
 *
 */
public class QrCodeReader implements BarcodeReader {

  private static final ScanPoint[] NO_POINTS = new ScanPoint[0];

  private final QrDecoder decoder;

  /**
   * Samples a pure, unrotated QR code from the matrix into a new matrix with one bit per module.
   *
   * @param matrix bit matrix holding the pure barcode image
   * @return the sampled modules
   * @throws MessageHolder if no square code can be sampled
   */
  private static BitMatrix sampleGrid(BitMatrix matrix) throws MessageHolder {
    // Treats the black bounding box as an axis-aligned symbol.
    int[] leftTopBlack = matrix.getTopLeftOnBit();
    int[] rightBottomBlack = matrix.getBottomRightOnBit();
    if (leftTopBlack == null || rightBottomBlack == null ) {
      throw MessageHolder.getInstance();
    }
    float moduleSize = computeModuleSize(leftTopBlack, matrix);
    int top = leftTopBlack[1];
    int bottom = rightBottomBlack[1];
    int left = leftTopBlack[0];
    int right = rightBottomBlack[0];
    if (left >= right || top >= bottom) {
      throw MessageHolder.getInstance();
    }
    // When the box is not square the height wins and right is moved to match.
    if (bottom - top != right - left) {
      // Special case for squat, or has padded right border
      right = left + (bottom - top);
      if (right >= matrix.getWidth()) {
        // A box taller than wide would reach past the image
        throw MessageHolder.getInstance();
      }
    }

    // A span of 84 pixels with 4-pixel modules gives 21 modules.
    int matrixWidth = Math.round((right - left + 1) / moduleSize);
    int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
    if (matrixWidth <= 0 || matrixHeight <= 0) {
      throw MessageHolder.getInstance();
    }

    if (matrixHeight != matrixWidth) {
      throw MessageHolder.getInstance();
    }

    // Push in the "border" by half the module width so that we start
    // sampling in the middle of the module. Just in case the image is a
    // little off, this will help recover.
    int nudge = (int) (moduleSize / 2.0F);
    // With 4-pixel modules the nudge is 2, so each sample lands mid-module.
    top += nudge;
    left += nudge;

    // But careful that this does not sample off the edge
    // "right" is the farthest-right valid pixel location -- right+1 is not necessarily
    // This is positive by how much the inner x loop below would be too large
    int nudgedTooFarRight = left + (int) (moduleSize * (matrixWidth - 1)) - (right - 1);
    if (nudgedTooFarRight > 0) {
      left -= nudgedTooFarRight;
    }
    // See logic above
    int nudgedTooFarDown = top + (int) (moduleSize * (matrixHeight - 1)) - (bottom - 1);
    if (nudgedTooFarDown > 0) {
      top -= nudgedTooFarDown;
    }
    // Sanity check!
    if (top < 0) {
      throw MessageHolder.getInstance();
    }

    BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
    for (int y = 0; y < matrixHeight; y++) {
      int iOffset = top + (int) (y * moduleSize);
      for (int x = 0; x < matrixWidth; x++) {
        if (matrix.get(left + (int) (x * moduleSize), iOffset)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }

  /**
   * Walks diagonally from the top-left black pixel through the finder pattern, whose 1:1:3:1:1
   * profile spans 7 modules; the fifth colour change marks its far edge. If that change comes 28
   * pixels along, the module size is 4.
   */
  private static float computeModuleSize(int[] leftTopBlack, BitMatrix matrix) throws MessageHolder {
    // Find minimum black area size to ignore image border
    // or other markings along QR code edge.

    int height = matrix.getHeight();
    int width = matrix.getWidth();
    int x = leftTopBlack[0];
    int y = leftTopBlack[1];
    boolean inBlack = true;
    int transitions = 0;
    while (x < width && y < height) {
      if (inBlack != matrix.get(x, y)) {
        if (++transitions == 5) {
          break;
        }
        inBlack = !inBlack;
      }
      x++;
      y++;
    }
    // The diagonal left the image before five changes were seen.
    if (x == width || y == height) {
      throw MessageHolder.getInstance();
    }
    return (x - leftTopBlack[0]) / 7.0f;
  }
  public QrCodeReader() {
    decoder = new QrDecoder();
  }

  /**
   * Locates and decodes a QR code in an image.
   *
   * @return a String representing the content encoded by the QR code
   * @throws MessageHolder if a QR code cannot be found
   * @throws FormatException if a QR code cannot be decoded
   * @throws ChecksumException if error correction fails
   */
  @Override
  public final ScanResult decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws MessageHolder, ChecksumException, FormatException {
      DecoderResult decoderResult;
      ScanPoint[] points;
      
      // at most two attempts; the second one runs on a modified black matrix
      for (int qrCorrectCount = 0;qrCorrectCount < 2;qrCorrectCount++ ){
          try{
              // With PURE_BARCODE the detector is skipped and no result points are returned.
              if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
                  BitMatrix bits = sampleGrid(image.getBlackMatrix());
                  decoderResult = decoder.decode(bits, hints);
                  points = NO_POINTS;
              } else {
                  BitMatrix bits = image.getBlackMatrix();
                  DetectorResult detectorResult = new QrDetector(bits).detect(hints);
                  
                  decoderResult = decoder.decode(detectorResult.getBits(), hints);
                  points = detectorResult.getPoints();
              }
          }catch(Exception e){
              // A first-attempt failure is retried only when ScannerFlags.retryEnabled is set; a
              // second failure, or any failure with retry off, reaches the caller unchanged. The
              // retry calls getBlackMatrix again, so it sees the prepared matrix only if the same
              // object is returned.
              if(qrCorrectCount == 1 || 
                      !ScannerFlags.retryEnabled )throw e;
              // adjust the black matrix before the second attempt
              image.getBlackMatrix().flip();
              continue;
          }
          decoderResult.getText();
          Objects.toString(decoderResult.getByteSegments());
          Arrays.toString(decoderResult.getRawBytes());
          
          
          // A POSSIBLE_FORMATS hint, when present, must be a Collection of BarcodeFormat.
          Collection<BarcodeFormat> formats = 
          		hints == null ? null : (Collection<BarcodeFormat>)(hints.get(DecodeHintType.POSSIBLE_FORMATS));
          String resultText = decoderResult.getText();
          byte[] rawBytes = decoderResult.getRawBytes();
          // GS1_QR_CODE is reported only for a GS1 result and only when the caller listed it
          // among the possible formats; everything else is QR_CODE.
          BarcodeFormat barcodeFormat = decoderResult.isGs1() ? 
          		formats == null? BarcodeFormat.QR_CODE :
          			formats.contains(BarcodeFormat.GS1_QR_CODE) ? BarcodeFormat.GS1_QR_CODE : BarcodeFormat.QR_CODE
          				: BarcodeFormat.QR_CODE;
          ScanResult result = new ScanResult(resultText, rawBytes, 
          		points, barcodeFormat, decoderResult.sourceInfo);
          List<byte[]> byteSegments = decoderResult.getByteSegments();
          if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
          }
          String ecLevel = decoderResult.getEcLevel();
          if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
          }
          return result;
      }// for loop
      throw MessageHolder.getInstance();
  }

  @Override
  public void reset() {
    // do nothing
  }

}
