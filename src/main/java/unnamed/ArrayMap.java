package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends nb<K, V> implements Map<K, V> {

	i7<K, V> h;

	/**
	 * The view helper is created on first use and then reused, so entrySet, keySet and values all
	 * share one instance.
	 */
	private i7<K, V> m() {
		if (h == null) {
			h = new i7<K,V>() {
				@Override protected void a() {
					ArrayMap.this.clear();
				}

				@Override protected int d() {
					return ArrayMap.this.c;
				}

				@Override protected Object b(int index, int offset) {
					// Keys and values are interleaved in b. Index i has its key at 2i and its
					// value at 2i+1, e.g. index 3 uses slots 6 and 7.
					return ArrayMap.this.b[(index << 1) + offset];
				}

				@Override protected int f(Object key) {
					return ArrayMap.this.h(key);
				}

				@Override protected int e(Object value) {
					return ArrayMap.this.f(value);
				}

				@Override protected Map<K, V> c() {
					return ArrayMap.this;
				}

				@Override protected void g(K key, V value) {
					ArrayMap.this.put(key, value);
				}

				@Override protected void h(int index) {
					ArrayMap.this.j(index);
				}

				@Override protected V i(int index, V value) {
					return ArrayMap.this.k(index, value);
				}
			};
		}
		return h;
	}

	@Override
	public Set<Entry<K, V>> entrySet() {
		return m().l();
	}

	@Override
	public Set<K> keySet() {
		return m().m();
	}

	public boolean n(Collection<?> collection) {
		return i7.p(this, collection);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		// Passes the current count plus the incoming count before any put, so room can be set
		// aside once rather than per entry.
		c(c + map.size());
		for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public Collection<V> values() {
		return m().n();
	}

}
