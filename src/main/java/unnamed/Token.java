/*
 * The constructor stores nothing, so a token carries no state.
 */
package unnamed;

/**
 * Base of a piece of decoded data (DecodedSegment). Nothing reads the bit position after it.
 */
abstract class Token {
	Token(int newPosition) {
	}
}
