/*
 * Wraps a native GS1 checking library that loads once when the class initializes, and exposes
 * check-digit, AI-length, formatting and error queries. Callers pass strings as bytes plus their
 * lengths. Results come back as counts, bitmasks, or arrays and buffers that the native side
 * fills. The error queries read state held on the native side, so they describe whichever native
 * check ran before them.
 */
package jp.solnono.realcodescan.gs1jpscan;

import jp.solnono.realcodescan.gs1jpscan.models.AIError;

/**
 * GS1Checker
 * <p>
 * <p>
 * Wrapper around the native GS1Checker library
 */
public class GS1Checker {
    static {
        // The library must be loaded before any native method below is called; if it cannot be
        // found, class initialization fails.
        System.loadLibrary("GS1Checker");
    }

    /**
     * Null or empty input is reported as valid without calling the native check; a native result
     * of 0 means the check digit is wrong.
     */
    static boolean isCheckDigitValid(String value) {
        boolean result = true;
        if (value != null && value.length() != 0) {
            boolean digitWrong = (GS1STRCheckDigit(value.getBytes(), value.length()) == 0);
            result = !digitWrong;
        }
        return result;
    }

    public static AIError[] getAIErrors() {
        AIError[] aiErrors;
        // The count is read first because it sizes the four parallel arrays the native call fills;
        // a count of zero returns null, not an empty array.
        int aiErrorCount = GS1GetAIErrorCount();
        if (aiErrorCount == 0) {
            aiErrors = null;
        } else {
            int[] error_codes = new int[aiErrorCount];
            int[] ais = new int[aiErrorCount];
            int[] starts = new int[aiErrorCount];
            int[] ends = new int[aiErrorCount];
            GS1GetAIError(error_codes, ais, starts, ends);

            aiErrors = new AIError[aiErrorCount];
            for (int i = 0; i < aiErrorCount; ++i) {
                // Entry i of each of the four arrays describes the same error.
                aiErrors[i] = new AIError(error_codes[i], ais[i], starts[i], ends[i]);
            }
        }
        return aiErrors;
    }

    public static int getValueLengthFromAI(int ai) {
        return GS1STRGetValLenFromAI(ai);
    }

    /**
     * The native call writes a comma-separated AI list into the caller's buffer and returns its
     * byte length; a length of zero or less returns null.
     */
    public static String[] getErrorAIList(int mode, byte[] buf) {
        String[] errorAiList = null;
        int length = GS1GetErrorAIList(mode, buf);
        if (length > 0) {
            String aiList = new String(buf, 0, length);
            errorAiList = aiList.split(",");
        }
        return errorAiList;
    }

    public static boolean hasBadWordError() {
        // Each has...Error method tests one bit of the native last-error mask, here 32; several
        // bits can be set at the same time.
        return (GS1STRGetLastError() & 32) == 32;
    }

    public static boolean hasEncodedParenthesesError() {
        return (GS1STRGetLastError() & 16) == 16;
    }

    public static boolean hasSizeOverError() {
        return (GS1STRGetLastError() & 64) == 64;
    }

    public static boolean hasMissingFnc1Error() {
        return (GS1STRGetLastError() & 2) == 2;
    }

    public static boolean hasNeedlessFnc1Error() {
        return (GS1STRGetLastError() & 1) == 1;
    }

    public static boolean hasShortValueError() {
        return (GS1STRGetLastError() & 4) == 4;
    }

    static String formatAiValue(String ai, String aiVal) {
        String apiValResult = aiVal;

        // Only these AIs are formatted natively; any other AI returns the value unchanged.
        if (ai.equals("11") || ai.equals("15") || ai.equals("17") || ai.equals("30") || ai.equals("7003")) {
            byte[] ai_val;
            // The output buffer is 20 bytes or the value's length, whichever is larger; a native
            // result of 0 or less keeps the raw value.
            if (aiVal.length() >= 20) {
                ai_val = new byte[aiVal.length()];
            } else {
                ai_val = new byte[20];
            }
            int ret = GS1STRGetValFormat(ai_val, ai.getBytes(), ai.length(), aiVal.getBytes(), aiVal.length());
            if (ret > 0) {
                apiValResult = new String(ai_val, 0, ret);
            }
        }

        return apiValResult;
    }

    static String formatUnitValue(String ai, String aiVal) {
        String res = new String(aiVal);
        // The range check compares strings, so "3103" falls inside and "4000" does not. Only
        // 6-character values are converted, into a 16-byte buffer, and a native failure returns a
        // copy of the input.
        if (ai.compareTo("3000") >= 0 && ai.compareTo("4000") < 0) {
            if (aiVal.length() != 6) {
                return res;
            }
            byte[] unit_val = new byte[16];
            int ret = GS1STRMakeUnitVal(unit_val, ai.getBytes(), ai.length(), aiVal.getBytes(), aiVal.length());
            if (ret <= 0) {
                return res;
            }
            res = new String(unit_val, 0, ret);
            return res;
        }
        return res;
    }

    private static native int GS1STRCheckDigit(byte[] data, int dataLen);

    private static native void GS1GetAIError(int[] error_codes, int[] ais, int[] starts, int[] ends);

    private static native int GS1GetAIErrorCount();

    private static native int GS1STRGetValLenFromAI(int ai);

    private static native int GS1GetErrorAIList(int mode, byte[] buf);

    private static native int GS1STRGetLastError();

    private static native int GS1STRGetValFormat(byte[] out, byte[] ai, int aiLen, byte[] val, int valLen);

    private static native int GS1STRMakeUnitVal(byte[] dst, byte[] ai, int aiLen, byte[] val, int valLen);
}
