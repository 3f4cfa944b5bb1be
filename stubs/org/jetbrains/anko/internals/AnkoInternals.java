// Replacement for the Anko library (not served here): only the members this app calls.
package org.jetbrains.anko.internals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import kotlin.Pair;

public final class AnkoInternals {

    private AnkoInternals() {
    }

    /** Starts the activity with each pair as an extra of its own type. */
    public static void internalStartActivity(Context ctx, Class<? extends Activity> activity, Pair<String, ?>[] params) {
        Intent intent = new Intent(ctx, activity);
        for (Pair<String, ?> param : params) {
            String key = param.getFirst();
            Object value = param.getSecond();
            if (value == null) {
                intent.putExtra(key, (String) null);
            } else if (value instanceof Integer) {
                intent.putExtra(key, ((Integer) value).intValue());
            } else if (value instanceof Boolean) {
                intent.putExtra(key, ((Boolean) value).booleanValue());
            } else if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Parcelable) {
                intent.putExtra(key, (Parcelable) value);
            } else {
                // Anko also accepts longs, floats, doubles, Serializable, Bundle, arrays and more,
                // and throws AnkoException for anything else. This stub accepts only int, boolean,
                // String and Parcelable.
                throw new IllegalArgumentException("Extra " + key + " has unsupported type " + value.getClass().getName());
            }
        }
        ctx.startActivity(intent);
    }
}
