/*
 * Decodes one Code 93 barcode from a single row of pixels. decodeAt first calls findStartPattern,
 * which slides a six-run window along the row until patternToBits matches the asterisk encoding.
 * It then reads six-run characters through patternToBits and patternToChar until a second
 * asterisk, checks the two trailing check characters with verifyCheckDigits, and expands shift
 * pairs with decodeExtendedCode. Each call clears and reuses the counters and resultBuilder
 * fields, so one instance should decode one row at a time.
 */
package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitArray;

import java.util.Arrays;
import java.util.Map;

public final class Code93Reader extends AbstractPatternDetector {

  // Note that 'abcd' are dummy characters in place of control characters.
  private static final String ALPHABET_STRING = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*";
  private static final char[] ALPHABET = ALPHABET_STRING.toCharArray();

  /**
   * These represent the encodings of characters, as patterns of wide and narrow bars, in the
   * order in ALPHABET above.
   */

  private static final int[] CHARACTER_ENCODINGS = {
      0x114, 0x148, 0x144, 0x142, 0x128, 0x124, 0x122, 0x150, 0x112, 0x10A, // 0-9
      0x1A8, 0x1A4, 0x1A2, 0x194, 0x192, 0x18A, 0x168, 0x164, 0x162, 0x134, // A-J
      0x11A, 0x158, 0x14C, 0x146, 0x12C, 0x116, 0x1B4, 0x1B2, 0x1AC, 0x1A6, // K-T
      0x196, 0x19A, 0x16C, 0x166, 0x136, 0x13A, // U-Z
      0x12E, 0x1D4, 0x1D2, 0x1CA, 0x16E, 0x176, 0x1AE, // - - %
      0x126, 0x1DA, 0x1D6, 0x132, 0x15E,  // a-d, *
  };
  /**
   * Index 47 is the last entry, lining up with '*' as the last character of ALPHABET_STRING;
   * findStartPattern compares each window against it.
   */
  private static final int ASTERISK_ENCODING = CHARACTER_ENCODINGS[47];

  private final StringBuilder resultBuilder;
  /**
   * Widths of six runs (three bars and three spaces), which make one character; findStartPattern
   * and decodeAt each zero it before use.
   */
  private final int[] counters;

  public Code93Reader() {
    resultBuilder = new StringBuilder(20);
    counters = new int[6];
  }

  /**
   * @throws MessageHolder if Code 93 cannot be found
   * @throws FormatException if the extended encoding is malformed
   * @throws ChecksumException if a potential barcode is detected but the checksum fails
   */
  @Override
  public ScanResult decodeAt(int y, BitArray row, Map<DecodeHintType,?> hints)
      throws MessageHolder, ChecksumException, FormatException {

    // start[1] is the first pixel after the asterisk's last space, so getNextSet lands on the
    // first bar of the first data character.
    int[] start = findStartPattern(row);
    int nextStart = row.getNextSet(start[1]);
    int end = row.getSize();

    int[] theCounters = counters;
    Arrays.fill(theCounters, 0);
    StringBuilder result = resultBuilder;
    result.setLength(0);

    char decodedChar;
    int lastStart;
    do {
      AbstractPatternDetector.recordPattern(row, nextStart, theCounters);
      int pattern = patternToBits(theCounters);
      if (pattern < 0) {
        throw MessageHolder.getInstance();
      }
      decodedChar = patternToChar(pattern);
      result.append(decodedChar);
      lastStart = nextStart;
      for (int counter : theCounters) {
        nextStart += counter;
      }
      // Read off white space
      nextStart = row.getNextSet(nextStart);
    } while (decodedChar != '*');
    result.deleteCharAt(result.length() - 1); // remove asterisk

    // Should be at least one more black module
    if (nextStart == end || !row.get(nextStart)) {
      // getNextSet returns the row size when no bar is left, so the size test comes first and
      // keeps row.get inside the row.
      throw MessageHolder.getInstance();
    }

    // Two check characters alone pass this test and leave an empty string once they are stripped.
    if (result.length() < 2) {
      // false positive -- need at least 2 checksum digits
      throw MessageHolder.getInstance();
    }

    // For the payload "1", C = ALPHABET[1*1 % 47] = '1', and K over "11" with weights 2 and 1 sums
    // to 3, giving '3'. The row must therefore read "113".
    verifyCheckDigits(result);
    // Remove checksum digits
    result.setLength(result.length() - 2);

    String resultString = decodeExtendedCode(result);
    float left = (start[1] + start[0]) / 2.0f;
    float right = (nextStart + lastStart) / 2.0f;

    ScanPoint[] points = new ScanPoint[] {
      new ScanPoint(left, y),
      new ScanPoint(right, y),
    };
    return new ScanResult(
        resultString,
            null, // no natural byte representation for these barcodes
        points,
        BarcodeFormat.CODE_93);
  }

  /**
   * Searches for the start asterisk with a window of six runs, beginning at the first bar. Each
   * time a sixth run ends, the window is tested. On a miss it drops the first bar and space, adds
   * their widths to patternStart and keeps counting, so the window always begins on a bar. Returns
   * the asterisk's first pixel and the first pixel after it, or throws if the row ends first.
   */
  private int[] findStartPattern(BitArray row) throws MessageHolder {
    int rowLength = row.getSize();
    int nextStart = row.getNextSet(0);

    int[] theCounters = counters;
    Arrays.fill(theCounters, 0);
    int patternLength = theCounters.length;
    boolean isWhite = false;
    int counterPosition = 0;
    int patternStart = nextStart;
    for (int i = nextStart; i < rowLength; i++) {
      if (row.get(i) ^ isWhite) {
        theCounters[counterPosition]++;
      } else {
        if (counterPosition == patternLength - 1) {
          if (patternToBits(theCounters) == ASTERISK_ENCODING) {
            return new int[]{patternStart, i};
          }
          patternStart += theCounters[0] + theCounters[1];
          System.arraycopy(theCounters, 2, theCounters, 0, patternLength - 2);
          theCounters[patternLength - 2] = 0;
          theCounters[patternLength - 1] = 0;
          counterPosition--;
        } else {
          counterPosition++;
        }
        // The pixel at i opens a new run; after a shift, counterPosition is 4, so that run is a
        // bar at an even index.
        theCounters[counterPosition] = 1;
        isWhite = !isWhite;
      }
    }
    throw MessageHolder.getInstance();
  }

  private static char patternToChar(int pattern) throws MessageHolder {
    for (int i = 0; i < CHARACTER_ENCODINGS.length; i++) {
      if (CHARACTER_ENCODINGS[i] == pattern) {
        return ALPHABET[i];
      }
    }
    throw MessageHolder.getInstance();
  }

  /**
   * Scales the six widths so they total nine modules, rounding with 8 fraction bits, and writes
   * each as that many 1s for a bar (even index) or 0s for a space. It returns -1 if any run rounds
   * outside 1 to 4. Example: {2,2,2,2,2,8} sums to 18, scales to 1,1,1,1,1,4 and gives 101010000.
   */
  private static int patternToBits(int[] counters) {
    int numCounters = counters.length;
    int sum = 0;
    for (int counter : counters) {
      sum += counter;
    }
    int pattern = 0;
    for (int i = 0; i < numCounters; i++) {
      int scaled = (counters[i] << 8) * 9 / sum;
      int whole = scaled >> 8;
      if ((scaled & 0xff) > 0x7f) {
        whole++;
      }
      if (whole < 1 || whole > 4) {
        return -1;
      }
      if ((i & 0x01) == 0) { // even
        for (int j = 0; j < whole; j++) {
          pattern = (pattern << 1) | 0x01;
        }
      } else {
        pattern = pattern << whole;
      }
    }
    return pattern;
  }

  private static void verifyCheckDigits(CharSequence result) throws ChecksumException {
    int length = result.length();
    verifyCheckDigit(result, length - 2, 20);
    verifyCheckDigit(result, length - 1, 15);
  }

  /**
   * Weights run 1, 2, ... leftward from the character just before end, wrapping to 1 after
   * maxWeight. Each value is the character's ALPHABET_STRING index, which every decoded character
   * has because the stop asterisk is removed. The sum mod 47 picks the expected character.
   */
  private static void verifyCheckDigit(CharSequence result,
                                       int end,
                                       int maxWeight) throws ChecksumException {
    int sum = 0;
    for (int i = end - 1, weight = 1; i >= 0; i--) {
      sum += ALPHABET_STRING.indexOf(result.charAt(i)) * weight;
      if (++weight > maxWeight) {
        weight = 1;
      }
    }
    if (result.charAt(end) != ALPHABET[sum % 47]) {
      throw ChecksumException.getChecksumInstance();
    }
  }

  /**
   * Replaces each shift character a to d, together with the character after it, by one character.
   * A shift at the end, or a partner outside its range, throws FormatException. Example: "dH"
   * gives 'h', and "aA" gives the character with code 1.
   */
  private static String decodeExtendedCode(CharSequence extendedCode) throws FormatException {
    int length = extendedCode.length();
    StringBuilder decodedCode = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      char c = extendedCode.charAt(i);
      if (c >= 'a' && c <= 'd') {
        if (i >= length - 1) {
          throw FormatException.getFormatInstance();
        }
        char next = extendedCode.charAt(i+1);
        char decodedChar = '\0';
        switch (c) {
        case 'd':
          // +A to +Z map to a to z
          if (next >= 'A' && next <= 'Z') {
            decodedChar = (char) (next + 32);
          } else {
            throw FormatException.getFormatInstance();
          }
          break;
        case 'a':
          // $A to $Z map to control codes SH to SB
          if (next >= 'A' && next <= 'Z') {
            decodedChar = (char) (next - 64);
          } else {
            throw FormatException.getFormatInstance();
          }
          break;
        case 'b':
          if (next >= 'A' && next <= 'E') {
            // %A to %E map to control codes ESC to US
            decodedChar = (char) (next - 38);
          } else if (next >= 'F' && next <= 'W') {
            // %F to %W map to ; through L
            decodedChar = (char) (next - 11);
          } else {
            throw FormatException.getFormatInstance();
          }
          break;
          case 'c':
              // /A to /O map to ! to / and /Z maps to :
              if (next >= 'A' && next <= 'O') {
                  decodedChar = (char) (next - 32);
              } else if (next == 'Z') {
                  decodedChar = ':';
              } else {
                  throw FormatException.getFormatInstance();
              }
              break;
        }
        decodedCode.append(decodedChar);
        i++;
      } else {
        decodedCode.append(c);
      }
    }
    return decodedCode.toString();
  }

}
