/*
 * Wraps Android's Base64 encoder so the segmentation request code uses a single set of flags.
 */
package com.eltavik.xingxiang.photo.util.segment;

import android.util.Base64;

public final class Base64Util {

    /**
     * Standard Base64 on one line, as the segmentation request's image field takes it.
     */
    public static String encode(byte[] data) {
        // NO_WRAP leaves out the line breaks that DEFAULT inserts.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
