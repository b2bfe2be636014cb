package unnamed;

import com.google.zxing.common.BitMatrix;

/**
 * Holds the bit matrix and the points found by a detector.
 */
public class DetectorResult {
  private final BitMatrix bits;
  private final ScanPoint[] points;

  /**
   * Keeps the given references; getPoints hands out this same array.
   */
  public DetectorResult(BitMatrix bits, ScanPoint[] points) {
    this.bits = bits;
    this.points = points;
  }

  public final BitMatrix getBits() {
    return bits;
  }

  public final ScanPoint[] getPoints() {
    return points;
  }
}
