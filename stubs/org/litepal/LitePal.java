// Stand-in for LitePal's query entry point (org.litepal.guolindev:core): outside library not served by any registry here.
package org.litepal;

import org.litepal.crud.ModelStore;

import java.util.List;

/**
 * Queries over the model tables kept in "litepal.db" (see crud.LitePalSupport).
 */
public class LitePal {

    /** Every saved row of the model class, in insertion order. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return ModelStore.findAll(modelClass);
    }

    /**
     * Deletes the rows of the model class that match conditions[0], a where clause with ?
     * placeholders whose values are the remaining conditions; no conditions delete every row.
     * Returns the number of rows deleted.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return ModelStore.deleteAll(modelClass, conditions);
    }
}
