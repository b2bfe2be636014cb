/*
 * Reads and writes Gson element trees through the library's `JSON_ELEMENT` adapter, turning read
 * failures into Gson's syntax or I/O exceptions, and adapts any `Appendable` to a `Writer` for
 * output.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;

public final class JsonIo {

  /**
   * `isEmpty` turns false only after `peek` succeeds, so an `EOFException` thrown by `peek` means
   * no input at all, while one thrown during the read means the JSON stopped partway.
   */
  public static JsonElement parseElement(JsonReader reader) throws JsonParseException {
    boolean isEmpty = true;
    try {
      reader.peek();
      isEmpty = false;
      return TypeAdapters.JSON_ELEMENT.read(reader);

    } catch (EOFException e) {
      // an empty input reads as null; input that ends early is a syntax error
      if (isEmpty) {
        return JsonNull.INSTANCE;
      }
      throw new JsonSyntaxException(e);
    } catch (MalformedJsonException e) {
      throw new JsonSyntaxException(e);
    } catch (IOException e) {
      throw new JsonIoException(e);
    } catch (NumberFormatException e) {
      throw new JsonSyntaxException(e);
    }

  }

  public static void writeElement(JsonElement element, JsonWriter writer)
          throws IOException {
    TypeAdapters.JSON_ELEMENT.write(writer, element);
  }

  public static Writer asWriter(Appendable appendable) {
    // Instances that are already a `Writer` are returned unchanged; only other `Appendable`s get
    // wrapped.
    return appendable instanceof Writer ? (Writer) appendable
            : new AppendableWriter(appendable);
  }

  private static final class AppendableWriter extends Writer {

    private final CharArraySequence charSeq = new CharArraySequence();
    private final Appendable appendable;

    AppendableWriter(Appendable appendable) {
      this.appendable = appendable;
    }

    @Override
    public void write(char[] chars, int offset, int length) throws IOException {
      // The array is wrapped rather than copied, and `append` takes start and end indexes; e.g.
      // `write(buf, 2, 3)` appends `buf[2]` through `buf[4]`.
      charSeq.chars = chars;
      appendable.append(charSeq, offset, offset + length);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    @Override
    public void write(int c) throws IOException {
      appendable.append((char) c);
    }

    static class CharArraySequence implements CharSequence {

      char[] chars;

      @Override
      public int length() {
        return chars.length;
      }

      @Override
      public char charAt(int index) {
        return chars[index];
      }

      @Override
      public CharSequence subSequence(int start, int end) {
        // Copies the requested range into a new `String`, so the result does not change if the
        // wrapped array is later reused.
        return new String(chars, start, end - start);
      }
    }
  }

}
