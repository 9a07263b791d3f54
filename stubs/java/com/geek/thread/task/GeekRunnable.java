// Stand-in for GeekThread 1.0.1 (not served by Maven Central): only the members this app calls.
package com.geek.thread.task;

import com.geek.thread.ThreadPriority;

/** A task for GeekThreadManager, run at the given priority. */
public abstract class GeekRunnable implements Runnable {

    private final ThreadPriority priority;

    public GeekRunnable(ThreadPriority priority) {
        this.priority = priority;
    }

    public ThreadPriority getPriority() {
        return priority;
    }
}
