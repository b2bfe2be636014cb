package jp.solnono.realcodescan.gs1jpscan.models;

/**
 * GS1Code
 * <p>
 * <p>
 * GS1Code result, included key, ai, value
 */
public class GS1Code {
    /**
     * A plain holder with no validation; any field may be null.
     */
    public String key;
    public String ai;
    public String value;
}
