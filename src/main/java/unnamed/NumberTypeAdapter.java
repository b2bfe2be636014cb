/*
 * Gson adapter for values declared as Number: reading hands numeric and string tokens to a
 * ToNumberStrategy, and writing passes the Number to JsonWriter.value. Each factory wraps one
 * adapter and offers it only for the raw type Number. getFactory returns one shared factory for
 * LAZILY_PARSED_NUMBER and builds a new one for any other strategy.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.ToNumberStrategy;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class NumberTypeAdapter extends TypeAdapter<Number> {

    /**
     * Built once at class load, so repeated getFactory calls for the default policy return the
     * same factory.
     */
    private static final TypeAdapterFactory defaultFactory = newFactory(ToNumberPolicy.LAZILY_PARSED_NUMBER);

    private final ToNumberStrategy numberStrategy;

    private NumberTypeAdapter(ToNumberStrategy numberStrategy) {

        this.numberStrategy = numberStrategy;
    }

    public static TypeAdapterFactory getFactory(ToNumberStrategy numberStrategy) {

        if (numberStrategy == ToNumberPolicy.LAZILY_PARSED_NUMBER) {
            return defaultFactory;
        }

        return newFactory(numberStrategy);

    }

    private static TypeAdapterFactory newFactory(

            final ToNumberStrategy numberStrategy) {

        // One adapter per factory, shared by all create calls; its only state is the strategy.
        NumberTypeAdapter adapter = new NumberTypeAdapter(numberStrategy);

        return new TypeAdapterFactory() {

            @Override

            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {

                // Only a token whose raw type is Number.class gets the adapter, so subclasses and every
                // other type get null.
                return (TypeAdapter<T>) (typeToken.getRawType() == Number.class ? adapter : null);

            }

        };

    }

    @Override

    public Number read(JsonReader in) throws IOException {

        JsonToken jsonToken = in.peek();

        // A JSON null gives null. NUMBER and STRING tokens both go to the strategy, and any other
        // token throws JsonSyntaxException.
        switch (jsonToken) {

            case NULL:

                in.nextNull();

                return null;

            case NUMBER:

            case STRING:

                return numberStrategy.readNumber(in);

            default:

                throw new JsonSyntaxException("Expecting number, got: " + jsonToken);

        }

    }

    @Override

    public void write(JsonWriter out, Number value) throws IOException {
        // JsonWriter writes a null value as JSON null.
        out.value(value);

    }

}
