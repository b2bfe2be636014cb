/*
 * Holds one error from the native GS1 check: its code, its AI as text, and its start and end
 * positions.
 */
package jp.solnono.realcodescan.gs1jpscan.models;

/**
 * AIError
 * <p>
 * <p>
 * GS1Checker result
 */
public class AIError {
    public int error_code;
    public String ai;
    public int start;
    public int end;

    public AIError(int error_code, int ai, int start, int end) {
        this.error_code = error_code;
        // An AI below 10 is zero-padded, so 1 becomes "01"; an AI of 10000 or more becomes a
        // single space.
        this.ai = ai < 10 ? "0" + ai : "" + ai;
        this.ai = ai >= 10000 ? " " : this.ai;
        this.start = start;
        this.end = end;
    }

    public boolean isErrorBadWord() {
        return this.error_code == 32;
    }

    public boolean isErrorSizeOver() {
        return this.error_code == 64;
    }
}
