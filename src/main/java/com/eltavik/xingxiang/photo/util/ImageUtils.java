/*
 * Converts images between the forms the app uses: base64 text from the segmentation service
 * becomes a bitmap, a view's current drawing becomes a bitmap, and bitmaps become files. Every
 * save goes through write at full quality and names the file by the current time in milliseconds.
 * Saves into the pictures path also tell the media scanner about the new file.
 */
package com.eltavik.xingxiang.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.util.Base64;
import android.view.View;

import com.eltavik.xingxiang.photo.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageUtils {

    /**
     * Decodes a base64 image, as the segmentation service returns it.
     */
    public static Bitmap loadBitmap(String base64) {
        // BitmapFactory returns null when the decoded bytes are not an image it can read, so
        // callers get null rather than an exception for such input.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Writes the bitmap as a PNG, transparency kept, under a new name in dir; returns its path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir) {
        FileUtils.ensureDir(dir);
        File file = new File(dir, System.currentTimeMillis() + ".png");
        write(bitmap, file, Bitmap.CompressFormat.PNG);
        return file.getAbsolutePath();
    }

    /**
     * The view as it is drawn now, at its size.
     */
    public static Bitmap viewToBitmap(View view) {
        // createBitmap throws when the width or height is 0, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // draw paints the view and its children as they are now. No background is added, so
        // whatever the view leaves undrawn stays transparent in the ARGB_8888 bitmap.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A copy of background with foreground drawn over it from the top-left corner.
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap foreground) {
        // Copying with mutable set to true gives the canvas a bitmap it can draw into, and
        // background itself is left unchanged.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        // foreground is not scaled. When it is larger than background, its overflow is cut off;
        // when it is smaller, it covers only the top-left part. A null paint draws with default
        // settings.
        new Canvas(result).drawBitmap(foreground, 0, 0, null);
        return result;
    }

    public static String saveAsJpg(Context context, Bitmap bitmap) {
        return saveToPictures(context, bitmap, Bitmap.CompressFormat.JPEG, ".jpg");
    }

    public static String saveAsPng(Context context, Bitmap bitmap) {
        return saveToPictures(context, bitmap, Bitmap.CompressFormat.PNG, ".png");
    }

    private static String saveToPictures(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String suffix) {
        // Unlike saveBitmap, this does not create the directory, so the pictures path must already
        // exist or write throws.
        File file = new File(App.getContext().getPicturesPath(), System.currentTimeMillis() + suffix);
        write(bitmap, file, format);
        // Tells the media store, so the photo shows in the gallery.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file.getAbsolutePath();
    }

    private static void write(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 matters only for JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            // Turns the checked IOException into an unchecked one so callers need no try block. A
            // failure to open or close the file also ends up here.
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
