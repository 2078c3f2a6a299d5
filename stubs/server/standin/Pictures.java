/*
 * Stand-in for the organization directory and the organization servers, used by the tests and
 * the start. This file draws the PNG pictures those servers hand out: captcha images and
 * personnel photos. It draws pixels itself (a 5x7 digit font), so it needs no system fonts.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.imageio.ImageIO;

final class Pictures {

    /** Rows of each digit 0-9, 5 pixels wide and 7 high, '1' for ink. */
    private static final String[] DIGITS = {
            "01110100011001110101110011000101110", "00100011000010000100001000010001110",
            "01110100010000100010001000100011111", "11111000100010000010000011000101110",
            "00010001100101010010111110001000010", "11111100001111000001000011000101110",
            "00110010001000011110100011000101110", "11111000010001000100010000100001000",
            "01110100011000101110100011000101110", "01110100011000101111000010001001100"};

    private Pictures() {
    }

    /** The captcha text in dark digits on a light ground, each digit shifted a little, with noise. */
    static byte[] captcha(String text, Random random) throws IOException {
        int scale = 4, w = 20 + text.length() * 7 * scale, h = 9 * scale + 20;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, w, h, 0xf4f1e8);
        for (int i = 0; i < text.length(); i++) {
            int ink = (random.nextInt(0x60) << 16) | (random.nextInt(0x60) << 8) | random.nextInt(0x80);
            digit(img, text.charAt(i) - '0', 10 + i * 7 * scale + random.nextInt(scale), 6 + random.nextInt(2 * scale), scale, ink);
        }
        for (int n = 0; n < 6; n++) {
            int x0 = random.nextInt(w), y0 = random.nextInt(h), x1 = random.nextInt(w), y1 = random.nextInt(h);
            for (int t = 0; t <= 100; t++) img.setRGB(x0 + (x1 - x0) * t / 100, y0 + (y1 - y0) * t / 100, 0x8a7f70);
        }
        for (int n = 0; n < w * h / 12; n++) img.setRGB(random.nextInt(w), random.nextInt(h), random.nextInt(0xffffff));
        return png(img);
    }

    /** A square in the person's colour with the personnel code in white. */
    static byte[] avatar(Store.Person p) {
        String code = String.valueOf(p.code);
        int scale = 2, w = Math.max(48, code.length() * 6 * scale + 8), h = 48;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int color = 0x607d8b;
        try { color = Integer.parseInt(p.color.replace("#", ""), 16); } catch (Exception ignored) { }
        fill(img, 0, 0, w, h, color);
        int x = (w - code.length() * 6 * scale) / 2 + scale;
        for (int i = 0; i < code.length(); i++) digit(img, code.charAt(i) - '0', x + i * 6 * scale, (h - 7 * scale) / 2, scale, 0xffffff);
        try {
            return png(img);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void digit(BufferedImage img, int d, int x, int y, int scale, int ink) {
        for (int row = 0; row < 7; row++)
            for (int col = 0; col < 5; col++)
                if (DIGITS[d].charAt(row * 5 + col) == '1') fill(img, x + col * scale, y + row * scale, scale, scale, ink);
    }

    private static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
        for (int i = Math.max(0, x); i < Math.min(img.getWidth(), x + w); i++)
            for (int j = Math.max(0, y); j < Math.min(img.getHeight(), y + h); j++) img.setRGB(i, j, rgb);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
