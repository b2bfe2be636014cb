/*
 * Keeps a JSON object's members in a LinkedTreeMap keyed by name, so entries keep insertion order
 * and adding an existing name replaces its value. Equality and hash codes come from the member map
 * alone, and deepCopy rebuilds the object by copying each value recursively.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;
import java.util.Set;

public final class JsonObject extends JsonElement {
	private final LinkedTreeMap<String, JsonElement> members = new LinkedTreeMap<>();
	@Override
	public boolean equals(Object obj) {
		return obj == this || obj instanceof JsonObject && ((JsonObject) obj).members.equals(members);
	}

	public void add(String property, JsonElement value) {
		// A null value is stored as JsonNull.INSTANCE, so add never puts null into members.
		members.put(property, value == null ? JsonNull.INSTANCE : value);
	}

	@Override
	public int hashCode() {
		return members.hashCode();
	}

	@Override
	public JsonObject deepCopy() {
		JsonObject result = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : members.entrySet()) {
			result.add(entry.getKey(), entry.getValue().deepCopy());
		}
		return result;
	}

	/**
	 * Returns the member map's own entry set view, not a copy.
	 */
	public Set<Map.Entry<String, JsonElement>> entrySet() {
		return members.entrySet();
	}

}
