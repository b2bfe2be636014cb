/*
 * Turns a packed int bit array into text, reading fields through BARJNI.getBits at bit offset
 * state.count and appending characters to state.buffer at state.limit. decodeString picks an
 * optional date header or format prefix from a leading flag, then decodeSegments loops the mode
 * decoders. Each decoder reads one symbol, advances state.count by the bits it used and stores the
 * next mode in state.lastToken, so mode switches travel through the shared state. state.position -
 * state.count is treated as the bits still unread.
 */
package unnamed;

import java.util.Arrays;

import jp.solnono.bar.jni.BARJNI;

public class ModeDecoder {
  /**
   * The next decoder to run, kept in state.lastToken; modeFini ends decoding and modeError makes
   * decodeString return null.
   */
  public static enum DecodeMode {
    modeError,
    modeNumeric,
    modeAlphanu,
    modeISO646,
    modeAlpha,
    modeFini
  }

  /**
   * Written for a field separator (the ASCII group separator code); a trailing one is dropped when
   * decoding ends.
   */
  static char separatorChar = 0x1d;
  /**
   * Equals '^', which the alphanumeric and ISO 646 modes append before switching to numeric; the
   * prefix loop stops on it.
   */
  static int terminatorChar = 0x5e;


  /**
   * Writes '90', a number and a letter, decodes in the mode picked by the first field until a
   * separator or '^' closes the section, then appends the suffix picked by crcd.
   */
  private static StringDecodeState decodeFormatPrefix(int[] data, StringDecodeState state) {

    DecodeMode modeTable[] = { DecodeMode.modeAlphanu, DecodeMode.modeAlphanu,
          DecodeMode.modeNumeric, DecodeMode.modeAlpha };

    char letterTable[] = { 'B', 'D', 'H', 'I', 'J', 'K', 'L', 'N',
          'P', 'Q', 'R', 'S', 'T', 'V', 'W', 'Z' };
    int crcd = 0;

    // Entries 0 and 1 are both alphanumeric, so that choice consumes one bit and the others two.
    state.lastToken =
      modeTable[BARJNI.getBits(data, state.count, 2)];
    if (state.lastToken == DecodeMode.modeAlphanu)
      state.count += 1;
    else
      state.count += 2;

    // Values 2 and 3 select a '21' or '8004' suffix and consume two bits; 0 and 1 mean no suffix
    // and consume one.
    crcd = BARJNI.getBits(data, state.count, 2);
    if ( crcd >= 2)
      state.count += 2;
    else {
      crcd = 0;
      state.count += 1;
    }

    state.buffer[state.limit] = '9';
    state.buffer[state.limit + 1] = '0';
    state.limit += 2;

    // A 5-bit 31 escapes to a 10-bit number and a 5-bit letter offset from 'A'; below 31 the
    // letter comes from the table. Example: 7 then index 3 gives '7I', so the buffer reads '907I'.
    int number = BARJNI.getBits(data, state.count, 5);
    state.count += 5;
    char letter = '\0';
    if (number <31) {
      int letterIndex = BARJNI.getBits(data, state.count, 4);
      state.count += 4;
      letter = letterTable[letterIndex];
    }
    else {
      number = BARJNI.getBits(data, state.count, 10);
      state.count += 10;
      int letterIndex = BARJNI.getBits(data, state.count, 5);
      state.count += 5;
      letter = (char) ('A' + letterIndex);
    }

    // Digits are written without leading zeros; 0 writes only the letter.
    if (number > 99) {
      state.buffer[state.limit] = (char) ('0' + number/100);
      state.buffer[state.limit + 1] =  (char) ('0' + (number % 100)/10);
      state.buffer[state.limit + 2] =  (char) ('0' + number % 10);
      state.limit += 3;
    }

    else if (number > 9) {
      state.buffer[state.limit] = (char) ('0' + (number)/10);
      state.buffer[state.limit + 1] =  (char) ('0' + number % 10);
      state.limit += 2;

    } else if (number > 0) {
      state.buffer[state.limit] = (char)  ('0' + number);
      state.limit += 1;
    }

    state.buffer[state.limit] = letter;
    state.limit += 1;

    char crcdEsc = '\0';
    // Numeric mode writes two characters at a time, so a separator can land one place before the
    // end; reading limit - 2 is in range because '90' and the letter are already written.
    while ((state.buffer[state.limit - 1] != separatorChar)
        && (state.buffer[state.limit - 2] != separatorChar)
        && (state.buffer[state.limit - 1] != terminatorChar)
        && (state.lastToken != DecodeMode.modeFini)) {

      switch (state.lastToken) {
        case modeError:
          state.lastToken = DecodeMode.modeError;
          return state;
        case modeNumeric:
          state = decodeNumericMode(data, state);
          break;
        case modeAlphanu:
          state = decodeAlphanumMode(data, state);
          break;
        case modeISO646:
          state = decodeIso646Mode(data, state);
          break;
        case modeAlpha:
          state = decodeAlphaMode(data, state);
          break;
        default:
          state.lastToken = DecodeMode.modeError;
          return state;
      }
    }

    // a character following the last separator is moved behind the suffix
    if ((state.buffer[state.limit - 2] == separatorChar)) {
      crcdEsc = state.buffer[state.limit - 1];
      state.limit -= 1;
    }

    // Example: a buffer ending in separator then '5' with crcd 2 loses the '5', gains '21', then
    // gets the '5' back.
    if (crcd == 2) {
      state.buffer[state.limit] = '2';
      state.buffer[state.limit + 1] = '1';
      state.limit += 2;
    }
    else if (crcd == 3) {
      state.buffer[state.limit] = '8';
      state.buffer[state.limit + 1] = '0';
      state.buffer[state.limit + 2] = '0';
      state.buffer[state.limit + 3] = '4';
      state.limit += 4;
    }

    if (crcdEsc > 0) {
      state.buffer[state.limit] = crcdEsc;
      state.limit += 1;
    }

    return state;
  }

  /**
   * Runs numeric, alphanumeric and ISO 646 decoders until one sets modeFini, starting in numeric
   * when lastToken is null; any other mode, modeError and modeAlpha included, returns null.
   */
  private static StringDecodeState decodeSegments(int[] data, StringDecodeState state) {

    while (state.lastToken != DecodeMode.modeFini) {

      if (state.lastToken == null) {
        state.lastToken = DecodeMode.modeNumeric;
      }
      switch (state.lastToken) {
        case modeNumeric:
          state = decodeNumericMode(data, state);
          break;
        case modeAlphanu:
          state = decodeAlphanumMode(data, state);
          break;
        case modeISO646:
          state = decodeIso646Mode(data, state);
          break;
        default:
          return null;
      }
    }

    // The '\0' needs one spare buffer slot, but decodeString copies only limit characters.
    if (state.buffer[state.limit - 1] == separatorChar) {
      state.limit -= 1;
    }
    state.buffer[state.limit] = '\0';

    return state;
  }

  /**
   * A flag of 2 starts a date header and 3 a format prefix, both from bit 2; 0 and 1 consume one
   * bit and go straight to the segments.
   */
  public static String decodeString(int[] data, StringDecodeState state) {

    int flagBits = 0;
    flagBits = BARJNI.getBits(data, 0, 2);
    if (flagBits > 1) {
        state.count = 2;
        if (flagBits == 2) {
          state = decodeDateHeader(data, state);
        }
        else  {
          state = decodeFormatPrefix(data, state);
        }
      }
    else {
      state.count = 1;
    }
    state = decodeSegments(data, state);
    if (state != null) {
      return new String(Arrays.copyOf(state.buffer, state.limit));
    }
    else return null;
  }

  /**
   * Needs 2 bits; an indicator of 3 means no date and uses only those, otherwise 17 bits from the
   * same offset give a 16-bit date and a flag bit choosing '11' or '17' before two-digit year,
   * month and day.
   */
  private static StringDecodeState decodeDateHeader(int[] data, StringDecodeState state) {

    String dateString = new String();
    DecodeMode dateMode = DecodeMode.modeNumeric;

    if ((state.position - state.count) < 2) {
      state.lastToken = DecodeMode.modeError;
      return state;
    }

    int indicator = BARJNI.getBits(data, state.count, 2);
    if (indicator > 2) {
      state.count += 2;
    }

    else {
      if ((state.position - state.count) < 17) {
        state.lastToken = DecodeMode.modeError;
        return state;
      }
      int dateOffset  = BARJNI.getBits(data, state.count, 16);
      int gs1Indicator = BARJNI.getBits(data, state.count + 16, 1);
      state.count += 17;

      // A year spans 384 values and a month 32. Example: 9000 gives year 23, remainder 168, month
      // 6, day 8, written '11230608' when the flag bit is 0.
      int day, month, year = dateOffset / 384;
      dateOffset = dateOffset % 384;
      month = (dateOffset / 32) + 1;
      day = dateOffset % 32;
      if (gs1Indicator == 0) {
        dateString = String.format("11%02d%02d%02d", year, month, day);
      }
      else {
        dateString = String.format("17%02d%02d%02d", year, month, day);
      }
      for (int i = 0; i < 8; i++) {
        state.buffer[state.limit + i] = dateString.charAt(i);
      }
      state.limit += 8;
    }


    // A 7-bit value of 118 or more is one digit (121 gives '3') and returns in numeric; 7 or less
    // skips 4 bits and checks 5 bits for 0x0f (numeric) or 0x04 (ISO 646, then 0x0f again). Only
    // without an early return is '10' written and dateMode used.
    if ((state.position - state.count) >= 7) {
      int terminatorMatch = BARJNI.getBits(data, state.count, 7);
      if (terminatorMatch >= 118) {
    	  state.buffer[state.limit] = (char) ('0' + terminatorMatch - 118);
    	  state.limit += 1;
    	  state.count += 7;
          state.lastToken = DecodeMode.modeNumeric;
          return state;
      }
      else if (terminatorMatch <= 7) {
        dateMode = DecodeMode.modeAlphanu;
        state.count += 4;
        if ((state.position - state.count) >= 5) {
          terminatorMatch = BARJNI.getBits(data, state.count, 5);
          if (terminatorMatch == 0x0f) {
            state.lastToken = DecodeMode.modeNumeric;
            state.count += 5;
            return state;
          }
          else if (terminatorMatch == 0x04) {
            dateMode = DecodeMode.modeISO646;
            state.count += 5;
            if ((state.position - state.count) >= 5) {
              terminatorMatch = BARJNI.getBits(data, state.count, 5);
              if (terminatorMatch == 0x0f) {
                state.lastToken = DecodeMode.modeNumeric;
                state.count += 5;
                return state;
              }
            }
          }
        }
      }
      state.buffer[state.limit] = "1".charAt(0);
      state.limit += 1;
      state.buffer[state.limit] = "0".charAt(0);
      state.limit += 1;
    }
    state.lastToken = dateMode;
    return state;
  }

  /**
   * Values below 52 give 'A' to 'Z' from value >> 1 using 5 bits (6 gives 'D'); 52-61 give '0' to
   * '9' using 6; 62-63 write a separator, use 5 and switch to numeric.
   */
  private static StringDecodeState decodeAlphaMode(int[] data, StringDecodeState state) {

    int identifier;
    if ((state.position - state.count) < 5) {
      state.lastToken = DecodeMode.modeFini;
      return state;
    }

    identifier = BARJNI.getBits(data, state.count, 6);

    if (identifier < (26 * 2)) {
      identifier = (identifier >> 1) + 65;
      state.count += 5;
    }
    else {
      if (identifier >= (26 * 2 + 10)) {
        state.buffer[state.limit] = separatorChar;
        state.limit += 1;
        state.count += 5;
        state.lastToken = DecodeMode.modeNumeric;
        return state;
      }
      state.count += 6;
      identifier = identifier -  4;
    }

    state.buffer[state.limit] = (char) identifier;
    state.limit += 1;

    state.lastToken = DecodeMode.modeAlpha;
    return state;
  }

  private static StringDecodeState decodeAlphanumMode(int[] data, StringDecodeState state) {

    char[] extras = "*,-./^".toCharArray();

    int identifier;
    if ((state.position - state.count) < 5) {
      state.lastToken = DecodeMode.modeFini;
      return state;
    }
    // Exactly 5 bits left are read as a final digit, value - 5 (7 gives '2'); other values write
    // nothing.
    if ((state.position - state.count) == 5) {
      identifier = BARJNI.getBits(data, state.count, 5);
      if (identifier > 4 && identifier <= 62) {
        identifier = identifier - 5 + '0';
        state.buffer[state.limit] = (char) identifier;
        state.limit += 1;
      }
      state.lastToken = DecodeMode.modeFini;
      return state;
    }
    // 0-7 use 3 bits and switch to numeric, 8-9 use 5 and switch to ISO 646, 10-29 give (value >>
    // 1) - 5 as a digit with 5 bits (14 gives '2'), 30-31 write a separator, 32-57 give 'A' to 'Z'
    // and 58-63 the extras, with 6 bits.
    identifier = BARJNI.getBits(data, state.count, 6);
    if ((identifier & 0x38) == 0) {
      state.count += 3;
      state.lastToken = DecodeMode.modeNumeric;
      return state;
    }

    if ((identifier & 0x3e) == 0x08) {
      state.count += 5;
      state.lastToken = DecodeMode.modeISO646;
      return state;
    }
    if (identifier < 32) {
      state.count += 5;
      if (identifier >= 30) {
        state.buffer[state.limit] = separatorChar;
        state.limit += 1;
        state.lastToken = DecodeMode.modeNumeric;
        return state;
      }

      identifier = (identifier >> 1) - 5 + '0';
    }
    else if (identifier < 32 + 26) {
      identifier = identifier - 32 + 65;
      state.count += 6;
    }
    else {
      identifier = extras[identifier - 32 - 26];
      state.count += 6;
      if (identifier == '^') {
        state.buffer[state.limit] = (char) identifier;
        state.limit += 1;
        state.lastToken = DecodeMode.modeNumeric;
        return state;
      }
    }

    state.buffer[state.limit] = (char) identifier;
    state.limit += 1;

    state.lastToken = DecodeMode.modeAlphanu;
    return state;
  }


  private static  StringDecodeState decodeIso646Mode(int[] data, StringDecodeState state) {

    char[] extras = "!\"%&'()*+,-./:;<=>?_ ^~~".toCharArray();

    int identifier;
    if ((state.position - state.count) < 5) {
      state.lastToken = DecodeMode.modeFini;
      return state;
    }
    // With 5 or 6 bits left a final 5-bit digit is read as in alphanumeric mode; with exactly 7 a
    // final letter, 64-89 upper case and 90-115 lower case.
    if ((state.position - state.count) <= 6) {
      identifier = BARJNI.getBits(data, state.count, 5);
      if (identifier > 4 && identifier <= 62) {
        identifier = identifier - 5 + '0';
        state.buffer[state.limit] = (char) identifier;
        state.limit += 1;
      }
      state.lastToken = DecodeMode.modeFini;
      return state;
    }
    if ((state.position - state.count) == 7) {
      identifier = BARJNI.getBits(data, state.count, 7);
      if (identifier >= 64) {
        if (identifier < 90) {
          state.buffer[state.limit] = (char) (identifier - 64 + 'A');
          state.limit += 1;
        }
        else if (identifier < 90+26) {
          state.buffer[state.limit] = (char) (identifier - 90 + 'a');
          state.limit += 1;
        }
      }
      state.lastToken = DecodeMode.modeFini;
      return state;
    }
    // 0-31 use 3 bits and switch to numeric, 32-39 use 5 and switch to alphanumeric, 40-119 give
    // (value >> 3) - 5 as a digit with 5 bits (64 gives '3'), 120-127 write a separator, 128-231
    // give letters from value >> 1 with 7 bits, 232-255 index the extras with 8.
    identifier = BARJNI.getBits(data, state.count, 8);
    if ((identifier & 0xe0) == 0) {
      state.count += 3;
      state.lastToken = DecodeMode.modeNumeric;
      return state;
    }

    if ((identifier & 0xf8) == 0x20) {
      state.count += 5;
      state.lastToken = DecodeMode.modeAlphanu;
      return state;
    }
    if (identifier < 128) {
      state.count += 5;
      if (identifier >= 120) {
        state.buffer[state.limit] = separatorChar;
        state.limit += 1;
        state.lastToken = DecodeMode.modeNumeric;
        return state;
      }
      identifier = (identifier >> 3) - 5 + '0';
    }
    else if (identifier < 180) {
      identifier = (identifier >> 1) - 64 + 'A';
      state.count += 7;
    }
    else if (identifier < 232) {
      identifier = (identifier >> 1) - 90 + 'a';
      state.count += 7;
    }
    else {
      identifier = extras[identifier - 232];
      state.count += 8;
      // A '~' ends decoding with an error, while '^' is appended and returns to numeric mode.
      if (identifier == 0x7e) {
        state.lastToken = DecodeMode.modeError;
        return state;
      }
      else if (identifier == '^') {
        state.buffer[state.limit] = (char) identifier;
        state.limit += 1;
        state.lastToken = DecodeMode.modeNumeric;
        return state;
      }
    }

    state.buffer[state.limit] = (char) identifier;
    state.limit += 1;

    state.lastToken = DecodeMode.modeISO646;
    return state;
   }

  private static  StringDecodeState decodeNumericMode(int[] data, StringDecodeState state) {

    int identifier;

    if ((state.position - state.count) < 4) {
      state.lastToken = DecodeMode.modeFini;
      return state;
    }
    // With 4 to 6 bits left a final 4-bit value - 1 is written as a digit (5 gives '4'); 0 writes
    // nothing.
    if ((state.position - state.count) < 7) {
      identifier = BARJNI.getBits(data, state.count, 4);
      if (identifier > 0) {
        identifier = identifier - 1;
        identifier = identifier + '0';
        state.buffer[state.limit] = (char) identifier;
        state.limit += 1;
      }
      state.lastToken = DecodeMode.modeFini;
      return state;
    }
    identifier = BARJNI.getBits(data, state.count, 7);
    if ((identifier & 0x78) == 0) {
      state.count += 4;
      state.lastToken = DecodeMode.modeAlphanu;
      return state;
    }

    // Values 0-7 used 4 bits above; otherwise value - 8 holds two base-11 digits, 10 standing for
    // a separator. Example: 100 gives 92, written '8' then '4'; 51 gives 43, written '3' then a
    // separator.
    identifier = identifier - 8;
    int chari = identifier / 11;
    if (chari < 10)
      chari += '0';
    else if (chari == 10) {
      chari = separatorChar;
    }
    else {
      state.lastToken = DecodeMode.modeError;
      return state;
    }
    state.buffer[state.limit] = (char) chari;
    state.limit += 1;
    chari = identifier % 11;
    if (chari < 10)
      chari += '0';
    if (chari == 10)
      chari = separatorChar;
    state.buffer[state.limit] = (char) chari;
    state.limit += 1;

    state.count += 7;
    state.lastToken = DecodeMode.modeNumeric;
    return state;
  }



}
