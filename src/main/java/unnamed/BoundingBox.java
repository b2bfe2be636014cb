/*
 * Holds four corner points of a region on a BitMatrix and the integer bounds derived from them.
 * The checked constructor throws unless at least one side has both corners and each given top
 * corner has its bottom corner. init fills any missing side at the image edge and recomputes the
 * bounds, so every box holds four non-null corners. merge joins one box's left side with another's
 * right side, and addMissingRows returns a new box with one side stretched up or down within the
 * image rows.
 */
package unnamed;

import com.google.zxing.common.BitMatrix;

final class BoundingBox {

	private BitMatrix image;
	private ScanPoint topLeft,bottomLeft,topRight,bottomRight;
	/**
	 * Taken from the corner coordinates through an int cast; a missing left side beside topRight
	 * (40,10) and bottomRight (42,60) gives minX 0, maxX 42, minY 10, maxY 60.
	 */
	private int minX, maxX, minY, maxY;

	BoundingBox(BitMatrix image, ScanPoint topLeft, ScanPoint bottomLeft,
	            ScanPoint topRight, ScanPoint bottomRight) throws MessageHolder {
		if ((topLeft == null && topRight == null) || (bottomLeft == null && bottomRight == null) || (topLeft != null && bottomLeft == null) || (topRight != null && bottomRight == null)) {
			throw MessageHolder.getInstance();
		}
		init(image, topLeft, bottomLeft, topRight, bottomRight);
	}

	/**
	 * Copies an existing box's corners without the constructor check and recomputes the bounds.
	 */
	BoundingBox(BoundingBox boundingBox) {
		init(boundingBox.image, boundingBox.topLeft, boundingBox.bottomLeft, boundingBox.topRight, boundingBox.bottomRight);
	}

	// Fills a missing side from the image edge, then recomputes the bounds
	private void calculateMinMaxValues(){
		// A missing left pair goes at column 0, and a missing right pair at column image.getWidth() - 1,
		// using the rows of the pair that is present.
		if (topLeft == null){
			topLeft = new ScanPoint(0, topRight.getPointY());
			bottomLeft = new ScanPoint(0, bottomRight.getPointY());
		}else if (topRight == null){
			topRight = new ScanPoint(image.getWidth() - 1, topLeft.getPointY());
			bottomRight = new ScanPoint(image.getWidth() - 1, bottomLeft.getPointY());
		}

		minX = (int) Math.min(topLeft.getPointX(), bottomLeft.getPointX());
		maxX = (int) Math.max(topRight.getPointX(), bottomRight.getPointX());
		minY = (int) Math.min(topLeft.getPointY(), topRight.getPointY());
		maxY = (int) Math.max(bottomLeft.getPointY(), bottomRight.getPointY());
	}

	private void init(BitMatrix image, ScanPoint topLeft, ScanPoint bottomLeft,
	                        ScanPoint topRight, ScanPoint bottomRight){
		this.image = image;
		this.topLeft = topLeft;
		this.bottomLeft = bottomLeft;
		this.topRight = topRight;
		this.bottomRight = bottomRight;
		calculateMinMaxValues();
	}

	/**
	 * When one box is null the other is returned as is, and two nulls give null; otherwise the new
	 * box goes through the constructor check.
	 */
	static BoundingBox merge(BoundingBox leftBox, BoundingBox rightBox) throws MessageHolder {
		if (leftBox == null) {
			return rightBox;
		}
		if (rightBox == null) {
			return leftBox;
		}
		return new BoundingBox(leftBox.image, leftBox.topLeft, leftBox.bottomLeft, rightBox.topRight,
				rightBox.bottomRight);
	}

	// Returns a box whose left or right side is stretched by the given rows above and below
	BoundingBox addMissingRows(int missingStartRows, int missingEndRows, boolean isLeft) throws MessageHolder {
		ScanPoint newTopLeft = topLeft;
		ScanPoint newBottomLeft = bottomLeft;

		ScanPoint newTopRight = topRight;
		ScanPoint newBottomRight = bottomRight;

		if (missingStartRows > 0) {
			ScanPoint top  = isLeft ? topLeft : topRight;
			// Example: a top row of 5 with 8 missing rows gives -3, which is clamped to row 0; the
			// column is kept.
			int newRow = (int) top.getPointY() - missingStartRows;
			if (newRow < 0) {
				newRow = 0;
			}
			ScanPoint newTop = new ScanPoint(top.getPointX(), newRow);
			if (isLeft) {
				newTopLeft = newTop;
			} else {
				newTopRight = newTop;
			}
		}

		if (missingEndRows > 0) {
			ScanPoint bottom = isLeft ? bottomLeft : bottomRight;
			int newRow = (int) bottom.getPointY() + missingEndRows;
			// Clamped to the last row, image.getHeight() - 1.
			if (newRow >= image.getHeight()) {
				newRow = image.getHeight() - 1;
			}
			ScanPoint newBottom = new ScanPoint(bottom.getPointX(), newRow);
			if (isLeft) {
				newBottomLeft = newBottom;
			} else {
				newBottomRight = newBottom;
			}
		}
		calculateMinMaxValues();
		// The stretched corners go into a new box, so this box keeps its own corners, and the
		// other side passes through unchanged.
		return new BoundingBox(image, newTopLeft, newBottomLeft, newTopRight, newBottomRight);
	}

	ScanPoint getBottomLeft() {
		return bottomLeft;
	}

	ScanPoint getBottomRight() {
		return bottomRight;
	}

	int getMaxX() {
		return maxX;
	}

	int getMaxY() {
		return maxY;
	}

	int getMinX() {
		return minX;
	}

	int getMinY() {
		return minY;
	}

	ScanPoint getTopLeft() {
		return topLeft;
	}

	ScanPoint getTopRight() {
		return topRight;
	}

}
