// Replacement for the LitePal library (not served here): only the members this app calls.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

import org.litepal.LitePal;

/**
 * Superclass of stored models. The table has an AUTOINCREMENT primary key "id" and one column per
 * non-static, non-transient declared field of type int, long, boolean, float, double or String.
 */
public abstract class LitePalSupport {

    /** Creates the table if needed, inserts this object as a new row and sets its id field. */
    public boolean save() {
        Class<?> type = getClass();
        String table = type.getSimpleName().toLowerCase(Locale.ROOT);
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(table).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        ContentValues values = new ContentValues();
        Field idField = null;
        try {
            for (Field field : type.getDeclaredFields()) {
                String column = columnType(field.getType());
                if (column == null || (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
                    continue;
                }
                field.setAccessible(true);
                String name = field.getName();
                if (name.equals("id")) {
                    idField = field;
                    continue;
                }
                create.append(", ").append(name).append(' ').append(column);
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else {
                    values.put(name, (Double) value);
                }
            }
            SQLiteDatabase db = LitePal.getDatabase();
            db.execSQL(create.append(')').toString());
            // Every call inserts a new row, even for an object that was saved before. Real LitePal
            // updates the existing row when the object is already saved.
            long rowId = db.insert(table, "id", values);
            if (rowId == -1) {
                return false;
            }
            if (idField != null) {
                idField.setLong(this, rowId);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read the fields of " + type.getName(), e);
        }
    }

    /**
     * Fields of any other type get no column. Real LitePal also stores types such as Date, byte[]
     * and the boxed numbers.
     */
    private static String columnType(Class<?> fieldType) {
        if (fieldType == int.class || fieldType == long.class || fieldType == boolean.class) {
            return "INTEGER";
        }
        if (fieldType == float.class || fieldType == double.class) {
            return "REAL";
        }
        if (fieldType == String.class) {
            return "TEXT";
        }
        return null;
    }
}
