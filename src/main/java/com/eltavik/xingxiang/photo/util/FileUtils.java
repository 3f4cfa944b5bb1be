/*
 * Small file helpers: create a folder, read a whole file, and drain any stream into bytes.
 */
package com.eltavik.xingxiang.photo.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

    /**
     * Creates the folder when it is missing; true when it exists afterwards.
     */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        // Returns at once when the folder exists; false when the path is a regular file or mkdirs
        // fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The file's bytes, or null when it cannot be read.
     */
    public static byte[] readBytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing file and a read error both give null, so callers must check for it.
            return null;
        }
    }

    /**
     * Reads in 8192-byte chunks until the end of the stream; the caller owns the stream and closes
     * it.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
