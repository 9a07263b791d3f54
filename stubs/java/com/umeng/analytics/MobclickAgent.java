// Plain stand-in for the UMeng analytics service (UMeng analytics SDK, not served by Maven Central): it records event ids in memory.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Event reporting. Events are kept in memory, and only once UMConfigure.init has run. */
public class MobclickAgent {

    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        if (UMConfigure.isInit()) {
            events.add(eventId);
        }
    }

    /** The event ids recorded so far, oldest first. */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
