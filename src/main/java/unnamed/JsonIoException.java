package unnamed;

/**
 * Adds nothing to ParseException2; each constructor passes message and cause through.
 */
public final class JsonIoException extends ParseException2 {
  public JsonIoException(String message) {
    super(message);
  }

  public JsonIoException(String message, Throwable cause) {
    super(message, cause);
  }

  public JsonIoException(Throwable cause) {
    super(cause);
  }
}
