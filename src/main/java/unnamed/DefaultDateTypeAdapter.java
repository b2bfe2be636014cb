/*
 * Converts Date values to and from JSON strings for Gson using an ordered list of DateFormat
 * objects. Writing uses the first format, built for Locale.US. Reading tries each format in list
 * order, then falls back to ISO 8601 parsing and wraps a final failure in JsonSyntaxException.
 * DateType turns the parsed Date into the target class and binds a new adapter to that class
 * through a TypeAdapterFactory. The list is guarded by its own lock because DateFormat instances
 * keep mutable state.
 */
package unnamed;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.JavaVersion;
import com.google.gson.internal.PreJava9DateFormatProvider;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class DefaultDateTypeAdapter<T extends Date> extends TypeAdapter<T> {
	/**
	 * Each DateType names one Date class; fromDate maps a parsed Date into it, and DATE passes the
	 * value through unchanged.
	 */
	public static abstract class DateType<T extends Date> {
		public static final DateType<Date> DATE = new DateType<Date>(Date.class) {
			@Override protected Date fromDate(Date date) {
				return date;
			}
		};

		private final Class<T> dateClass;

		protected DateType(Class<T> type) {
			this.dateClass = type;
		}

		protected abstract T fromDate(Date date);

		private final TypeAdapterFactory createFactory(DefaultDateTypeAdapter<T> adapter) {
			return TypeAdapters.newFactory(dateClass, adapter);
		}

		public final TypeAdapterFactory createAdapterFactory(int dateStyle, int timeStyle) {
			return createFactory(new DefaultDateTypeAdapter<T>(this, dateStyle, timeStyle));
		}

		public final TypeAdapterFactory createAdapterFactory(String pattern) {
			return createFactory(new DefaultDateTypeAdapter<T>(this, pattern));
		}
	}

	private final DateType<T> dateType;
	/**
	 * Order matters: index 0 is the Locale.US format used for writing and toString. It is followed
	 * by the default-locale format when that locale differs, then, for the style constructor on
	 * Java 9 or later, the pre-Java 9 US format.
	 */
	private final List<DateFormat> dateFormats = new ArrayList<DateFormat>();

	private DefaultDateTypeAdapter(DateType<T> dateType, String datePattern) {
		this.dateType = Objects.requireNonNull(dateType);
		dateFormats.add(new SimpleDateFormat(datePattern, Locale.US));
		if (!Locale.getDefault().equals(Locale.US)) {
			dateFormats.add(new SimpleDateFormat(datePattern));
		}
	}

	private DefaultDateTypeAdapter(DateType<T> dateType, int dateStyle, int timeStyle) {
		this.dateType = Objects.requireNonNull(dateType);
		dateFormats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US));
		if (!Locale.getDefault().equals(Locale.US)) {
			dateFormats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle));
		}
		// An extra format is appended only on Java 9 or later.
		if (JavaVersion.isJava9OrLater()) {
			dateFormats.add(PreJava9DateFormatProvider.getUsDateTimeFormat(dateStyle, timeStyle));
		}
	}

	/**
	 * A JSON null is consumed and read as null; any other token is read as a string, and the
	 * parsed Date goes through dateType.fromDate.
	 */
	@Override public T read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}

		Date date = deserializeToDate(in.nextString());
		return dateType.fromDate(date);
	}

	@Override public void write(JsonWriter out, Date value) throws IOException {
		if (value == null) {
			out.nullValue();
			return;
		}

		// Use the first date format to write the date
		synchronized (dateFormats) {
			String dateFormatAsString = dateFormats.get(0).format(value);
			out.value(dateFormatAsString);
		}
	}

	private Date deserializeToDate(String json) {
		synchronized (dateFormats) {
			for (DateFormat dateFormat : dateFormats) {
				try {
					// The first format that parses the text wins; a ParseException moves on to the
					// next format.
					return dateFormat.parse(json);
				} catch (ParseException ignored) {
				}
			}
		}
			// When no format matches, ISO 8601 is tried from position 0. If that also fails, the error
			// is rethrown wrapped with the input text.
			try {
				return ISO8601Utils.parse(json, new ParsePosition(0));
			} catch (ParseException e) {
				throw new JsonSyntaxException(json, e);
			}

	}

	/**
	 * Names the adapter by its first format's pattern when that is a SimpleDateFormat, otherwise
	 * by the format's class name.
	 */
	@Override
	public String toString() {
		DateFormat defaultFormat = dateFormats.get(0);
		if (defaultFormat instanceof SimpleDateFormat) {
			return "DefaultDateTypeAdapter("
					+ ((SimpleDateFormat) defaultFormat).toPattern() + ")";
		} else {
			return "DefaultDateTypeAdapter("
					+ defaultFormat.getClass().getSimpleName() + ")";
		}
	}
}
