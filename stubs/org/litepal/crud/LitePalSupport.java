// Stand-in for LitePal's model base class (org.litepal.guolindev:core): outside library not served by any registry here.
package org.litepal.crud;

/**
 * Base class of a model stored in its own SQLite table: table name = the simple class name in
 * lower case, one column per declared non-static field (String as TEXT; int, long, boolean as
 * INTEGER) plus an "id" primary key.
 */
public class LitePalSupport {

    /** The row id once saved or loaded, 0 before. */
    long baseObjId;

    /**
     * Inserts this object as a new row, or updates its row when it was saved or loaded before.
     * Returns false if the database refused it.
     */
    public boolean save() {
        try {
            ModelStore.save(this);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
