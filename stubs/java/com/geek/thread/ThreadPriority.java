// Stand-in for GeekThread 1.0.1 (not served by Maven Central): only the members this app calls.
package com.geek.thread;

import android.os.Process;

/** Android thread priority a task runs at. */
public enum ThreadPriority {
    HIGH(Process.THREAD_PRIORITY_URGENT_AUDIO),
    LOW(Process.THREAD_PRIORITY_LOWEST),
    BACKGROUND(Process.THREAD_PRIORITY_BACKGROUND);

    final int androidPriority;

    ThreadPriority(int androidPriority) {
        this.androidPriority = androidPriority;
    }
}
