// Stand-in for LitePal 3.x (not served by Maven Central): only the members this app calls.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.FindCallback;

import java.util.concurrent.Callable;

/** Runs a query on a background thread and hands the result to the callback on the main thread. */
public class FindExecutor<T> {

    private final Callable<T> query;

    public FindExecutor(Callable<T> query) {
        this.query = query;
    }

    public void listen(final FindCallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result;
                try {
                    result = query.call();
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinish(result);
                        }
                    }
                });
            }
        }, "LitePal-find").start();
    }
}
