// Stand-in for LitePal 3.x (not served by Maven Central): only the members this app calls.
package org.litepal.crud.callback;

/** Receives the result of an async find, on the main thread. */
public interface FindCallback<T> {
    void onFinish(T t);
}
