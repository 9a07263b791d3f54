// Stand-in for GeekThread 1.0.1 (not served by Maven Central): only the members this app calls.
package com.geek.thread;

import android.os.Process;

import com.geek.thread.task.GeekRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on cached thread pools, one per ThreadType, with named threads. Each task sets its
 * thread's Android priority from its ThreadPriority before running.
 */
public class GeekThreadManager {

    private static final GeekThreadManager INSTANCE = new GeekThreadManager();

    private final ExecutorService normalPool = Executors.newCachedThreadPool(factory("geek-normal-"));
    private final ExecutorService realTimePool = Executors.newCachedThreadPool(factory("geek-realtime-"));

    private GeekThreadManager() {
    }

    public static GeekThreadManager getInstance() {
        return INSTANCE;
    }

    public void execute(final GeekRunnable runnable, ThreadType type) {
        ExecutorService pool = type == ThreadType.REAL_TIME_THREAD ? realTimePool : normalPool;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Process.setThreadPriority(runnable.getPriority().androidPriority);
                } catch (RuntimeException e) {
                    // The system may refuse a priority; the task still runs.
                }
                runnable.run();
            }
        });
    }

    private static ThreadFactory factory(final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, prefix + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
