// Foreground extraction for the stand-in body-segmentation service (see StandInServer):
// the background is the border-connected region whose colour is close to the border's mean colour.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * The real body-segmentation service finds people with a trained model. Here the background is
 * only the border-connected region close to the border's mean colour, so a subject of similar
 * colour that touches the border is cleared as well.
 */
final class BodySeg {
    static final double TOLERANCE = 60;

    private BodySeg() {}

    /** Returns the PNG bytes of the foreground, or null when the bytes are not a readable image. */
    static byte[] foreground(byte[] imageBytes) throws IOException {
        BufferedImage src;
        try {
            src = ImageIO.read(new ByteArrayInputStream(imageBytes));
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (src == null) return null;
        int w = src.getWidth(), h = src.getHeight();
        int[] px = src.getRGB(0, 0, w, h, null, 0, w);
        // mean colour of the border pixels
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x != 0 && y != 0 && x != w - 1 && y != h - 1) continue;
                int c = px[y * w + x];
                r += (c >> 16) & 255; g += (c >> 8) & 255; b += c & 255; n++;
            }
        }
        double mr = (double) r / n, mg = (double) g / n, mb = (double) b / n;
        // 4-neighbour flood fill from every border pixel close to that colour
        boolean[] bg = new boolean[w * h];
        int[] stack = new int[w * h];
        int top = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x != 0 && y != 0 && x != w - 1 && y != h - 1) continue;
                int i = y * w + x;
                if (!bg[i] && close(px[i], mr, mg, mb)) { bg[i] = true; stack[top++] = i; }
            }
        }
        while (top > 0) {
            int i = stack[--top], x = i % w, y = i / w;
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int j : next) {
                if (j >= 0 && !bg[j] && close(px[j], mr, mg, mb)) { bg[j] = true; stack[top++] = j; }
            }
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < px.length; i++) px[i] = bg[i] ? 0 : (px[i] | 0xFF000000);
        out.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }

    private static boolean close(int c, double mr, double mg, double mb) {
        double dr = ((c >> 16) & 255) - mr, dg = ((c >> 8) & 255) - mg, db = (c & 255) - mb;
        return dr * dr + dg * dg + db * db <= TOLERANCE * TOLERANCE;
    }
}
