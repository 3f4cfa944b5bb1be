/*
 * Reads a packaged asset into a string and closes the stream afterwards.
 */
package com.eltavik.xingxiang.photo.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class AssetUtils {

    /**
     * The asset at path as UTF-8 text.
     */
    public static String readAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return new String(FileUtils.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception naming the path, so
            // callers need no try block but will crash on a bad path.
            throw new IllegalStateException("cannot read asset " + path, e);
        }
    }
}
