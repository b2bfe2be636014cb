/*
 * Implementations decide what release frees; the interface asks for nothing else.
 */
package unnamed;

/**
 * An item held by ResourceCache; release frees what it holds.
 */
public interface CachedResource {
	void release();
}
