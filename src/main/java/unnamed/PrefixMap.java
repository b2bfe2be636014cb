/*
 * Changes only how containsKey and get treat String keys, leaving storage to HashMap. This
 * matching applies when the query is a String and the first key iterated is a String; otherwise
 * exact HashMap lookup is used. Each such lookup scans every key.
 */
package unnamed;

import java.util.HashMap;
import java.util.Set;

// With String keys, a key matches when either it or the stored key is a prefix of the other
public class PrefixMap<K, V> extends HashMap<K, V>{
    @Override
    public boolean containsKey(final Object key) {
        if (key instanceof String && !isEmpty() && keySet().iterator().next() instanceof String) {
            Set<String> keys = (Set<String>) keySet();
            for (String item : keys) {
                if (item.startsWith((String) key) || ((String) key).startsWith(item)) {
                    return true;
                }
            }
            return false;
        } else {
            return super.containsKey(key);
        }
    }

    @Override
    public V get(final Object key) {
        if (key instanceof String && !isEmpty() && keySet().iterator().next() instanceof String) {
            for (K item : keySet()) {
                if (((String) item).startsWith((String) key) || ((String) key).startsWith((String) item)) {
                    // When several keys match, HashMap iteration order picks the value; with keys
                    // "ab" and "abc", a query "abcd" matches both.
                    return super.get(item);
                }
            }
            return null;
        } else {
            return super.get(key);
        }
    }
}
