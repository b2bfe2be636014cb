/*
 * Turns laser-read bits into text in three steps. The native Dcdu2dDecode fills the datawords and
 * a two-number array, packBits turns the dataword values into one bit string, and
 * ModeDecoder.decodeString reads text from those bits. The constructor initialises the native
 * decoder, so an instance must exist before decodeBarcode runs. A failed native call or null text
 * returns the result built first: false and three nulls.
 */
package unnamed;

import jp.solnono.bar.jni.BARJNI;

public class Dcdu2dDecoder {
  protected class BitData {
    int bitCount;

    int[] bits = new int[100];
  }

  public Dcdu2dDecoder() {
    BARJNI.InitDCDU2D();
  }

  private String decodeText(int[] datawords, int dataLength) {
    BitData bitData = packBits(datawords, dataLength);
    StringDecodeState state = new StringDecodeState();
    state.position = bitData.bitCount;
    return ModeDecoder.decodeString(bitData.bits, state);
  }

  private Dcdu2dDecoder.BitData packBits(int[] datawords, int totalCount) {
    long[] workNums = new long[5];
    int[] bits = new int[100];
    int totalBitCount = 0;
    int pos = 0;
    int processedCount = 0;

    while (processedCount < totalCount) {
      // Values are taken in groups of up to seven, and each group gives 10n - 1 bits: a full group
      // fills 69 bits, which is the step of pos below, and a last group of 3 gives 29.
      int numbersToRead = Math.min(totalCount - processedCount, 7);
      int bitsCount = 10 * numbersToRead - 1;
      totalBitCount += bitsCount;
      workNums[4] = datawords[processedCount];
      for (int i = 3; i >= 0; --i) {
        workNums[i] = 0;
      }
      // Accumulate the base-928 values into 16-bit limbs
      for (int i = 1; i < numbersToRead; ++i) {
        for (int j = 4; j > 0; --j) {
          workNums[j] *= 928;
        }
        workNums[4] += datawords[processedCount + i];
        for (int j = 4; j > 0; --j) {
          workNums[j - 1] += workNums[j] >> 16;
          workNums[j] &= 0xFFFF;
        }
      }
      int wordIndex = 4;
      // Writes limbs from least significant (index 4) backward, each filling the bits just before
      // the previous one: for 69 bits, limbs 4 to 1 land at offsets 53, 37, 21 and 5, and limb 0
      // fills the first 5.
      while (bitsCount >= 0) {
        int readNums = Math.min(bitsCount, 16);
        bits = BARJNI.putBits(bits, pos + bitsCount - readNums, readNums, (int)workNums[wordIndex]);
        wordIndex--;
        bitsCount -= 16;
      }
      pos += 69;
      processedCount += 7;
    }
    Dcdu2dDecoder.BitData bitmap = new Dcdu2dDecoder.BitData();
    bitmap.bits = bits;
    bitmap.bitCount = totalBitCount;
    return bitmap;
  }

  public DecodeResult decodeBarcode(int[] laseredBits, int bitSize, int[] eclPrm) {
    DecodeResult rsl = new DecodeResult(false, null, null, null);
    int[] datawords = new int[100];
    int[] shapeAndNum = new int[2];
    if (BARJNI.Dcdu2dDecode(laseredBits, bitSize, eclPrm, datawords, shapeAndNum)) {
      String str = decodeText(datawords, shapeAndNum[0] - shapeAndNum[1]);
      if (str != null) {
        return new DecodeResult(true, str, String.valueOf(shapeAndNum[1]), null);
      }
    }
    return rsl;
  }
}
