/*
 * Reads values of 1 to 32 bits from a byte array, most significant bit first. The cursor is
 * bytePos plus bitPos, the bits already taken from the current byte (0 to 7), and each readBits
 * call advances it, so reads follow each other in stream order.
 */
package unnamed;

public final class BitSource {

  private final byte[] bytes;
  private int bytePos;
  private int bitPos;

  public BitSource(byte[] bytes) {
    this.bytes = bytes;
  }

  public int available() {
    return ((this.bytes.length - this.bytePos) * 8) - this.bitPos;
  }

  public int getBitPos() {
    return this.bitPos;
  }

  public int getBytePos() {
    return this.bytePos;
  }

  /**
   * Throws IllegalArgumentException, with count as message, outside 1..32 or past available().
   * Example, bitPos 5 and count 6: mask 7 takes the byte's last 3 bits and the cursor moves to the
   * next byte, then mask 0xE0 takes 3 more and bitPos becomes 3.
   */
  public int readBits(int count) {
    if (count >= 1 && count <= 32 && count <= available()) {
      int result = 0;
      if (this.bitPos > 0) {
        int bitsLeft = 8 - this.bitPos;
        int toRead = count < bitsLeft ? count : bitsLeft;
        int bitsToNotRead = bitsLeft - toRead;
        int mask = (255 >> (8 - toRead)) << bitsToNotRead;
        result = (this.bytes[this.bytePos] & mask) >> bitsToNotRead;
        int bitPos = this.bitPos + toRead;
        count -= toRead;
        this.bitPos = bitPos;
        if (bitPos == 8) {
          this.bitPos = 0;
          ++this.bytePos;
        }
      }

      if (count > 0) {
        while (count >= 8) {
          result = result << 8 | this.bytes[this.bytePos] & 255;
          ++this.bytePos;
          count -= 8;
        }

        if (count > 0) {
          int bitsToNotRead = 8 - count;
          int mask = (255 >> bitsToNotRead) << bitsToNotRead;
          result = result << count | (this.bytes[this.bytePos] & mask) >> bitsToNotRead;
          this.bitPos += count;
        }
      }

      return result;
    } else {
      throw new IllegalArgumentException(String.valueOf(count));
    }
  }
}
