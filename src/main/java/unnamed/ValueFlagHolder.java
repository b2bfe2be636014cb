/*
 * Immutable pair of a DecodedSegment and a boolean flag; the one-argument constructor leaves the
 * segment null.
 */
package unnamed;

final class ValueFlagHolder {
    private final boolean flag;
    private final DecodedSegment value;

    ValueFlagHolder(boolean flag) {
        this(null, flag);
    }

    DecodedSegment getValue() {
        return value;
    }

    boolean getFlag() {
        return flag;
    }

    ValueFlagHolder(DecodedSegment decodedSegment, boolean flag) {
        this.flag = flag;
        this.value = decodedSegment;
    }
}
