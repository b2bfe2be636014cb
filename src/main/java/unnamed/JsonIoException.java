package unnamed;

import com.google.gson.JsonParseException;

/**
 * Adds nothing to JsonParseException; each constructor passes message and cause through.
 */
public final class JsonIoException extends JsonParseException {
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
