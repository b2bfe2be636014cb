package unnamed;

import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;

/**
 * The black matrix comes from the binarizer once and is cached for the life of this object.
 */
public final class BinaryBitmap {

    private final Binarizer binarizer;
    private BitMatrix blackMatrix;

    /**
     * Creates a new instance wrapping a Binarizer.
     *
     * @param binarizer The binarizer for this bitmap. Can not be null.
     */
    public BinaryBitmap(Binarizer binarizer) {
        if (binarizer == null) {
            throw new IllegalArgumentException("Binarizer must be non-null.");
        }
        this.binarizer = binarizer;
    }

    /**
     * If the binarizer throws, nothing is cached and the next call tries again.
     */
    public BitMatrix getBlackMatrix() throws MessageHolder {
        // The matrix is created on demand the first time it is requested, then cached.
        if (blackMatrix == null) {
            blackMatrix = binarizer.getBlackMatrix();
        }
        return blackMatrix;
    }

    /**
     * Rows are not cached, so each call goes to the binarizer.
     */
    public BitArray getBlackRow(int y, BitArray row) throws MessageHolder {
        return binarizer.getBlackRow(y, row);
    }

    /**
     * @return The width of the bitmap.
     */
    public int getWidth() {
        return binarizer.getWidth();
    }

    /**
     * @return The height of the bitmap.
     */
    public int getHeight() {
        return binarizer.getHeight();
    }

    /**
     * @return Whether the underlying luminance source supports cropping.
     */
    public boolean isCropSupported() {
        return binarizer.getLuminanceSource().isCropSupported();
    }

    /**
     * @return Whether the underlying luminance source supports rotation.
     */
    public boolean isRotateSupported() {
        return binarizer.getLuminanceSource().isRotateSupported();
    }

    /**
     * Returns a new object with rotated image data by 90 degrees counterclockwise.
     *
     * @return A rotated version of this object.
     */
    public BinaryBitmap rotateCounterClockwise() {
        // The rotated bitmap gets a new binarizer and an empty cache, so it never shares this
        // bitmap's matrix.
        LuminanceSource newSource = binarizer.getLuminanceSource().rotateCounterClockwise();
        return new BinaryBitmap(binarizer.createBinarizer(newSource));
    }
}
