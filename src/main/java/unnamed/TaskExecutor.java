/*
 * Abstract hook whose subclasses decide how disk work and main-thread posts are scheduled.
 */
package unnamed;

/**
 * Runs work on a disk IO thread or on the main thread.
 */
public abstract class TaskExecutor {
	public abstract void executeOnDiskIO(Runnable runnable);

	public abstract void postToMainThread(Runnable runnable);

	public abstract boolean isMainThread();
}
