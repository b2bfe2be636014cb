package unnamed;

/**
 * <p>This class is used to hold state during decoding.</p>
 *
 */
@SuppressWarnings("checkstyle:visibilitymodifier")
class StringDecodeState {

  protected char[] buffer;


  protected int position;
  protected int count;
  protected int limit;
  protected ModeDecoder.DecodeMode lastToken;


  /**
   * 100-char buffer, all counters zero, no token yet.
   */
  protected StringDecodeState() {
    buffer = new char[100];
    position = 0;
    count = 0;
    limit = 0;
    lastToken = null;
  }
}
