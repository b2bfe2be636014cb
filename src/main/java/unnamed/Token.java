package unnamed;

/**
 * A piece of decoded data and the bit position just after it.
 */
abstract class Token {
	private final int newPosition;

	Token(int newPosition) {
		this.newPosition = newPosition;
	}

	final int getNewPosition() {
		return newPosition;
	}
}
