package unnamed;

import com.google.gson.JsonElement;

public final class NullMarker extends JsonElement {
  /** The unique instance of this class. */
  public static final NullMarker INSTANCE = new NullMarker();

  /**
   * Constructs a {@code NullMarker}.
   *
   * @deprecated this is a singleton class. Use the singleton {@link
   *     NullMarker#INSTANCE}.
   */
  @Deprecated
  public NullMarker() {}

  @Override
  public boolean equals(Object o) {
    // Any NullMarker equals INSTANCE, including ones made by the public constructor. The per-class
    // hashCode keeps equal objects hashing alike.
    return this == o || o instanceof NullMarker;
  }

  @Override
  public int hashCode() {
    return NullMarker.class.hashCode();
  }

  @Override
  public NullMarker deepCopy() {
    return INSTANCE;
  }
}
