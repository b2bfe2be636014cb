/*
 * Token holding decoded text at a position; the two-argument constructor leaves it unflagged with
 * count zero, while the three-argument one marks it flagged and stores the given count.
 */
package unnamed;

final class DecodedSegment extends Token {

    private final String text;
    private final boolean flagged;
    private final int count;

    DecodedSegment(int newPosition, String text) {
        super(newPosition);
        this.text = text;
        this.flagged = false;
        this.count = 0;
    }

    String getText() {
        return text;
    }

    int getCount() {
        return count;
    }

    boolean isFlagged() {
        return flagged;
    }

    DecodedSegment(int newPosition, String text, int count) {
        super(newPosition);
        this.flagged = true;
        this.count = count;
        this.text = text;
    }
}
