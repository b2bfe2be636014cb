/*
 * Immutable holder that names three finder patterns by corner. The constructor reads the first
 * three array entries as bottom-left, top-left and top-right, and ignores any beyond them.
 */
package unnamed;

import com.google.zxing.qrcode.detector.FinderPattern;

public final class FinderPatternInfo {

  private final FinderPattern bottomLeft;
  private final FinderPattern topLeft;
  private final FinderPattern topRight;

  public FinderPatternInfo(FinderPattern[] patternCenters) {
    this.bottomLeft = patternCenters[0];
    this.topLeft = patternCenters[1];
    this.topRight = patternCenters[2];
  }

  public FinderPattern getBottomLeft() {
    return bottomLeft;
  }

  public FinderPattern getTopLeft() {
    return topLeft;
  }

  public FinderPattern getTopRight() {
    return topRight;
  }
}
