/*
 * Abstract greyscale image of fixed width and height whose subclasses supply single rows and the
 * full matrix. Crop and rotation report unsupported unless overridden, and rotateCounterClockwise
 * then throws UnsupportedOperationException.
 */
package unnamed;

public abstract class LuminanceSource {
	private final int width;
	private final int height;

	protected LuminanceSource(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public abstract byte[] getRow(int y, byte[] row);
	
	public abstract byte[] getMatrix();

	public final int getHeight() {
		return this.height;
	}
	
	public final int getWidth() {
		return this.width;
	}
	
	public boolean isCropSupported() {
		return false;
	}
	
	public boolean isRotateSupported() {
		return false;
	}
	
	public LuminanceSource rotateCounterClockwise() {
		throw new UnsupportedOperationException("This luminance source does not support rotation by 90 degrees.");
	}
	
	/**
	 * Draws the image as text, one character per pixel plus a newline per row, hence the
	 * height*(width+1) capacity: luminance 0-63 gives '#', 64-127 '+', 128-191 '.', 192-255 a
	 * space.
	 */
	public final String toString() {
		 byte[] row = new byte[this.width];
		 StringBuilder result = new StringBuilder(this.height * (this.width + 1));
	
	      for(int y = 0; y < this.height; ++y) {
	         row = this.getRow(y, row);
	
	         for(int x = 0; x < this.width; ++x) {
	            // Masking with 255 turns the signed byte into 0..255.
	            int luminance = row[x] & 255;
	            char c;
	            if (luminance < 64) {
	               c = 35;
	            } else if (luminance < 128) {
	               c = 43;
	            } else if (luminance < 192) {
	               c = 46;
	            } else {
	               c = 32;
	            }
	
	            result.append(c);
	         }
	
	         result.append('\n');
	      }
	
	      return result.toString();
	   }
	
}
