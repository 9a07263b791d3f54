// Stand-in for LitePal 3.x (not served by Maven Central): only the members this app calls.
package org.litepal;

import org.litepal.crud.LitePalStore;

import java.util.List;

/** A query being built: where conditions, then the ORDER BY text, then find. */
public class FluentQuery {

    private String[] conditions;
    private String orderBy;

    FluentQuery() {
    }

    /** The first element is the SQL condition; the others are the values for its ? marks. */
    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePalStore.find(modelClass, conditions, orderBy, null);
    }
}
