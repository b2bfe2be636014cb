package unnamed;

import com.google.zxing.DecodeHintType;
import com.google.zxing.common.BitArray;

import java.util.Arrays;
import java.util.Map;

/**
 * A reader for one dimensional barcodes of type 'Codabar'.
 */
public final class CodabarReader extends AbstractPatternDetector {

  /** Encoding alphabet */
  static final char[] ALPHABET = "0123456789-$:/.+ABCD".toCharArray();
  /** Start and end characters */
  private static final char[] START_END_CHARS = {'A', 'B', 'C', 'D'};

  /** Bit patterns corresponding to characters in alphabet */
  static final int[] CODABAR_PATTERNS = {
    0x03, 0x06, 0x09, 0x60, 0x12, 0x42, 0x21, 0x24, 0x30, 0x48, // 0-9
    0x0c, 0x18, 0x45, 0x51, 0x54, 0x15, 0x1A, 0x29, 0x0B, 0x0E, // -$:/.+ABCD
  };

  /**
   * Holds alphabet offsets, not characters, until decodeAt translates them after validateCode.
   */
  private final StringBuilder result = new StringBuilder(20);
  /**
   * Run widths of alternating white and black elements. Starts at 80 entries and doubles when
   * full.
   */
  private int[] counters = new int[80];
  private int counterLength = 0;

  // Returns whether the array contains the key.
  static boolean arrayContains(char[] array, char key) {
    if (array != null) {
      for (char c : array) {
        if (c == key) {
          return true;
        }
      }
    }
    return false;
  }

  @SuppressWarnings("checkstyle:magicnumber")
  private void counterAppend(int e) {
    // Grows as soon as the array fills, so the next write always has room; the 80th append makes a
    // 160-entry array.
    counters[counterLength] = e;
    counterLength++;
    if (counterLength >= counters.length) {
      int[] temp = new int[counterLength * 2];
      System.arraycopy(counters, 0, temp, 0, counterLength);
      counters = temp;
    }
  }

  /**
   * Only odd indices are tried because counters[0] is the leading white run, so bars sit at odd
   * indices.
   */
  private int findStartPattern() throws MessageHolder {
    for (int i = 1; i < counterLength; i += 2) {
      int charOffset = toNarrowWidePattern(i);
      if (charOffset != -1 && arrayContains(START_END_CHARS, ALPHABET[charOffset])) {
        // Look for whitespace before start pattern, >= 50% of width of start pattern
        // We make an exception if the whitespace is the first element.
        int patternSize = 0;
        // Sums the 7 elements of the candidate character; the space before it must be at least
        // half of this, rounded down.
        for (int j = i; j < i + 7; j++) {
          patternSize += counters[j];
        }
        // At i == 1 the preceding white run is the row's leading one, so a code with a narrow
        // margin there is still accepted.
        if (i == 1 || counters[i-1] >= patternSize / 2) {
          return i;
        }
      }
    }
    throw MessageHolder.getInstance();
  }

  private void recordPattern(BitArray row) throws MessageHolder {
    // Recording starts on the first white pixel, so counters[0] is the leading white run and bars
    // land at odd indices.
    counterLength = 0;
    // This is the start of the 'active' elements in the row
    int start = row.getNextUnset(0);
    int end = row.getSize();
    // No white bit in the row means nothing to record.
    if (start >= end) {
      throw MessageHolder.getInstance();
    }
    boolean isWhite = true;
    int counter = 0;

    int i = start;
    while (i < end) {
      if (row.get(i) ^ isWhite) {
        counter++;
      } else {
        counterAppend(counter);
        counter = 1;
        isWhite = !isWhite;
      }
      i++;
    }
    // The last run has no closing transition, so it is appended here.
    counterAppend(counter);
  }

  // Assumes that counters[position] is a bar.
  private int toNarrowWidePattern(int position) {
    // Needs the 7 elements plus the gap after them; a character ending at the last element returns
    // -1.
    int end = position + 7;
    if (end >= counterLength) {
      return -1;
    }

    int[] theCounters = counters;

    int elementWidth;
    int maxBar = 0;
    int minBar = Integer.MAX_VALUE;
    for (int i = position; i < end; i += 2) {
      elementWidth = theCounters[i];
      if (elementWidth < minBar) {
        minBar = elementWidth;
      }
      if (elementWidth > maxBar) {
        maxBar = elementWidth;
      }
    }
    // Midpoint between narrowest and widest bar; bars 2,2,2,6 give 4, so only the 6 counts as
    // wide. Equal widths make every element narrow.
    int thresholdBar = (minBar + maxBar) / 2;

    int maxSpc = 0;
    int minSpc = Integer.MAX_VALUE;
    for (int i = position + 1; i < end; i += 2) {
      elementWidth = theCounters[i];
      if (elementWidth < minSpc) {
        minSpc = elementWidth;
      }
      if (elementWidth > maxSpc) {
        maxSpc = elementWidth;
      }
    }
    int thresholdSpace = (minSpc + maxSpc) / 2;

    // Shifted before first use, so element 0 maps to 0x40 and element 6 to 0x01; wide elements set
    // their bit.
    int bitmask = 1 << 7;
    int pattern = 0;
    for (int i = 0; i < 7; i++) {
      int threshold = (i & 1) == 0 ? thresholdBar : thresholdSpace;
      bitmask >>= 1;
      if (theCounters[position + i] > threshold) {
        pattern |= bitmask;
      }
    }

    for (int i = 0; i < CODABAR_PATTERNS.length; i++) {
      if (CODABAR_PATTERNS[i] == pattern) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public ScanResult decodeAt(int rowNumber, BitArray row, Map<DecodeHintType,?> hints)
      throws MessageHolder {

    // Clears the array, which may be larger than 80 after an earlier row.
    Arrays.fill(counters, 0);
    recordPattern(row);
    int startOffset = findStartPattern();
    int nextStart = startOffset;

    result.setLength(0);
    do {
      int charOffset = toNarrowWidePattern(nextStart); //get pattern
      if (charOffset == -1) {
        throw MessageHolder.getInstance();
      }
      // Hack: We store the position in the alphabet table into a
      // StringBuilder, so that we can access the decoded patterns in
      // validateCode. We'll translate to the actual characters later.
      result.append((char) charOffset);
      // 7 elements of the character plus the gap before the next one.
      nextStart += 8;

      // Stop as soon as we see the end character.
      if (result.length() > 1 &&
          arrayContains(START_END_CHARS, ALPHABET[charOffset])) {
        break;
      }
    } while (nextStart < counterLength); // no fixed end pattern so keep on reading while data is available

    // Look for whitespace after pattern:
    int trailingWhitespace = counters[nextStart - 1];
    int lastPatternSize = 0;
    for (int i = -8; i < -1; i++) {
      lastPatternSize += counters[nextStart + i];
    }

    // We only care about whitespace after the stop pattern if we have not yet reached the end of the row.
    if (nextStart < counterLength && trailingWhitespace < lastPatternSize / 2) {
      throw MessageHolder.getInstance();
    }

    // Must run before translation, since it reads alphabet offsets from result.
    validateCode(startOffset);

    // Translate character table offsets to actual characters.
    for (int i = 0; i < result.length(); i++) {
      result.setCharAt(i, ALPHABET[result.charAt(i)]);
    }
    // Ensure a valid start and end character
    char startchar = result.charAt(0);
    if (!arrayContains(START_END_CHARS, startchar)) {
      throw MessageHolder.getInstance();
    }
    char endchar = result.charAt(result.length() - 1);
    if (!arrayContains(START_END_CHARS, endchar)) {
      throw MessageHolder.getInstance();
    }
    // Start, end and at least two payload characters are required.
    if (result.length() <= 3) {
      throw MessageHolder.getInstance();
    }

    // Only the payload is returned; start and end characters are dropped.
    result.deleteCharAt(result.length() - 1);
    result.deleteCharAt(0);
    // Positions count from the row's first white pixel, since recording starts there; right
    // excludes the trailing gap.
    int runningCount = 0;
    for (int i = 0; i < startOffset; i++) {
      runningCount += counters[i];
    }
    float left = runningCount;
    for (int i = startOffset; i < nextStart - 1; i++) {
      runningCount += counters[i];
    }
    float right = runningCount;

    ScanPoint left_resultPoint  = new ScanPoint(left,rowNumber);
    ScanPoint right_resultPoint = new ScanPoint(right,rowNumber);

    return new ScanResult(result.toString(),
                                                  null, // no natural byte representation for these barcodes
                                                  new ScanPoint[]{
                                                 left_resultPoint,
                                                 right_resultPoint},
                                                  BarcodeFormat.CODABAR);
  }

  /**
   * Each element falls into one of four classes, (space ? 1 : 0) + (wide ? 2 : 0): narrow bar,
   * narrow space, wide bar, wide space. The low pattern bit belongs to element 6, so mask runs 6
   * down to 0 while pattern shifts right.
   */
  void validateCode(int offset) throws MessageHolder {
    int[] barPatternSum    = {0, 0, 0, 0};
    int[] barPatternCount  = {0, 0, 0, 0};
    int resultLen1 = result.length()-1;

    // Sum the widths of narrow and wide bars and spaces.
    for (int pos = offset, ct = 0;;) {
      int index    = result.charAt(ct);
      int pattern  = CODABAR_PATTERNS[index];
      for (int mask = 6; mask >= 0; mask--) {
        int idxmask = (((mask&1)==0)?0:1) + ((((pattern&1)==0)?0:1)<<1);
        barPatternSum[idxmask]     += counters[pos+mask];
        barPatternCount[idxmask]++;
        pattern>>=1;
      }
      // The last character does not advance pos.
      if (ct<resultLen1)
        pos+=8;
      else
        break;
      ct++;
    }

    // Bounds are kept in 8-bit fixed point.
    int[] barPatternMin  ={0,0,0,0};
    int[] barPatternMax  ={0,0,0,0};
    for (int i = 0; i < 2 ; i++) {
      barPatternMin[i  ]= 0;
      // Narrow max and wide min are the midpoint of the two averages; narrow bars averaging 2 and
      // wide bars 6 give 1024, that is 4 pixels.
      barPatternMax[i  ]= barPatternMin[i+2]= ((barPatternSum[i  ]<<8)/barPatternCount[i  ] + (barPatternSum[i+2]<<8)/barPatternCount[i+2])>>1;
      // Wide max is about twice the average plus 1.5/count; wide bars summing 30 over 10 give
      // 1574, so 7 pixels is rejected.
      barPatternMax[i+2]= (barPatternSum[i+2]*512+384)/barPatternCount[i+2];
    }

    // Make sure width is good.
    for (int pos = offset, ct = 0;;) {
      int index    = result.charAt(ct);
      int pattern  = CODABAR_PATTERNS[index];
      for (int mask = 6; mask >= 0; mask--) {
        int idxmask = (((mask&1)==0)?0:1) + ((((pattern&1)==0)?0:1)<<1);
        // Shifted into the same 8-bit fixed point as the bounds.
        int counterval = counters[pos+mask]<<8;
        if (counterval<barPatternMin[idxmask]
            ||counterval>barPatternMax[idxmask])
          throw MessageHolder.getInstance();
        pattern>>=1;
      }
      if (ct<resultLen1)
        pos+=8;
      else
        break;
      ct++;
    }
  }
}
