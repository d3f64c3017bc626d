import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    // Glyph layout: letters from 0, digits from digitBase, symbols from symbolBase.
    private Image[] glyphs;
    private byte baseIndex = 0;
    private byte digitBase = 26;
    public byte symbolBase = 36;
    private char[] symbols;
    public byte charWidth = 7;
    private byte lineHeight = 10;
    private static byte[] fullSetExtraGlyphs;
    private static byte[] letterSetExtraGlyphs;

    public final void loadGlyphs(ImageLoader loader, String fontPrefix, int languageIndex, int glyphWidth, int glyphHeight, boolean fullSet) {
        this.charWidth = (byte)glyphWidth;
        this.lineHeight = (byte)glyphHeight;
        int baseCount;
        byte[] extraGlyphs;
        if (fullSet) {
            baseCount = 48;
            extraGlyphs = fullSetExtraGlyphs;
        } else {
            baseCount = 26;
            extraGlyphs = letterSetExtraGlyphs;
        }
        // Glyph count is a base block plus an extra count for this language; language 0 adds nothing,
        // language 3 with fullSet true gives 48 + 16 = 64 images.
        this.glyphs = new Image[baseCount + extraGlyphs[languageIndex]];
        for (int glyph = 0; glyph < baseCount + extraGlyphs[languageIndex]; ++glyph) {
            if (glyph < baseCount) {
                // Base-block glyphs always load from the language code at position 0, so every
                // language shares them.
                this.glyphs[glyph] = loader.loadImage(GameStrings.languageCodes[0] + "_" + fontPrefix + "_" + glyph);
                continue;
            }
            // Glyphs past the base block load under the language code for this language.
            this.glyphs[glyph] = loader.loadImage(GameStrings.languageCodes[languageIndex] + "_" + fontPrefix + "_" + glyph);
        }
    }

    public final void setSymbols(char[] symbols) {
        this.symbols = symbols;
    }

    public static void drawPlain(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(0, 0, 0);
        g.drawString(text, x, y, anchor);
    }

    public final void drawText(Graphics g, String s, int x, int y, int anchor) {
        int drawX = x;
        int drawY = y;
        // HCENTER centres horizontally and RIGHT right-aligns; with neither set, x is the left edge.
        if ((anchor & Graphics.HCENTER) > 0) {
            drawX = x - s.length() * this.charWidth / 2;
        } else if ((anchor & Graphics.RIGHT) > 0) {
            drawX = x - s.length() * this.charWidth;
        }
        // VCENTER centres the line vertically and BOTTOM puts its bottom at y.
        if ((anchor & Graphics.VCENTER) > 0) {
            drawY = y - this.lineHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) > 0) {
            drawY = y - this.lineHeight;
        }
        for (int ci = 0; ci < s.length(); ++ci) {
            // Upper and lower case letters map to the same glyph, starting at index 0.
            if ((s.charAt(ci) >= 'a' && s.charAt(ci) <= 'z') || (s.charAt(ci) >= 'A' && s.charAt(ci) <= 'Z')) {
                if (s.charAt(ci) >= 'a') {
                    g.drawImage(this.glyphs[0 + (s.charAt(ci) - 97)], drawX + this.charWidth * ci, drawY, 0);
                    continue;
                }
                g.drawImage(this.glyphs[0 + (s.charAt(ci) - 65)], drawX + this.charWidth * ci, drawY, 0);
                continue;
            }
            // A negative digitBase sends digits to the symbol search instead.
            if (s.charAt(ci) >= '0' && s.charAt(ci) <= '9' && this.digitBase >= 0) {
                g.drawImage(this.glyphs[this.digitBase + (s.charAt(ci) - 48)], drawX + this.charWidth * ci, drawY, 0);
                continue;
            }
            boolean found = false;
            // Assumes setSymbols has been called; the glyph used is symbolBase plus the symbol's
            // position in the array.
            for (int si = 0; si < this.symbols.length; ++si) {
                if (this.symbols[si] != s.charAt(ci)) continue;
                g.drawImage(this.glyphs[this.symbolBase + si], drawX + this.charWidth * ci, drawY, 0);
                found = true;
                break;
            }
            if (found) continue;
            // Characters with no glyph fall back to the device font, centred in their cell.
            g.drawString(new StringBuffer().append(s.charAt(ci)).toString(), drawX + this.charWidth * ci + this.charWidth / 2, drawY, 17);
        }
    }

    static {
        // Index 0 stays 0, so that font set has no glyphs past the base block.
        byte[] byArray = new byte[5];
        byArray[1] = 12;
        byArray[2] = 9;
        byArray[3] = 16;
        byArray[4] = 8;
        fullSetExtraGlyphs = byArray;
        byte[] byArray2 = new byte[5];
        byArray2[1] = 12;
        byArray2[2] = 9;
        byArray2[3] = 16;
        byArray2[4] = 8;
        letterSetExtraGlyphs = byArray2;
    }

}
