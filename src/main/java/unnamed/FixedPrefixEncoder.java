package unnamed;

final class FixedPrefixEncoder extends AbstractDecoder {

    FixedPrefixEncoder(BitBuffer information) {
        super(information);
    }

    @Override
    protected void appendPrefix(StringBuilder result, int current) {
        // This always appends 3103; current is ignored.
        result.append("3103");
    }

    @Override
    protected int mapCode(int numeric) {
        return numeric;
    }

}
