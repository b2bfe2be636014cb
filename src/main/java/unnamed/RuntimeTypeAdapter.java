package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Writes a value with the adapter for its runtime class when that is more specific than the
 * declared type. Reads always use the delegate.
 */
final class RuntimeTypeAdapter<T> extends TypeAdapter<T> {

    private final Gson gson;

    private final TypeAdapter<T> delegate;

    private final Type declaredType;

    RuntimeTypeAdapter(Gson gson, TypeAdapter<T> delegate, Type type) {
        this.gson = gson;
        this.delegate = delegate;
        this.declaredType = type;
    }

    /**
     * Uses the value's class only when it is non-null and the declared type is Object, a type
     * variable or any Class. Parameterized types are kept.
     */
    private Type getRuntimeTypeIfMoreSpecific(Type type, Object object) {
        return object != null
                && (type == Object.class

                || type instanceof TypeVariable

                || type instanceof Class<?>) ? object.getClass() : type;

    }

    @Override

    public T read(JsonReader in) throws IOException {

        return delegate.read(in);

    }

    @SuppressWarnings({"rawtypes", "unchecked"})

    @Override

    public void write(JsonWriter out, T value) throws IOException {
        TypeAdapter chosen = delegate;
        Type runtimeType = getRuntimeTypeIfMoreSpecific(this.declaredType, value);

        if (runtimeType != declaredType) {

            // Look up the adapter for the runtime type

            chosen = gson.getAdapter(TypeToken.get(runtimeType));

            // When both are reflective adapters the runtime adapter is used; when only the runtime one is, the
            // declared delegate is kept.
            if (chosen instanceof ReflectiveTypeAdapterFactory.Adapter) {

                // Prefer a non-reflective delegate over a reflective adapter for the runtime type

                chosen = !(this.delegate instanceof ReflectiveTypeAdapterFactory.Adapter)
                        ? this.delegate

                        : chosen;

            }

        }

        chosen.write(out, value);

    }

}
