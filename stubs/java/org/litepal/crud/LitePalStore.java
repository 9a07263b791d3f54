// Stand-in for LitePal 3.x (not served by Maven Central): internal storage of the stand-in, not part of the LitePal API.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.annotation.Column;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps model classes to SQLite tables: table = lower-cased simple class name, one column per
 * non-static, non-transient field of a supported type (int, long, boolean, float, double, their
 * wrappers, String), named by the lower-cased field name, plus "id integer primary key
 * autoincrement". A model field named "id" is that primary key. Fields marked
 * {@code @Column(ignore = true)} and serialVersionUID are left out.
 */
public final class LitePalStore {

    private static Context appContext;
    private static SQLiteOpenHelper helper;
    private static final List<String> mappedClasses = new ArrayList<>();
    private static final Map<Class<?>, Table> tables = new HashMap<>();

    private LitePalStore() {
    }

    private static final class Table {
        String name;
        Field idField;
        final List<Field> fields = new ArrayList<>();
        final List<String> columns = new ArrayList<>();
    }

    // ---------------------------------------------------------------- setup

    /** Reads assets/litepal.xml: dbname, version and the mapped classes. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        String dbName = "litepal";
        int version = 1;
        mappedClasses.clear();
        try (InputStream in = appContext.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("dbname".equals(name)) {
                    dbName = parser.getAttributeValue(null, "value").trim();
                } else if ("version".equals(name)) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                } else if ("mapping".equals(name)) {
                    mappedClasses.add(parser.getAttributeValue(null, "class").trim());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("LitePal: cannot read assets/litepal.xml", e);
        }
        if (!dbName.endsWith(".db")) {
            dbName = dbName + ".db";
        }
        if (helper != null) {
            helper.close();
        }
        synchronized (tables) {
            tables.clear();
        }
        helper = new SQLiteOpenHelper(appContext, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createMappedTables(db);
            }

            // Raising the version only creates missing tables and adds missing columns, as first
            // use does through table(); unlike LitePal, whose upgrade also drops the columns of
            // removed fields, no column is ever dropped or retyped here.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                createMappedTables(db);
            }
        };
    }

    private static void createMappedTables(SQLiteDatabase db) {
        for (String className : mappedClasses) {
            try {
                createTable(db, mapping(Class.forName(className, false, LitePalStore.class.getClassLoader())));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("LitePal: mapped class not found: " + className, e);
            }
        }
    }

    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        return helper.getWritableDatabase();
    }

    /** The mapping of the class; its table is created (or given missing columns) on first use. */
    private static Table table(Class<?> modelClass) {
        SQLiteDatabase db = db();
        synchronized (tables) {
            Table table = tables.get(modelClass);
            if (table == null) {
                table = mapping(modelClass);
                createTable(db, table);
                tables.put(modelClass, table);
            }
            return table;
        }
    }

    private static Table mapping(Class<?> modelClass) {
        Table table = new Table();
        table.name = modelClass.getSimpleName().toLowerCase();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || "serialVersionUID".equals(field.getName()) || sqlType(field.getType()) == null) {
                    continue;
                }
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.ignore()) {
                    continue;
                }
                String name = field.getName().toLowerCase();
                field.setAccessible(true);
                if ("id".equals(name)) {
                    if (table.idField == null) {
                        table.idField = field;
                    }
                } else if (!table.columns.contains(name)) {
                    table.fields.add(field);
                    table.columns.add(name);
                }
            }
        }
        return table;
    }

    /**
     * Only int, long, boolean, float, double, their wrappers and String get a column; for any
     * other type this returns null, so mapping() skips the field and it is neither saved nor read
     * back, unlike LitePal, which also maps fields such as Date, short and char.
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "integer";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        if (type == String.class) {
            return "text";
        }
        return null;
    }

    private static void createTable(SQLiteDatabase db, Table table) {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(quote(table.name))
                .append(" (id integer primary key autoincrement");
        for (int i = 0; i < table.fields.size(); i++) {
            sql.append(", ").append(quote(table.columns.get(i))).append(' ')
                    .append(sqlType(table.fields.get(i).getType()));
        }
        db.execSQL(sql.append(')').toString());
        Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("pragma table_info(" + quote(table.name) + ")", null)) {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase());
            }
        }
        for (int i = 0; i < table.fields.size(); i++) {
            if (!existing.contains(table.columns.get(i))) {
                db.execSQL("alter table " + quote(table.name) + " add column " + quote(table.columns.get(i))
                        + ' ' + sqlType(table.fields.get(i).getType()));
            }
        }
    }

    private static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    // ---------------------------------------------------------------- queries

    /** conditions[0] is the WHERE text and the rest are its ? values; orderBy is the ORDER BY text. */
    public static <T> List<T> find(Class<T> modelClass, String[] conditions, String orderBy, String limit) {
        Table table = table(modelClass);
        String selection = null;
        String[] args = null;
        if (conditions != null && conditions.length > 0) {
            selection = conditions[0];
            if (conditions.length > 1) {
                args = new String[conditions.length - 1];
                System.arraycopy(conditions, 1, args, 0, args.length);
            }
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db().query(quote(table.name), null, selection, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                result.add(read(modelClass, table, cursor));
            }
        }
        return result;
    }

    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = find(modelClass, null, "id asc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return find(modelClass, null, "id asc", null);
        }
        String[] conditions = new String[ids.length + 1];
        StringBuilder where = new StringBuilder("id in (");
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ", ?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = where.append(')').toString();
        return find(modelClass, conditions, "id asc", null);
    }

    public static int delete(Class<?> modelClass, long id) {
        return db().delete(quote(table(modelClass).name), "id = ?", new String[]{String.valueOf(id)});
    }

    // ---------------------------------------------------------------- objects

    static boolean save(LitePalSupport model) {
        Table table = table(model.getClass());
        ContentValues values = values(model, table);
        long id = idOf(model, table);
        SQLiteDatabase db = db();
        if (id > 0) {
            if (db.update(quote(table.name), values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
                assignId(model, id);
                return true;
            }
            // The row is gone: insert it again under the same id.
            values.put("id", id);
        }
        long rowId = db.insert(quote(table.name), null, values);
        if (rowId == -1) {
            return false;
        }
        assignId(model, rowId);
        return true;
    }

    static int update(LitePalSupport model, long id) {
        Table table = table(model.getClass());
        return db().update(quote(table.name), values(model, table), "id = ?", new String[]{String.valueOf(id)});
    }

    static int delete(LitePalSupport model) {
        Table table = table(model.getClass());
        long id = idOf(model, table);
        if (id <= 0) {
            return 0;
        }
        int rows = db().delete(quote(table.name), "id = ?", new String[]{String.valueOf(id)});
        if (rows > 0) {
            assignId(model, 0);
        }
        return rows;
    }

    static void assignId(LitePalSupport model, long id) {
        model.baseObjId = id;
        Table table = mapping(model.getClass());
        if (table.idField != null) {
            try {
                setNumber(table.idField, model, id);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static long idOf(LitePalSupport model, Table table) {
        if (model.baseObjId > 0) {
            return model.baseObjId;
        }
        if (table.idField != null) {
            try {
                Object value = table.idField.get(model);
                if (value instanceof Number) {
                    return ((Number) value).longValue();
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return 0;
    }

    private static ContentValues values(Object model, Table table) {
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < table.fields.size(); i++) {
                // Quoted, so a field named like an SQL keyword (e.g. index) still works.
                String column = quote(table.columns.get(i));
                Object value = table.fields.get(i).get(model);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else if (value instanceof Float) {
                    values.put(column, (Float) value);
                } else if (value instanceof Double) {
                    values.put(column, (Double) value);
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T read(Class<T> modelClass, Table table, Cursor cursor) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (int i = 0; i < table.fields.size(); i++) {
                int index = cursor.getColumnIndex(table.columns.get(i));
                if (index < 0) {
                    continue;
                }
                Field field = table.fields.get(i);
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            if (model instanceof LitePalSupport) {
                ((LitePalSupport) model).baseObjId = id;
            }
            if (table.idField != null) {
                setNumber(table.idField, model, id);
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("LitePal: cannot build " + modelClass.getName(), e);
        }
    }

    private static void setNumber(Field field, Object model, long value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(model, (int) value);
        } else if (type == long.class || type == Long.class) {
            field.set(model, value);
        }
    }
}
