package unnamed;

public final class EAN13Reader extends OneDReader {

/**
 * The index is the leading digit. The value is the mask built in decodeMiddle, for example 0b1011
 * means digits x=2, 4 and 5 matched codes of 10 or more, giving a leading 1.
 */
static final int[] PARITY_TABLE = {
      0, 0b1011, 0b1101, 0b1110, 0b10011, 0b11001, 0b11100, 0b10101, 0b10110, 0b11010
};


  /**
   * When no entry matches, this throws and leaves resultString unchanged.
   */
  private static void determineFirstDigit(StringBuilder resultString, int parity) throws MessageHolder{
    for (int i = 0; i < 10; i++) {
      if (parity == PARITY_TABLE[i]) {
        resultString.insert(0, (char) ('0' + i));
        return;
      }
    }
    throw MessageHolder.getInstance();
  }

  private final int[] counters = new int[4];

  @Override
  protected int decodeMiddle(BitArray row,
                             int[] startRange,
                             StringBuilder resultString) throws MessageHolder {
    // The array is reused across calls, so it must be zeroed first.
    int[] counters = this.counters;
    counters[0] = 0;
    counters[1] = 0;
    counters[2] = 0;
    counters[3] = 0;
    int end = row.getSize();
    int rowOffset = startRange[1];

    int lgPatternFound = 0;

    for (int x = 0; x < 6 && rowOffset < end; x++) {
      int bestMatch = OneDReader.decodeDigit(row, counters, rowOffset, LEFT_PATTERNS);
      // Codes 10 to 19 mean the same digit as codes 0 to 9. The offset only sets a mask bit.
      resultString.append((char) ('0' + bestMatch % 10));
      for (int counter : counters) {
        rowOffset += counter;
      }
      if (bestMatch >= 10) {
        lgPatternFound |= 1 << (5 - x);
      }
    }

    determineFirstDigit(resultString, lgPatternFound);

    int[] middleRange = OneDReader.findGuardPattern(row, rowOffset, true, MIDDLE_GUARD);
    rowOffset = middleRange[1];

    for (int x = 0; x < 6 && rowOffset < end; x++) {
      int bestMatch = OneDReader.decodeDigit(row, counters, rowOffset, RIGHT_PATTERNS);
      resultString.append((char) ('0' + bestMatch));
      for (int counter : counters) {
        rowOffset += counter;
      }
    }

    return rowOffset;
  }

  @Override
  BarcodeFormat getBarcodeFormat() {
    return BarcodeFormat.EAN_13;
  }
}
