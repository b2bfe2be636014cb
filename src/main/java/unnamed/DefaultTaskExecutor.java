/*
 * At most two disk jobs run at once and the rest wait in the queue; main-thread jobs run in the
 * order they are posted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Disk IO runs on a pool of two threads; main-thread work is posted to the main looper.
 */
public class DefaultTaskExecutor extends TaskExecutor {
	private final ExecutorService diskIO = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void executeOnDiskIO(Runnable runnable) {
		diskIO.execute(runnable);
	}

	@Override
	public void postToMainThread(Runnable runnable) {
		mainHandler.post(runnable);
	}

	@Override
	public boolean isMainThread() {
		// Compares threads rather than loopers, so it works on any thread, including one without a
		// looper.
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}
}
