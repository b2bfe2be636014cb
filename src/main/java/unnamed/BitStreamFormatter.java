package unnamed;

/**
 * Formats the wrapped bits through getCoder(), always starting from an empty builder.
 */
final class BitStreamFormatter extends AbstractBitFormatter {
  BitStreamFormatter(BitArray bits) {
      super(bits);
  }

  @Override
  public String encode() throws MessageHolder {
      StringBuilder builder = new StringBuilder();
      return getCoder().format(builder, 5);
  }
}
