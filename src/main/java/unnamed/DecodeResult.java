/*
 * Carries the outcome of one decode: a success flag, the decoded text, an ecLevel string and an
 * int array of result points, which has no getter and shows up only in toString.
 */
package unnamed;

import java.util.Arrays;

public class DecodeResult {
	boolean decoded;
	String text, ecLevel;
	int[] resultPoints;
	public DecodeResult(boolean decoded, String text, String ecLevel, int[] resultPoints){
		this.decoded = decoded;
		this.text = text;
		this.ecLevel = ecLevel;
		this.resultPoints = resultPoints;
	}

	public String getEcLevel() {
		return ecLevel;
	}

	public String getText() {
		return text;
	}

	public boolean isDecoded() {
		return decoded;
	}

	@Override
	public String toString() {
		return "DCDU2DResult{" +
				"isDecoded=" + decoded +
				", text='" + text + '\'' +
				", ecLevel='" + ecLevel + '\'' +
				", resultPoint=" + Arrays.toString(resultPoints) +
				'}';
	}
}
