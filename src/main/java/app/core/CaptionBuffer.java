/*
 * Builds caption text line by line as styled Android spans. Characters go into buffer.
 * updateStyles and updateColors open a span by recording its start offset, and close it by
 * attaching the span up to the current length. A newline turns the buffer into a finished
 * SpannableString with the still-open spans applied, stores it in lines and carries the open spans
 * over to the next line. reset returns every field to its default and runs from the constructor.
 */
package app.core;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;

public final class CaptionBuffer {

    /**
     * Finished lines, oldest first; append trims the list so it stays below maxLines and below 15
     * entries.
     */
    public final ArrayList lines = new ArrayList<>();
    public final SpannableStringBuilder buffer = new SpannableStringBuilder();

    /**
     * Start offsets of open spans in buffer: -1 means no span is open, and 0 after a newline means
     * the span continues from the start of the new line.
     */
    public int colorStart;
    /**
     * Colors of the currently open foreground and background spans.
     */
    public int foreground;
    public int background;
    public int defaultBackground;
    public int pendingFlags;
    public int italicStart;
    public int underlineStart;
    public int backgroundStart;
    public int lineCount;
    public int maxLines;
    public boolean hasStyle;
    public boolean rollUp;
    public boolean flashing;
    public int mode;
    public int indent;
    public int lastRow;
    public int lastColumn;
    public int row;
    public int column;

    /**
     * In makeColor(2,2,2,0) each level above 1 gives 0xFF and opacity 0 gives alpha 0xFF, so the
     * result is 0xFFFFFFFF.
     */
    public static final int COLOR_SOLID_WHITE = makeColor(2, 2, 2, 0);
    public static final int COLOR_SOLID_BLACK = makeColor(0, 0, 0, 0);
    private static final int COLOR_TRANSPARENT = makeColor(0, 0, 0, 3);

    /**
     * Per-index tables of small levels, indexed 0 to 6; entries not set in the static block stay 0
     * or false.
     */
    public static final int[] COLUMNS = new int[7];
    public static final boolean[] ROW_VISIBLE = new boolean[COLUMNS.length];
    public static final int[] ROW_UNDERLINE = new int[COLUMNS.length];
    public static final int[] PEN_SIZES = new int[COLUMNS.length];
    public static final int[] ROW_ITALIC = new int[COLUMNS.length];
    public static final int[] CHAR_COLORS = new int[COLUMNS.length];
    public static final int[] CHAR_OPACITIES = new int[COLUMNS.length];


    public static final int[] CHAR_BACKGROUNDS;

    static {
        CHAR_BACKGROUNDS = new int[COLUMNS.length];
        ROW_ITALIC[0] = 0;
        ROW_ITALIC[1] = 0;
        ROW_ITALIC[2] = 0;
        ROW_ITALIC[3] = 0;
        ROW_ITALIC[4] = 0;
        ROW_ITALIC[5] = 2;
        ROW_ITALIC[6] = 0;

        ROW_UNDERLINE[0] = 0;
        ROW_UNDERLINE[1] = 0;
        ROW_UNDERLINE[2] = 0;
        ROW_UNDERLINE[3] = 0;
        ROW_UNDERLINE[4] = 0;
        ROW_UNDERLINE[5] = 0;
        ROW_UNDERLINE[6] = 2;

        CHAR_OPACITIES[0] = 3;
        CHAR_OPACITIES[1] = 3;
        CHAR_OPACITIES[2] = 3;
        CHAR_OPACITIES[3] = 3;
        CHAR_OPACITIES[4] = 3;
        CHAR_OPACITIES[5] = 3;
        CHAR_OPACITIES[6] = 1;

        ROW_VISIBLE[0] = false;
        ROW_VISIBLE[1] = false;
        ROW_VISIBLE[2] = false;
        ROW_VISIBLE[3] = true;
        ROW_VISIBLE[4] = true;
        ROW_VISIBLE[5] = true;
        ROW_VISIBLE[6] = false;

        CHAR_BACKGROUNDS[0] = COLOR_SOLID_BLACK;
        CHAR_BACKGROUNDS[1] = COLOR_TRANSPARENT;
        CHAR_BACKGROUNDS[2] = COLOR_SOLID_BLACK;
        CHAR_BACKGROUNDS[3] = COLOR_SOLID_BLACK;
        CHAR_BACKGROUNDS[4] = COLOR_TRANSPARENT;
        CHAR_BACKGROUNDS[5] = COLOR_SOLID_BLACK;
        CHAR_BACKGROUNDS[6] = COLOR_SOLID_BLACK;

        PEN_SIZES[0] = 0;
        PEN_SIZES[1] = 1;
        PEN_SIZES[2] = 2;
        PEN_SIZES[3] = 3;
        PEN_SIZES[4] = 4;
        PEN_SIZES[5] = 3;
        PEN_SIZES[6] = 4;

        COLUMNS[5] = 3;
        COLUMNS[6] = 3;

        CHAR_COLORS[0] = COLOR_SOLID_BLACK;
        CHAR_COLORS[1] = COLOR_SOLID_BLACK;
        CHAR_COLORS[2] = COLOR_SOLID_BLACK;
        CHAR_COLORS[3] = COLOR_SOLID_BLACK;
        CHAR_COLORS[4] = COLOR_SOLID_BLACK;
        CHAR_COLORS[5] = COLOR_TRANSPARENT;
        CHAR_COLORS[6] = COLOR_TRANSPARENT;
    }

    public CaptionBuffer() {
        reset();
    }

    /**
     * Converts color components and an opacity level into an ARGB color.
     *
     * @param r the red level; values above 1 give full red.
     * @param g the green level; values above 1 give full green.
     * @param b the blue level; values above 1 give full blue.
     * @param o the opacity level: 2 is half transparent, 3 is fully transparent, others are opaque.
     * @return the ARGB color.
     */
    public static int makeColor(int r, int g, int b, int o) {
        // Each level is checked against a bound of 4 before use.
        StringUtils2.checkIndex(r, 4);
        StringUtils2.checkIndex(g, 4);
        StringUtils2.checkIndex(b, 4);
        StringUtils2.checkIndex(o, 4);

        int alpha;
        // Opacity 0 and 1 are opaque, 2 gives alpha 0x7f and 3 gives alpha 0.
        if (o == 0 || o == 1) {
            alpha = 0xFF;
        } else {
            alpha = o == 2 ? 0x7f : o == 3 ? 0 : 0xFF;
        }

        // Each channel is either off or full: a level of 0 or 1 gives 0x00, and 2 or 3 gives 0xFF.
        int color = Color.argb(alpha, r > 1 ? 0xFF : 0x00,
                g > 1 ? 0xFF : 0x00, b > 1 ? 0xFF : 0x00);
        return color;
    }

    public void append(char ch) {
        SpannableStringBuilder buffer = this.buffer;
        // Ordinary characters just extend the buffer; only a newline ends a line.
        if (ch != '\n') {
            buffer.append(ch);
            return;
        }

        SpannableString lastLine = buildLine();
        this.lines.add(lastLine);
        buffer.clear();

        // Open spans move to offset 0 of the cleared buffer, so their style carries over to the
        // next line.
        if (italicStart != -1) {
            this.italicStart = 0;
        }
        if (underlineStart != -1) {
            this.underlineStart = 0;
        }
        if (colorStart != -1) {
            this.colorStart = 0;
        }
        if (backgroundStart != -1) {
            this.backgroundStart = 0;
        }
        // Removes the oldest lines while the count reaches maxLines or 15. With maxLines 15,
        // adding a 15th line drops the first and leaves 14.
        while (true) {
            if (lines.size() >= this.maxLines || lines.size() >= 15) {
                this.lines.remove(0);
            } else {
                break;
            }
        }
        lineCount = lines.size();
    }

    /**
     * Returns the buffer as an immutable line. Spans already closed in buffer are copied along,
     * and each still-open span is applied from its start to the end of the text.
     */
    public SpannableString buildLine() {
        SpannableStringBuilder builder = new SpannableStringBuilder(buffer);
        int length = builder.length();
        // An empty buffer gets no spans, since a span ending at length 0 would be empty.
        if (length > 0) {
            if (italicStart != -1) {
                builder.setSpan(new StyleSpan(Typeface.ITALIC), italicStart, length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (underlineStart != -1) {
                builder.setSpan(new UnderlineSpan(), underlineStart, length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (colorStart != -1) {
                builder.setSpan(new ForegroundColorSpan(foreground), colorStart, length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (backgroundStart != -1) {
                builder.setSpan(new BackgroundColorSpan(background), backgroundStart, length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return new SpannableString(builder);
    }

    /**
     * Clears all text and drops every open span without attaching it, then restores the defaults:
     * white foreground, default background, at most 15 lines.
     */
    public void reset() {
        lines.clear();
        buffer.clear();
        italicStart = -1;
        underlineStart = -1;
        colorStart = -1;
        backgroundStart = -1;
        lineCount = 0;
        rollUp = false;
        flashing = false;
        mode = 4;
        hasStyle = false;
        indent = 0;
        row = 0;
        column = 0;
        maxLines = 15;
        lastRow = 0;
        lastColumn = 0;
        pendingFlags = 0;
        defaultBackground = COLOR_SOLID_BLACK;
        foreground = COLOR_SOLID_WHITE;
        background = defaultBackground;
    }

    /**
     * Turning a style off attaches its span from the recorded start to the current end, and
     * turning it on records the current end as the start. A style already in the requested state
     * is left alone.
     */
    public void updateStyles(boolean italic, boolean underline) {
        if (italicStart != -1) {
            if (!italic) {
                buffer.setSpan(new StyleSpan(Typeface.ITALIC), italicStart, buffer.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.italicStart = -1;
            }
        } else if (italic) {
            this.italicStart = buffer.length();
        }
        if (underlineStart != -1) {
            if (!underline) {
                buffer.setSpan(new UnderlineSpan(), underlineStart, buffer.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                underlineStart = -1;
            }
        } else if (underline) {
            underlineStart = buffer.length();
        }
    }

    public void updateColors(int fg, int bg) {
        // An open foreground span whose color changes is attached up to here before the new color
        // starts.
        if (colorStart != -1 && foreground != fg) {
            buffer.setSpan(new ForegroundColorSpan(foreground), colorStart, buffer.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            colorStart = -1;
        }
        // White starts no new foreground span and a solid black background starts no new
        // background span; any other color opens one at the current end unless it is already open.
        if (fg != COLOR_SOLID_WHITE && colorStart == -1) {
            colorStart = buffer.length();
            foreground = fg;
        }
        if (backgroundStart != -1 && background != bg) {
            buffer.setSpan(new BackgroundColorSpan(background), backgroundStart, buffer.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            backgroundStart = -1;
        }
        if (bg != COLOR_SOLID_BLACK && backgroundStart == -1) {
            backgroundStart = buffer.length();
            background = bg;
        }
    }
}
