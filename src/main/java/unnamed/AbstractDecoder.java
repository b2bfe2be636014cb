package unnamed;

abstract class AbstractDecoder extends k {

	AbstractDecoder(BitArray information) {
		super(information);
	}

	@Override
	public String d() throws f8 {
		// Only a payload of exactly 60 bits is accepted; anything else throws.
		if (c().f() != 60) {
			throw f8.c();
		}
		StringBuilder result = new StringBuilder();
		f(result, 5);
		j(result, 45, 15);
		return result.toString();
	}
}
