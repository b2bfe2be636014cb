package unnamed;

/**
 * Bounds of four corner points in an image. A missing left or right pair of corners is filled in
 * from the image edge.
 */
final class BoundingBox {

	private BitMatrix a;
	private fb topLeft,bottomLeft,topRight,bottomRight;
	private int minX, maxX, minY, maxY;

	BoundingBox(BitMatrix image, fb topLeft, fb bottomLeft,
	            fb topRight, fb bottomRight) throws f8 {
		// A top corner and a bottom corner must exist on some side, and each top corner that is
		// given needs its bottom partner.
		if ((topLeft == null && topRight == null) || (bottomLeft == null && bottomRight == null) || (topLeft != null && bottomLeft == null) || (topRight != null && bottomRight == null)) {
			throw f8.c();
		}
		k(image, topLeft, bottomLeft, topRight, bottomRight);
	}

	BoundingBox(BoundingBox boundingBox) {
		k(boundingBox.a, boundingBox.topLeft, boundingBox.bottomLeft, boundingBox.topRight, boundingBox.bottomRight);
	}

	// Fills a missing side from the image edge, then recomputes the bounds
	private void b(){
		// A missing left pair goes at column 0, and a missing right pair at column a.g() - 1,
		// using the rows of the pair that is present.
		if (topLeft == null){
			topLeft = new fb(0, topRight.d());
			bottomLeft = new fb(0, bottomRight.d());
		}else if (topRight == null){
			topRight = new fb(a.g() - 1, topLeft.d());
			bottomRight = new fb(a.g() - 1, bottomLeft.d());
		}

		// The bounds are truncated to int from the corner coordinates.
		minX = (int) Math.min(topLeft.c(), bottomLeft.c());
		maxX = (int) Math.max(topRight.c(), bottomRight.c());
		minY = (int) Math.min(topLeft.d(), topRight.d());
		maxY = (int) Math.max(bottomLeft.d(), bottomRight.d());
	}

	private void k(BitMatrix image, fb topLeft, fb bottomLeft,
	                        fb topRight, fb bottomRight){
		this.a = image;
		this.topLeft = topLeft;
		this.bottomLeft = bottomLeft;
		this.topRight = topRight;
		this.bottomRight = bottomRight;
		b();
	}

	/**
	 * A null box on either side returns the other unchanged. Otherwise the left corners of the
	 * first box join the right corners of the second.
	 */
	static BoundingBox merge(BoundingBox leftBox, BoundingBox rightBox) throws f8 {
		if (leftBox == null) {
			return rightBox;
		}
		if (rightBox == null) {
			return leftBox;
		}
		return new BoundingBox(leftBox.a, leftBox.topLeft, leftBox.bottomLeft, rightBox.topRight,
				rightBox.bottomRight);
	}

	// Returns a box whose left or right side is stretched by the given rows above and below
	BoundingBox a(int missingStartRows, int missingEndRows, boolean isLeft) throws f8 {
		fb leftMissing = topLeft;
		fb rightMissing = bottomLeft;

		fb leftColumn = topRight;
		fb rightColumn = bottomRight;

		if (missingStartRows > 0) {
			fb top  = isLeft ? topLeft : topRight;
			// Clamped at row 0, e.g. a top at row 5 with 8 missing rows gives row 0.
			int newRow = (int) top.d() - missingStartRows;
			if (newRow < 0) {
				newRow = 0;
			}
			fb newTop = new fb(top.c(), newRow);
			if (isLeft) {
				leftMissing = newTop;
			} else {
				leftColumn = newTop;
			}
		}

		if (missingEndRows > 0) {
			fb bottom = isLeft ? bottomLeft : bottomRight;
			int newRow = (int) bottom.d() + missingEndRows;
			// Clamped to the last row, a.d() - 1.
			if (newRow >= a.d()) {
				newRow = a.d() - 1;
			}
			fb newBottom = new fb(bottom.c(), newRow);
			if (isLeft) {
				rightMissing = newBottom;
			} else {
				rightColumn = newBottom;
			}
		}
		b();
		return new BoundingBox(a, leftMissing, rightMissing, leftColumn, rightColumn);
	}

	fb getBottomLeft() {
		return bottomLeft;
	}

	fb getBottomRight() {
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

	fb getTopLeft() {
		return topLeft;
	}

	fb getTopRight() {
		return topRight;
	}

}
