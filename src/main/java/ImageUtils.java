/*
 * Holds two static helpers: a grayscale conversion that copies an image's ARGB pixels, replaces
 * each colour with its luminance and builds a new image, and a generator that fills a static table
 * with random walks.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class ImageUtils {
    private static int[][] waves;
    private static Random rnd =  new Random();
    public static Image toGrayscale(Image image) {
        int w, h;
        w = image.getWidth();
        h = image.getHeight();
        int[] p = new int[(image = image).getWidth() * image.getHeight()];
        image.getRGB(p, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        // 将像素点转为灰度类型
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = p[y * w + x];
                int a, r, g, b;
                // The arithmetic shift leaves alpha sign-extended, for example -1 for an opaque
                // pixel, but shifting back left by 24 restores the same top byte.
                a = c >> 24;
                r = (c >> 16) & 0xff;
                g = (c >> 8) & 0xff;
                b = c & 0xff;
                // The luminance weights sum to 1, so gray never exceeds 255 and fits the channel byte.
                int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                p[y * w + x] = a << 24 | gray << 16 | gray << 8 | gray;
            }
        }
        // processAlpha true keeps the original transparency in the new image.
        image = Image.createRGBImage(p, w, h, true);
        return image;
    }
    
    public static void generateWaves() {
        // One or two walks, each 120 to 139 entries long, start between 0 and 239 and move 2 up or
        // down per step, chosen by the sign of a random int.
        waves = new int[Math.abs(rnd.nextInt()) % 2 + 1][];
        for (int i = 0; i < waves.length; i++) {
            waves[i] = new int[Math.abs(rnd.nextInt()) % 20 + 120];
            waves[i][0] = Math.abs(rnd.nextInt()) % 240;
            for (int j = 1; j < waves[i].length; j++) {
                if (rnd.nextInt() > 0) {
                    waves[i][j] = waves[i][j - 1] + 2;
                    continue;
                }
                waves[i][j] = waves[i][j - 1] - 2;
            }
        }
    }
    
    
}
