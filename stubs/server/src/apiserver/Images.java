/*
 * Stand-in API server images: the verify-code picture (digits drawn as seven-segment bars, so no
 * font is needed) and the plain placeholder pictures served for the seed's image names.
 */
package apiserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

final class Images {
    /** Segments a..g of each digit, as bits 0..6. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code's digits on a light background with a few noise bars. */
    static byte[] verifyCode(String code) {
        int w = 30 * code.length() + 20, h = 48;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Random random = new Random(code.hashCode());
        g.setColor(new Color(0xF2F4F7));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(160 + random.nextInt(80), 160 + random.nextInt(80), 160 + random.nextInt(80)));
            g.fillRect(random.nextInt(w), random.nextInt(h), 8 + random.nextInt(30), 1 + random.nextInt(2));
        }
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(90), random.nextInt(90), 60 + random.nextInt(120)));
            digit(g, SEGMENTS[code.charAt(i) - '0'], 12 + i * 30, 8 + random.nextInt(5), 18, 30, 4);
        }
        g.dispose();
        return png(image);
    }

    private static void digit(Graphics2D g, int bits, int x, int y, int w, int h, int t) {
        int half = h / 2;
        if ((bits & 1) != 0) g.fillRect(x, y, w, t);                        // a: top
        if ((bits & 2) != 0) g.fillRect(x + w - t, y, t, half);             // b: upper right
        if ((bits & 4) != 0) g.fillRect(x + w - t, y + half, t, half);      // c: lower right
        if ((bits & 8) != 0) g.fillRect(x, y + h - t, w, t);                // d: bottom
        if ((bits & 16) != 0) g.fillRect(x, y + half, t, half);             // e: lower left
        if ((bits & 32) != 0) g.fillRect(x, y, t, half);                    // f: upper left
        if ((bits & 64) != 0) g.fillRect(x, y + half - t / 2, w, t);        // g: middle
    }

    /** A solid picture whose colour follows the name, with a lighter inner panel. */
    static byte[] placeholder(String name) {
        int w = 320, h = 200;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int hash = name.hashCode();
        Color color = Color.getHSBColor((hash & 0xFFFF) / 65535f, 0.45f, 0.85f);
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.brighter());
        g.fillRect(w / 6, h / 6, w * 2 / 3, h * 2 / 3);
        g.dispose();
        return png(image);
    }
}
