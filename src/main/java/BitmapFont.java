/*
 * Draws text from a strip image of fixed-width glyphs. load reads the strip once and builds one
 * recoloured copy per palette. setStyle picks which copy later drawString calls use, and the font
 * keeps that choice between calls. drawString copies one glyph cell per character from that copy,
 * placed by the anchor bits.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Bitmap font
//
//		the font resource is a strip of the characters ' ' to '~', CHAR_WIDTH pixels each
//		one image of the strip per colour palette: white pixels take the palette's first colour,
//		the other opaque pixels its second, transparent ones stay transparent

final class BitmapFont {
    private static final int CHAR_WIDTH = 6;
    private static final char FIRST_CHAR = ' ';
    private static final char LAST_CHAR = '~';
    /**
     * One image per palette, in the palettes' order; image is the one setStyle chose, the first
     * palette's right after load.
     */
    private Image images[];
    private Image image;
    private int height;

    private BitmapFont() {
    }

    static BitmapFont load(String name, int[][] palettes) throws IOException {
        Image strip = Image.createImage(name);
        int width = strip.getWidth();
        BitmapFont font = new BitmapFont();
        font.height = strip.getHeight();
        int pixels[] = new int[width * font.height];
        font.images = new Image[palettes.length];
        for (int p = 0; p < palettes.length; p++) {
            // Read again on each pass because the previous palette overwrote pixels in place. Any
            // non-zero alpha counts as opaque and comes out fully opaque. An empty palettes array
            // fails at images[0].
            strip.getRGB(pixels, 0, width, 0, 0, width, font.height);
            for (int i = 0; i < pixels.length; i++) {
                if ((pixels[i] & 0xFF000000) != 0) {
                    int colour = (pixels[i] & 0xFFFFFF) == 0xFFFFFF ? palettes[p][0] : palettes[p][1];
                    pixels[i] = 0xFF000000 | colour;
                }
            }
            font.images[p] = Image.createRGBImage(pixels, width, font.height, true);
        }
        font.image = font.images[0];
        return font;
    }

    void setStyle(int style) {
        image = images[style];
    }

    void drawString(Graphics g, String text, int x, int y, int anchor) {
        // For "AB", width 12: HCENTER at x 64 starts at 58, and RIGHT at x 100 starts at 88. Only
        // BOTTOM moves y; other vertical bits leave y as the top edge.
        int width = text.length() * CHAR_WIDTH;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        // A character outside ' '..'~' draws nothing but still takes its cell, since x comes from
        // the index. 'A' (65) is read from strip x (65 - 32) * 6 = 198.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch >= FIRST_CHAR && ch <= LAST_CHAR) {
                g.drawRegion(image, (ch - FIRST_CHAR) * CHAR_WIDTH, 0, CHAR_WIDTH, height, Sprite.TRANS_NONE,
                        x + (i * CHAR_WIDTH), y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
