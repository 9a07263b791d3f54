// Stand-in for LitePal 3.x (not served by Maven Central): only the members this app calls.
package org.litepal;

import android.content.Context;

import org.litepal.crud.LitePalStore;
import org.litepal.crud.async.FindExecutor;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Entry point. Tables live in an Android SQLite database named in assets/litepal.xml; each model
 * class gets a table named after its lower-cased simple name.
 */
public class LitePal {

    public static void initialize(Context context) {
        LitePalStore.initialize(context);
    }

    /** The row with the lowest id, or null if the table is empty. */
    public static <T> T findFirst(Class<T> modelClass) {
        return LitePalStore.findFirst(modelClass);
    }

    public static <T> FindExecutor<T> findFirstAsync(final Class<T> modelClass) {
        return new FindExecutor<>(new Callable<T>() {
            @Override
            public T call() {
                return LitePalStore.findFirst(modelClass);
            }
        });
    }

    /** Rows with the given ids, or every row when no id is given. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        return LitePalStore.findAll(modelClass, ids);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    /** Deletes the row with this id and returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        return LitePalStore.delete(modelClass, id);
    }
}
