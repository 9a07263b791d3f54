// Stand-in for LitePal 3.x (not served by Maven Central): only the members this app calls.
package org.litepal.crud;

/**
 * Base of the model classes. An object counts as saved when it has an id: its baseObjId, or else
 * the value of a field named "id" in the model.
 */
public class LitePalSupport {

    long baseObjId;

    /** Inserts the object when it has no id yet, otherwise updates its row. */
    public boolean save() {
        return LitePalStore.save(this);
    }

    /** Deletes the object's row; returns the number of rows deleted. */
    public int delete() {
        return LitePalStore.delete(this);
    }

    /** Writes the object's values into the row with this id; returns the number of rows changed. */
    public int update(long id) {
        return LitePalStore.update(this, id);
    }

    /** Sets the object's id (and its "id" field, if any); 0 makes it unsaved. */
    public void assignBaseObjId(long baseObjId) {
        LitePalStore.assignId(this, baseObjId);
    }
}
