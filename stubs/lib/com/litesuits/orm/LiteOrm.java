// Replacement for the unserved library LiteOrm (com.litesuits.orm), written for this app's calls: one
// SQLite table per entity class, made on first use from the class's stored fields (non-static,
// non-transient, not @Ignore, superclass fields included). Integer and boolean fields are INTEGER
// columns, float and double REAL, String TEXT, any other type JSON text (fastjson). The key is the
// @PrimaryKey field, else a field named "id" or "_id" (then AUTO_INCREMENT).
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LiteOrm {
    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<>();

    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> created = new HashSet<>();

    private LiteOrm(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** A database file in the app's database directory; it reopens by itself after close(). */
    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    /** Inserts the object, or replaces the row with the same primary key; returns the row id. */
    public synchronized long save(Object entity) {
        Table table = table(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : table.fields) {
                Object value = field.get(entity);
                boolean unsetKey = field == table.key && table.autoIncrement
                        && (value == null || (value instanceof Number && ((Number) value).longValue() == 0));
                if (!unsetKey) put(values, field, value);
            }
            long rowId = db().insertWithOnConflict(table.name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (table.key != null && table.autoIncrement && !values.containsKey(table.key.getName()) && rowId != -1) {
                Class<?> type = table.key.getType();
                table.key.set(entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
            return rowId;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized <T> int save(Collection<T> collection) {
        int count = 0;
        for (T entity : collection) {
            if (save(entity) != -1) count++;
        }
        return count;
    }

    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        return query(QueryBuilder.create(claxx));
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Table table = table(builder.getQueryClass());
        WhereBuilder where = builder.getWhereBuilder();
        ArrayList<T> list = new ArrayList<>();
        // Only the builder's where clause, group by and order by are applied here, unlike LiteOrm,
        // whose query also applies the builder's columns, distinct, having and limit.
        try (Cursor cursor = db().query(table.name, null, where.createWhereString(), where.transToStringArray(),
                builder.getGroupBy(), null, builder.getOrderBy())) {
            while (cursor.moveToNext()) list.add(read(builder.getQueryClass(), table, cursor));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** Deletes the row with the object's primary key. */
    public synchronized int delete(Object entity) {
        Table table = table(entity.getClass());
        if (table.key == null) throw new IllegalArgumentException(entity.getClass() + " has no primary key");
        try {
            return db().delete(table.name, table.key.getName() + " = ?", new String[]{String.valueOf(table.key.get(entity))});
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized int delete(WhereBuilder where) {
        return db().delete(table(where.getTableClass()).name, where.createWhereString(), where.transToStringArray());
    }

    public synchronized int deleteAll(Class<?> claxx) {
        return db().delete(table(claxx).name, null, null);
    }

    public synchronized void close() {
        helper.close();
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private Table table(Class<?> claxx) {
        Table table = TABLES.get(claxx);
        if (table == null) TABLES.put(claxx, table = new Table(claxx));
        if (created.add(claxx)) {
            // A table that already exists is left as it is, so a field added to the class later
            // gets no column and its saves fail, unlike LiteOrm, which adds the new columns to an
            // existing table.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name).append(" (");
            for (Field field : table.fields) {
                if (field != table.fields.get(0)) sql.append(", ");
                sql.append(field.getName()).append(' ').append(columnType(field.getType()));
                if (field == table.key) sql.append(" PRIMARY KEY");
            }
            db().execSQL(sql.append(')').toString());
        }
        return table;
    }

    private static boolean isInteger(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class;
    }

    private static boolean isBoolean(Class<?> type) {
        return type == boolean.class || type == Boolean.class;
    }

    private static boolean isReal(Class<?> type) {
        return type == float.class || type == Float.class || type == double.class || type == Double.class;
    }

    private static String columnType(Class<?> type) {
        return isInteger(type) || isBoolean(type) ? "INTEGER" : isReal(type) ? "REAL" : "TEXT";
    }

    private static void put(ContentValues values, Field field, Object value) {
        String column = field.getName();
        Class<?> type = field.getType();
        // Any type not handled here is stored as fastjson text, unlike LiteOrm, which stores a
        // Serializable field as a serialized BLOB.
        if (value == null) values.putNull(column);
        else if (isInteger(type)) values.put(column, ((Number) value).longValue());
        else if (isBoolean(type)) values.put(column, (Boolean) value ? 1 : 0);
        else if (isReal(type)) values.put(column, ((Number) value).doubleValue());
        else if (type == String.class) values.put(column, (String) value);
        else values.put(column, JSON.toJSONString(value));
    }

    private static <T> T read(Class<T> claxx, Table table, Cursor cursor) throws ReflectiveOperationException {
        T entity = newInstance(claxx);
        for (Field field : table.fields) {
            int index = cursor.getColumnIndex(field.getName());
            Class<?> type = field.getType();
            if (index < 0 || (cursor.isNull(index) && type.isPrimitive())) continue;
            Object value;
            if (cursor.isNull(index)) value = null;
            else if (type == int.class || type == Integer.class) value = cursor.getInt(index);
            else if (type == long.class || type == Long.class) value = cursor.getLong(index);
            else if (type == short.class || type == Short.class) value = cursor.getShort(index);
            else if (type == byte.class || type == Byte.class) value = (byte) cursor.getInt(index);
            else if (isBoolean(type)) value = cursor.getInt(index) != 0;
            else if (type == float.class || type == Float.class) value = cursor.getFloat(index);
            else if (type == double.class || type == Double.class) value = cursor.getDouble(index);
            else if (type == String.class) value = cursor.getString(index);
            else value = JSON.parseObject(cursor.getString(index), field.getGenericType());
            field.set(entity, value);
        }
        return entity;
    }

    /** Through the no-argument constructor, else the first constructor given zeros, false, "" and null. */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> claxx) throws ReflectiveOperationException {
        Constructor<?> constructor;
        try {
            constructor = claxx.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            constructor = claxx.getDeclaredConstructors()[0];
        }
        constructor.setAccessible(true);
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            args[i] = type == String.class ? "" : type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
        }
        return (T) constructor.newInstance(args);
    }

    /** How a class is stored. */
    private static class Table {
        final String name;
        final List<Field> fields = new ArrayList<>();
        Field key;
        boolean autoIncrement;

        Table(Class<?> claxx) {
            // The table name comes from the class name only, unlike LiteOrm, which uses the name
            // given in a @Table annotation when there is one.
            name = claxx.getName().replace('.', '_').replace('$', '_');
            for (Class<?> type = claxx; type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Ignore.class)) continue;
                    field.setAccessible(true);
                    fields.add(field);
                    PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
                    if (primaryKey != null) {
                        key = field;
                        autoIncrement = primaryKey.value() == AssignType.AUTO_INCREMENT;
                    }
                }
            }
            for (Field field : fields) {
                if (key == null && (field.getName().equals("id") || field.getName().equals("_id"))) {
                    key = field;
                    autoIncrement = true;
                }
            }
        }
    }
}
