/*
 * Encodes two URLs to 340-pixel bitmaps and reads each back with its own small decoder. The
 * decoder samples the module grid, reads the format bits to get the error level and mask, then
 * walks the data modules in zigzag order, unmasking each. It then deinterleaves the blocks' data
 * codewords and parses one byte-mode segment. functionModules marks the modules that carry no
 * data; the two tables cover versions 1 to 10 at level L only, and no error correction is applied.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The companion URL's QR code, read back by a separate byte-mode decoder (EC level L). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrEncoderTest {
    /**
     * Error correction codewords per block, indexed by version minus one; BLOCKS gives the block
     * count the same way.
     */
    private static final int[] ECC_PER_BLOCK = {7, 10, 15, 20, 26, 18, 20, 24, 30, 18};
    private static final int[] BLOCKS = {1, 1, 1, 1, 1, 2, 2, 2, 2, 4};

    @Test
    public void companionUrlsDecodeBack() {
        String url = "http://192.168.1.20:8642/?key=9f3a61c0d2e4b8a7c5f10e2d";
        StringBuilder longUrl = new StringBuilder(url).append("&note=");
        // Appends until the text is at least 230 UTF-8 bytes; at level L that much needs version 9
        // or 10, whose data is split over several blocks, while the short URL fits a single block.
        while (longUrl.toString().getBytes(StandardCharsets.UTF_8).length < 230) {
            longUrl.append("\u043f\u0440\u0438\u0432\u0435\u0442-");
        }
        for (String text : new String[]{url, longUrl.toString()}) {
            Bitmap bitmap = QrEncoder.encodeToBitmap(340, text);
            assertNotNull(bitmap);
            assertEquals(text, decode(bitmap));
        }
    }

    private static String decode(Bitmap bitmap) {
        int first = 0;
        // Walks the diagonal to the first opaque black pixel, the finder's top-left corner.
        while (bitmap.getPixel(first, first) != 0xFF000000) {
            first++; // the finder's corner, after a border two modules wide
        }
        // The border is two modules wide, so the corner sits two cells in; for example, a cell of
        // 8 pixels puts the corner at 16.
        int cell = first / 2;
        // Modules across the image minus the border on both sides; with cell 8 and a 264-pixel
        // bitmap, 33 - 4 = 29 modules.
        int size = bitmap.getWidth() / cell - 4;
        boolean[][] dark = new boolean[size][size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Samples the centre of each cell, shifted by the two-module border.
                dark[y][x] = bitmap.getPixel((x + 2) * cell + cell / 2, (y + 2) * cell + cell / 2) == 0xFF000000;
            }
        }
        // Each version adds 4 modules to 17, so 29 modules gives version 3.
        int version = (size - 17) / 4;
        int format = 0;
        // The 15 format bits come from the copy around the top-left finder: down column 8 skipping
        // the timing row 6, then leftwards along row 8 skipping the timing column.
        for (int i = 0; i <= 5; i++) format |= bit(dark[i][8], i);
        format |= bit(dark[7][8], 6) | bit(dark[8][8], 7) | bit(dark[8][7], 8);
        for (int i = 9; i < 15; i++) format |= bit(dark[8][14 - i], i);
        // Removes the fixed mask applied to the format bits; the top two bits are then the error
        // level, where 1 means L, and the next three are the mask pattern.
        format ^= 0x5412;
        assertEquals("error correction level L", 1, format >>> 13);
        int mask = (format >>> 10) & 7;
        boolean[][] function = functionModules(version, size);
        // Every module outside the function patterns carries data; whole codewords take raw / 8 of
        // them, and leftover remainder bits are ignored.
        int raw = 0;
        for (boolean[] row : function) for (boolean f : row) if (!f) raw++;
        byte[] codewords = new byte[raw / 8];
        int index = 0;
        // Moves over column pairs from the right edge leftwards; column 6 holds the vertical
        // timing line, so the pair that would start at 6 starts at 5 instead.
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) right = 5;
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    // Directions alternate: the first pair reads upwards from the bottom and the
                    // next downwards; for example, size 21 and right 20 give (21 & 2) == 0, so
                    // upwards.
                    int y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
                    if (!function[y][x] && index < codewords.length * 8) {
                        // A module's bit is its colour XOR the mask at that spot, packed most
                        // significant bit first.
                        boolean value = dark[y][x] ^ maskBit(mask, x, y);
                        if (value) codewords[index >>> 3] |= (byte) (0x80 >>> (index & 7));
                        index++;
                    }
                }
            }
        }
        int blocks = BLOCKS[version - 1];
        int shortLen = codewords.length / blocks;
        int shortData = shortLen - ECC_PER_BLOCK[version - 1];
        // Blocks hold shortLen codewords or one more, and the first shortCount are the short ones;
        // for example, version 10 has 346 codewords in 4 blocks, so shortLen is 86, shortData 68
        // and shortCount 2.
        int shortCount = blocks - codewords.length % blocks;
        byte[] data = new byte[codewords.length - blocks * ECC_PER_BLOCK[version - 1]];
        int k = 0;
        for (int b = 0; b < blocks; b++) {
            // Data codewords are interleaved one from each block in turn; only long blocks have an
            // entry at i == shortData, where the short blocks' missing slots shift the index down
            // by shortCount, so for version 10 blocks 2 and 3 take codewords 272 and 273.
            for (int i = 0; i < shortData || i == shortData && b >= shortCount; i++) {
                data[k++] = codewords[i * blocks + b - (i == shortData ? shortCount : 0)];
            }
        }
        int[] pos = {0};
        // Mode indicator 4 is byte mode; the character count field is 8 bits below version 10 and
        // 16 from version 10 on.
        assertEquals("byte mode", 4, read(data, pos, 4));
        int length = read(data, pos, version < 10 ? 8 : 16);
        byte[] text = new byte[length];
        for (int i = 0; i < length; i++) text[i] = (byte) read(data, pos, 8);
        return new String(text, StandardCharsets.UTF_8);
    }

    private static int bit(boolean dark, int i) {
        return dark ? 1 << i : 0;
    }

    /**
     * Reads count bits, most significant first, from the cursor pos[0] and advances it; the array
     * lets the caller keep the position across calls.
     */
    private static int read(byte[] data, int[] pos, int count) {
        int value = 0;
        for (int i = 0; i < count; i++, pos[0]++) {
            value = value << 1 | (data[pos[0] >>> 3] >>> (7 - (pos[0] & 7)) & 1);
        }
        return value;
    }

    /**
     * The eight mask conditions, chosen by the 3-bit mask from the format bits; a true result
     * means the module's colour was inverted.
     */
    private static boolean maskBit(int mask, int x, int y) {
        switch (mask) {
            case 0: return (x + y) % 2 == 0;
            case 1: return y % 2 == 0;
            case 2: return x % 3 == 0;
            case 3: return (x + y) % 3 == 0;
            case 4: return (x / 3 + y / 2) % 2 == 0;
            case 5: return x * y % 2 + x * y % 3 == 0;
            case 6: return (x * y % 2 + x * y % 3) % 2 == 0;
            default: return ((x + y) % 2 + x * y % 3) % 2 == 0;
        }
    }

    /** Finders with separators and format areas, timing lines, alignment patterns, version areas. */
    private static boolean[][] functionModules(int version, int size) {
        boolean[][] f = new boolean[size][size];
        // Top-left finder with separator and format bits, 9 by 9; the other two finders take 9 by
        // 8 and 8 by 9, the bottom-left one including the fixed dark module.
        fill(f, 0, 0, 9, 9);
        fill(f, 0, size - 8, 9, 8);
        fill(f, size - 8, 0, 8, 9);
        // Timing row 6 and timing column 6 across the whole symbol.
        fill(f, 6, 0, 1, size);
        fill(f, 0, 6, size, 1);
        if (version >= 2) {
            int count = version / 7 + 2;
            // Alignment centres are spaced evenly from size - 7 back towards 6 with an even step;
            // for example, version 7 gives count 3, step (28 + 6 + 1) / 4 * 2 = 16 and size 45, so
            // centres 6, 22 and 38.
            int step = (version * 4 + count * 2 + 1) / (count * 2 - 2) * 2;
            int[] centres = new int[count];
            centres[0] = 6;
            for (int i = count - 1, p = size - 7; i >= 1; i--, p -= step) centres[i] = p;
            for (int a : centres) {
                for (int b : centres) {
                    // Positions that would overlap a finder get no alignment pattern; each other
                    // pattern covers 5 by 5 around its centre.
                    boolean corner = a == 6 && b == 6 || a == 6 && b == size - 7 || a == size - 7 && b == 6;
                    if (!corner) fill(f, a - 2, b - 2, 5, 5);
                }
            }
        }
        if (version >= 7) {
            // Version information blocks, 3 by 6 and 6 by 3, next to the bottom-left and top-right
            // finders.
            fill(f, size - 11, 0, 3, 6);
            fill(f, 0, size - 11, 6, 3);
        }
        return f;
    }

    private static void fill(boolean[][] f, int row, int col, int rows, int cols) {
        for (int r = row; r < row + rows; r++) for (int c = col; c < col + cols; c++) f[r][c] = true;
    }
}
