/*
 * Subclasses supply the black row, the black matrix and a copy of themselves over another source.
 * The size always comes from the source given at construction.
 */
package unnamed;

import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;

/**
 * Turns a LuminanceSource into black and white rows or a whole black matrix.
 */
public abstract class Binarizer {
	private final LuminanceSource source;

	protected Binarizer(LuminanceSource source) {
		this.source = source;
	}

	public final LuminanceSource getLuminanceSource() {
		return source;
	}

	public abstract BitArray getBlackRow(int y, BitArray row) throws MessageHolder;

	public abstract BitMatrix getBlackMatrix() throws MessageHolder;

	/**
	 * Builds the same kind of binarizer over a different source.
	 */
	public abstract Binarizer createBinarizer(LuminanceSource source);

	public final int getWidth() {
		return source.getWidth();
	}

	public final int getHeight() {
		return source.getHeight();
	}
}
