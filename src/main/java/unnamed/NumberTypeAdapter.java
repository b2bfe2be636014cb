package unnamed;

import java.io.IOException;

public final class NumberTypeAdapter extends TypeAdapter<Number> {

    /**
     * The default strategy's factory is built once and shared. Every other strategy gets a new
     * factory per call.
     */
    private static final TypeAdapterFactory defaultFactory = newFactory(bc.LAZILY_PARSED_NUMBER);

    private final cc numberStrategy;

    private NumberTypeAdapter(cc numberStrategy) {

        this.numberStrategy = numberStrategy;
    }

    public static TypeAdapterFactory getFactory(cc numberStrategy) {

        if (numberStrategy == bc.LAZILY_PARSED_NUMBER) {
            return defaultFactory;
        }

        return newFactory(numberStrategy);

    }

    private static TypeAdapterFactory newFactory(

            final cc numberStrategy) {

        NumberTypeAdapter adapter = new NumberTypeAdapter(numberStrategy);

        return new TypeAdapterFactory() {

            @Override

            public <T> TypeAdapter<T> create(AdapterFactory gson, TypeToken<T> typeToken) {

                // Only a token whose c() is Number.class gets the adapter, so subclasses and every
                // other type get null.
                return (TypeAdapter<T>) (typeToken.c() == Number.class ? adapter : null);

            }

        };

    }

    @Override

    public Number read(JsonInput in) throws IOException {

        p6 jsonToken = in.x();

        // A JSON null gives null. NUMBER and STRING tokens both go to the strategy, and any other
        // token throws o6.
        switch (jsonToken) {

            case NULL:

                in.t();

                return null;

            case NUMBER:

            case STRING:

                return numberStrategy.a(in);

            default:

                throw new o6("Expecting number, got: " + jsonToken);

        }

    }

    @Override

    public void write(JsonOutput out, Number value) throws IOException {
        out.y(value);

    }

}
