package unnamed;

/**
 * Implementations return null for a type they do not handle, as the factory in NumberTypeAdapter
 * does.
 */
public interface TypeAdapterFactory {
  <T> TypeAdapter<T> create(AdapterFactory gson, TypeToken<T> typeToken);
}
