/*
 * Process-wide TaskExecutor that forwards disk-I/O work, main-thread posts and the main-thread
 * check to a delegate, which starts as a DefaultTaskExecutor. The two static Executors look up the
 * singleton on each execute call, so they can be handed out without building it early.
 */
package unnamed;

import java.util.concurrent.Executor;

public class AppTaskExecutor extends TaskExecutor {

    /**
     * volatile so that the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile AppTaskExecutor instance;

    private final TaskExecutor defaultExecutor;

    private TaskExecutor delegate;

    private static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            getInstance().postToMainThread(command);
        }
    };

    private static final Executor diskIOExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            getInstance().executeOnDiskIO(command);
        }
    };
    
    private AppTaskExecutor() {
        this.defaultExecutor = new DefaultTaskExecutor();
        this.delegate = defaultExecutor;
    }

    public static AppTaskExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AppTaskExecutor.class) {
            if (instance == null) {
                instance = new AppTaskExecutor();
            }
        }
        return instance;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }
}
