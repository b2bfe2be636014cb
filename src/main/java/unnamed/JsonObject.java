package unnamed;

import java.util.Map;
import java.util.Set;

public final class JsonObject extends e6 {
	private final z6<String, e6> members = new z6<>();
	@Override
	public boolean equals(Object obj) {
		// Equality and hash depend only on the members.
		return obj == this || obj instanceof JsonObject && ((JsonObject) obj).members.equals(members);
	}

	public void h(String property, e6 value) {
		// A null value is stored as g6.a, so h never puts null into members.
		members.put(property, value == null ? g6.a : value);
	}

	@Override
	public int hashCode() {
		return members.hashCode();
	}

	public Set<Map.Entry<String, e6>> i() {
		return members.entrySet();
	}

}
