package unnamed;

/**
 * A start-to-end range that carries a value. A null end means the range has no end.
 */
final class RangeEntry {

	private final k2 start;
	private final k2 end;
	private final r4 value;
	private final boolean flag;

	RangeEntry(k2 start, k2 end, r4 value, boolean flag) {
		this.start = start;
		this.end = end;
		this.value = value;
		this.flag = flag;
	}

	r4 getValue() {
		return value;
	}

	k2 getStart() {
		return start;
	}

	k2 getEnd() {
		return end;
	}

	public boolean isEndless() {
		return end == null;
	}

	@Override
	public boolean equals(Object o) {
		// flag is left out of equality, so entries that differ only in flag are equal.
		if (!(o instanceof RangeEntry)){
			return false;
		}
		RangeEntry that = (RangeEntry) o;
		return (getStart() == null ? that.getStart() == null : getStart().equals(that.getStart()))
				&& (getEnd() == null ? that.getEnd() == null : getEnd().equals(that.getEnd()))
				&& (getValue() == null ? that.getValue() == null : getValue().equals(that.getValue()));
	}

	@Override
	public String toString() {
		// value must be non-null here, unlike in equals.
		return "[ " +
				this.start +
				" , " +
				this.end +
				" : " +
				this.value.c() +
				" ]";
	}
}
