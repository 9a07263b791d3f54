// Stand-in for GeekThread 1.0.1 (not served by Maven Central): only the members this app calls.
package com.geek.thread;

/** Which pool runs a task; each pool starts a new named thread whenever none is idle. */
public enum ThreadType {
    NORMAL_THREAD,
    REAL_TIME_THREAD
}
