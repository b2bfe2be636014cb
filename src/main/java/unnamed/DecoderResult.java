/*
 * Carries the outcome of one decode: raw bytes, text, byte segments, error correction level, GS1
 * flag and AppendHeader source info, all fixed by the constructor. Sequence number, parity and the
 * untyped other value stay null until their setters run, and the getters hand back the stored
 * references without copying.
 */
package unnamed;

import java.util.List;

public final class DecoderResult {
  private final byte[] rawBytes;
  private final String text;
  private final List<byte[]> byteSegments;
  private final String ecLevel;
  private Integer sequenceNumber;
  private Integer parity;
  private boolean gs1;
  private Object other;

  /**
   * Public and final, so it is read directly; it holds whatever the caller passed, null included.
   */
  public final AppendHeader sourceInfo;

  public DecoderResult(byte[] rawBytes,
                       String text,
                       List<byte[]> byteSegments,
                       String ecLevel,
                       boolean gs1,
                       AppendHeader sourceInfo) {
    this.rawBytes = rawBytes;
    this.text = text;
    this.byteSegments = byteSegments;
    this.ecLevel = ecLevel;
    this.gs1 = gs1;
    this.sourceInfo = sourceInfo;
  }

  public List<byte[]> getByteSegments() {
    return byteSegments;
  }

  public String getEcLevel() {
    return ecLevel;
  }

  public Object getOther() {
    return other;
  }

  public byte[] getRawBytes() {
    return rawBytes;
  }

  public String getText() {
    return text;
  }

  public boolean isGs1() {
    return gs1;
  }

  public void setParity(Integer parity) {
    this.parity = parity;
  }

  public void setSequenceNumber(Integer sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }

  public void setOther(Object other) {
    this.other = other;
  }
}
