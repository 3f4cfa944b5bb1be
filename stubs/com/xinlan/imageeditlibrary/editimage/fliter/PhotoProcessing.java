// Replacement for the xinlan image-edit library (not served here): the library's native
// smoothing and whitening rewritten in Java, working on the bitmap's pixels in place.
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

import java.util.Arrays;

public final class PhotoProcessing {

    private PhotoProcessing() {
    }

    /**
     * Smooths (smoothLevel 0..500) then whitens (whiteLevel 0..10) a mutable bitmap in place.
     * Level 0 leaves that step out; alpha is kept.
     */
    public static void handleSmoothAndWhiteSkin(Bitmap bitmap, int smoothLevel, int whiteLevel) {
        if (smoothLevel <= 0 && whiteLevel <= 0) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (smoothLevel > 0) {
            smooth(pixels, width, height, smoothLevel);
        }
        if (whiteLevel > 0) {
            whiten(pixels, whiteLevel);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Local mean/variance (Lee) filter on each colour channel: flat areas move toward the mean of
     * the box around them, strong edges keep their value. Only pixels that show (alpha above 0)
     * count in a box, so a cut-out's transparent surround does not darken its edge. Box radius and
     * noise strength grow with the level; box sums use running sums, so the cost does not depend
     * on the radius.
     */
    private static void smooth(int[] pixels, int width, int height, int level) {
        int radius = 1 + level / 50;
        float sigma = level / 10f;
        float noise = sigma * sigma;
        int n = width * height;
        int[] value = new int[n];
        int[] rowSum = new int[n];
        int[] rowSq = new int[n];
        int[] rowCount = new int[n];
        int[] prefix = new int[width + 1];
        int[] prefixSq = new int[width + 1];
        int[] prefixCount = new int[width + 1];
        int[] colSum = new int[width];
        int[] colSq = new int[width];
        int[] colCount = new int[width];
        for (int shift = 0; shift <= 16; shift += 8) {
            for (int i = 0; i < n; i++) {
                value[i] = (pixels[i] >> shift) & 0xFF;
            }
            // Sums over each pixel's horizontal window.
            for (int y = 0; y < height; y++) {
                int row = y * width;
                for (int x = 0; x < width; x++) {
                    int shown = pixels[row + x] >>> 24 == 0 ? 0 : 1;
                    int v = shown * value[row + x];
                    prefixCount[x + 1] = prefixCount[x] + shown;
                    prefix[x + 1] = prefix[x] + v;
                    prefixSq[x + 1] = prefixSq[x] + v * v;
                }
                for (int x = 0; x < width; x++) {
                    int left = Math.max(x - radius, 0);
                    int right = Math.min(x + radius, width - 1) + 1;
                    rowSum[row + x] = prefix[right] - prefix[left];
                    rowSq[row + x] = prefixSq[right] - prefixSq[left];
                    rowCount[row + x] = prefixCount[right] - prefixCount[left];
                }
            }
            // Column sums of those over the rows of the window, slid down one row at a time.
            Arrays.fill(colSum, 0);
            Arrays.fill(colSq, 0);
            Arrays.fill(colCount, 0);
            for (int y = 0; y <= Math.min(radius, height - 1); y++) {
                addRow(rowSum, rowSq, rowCount, colSum, colSq, colCount, y * width, width, 1);
            }
            for (int y = 0; y < height; y++) {
                int row = y * width;
                for (int x = 0; x < width; x++) {
                    float count = colCount[x];
                    if (count == 0) {
                        continue;
                    }
                    float mean = colSum[x] / count;
                    float variance = Math.max(colSq[x] / count - mean * mean, 0f);
                    float keep = variance / (variance + noise);
                    int result = Math.round(mean + keep * (value[row + x] - mean));
                    pixels[row + x] = (pixels[row + x] & ~(0xFF << shift)) | (result << shift);
                }
                if (y - radius >= 0) {
                    addRow(rowSum, rowSq, rowCount, colSum, colSq, colCount, (y - radius) * width, width, -1);
                }
                if (y + radius + 1 < height) {
                    addRow(rowSum, rowSq, rowCount, colSum, colSq, colCount, (y + radius + 1) * width, width, 1);
                }
            }
        }
    }

    private static void addRow(int[] rowSum, int[] rowSq, int[] rowCount, int[] colSum, int[] colSq, int[] colCount,
                               int row, int width, int sign) {
        for (int x = 0; x < width; x++) {
            colSum[x] += sign * rowSum[row + x];
            colSq[x] += sign * rowSq[row + x];
            colCount[x] += sign * rowCount[row + x];
        }
    }

    /** Lifts each colour channel along log(1 + (beta - 1) v) / log(beta), beta = 1 + level. */
    private static void whiten(int[] pixels, int level) {
        double beta = 1 + level;
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++) {
            curve[v] = (int) Math.round(255 * Math.log(v / 255.0 * (beta - 1) + 1) / Math.log(beta));
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000)
                    | (curve[(p >> 16) & 0xFF] << 16)
                    | (curve[(p >> 8) & 0xFF] << 8)
                    | curve[p & 0xFF];
        }
    }
}
