/*
 * Collects written characters and sends each completed line to Android's debug log under the tag
 * given at construction. flush() and close() also log any partial line still held.
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

public class LineBufferedWriter extends Writer {

    /**
     * Holds the characters of the current line; it is emptied after each log call so the builder
     * is reused.
     */
    private StringBuilder buffer = new StringBuilder(128);

    private final String name;

    public LineBufferedWriter(String name) {
        this.name = name;
    }

    private void flushLine() {
        if (this.buffer.length() > 0) {
            Log.d(this.name, this.buffer.toString());
            this.buffer.delete(0, this.buffer.length());
        }
    }

    @Override
    public void close() {
        flushLine();
    }

    @Override
    public void flush() {
        flushLine();
    }

    @Override
    public void write(char[] buffer, int offset, int length) {

        for (int i = 0; i < length; i++) {
            char c = buffer[offset + i];
            // The newline itself is never logged, and a run of blank lines logs nothing because
            // empty lines are skipped.
            if (c == '\n') {
                // 行単位にフラッシュ
                flushLine();
            } else {
                this.buffer.append(c);
            }
        }
    }

}
