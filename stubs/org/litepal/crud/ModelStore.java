// Stand-in for LitePal's storage engine (org.litepal.guolindev:core): outside library not served by any registry here.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The SQLite side of LitePal: one table per model class in "litepal.db", created (and given any
 * missing columns) on first use. Field names match column names case-insensitively, as SQLite
 * does; a declared field named "id" holds the row id. Values always go as SQL parameters.
 */
public final class ModelStore {

    /**
     * The database name is fixed and the version is always 1; no litepal.xml is read. LitePal
     * itself takes the database name, version and list of mapped classes from litepal.xml, while
     * here any model class gets its table the first time it is used.
     */
    static final String DATABASE_NAME = "litepal.db";
    private static final String ID = "id";

    private static DatabaseHelper helper;
    private static Context helperContext;
    private static final Set<String> readyTables = new HashSet<>();

    private ModelStore() {
    }

    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        SQLiteDatabase db = tableFor(modelClass);
        List<Field> fields = columnFields(modelClass);
        Field idField = idField(modelClass);
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(quote(tableName(modelClass)), null, null, null, null, null, ID + " ASC");
        try {
            Map<String, Integer> columns = new HashMap<>();
            String[] names = cursor.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                columns.put(names[i].toLowerCase(Locale.ROOT), i);
            }
            int idIndex = columns.get(ID);
            while (cursor.moveToNext()) {
                T model = newInstance(modelClass);
                long rowId = cursor.getLong(idIndex);
                if (model instanceof LitePalSupport) {
                    ((LitePalSupport) model).baseObjId = rowId;
                }
                if (idField != null) {
                    setId(model, idField, rowId);
                }
                for (Field field : fields) {
                    Integer index = columns.get(field.getName().toLowerCase(Locale.ROOT));
                    if (index != null) {
                        readColumn(cursor, index, model, field);
                    }
                }
                result.add(model);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = tableFor(modelClass);
        String where = null;
        String[] args = null;
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return db.delete(quote(tableName(modelClass)), where, args);
    }

    static synchronized void save(LitePalSupport model) {
        Class<?> modelClass = model.getClass();
        SQLiteDatabase db = tableFor(modelClass);
        String table = quote(tableName(modelClass));
        ContentValues values = new ContentValues();
        for (Field field : columnFields(modelClass)) {
            putValue(values, field, model);
        }
        if (model.baseObjId > 0) {
            int updated = db.update(table, values, ID + " = ?", new String[]{String.valueOf(model.baseObjId)});
            if (updated > 0) {
                return;
            }
        }
        long rowId = db.insertOrThrow(table, null, values);
        model.baseObjId = rowId;
        Field idField = idField(modelClass);
        if (idField != null) {
            setId(model, idField, rowId);
        }
    }

    /** The database with the model's table ready. */
    private static SQLiteDatabase tableFor(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (context == null) {
            throw new IllegalStateException("LitePal needs the application to be a LitePalApplication");
        }
        // A new application (a new test run in the same process) gets a fresh helper.
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helper = new DatabaseHelper(context);
            helperContext = context;
            readyTables.clear();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = tableName(modelClass);
        if (!readyTables.contains(table)) {
            createTable(db, modelClass, table);
            readyTables.add(table);
        }
        return db;
    }

    private static void createTable(SQLiteDatabase db, Class<?> modelClass, String table) {
        List<Field> fields = columnFields(modelClass);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
        }
        sql.append(')');
        db.execSQL(sql.toString());
        // A table made by an older model class gets the columns it lacks.
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.ROOT));
            }
        } finally {
            cursor.close();
        }
        for (Field field : fields) {
            if (!existing.contains(field.getName().toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(field.getName())
                        + ' ' + sqlType(field.getType()));
            }
        }
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    /** Declared non-static, non-transient fields of a column type, from the model class up to LitePalSupport. */
    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        seen.add(ID);
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null
                        || !seen.add(field.getName().toLowerCase(Locale.ROOT))) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** A declared int or long field named "id" (any case), which mirrors the row id. */
    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> type = field.getType();
                if (!Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase(ID)
                        && (type == int.class || type == long.class || type == Integer.class || type == Long.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Only String, int, long and boolean fields (boxed or primitive) become columns. Any other
     * type gives null here, so that field is never stored. LitePal itself also stores other types,
     * such as float, double, char and Date.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }

    private static void putValue(ContentValues values, Field field, Object model) {
        String column = field.getName();
        Object value;
        try {
            value = field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read " + field, e);
        }
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1L : 0L);
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    private static void readColumn(Cursor cursor, int index, Object model, Field field) {
        Class<?> type = field.getType();
        try {
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(model, null);
                }
            } else if (type == String.class) {
                field.set(model, cursor.getString(index));
            } else if (type == int.class || type == Integer.class) {
                field.set(model, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(model, cursor.getLong(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(model, cursor.getLong(index) != 0);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot write " + field, e);
        }
    }

    private static void setId(Object model, Field idField, long rowId) {
        try {
            Class<?> type = idField.getType();
            if (type == int.class || type == Integer.class) {
                idField.set(model, (int) rowId);
            } else {
                idField.set(model, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot write " + idField, e);
        }
    }

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modelClass.getName() + " needs a no-argument constructor", e);
        }
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables are made per model class on first use (ModelStore.createTable).
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 only; missing columns are added by ModelStore.createTable.
        }
    }
}
