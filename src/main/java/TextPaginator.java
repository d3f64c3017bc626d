/*
 * Splits a text into lines that fit a box width and groups them into pages, then draws one page
 * centred in the box. setText walks the text once, measuring words with a shared font and calling
 * breakLine whenever a line is full or "/n" appears; "/p" ends a page early. charBounds holds, for
 * line L, its first character at 2L and its last at 2L + 1. lineStarts holds the first line of
 * each page, so page p has lineStarts[p + 1] - lineStarts[p] lines. setSize recomputes the limits
 * and repaginates any stored text, and drawPage reads both arrays.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPaginator {
    private String text;
    private int textLength;
    int width;
    private int height;
    /**
     * Static, so every instance shares the font set by the last constructor call; getFontHeight
     * needs one instance to have been constructed.
     */
    private static Font font;
    private int linesPerPage;
    private int maxLineWidth;
    private int pageCount;
    private int[] lineStarts;
    private int[] charBounds;
    private int lineWidth;
    private int wordLength;
    private int wordWidth;
    private int charIndex;
    private int pageLineCount;
    private int lineEndTotal;
    private int boundsIndex;
    private int pageIndex;

    /**
     * The font is set before setSize because setSize measures its height.
     */
    public TextPaginator() {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        setSize(24, 22);
    }

    // Closes the current line; a non-zero argument keeps the two escape characters out of it.
    private void breakLine(int escaped) {
        ++this.pageLineCount;
        this.lineWidth = 0;
        // With escaped set, charIndex points at the n of "/n", so the line ends two characters
        // back, before the slash, and the next line starts after the n.
        this.charBounds[++this.boundsIndex] = this.charIndex - (escaped << 1);
        this.charBounds[++this.boundsIndex] = this.charIndex + 1;
        // A full page records the line where the next page begins.
        if (this.pageLineCount == this.linesPerPage) {
            ++this.pageCount;
            this.lineEndTotal += this.pageLineCount;
            this.lineStarts[++this.pageIndex] = this.lineEndTotal;
            this.pageLineCount = 0;
        }

    }

    /**
     * An empty string returns early with one empty page. A null string throws.
     */
    public final void setText(String value) {
        this.text = value;
        this.textLength = value.length();
        if (this.textLength == 0) {
            this.lineStarts = new int[2];
            this.pageCount = 0;
            return;
        }
        this.lineStarts = new int[this.textLength + 1];
        this.charBounds = new int[this.textLength << 1];
        this.charIndex = 0;
        this.wordLength = 0;
        this.wordWidth = 0;
        this.lineWidth = 0;
        this.pageLineCount = 0;
        this.lineEndTotal = 0;
        this.pageIndex = 0;
        this.boundsIndex = 0;
        this.lineStarts[this.pageIndex] = 0;
        this.charBounds[this.boundsIndex] = 0;
        this.pageCount = 0;

        while (this.charIndex < this.textLength) {
            String current = value.substring(this.charIndex, this.charIndex + 1);
            if (!current.equals(" ") && !current.equals("/")) {
                // measure the word up to the next space or slash
                this.wordLength = 1;

                while (this.charIndex + this.wordLength < this.textLength && !value.substring(this.charIndex + this.wordLength, this.charIndex + this.wordLength + 1).equals(" ") && !value.substring(this.charIndex + this.wordLength, this.charIndex + this.wordLength + 1).equals("/")) {
                    ++this.wordLength;
                }

                this.wordWidth = font.substringWidth(value, this.charIndex, this.wordLength);
                if (this.wordWidth > this.maxLineWidth) {
                    // a word wider than a line is wrapped character by character
                    for (int offset = 0; offset < this.wordLength; ++offset) {
                        // Measured one character at a time; a partly filled line is continued
                        // rather than broken before the word.
                        this.wordWidth = font.stringWidth(value.substring(this.charIndex, this.charIndex + 1));
                        if (this.lineWidth + this.wordWidth > this.maxLineWidth) {
                            // The line ends before this character, which opens the next line.
                            --this.charIndex;
                            this.breakLine(0);
                            ++this.charIndex;
                            this.lineWidth = this.wordWidth;
                        } else {
                            this.lineWidth += this.wordWidth;
                        }

                        ++this.charIndex;
                    }
                    continue;
                }

                if (this.lineWidth + this.wordWidth > this.maxLineWidth) {
                    // Stepping back makes breakLine end the line on the character before the word,
                    // usually the separator, and start the next line at the word itself.
                    --this.charIndex;
                    this.breakLine(0);
                    this.charIndex += this.wordLength + 1;
                    this.lineWidth = this.wordWidth;
                    continue;
                }

                this.charIndex += this.wordLength;
                this.lineWidth += this.wordWidth;
                continue;
            }

            if (current.equals("/")) {
                ++this.charIndex;
                if (this.charIndex < this.textLength) {
                    String next = value.substring(this.charIndex, this.charIndex + 1);
                    if (next.equals("n") | next.equals("N")) {
                        // "/n" starts a new line
                        if (this.charIndex == this.textLength - 1) {
                            --this.charIndex;
                            break;
                        }

                        this.breakLine(1);
                    } else if (next.equals("p") | next.equals("P")) {
                        // "/p" starts a new page
                        if (this.charIndex == this.textLength - 1) {
                            --this.charIndex;
                            break;
                        }

                        // Same steps as breakLine(1), but the page is closed whatever its line
                        // count.
                        ++this.pageLineCount;
                        this.lineWidth = 0;
                        this.charBounds[++this.boundsIndex] = this.charIndex - 2;
                        this.charBounds[++this.boundsIndex] = this.charIndex + 1;
                        ++this.pageCount;
                        this.lineEndTotal += this.pageLineCount;
                        this.lineStarts[++this.pageIndex] = this.lineEndTotal;
                        this.pageLineCount = 0;
                    } else {
                        // any other character: the slash is plain text
                        --this.charIndex;
                        this.lineWidth += font.stringWidth("/");
                        // A slash that reaches the width exactly stays on this line; one that goes
                        // over steps back and is measured again as the next line's first
                        // character.
                        if (this.lineWidth >= this.maxLineWidth) {
                            if (this.lineWidth > this.maxLineWidth) {
                                --this.charIndex;
                            }

                            this.breakLine(0);
                        }
                    }

                    ++this.charIndex;
                }
                continue;
            }

            this.lineWidth += font.stringWidth(current);
            // A character that reaches the width exactly stays on this line; one that goes over
            // steps back and is measured again as the next line's first character.
            if (this.lineWidth >= this.maxLineWidth) {
                if (this.lineWidth > this.maxLineWidth) {
                    --this.charIndex;
                }

                this.breakLine(0);
            }

            ++this.charIndex;
        }

        // The unfinished line counts as one more line on the last page and ends at the last
        // character read; when the last page closed with nothing after it, no page is added.
        if (this.pageLineCount != 0 || this.lineWidth != 0) {
            ++this.pageCount;
            this.lineEndTotal += this.pageLineCount + 1;
            this.charBounds[++this.boundsIndex] = this.charIndex - 1;
            this.lineStarts[++this.pageIndex] = this.lineEndTotal;
        }
    }

    public static int estimateWidth(String value) {
        // Fixed-width estimate using another text object's character width, not this font.
        return value.length() * GameCanvas.bigText.charWidth;
    }

    public static int getFontHeight() {
        return font.getHeight();
    }

    public final void setSize(int width, int height) {
        // A size below the minimum is rejected, and the previous size and limits stay in place.
        if (width >= 24 && height >= 22) {
            this.width = width;
            this.height = height;
            // With height 60 and a font 16 pixels high, (60 - 2) / 18 gives 3 lines per page.
            this.maxLineWidth = this.width - 4;
            this.linesPerPage = (this.height - 2) / (font.getHeight() + 2);
            if (this.text != null) {
                this.setText(this.text);
            }

        } else {
            System.out.println("TextBox create failed: size too small.");
        }
    }

    public final int getPageCount() {
        // Texts that produced no page still report one, so page 0 can be drawn.
        return Math.max(1, this.pageCount);
    }

    public final void drawPage(Graphics graphics, int x, int y, int page) {
        // Black text normally, white while GameCanvas.pauseOverlay is set.
        if (!GameCanvas.pauseOverlay) {
            graphics.setColor(0, 0, 0);
        } else {
            graphics.setColor(255, 255, 255);
        }

        graphics.setFont(font);

        for (int line = 0; line < this.lineStarts[page + 1] - this.lineStarts[page]; ++line) {
            // Each line is centred on x + width / 2 with anchor 17, Graphics.HCENTER |
            // Graphics.TOP, and the block is centred vertically: height 60, two lines and a
            // 16-pixel font start at y + (60 - 36) / 2 = y + 12, the second line at y + 30.
            graphics.drawString(this.text.substring(this.charBounds[line + this.lineStarts[page] << 1], this.charBounds[(line + this.lineStarts[page] << 1) + 1] + 1), x + (this.width >> 1), y + (this.height - (this.lineStarts[page + 1] - this.lineStarts[page]) * (font.getHeight() + 2) >> 1) + line * (font.getHeight() + 2), 17);
        }

    }
}
