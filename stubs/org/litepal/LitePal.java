// Replacement for the LitePal library (not served here): only the members this app calls,
// on android.database.sqlite. One table per model class, named after its simple name in lower case.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class LitePal {

    private static Context context;
    private static SQLiteDatabase database;

    private LitePal() {
    }

    /** Keeps the application context; the database opens on first use. */
    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        database = null;
    }

    /** The app's database file, litepal.db, opened on first call. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            // Real LitePal takes the database name, version and mapped tables from litepal.xml and
            // creates those tables when the database opens. In this stub the name is fixed, and a
            // table appears only on the first save of its class.
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        return database;
    }

    /** All rows of the model's table in id order; empty when the table does not exist yet. */
    public static <T> List<T> findAll(Class<T> type) {
        return find(type, null, null);
    }

    /** The first string is the where clause, the rest its ? arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** A where clause waiting for the model class to query. */
    public static final class FluentQuery {

        private final String[] conditions;

        FluentQuery(String[] conditions) {
            this.conditions = conditions;
        }

        /** Matching rows in id order. */
        public <T> List<T> find(Class<T> type) {
            if (conditions.length == 0) {
                return LitePal.find(type, null, null);
            }
            return LitePal.find(type, conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length));
        }
    }

    private static <T> List<T> find(Class<T> type, String where, String[] args) {
        List<T> rows = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        String table = type.getSimpleName().toLowerCase(Locale.ROOT);
        if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?", new String[]{table}) == 0) {
            return rows;
        }
        try (Cursor cursor = db.query(table, null, where, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                rows.add(read(type, cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + type.getName() + " from a row", e);
        }
        return rows;
    }

    /** Builds one object through the no-arg constructor and sets each field that has a column. */
    private static <T> T read(Class<T> type, Cursor cursor) throws ReflectiveOperationException {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T row = constructor.newInstance();
        for (Field field : type.getDeclaredFields()) {
            int column = cursor.getColumnIndex(field.getName());
            if (column < 0 || (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
                continue;
            }
            field.setAccessible(true);
            Class<?> fieldType = field.getType();
            // Only these six field types are filled. Real LitePal also maps types such as Date,
            // byte[] and the boxed numbers.
            if (fieldType == int.class) {
                field.setInt(row, cursor.getInt(column));
            } else if (fieldType == long.class) {
                field.setLong(row, cursor.getLong(column));
            } else if (fieldType == boolean.class) {
                field.setBoolean(row, cursor.getInt(column) != 0);
            } else if (fieldType == float.class) {
                field.setFloat(row, cursor.getFloat(column));
            } else if (fieldType == double.class) {
                field.setDouble(row, cursor.getDouble(column));
            } else if (fieldType == String.class) {
                field.set(row, cursor.getString(column));
            }
        }
        return row;
    }
}
