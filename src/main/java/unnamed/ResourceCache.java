package unnamed;

import java.util.HashMap;

/**
 * ResourceCacheは一連のCachedResourceインスタンスを格納します。
 */
public class ResourceCache {

    private final HashMap<String, CachedResource> entries = new HashMap<>();

    /**
     * Releases all resources in cache.
     */
    public final void releaseAll() {
        // Each entry is released before the map is cleared. release must not modify this map, or
        // the iteration fails.
        for (CachedResource r : this.entries.values()) {
            r.release();
        }
        this.entries.clear();
    }

    /**
     * Returns a cached item or null if not found.
     *
     * @param id Id for requested item.
     * @return Requested item.
     */
    final CachedResource get(String id) {
        return this.entries.get(id);
    }

    /**
     * Puts a new item to cache. If the item exists, it is replaced and old item
     * released.
     *
     * @param id Id for item.
     * @param r  Requested item.
     */
    final void put(String id, CachedResource r) {
        CachedResource old = this.entries.put(id, r);
        // Putting the same instance again under its id releases it while it stays cached.
        if (old != null) {
            old.release();
        }
    }

}
