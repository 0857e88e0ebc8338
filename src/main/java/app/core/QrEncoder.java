/*
 * Encodes a string as a byte-mode QR code of version 1 to 10 and renders it to an Android Bitmap.
 * encodeToBitmap drives the work: it picks the smallest version that fits the UTF-8 bytes, builds
 * the bit stream, splits it into blocks, gets error correction words from computeEcc and
 * interleaves them. It then draws the function patterns through setModule, which flags each such
 * module in a parallel mask so that data placement and masking leave it alone. After that it
 * places the data bits, scores eight masks and applies the best one with its format bits. The
 * tables are indexed by version, and gfMultiply depends on the log tables that the static
 * initializer fills when the class loads.
 */
package app.core;

import android.graphics.Bitmap;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class QrEncoder {
    /**
     * One row per version, indexed by version minus one. encodeToBitmap reads the columns as total
     * data codewords, error correction codewords per block, then block count and data length of
     * the first group, then the same two for the second group. For example, the last row gives 2 ×
     * 68 + 2 × 69 = 274.
     */
    public static final int[][] eccBlockTable = {
        new int[]{19, 7, 1, 19, 0, 0},
        new int[]{34, 10, 1, 34, 0, 0},
        new int[]{55, 15, 1, 55, 0, 0},
        new int[]{80, 20, 1, 80, 0, 0},
        new int[]{108, 26, 1, 108, 0, 0},
        new int[]{136, 18, 2, 68, 0, 0},
        new int[]{156, 20, 2, 78, 0, 0},
        new int[]{194, 24, 2, 97, 0, 0},
        new int[]{232, 30, 2, 116, 0, 0},
        new int[]{274, 18, 2, 68, 2, 69}
    };
    /**
     * Alignment centre coordinates per version, indexed by version minus one. Every pairing of two
     * entries is a centre except the three corners taken by finders, and version 1 has none.
     */
    public static final int[][] alignmentPositions = {
        new int[0],
        new int[]{6, 18},
        new int[]{6, 22},
        new int[]{6, 26},
        new int[]{6, 30},
        new int[]{6, 34},
        new int[]{6, 22, 38},
        new int[]{6, 24, 42},
        new int[]{6, 26, 46},
        new int[]{6, 28, 50}
    };
    /**
     * Fifteen-bit format words, one per mask index 0 to 7; drawFormatInfo places bit 0 first.
     */
    public static final int[] formatInfos = {
        30660, 29427, 32170, 30877, 26159, 25368, 27713, 26998
    };
    /**
     * Eighteen-bit version words for versions 7 to 10, indexed by version minus seven.
     */
    public static final int[] versionInfos = {
        31892, 34236, 39577, 42195
    };
    /**
     * Holds the generator's powers for exponents 0 to 254, stored twice so that gfMultiply can
     * index a summed log of up to 508 without a modulo.
     */
    public static final int[] gfExp = new int[512];
    public static final int[] gfLog = new int[256];

    /**
     * Returns the Reed-Solomon remainder of the input divided by the degree-size generator
     * polynomial; this remainder is the block's error correction words. The generator is built
     * first with leading coefficient 1 at gp[0], multiplying in one root per degree. Each input
     * byte then passes through a shift register, where the outgoing head XOR the byte scales the
     * generator. Inputs must be 0 to 255, and size must be at least 1 or the arraycopy fails.
     */
    public static int[] computeEcc(int size, int[] input) {
        int[] gp = new int[size + 1];
        gp[0] = 1;
        int root = 1;
        for (int deg = 0; deg < size; deg++) {
            // Going downward reads gp[j] before it is updated, so each step multiplies the
            // previous polynomial by (x + root).
            for (int j = deg; j > -1; j--) {
                gp[j + 1] ^= gfMultiply(gp[j], root);
            }
            root = gfMultiply(root, 2);
        }
        int[] res = new int[size];
        for (int byte2 = 0; byte2 < input.length; byte2++) {
            int factor = input[byte2] ^ res[0];
            // Shifts the remainder one place toward the head and clears the tail before adding
            // factor times the generator.
            System.arraycopy(res, 1, res, 0, size - 1);
            res[size - 1] = 0;
            for (int i = 0; i < size; i++) {
                res[i] = res[i] ^ QrEncoder.gfMultiply(gp[i + 1], factor);
            }
        }
        return res;
    }

    /**
     * Draws a 9×9 square around the centre (cx, cy) by Chebyshev distance: 0 and 1 are dark, 2 is
     * light, 3 is dark and 4 is the light separator. Parts outside the grid, such as column -1 for
     * a centre at 3, are dropped by setModule.
     */
    public static final void drawFinderPattern(int size, boolean[][] grid, boolean[][] functionModules, int cx, int cy) {
        for (int dy = -4; dy < 5; dy++) {
            for (int dx = -4; dx < 5; dx++) {
                int px = cx + dx;
                int py = cy + dy;
                int dist = Math.max(Math.abs(dx), Math.abs(dy));
                boolean isDark = dist != 2 && dist != 4;
                QrEncoder.setModule(size, grid, functionModules, px, py, isDark);
            }
        }
    }

    /**
     * x is the column and y the row. Out-of-range coordinates are ignored without error, and every
     * written module is marked as a function module.
     */
    public static final void setModule(int size, boolean[][] grid, boolean[][] functionModules, int x, int y, boolean dark) {
        if (x < 0 || x >= size || y < 0 || y >= size) {
            return;
        }
        grid[y][x] = dark;
        functionModules[y][x] = true;
    }

    /**
     * Writes the 15 format bits twice: once around the top-left finder, and once split between the
     * top-right and bottom-left corners. It writes the grid directly and never touches the
     * function mask, so callers must reserve these modules first.
     */
    public static void drawFormatInfo(boolean[][] grid, int size, int bits) {
        for (int i = 0; i < 6; i++) {
            grid[i][8] = QrEncoder.getBit(bits, i);
        }
        // Row 6 is skipped because the horizontal timing line crosses column 8 there.
        grid[7][8] = QrEncoder.getBit(bits, 6);
        grid[8][8] = QrEncoder.getBit(bits, 7);
        grid[8][7] = QrEncoder.getBit(bits, 8);
        for (int iv = 9; iv < 15; iv++) {
            grid[8][14 - iv] = QrEncoder.getBit(bits, iv);
        }
        for (int iv2 = 0; iv2 < 8; iv2++) {
            grid[8][size - 1 - iv2] = QrEncoder.getBit(bits, iv2);
        }
        for (int iv3 = 8; iv3 < 15; iv3++) {
            grid[size - 15 + iv3][8] = QrEncoder.getBit(bits, iv3);
        }
    }

    /**
     * Returns null when the UTF-8 bytes exceed 271, the version 10 capacity. The result is square,
     * with a two-module border and a whole number of pixels per module, at least 2.
     */
    public static Bitmap encodeToBitmap(int size, String content) {
        boolean[][] qrGrid = null;
        int version = -1;
        Charset charset = StandardCharsets.UTF_8;
        byte[] data = content.getBytes(charset);
        // Pick the smallest version whose data capacity fits the byte-mode payload.
        for (int v = 1; v < 11; v++) {
            // The byte-mode length field has 8 bits below version 10 and 16 bits from version 10
            // up.
            int countBits = v < 10 ? 8 : 16;
            int[] blocks = eccBlockTable[v - 1];
            int packetOverhead = 4 + countBits;
            int maxBits = blocks[0] * 8;
            // Capacity in whole bytes after the mode and count fields; for version 1 this is (19 ×
            // 8 − 12) / 8 = 17.
            int needed = (maxBits - packetOverhead) / 8;
            if (data.length <= needed) {
                version = v;
            }
            if (version >= 0) {
                break;
            }
        }
        if (version >= 0) {
            int[] blocks2 = eccBlockTable[version - 1];
            int totalTotal = blocks2[0];
            int eccPerBlock = blocks2[1];
            int g1Count = blocks2[2];
            int g1Data = blocks2[3];
            int g2Count = blocks2[4];
            int g2Data = blocks2[5];
            ArrayList<Integer> bitBuffer = new ArrayList<>(totalTotal * 8);
            // Mode indicator 4 marks byte mode and is followed by the byte count.
            QrEncoder.appendBits(bitBuffer, 4, 4);
            QrEncoder.appendBits(bitBuffer, data.length, version < 10 ? 8 : 16);
            for (byte b : data) {
                QrEncoder.appendBits(bitBuffer, b & 255, 8);
            }
            // Terminator of up to four zero bits, shortened when capacity is nearly full. The fit
            // check keeps the remaining count from going negative.
            QrEncoder.appendBits(bitBuffer, 0, Math.min(4, (totalTotal * 8) - bitBuffer.size()));
            while (bitBuffer.size() % 8 != 0) {
                bitBuffer.add(0);
            }
            int[] bytes = new int[totalTotal];
            int maxB = bitBuffer.size() / 8;
            for (int bi = 0; bi < maxB; bi++) {
                int current = 0;
                for (int ri = 0; ri < 8; ri++) {
                    current = (current << 1) | ((Number) bitBuffer.get((bi * 8) + ri)).intValue();
                }
                bytes[bi] = current;
            }
            int padByteIdx = 0;
            for (int pi = maxB; pi < totalTotal; pi++) {
                // Filler bytes alternate 236 and 17, starting with 236, until the data capacity is
                // filled.
                bytes[pi] = padByteIdx % 2 == 0 ? 236 : 17;
                padByteIdx++;
            }
            // First-group blocks take the leading bytes and second-group blocks take the rest;
            // each block is paired with its own error correction words in the same order.
            ArrayList<int[]> dataBlocks = new ArrayList<>();
            ArrayList<int[]> eccBlocks = new ArrayList<>();
            int offset = 0;
            for (int bi2 = 0; bi2 < g1Count; bi2++) {
                int copyEnd = offset + g1Data;
                ArrayChecks.checkToIndex(copyEnd, totalTotal);
                int[] copiedData = Arrays.copyOfRange(bytes, offset, copyEnd);
                offset += g1Data;
                dataBlocks.add(copiedData);
                int[] copiedData2 = QrEncoder.computeEcc(eccPerBlock, copiedData);
                eccBlocks.add(copiedData2);
            }
            for (int bi3 = 0; bi3 < g2Count; bi3++) {
                int copyEnd2 = offset + g2Data;
                ArrayChecks.checkToIndex(copyEnd2, totalTotal);
                int[] copiedData3 = Arrays.copyOfRange(bytes, offset, copyEnd2);
                offset += g2Data;
                dataBlocks.add(copiedData3);
                int[] copiedData4 = QrEncoder.computeEcc(eccPerBlock, copiedData3);
                eccBlocks.add(copiedData4);
            }
            ArrayList streamBuffer = new ArrayList();
            Iterator<int[]> iterator = dataBlocks.iterator();
            // Every table row has at least one first-group block, so this throw is never reached
            // from the table.
            if (!iterator.hasNext()) {
                throw new NoSuchElementException();
            }
            int maxDataLength = iterator.next().length;
            while (iterator.hasNext()) {
                int length = iterator.next().length;
                if (maxDataLength < length) {
                    maxDataLength = length;
                }
            }
            // Interleave data codewords, then error correction codewords, across blocks.
            for (int di = 0; di < maxDataLength; di++) {
                // Shorter blocks drop out of the last round; for version 10, the final data round
                // takes byte 68 only from the two 69-byte blocks.
                for (int[] block : dataBlocks) {
                    if (di < block.length) {
                        streamBuffer.add(block[di]);
                    }
                }
            }
            for (int ei = 0; ei < eccPerBlock; ei++) {
                for (int[] block2 : eccBlocks) {
                    streamBuffer.add(block2[ei]);
                }
            }
            // Side length in modules: 21 at version 1 and 57 at version 10. Finder centres sit at
            // 3 and at size − 4.
            int modCount = (version * 4) + 17;
            boolean[][] grid = new boolean[modCount][modCount];
            boolean[][] fnMask = new boolean[modCount][modCount];
            QrEncoder.drawFinderPattern(modCount, grid, fnMask, 3, 3);
            QrEncoder.drawFinderPattern(modCount, grid, fnMask, (version * 4) + 13, 3);
            QrEncoder.drawFinderPattern(modCount, grid, fnMask, 3, (version * 4) + 13);
            int ti = 8;
            // Timing lines on row 6 and column 6 between the finders, dark on even indices.
            while (ti < (version * 4) + 9) {
                boolean checkSpot = ti % 2 == 0;
                QrEncoder.setModule(modCount, grid, fnMask, ti, 6, checkSpot);
                QrEncoder.setModule(modCount, grid, fnMask, 6, ti, checkSpot);
                ti++;
            }
            int[] alignPositions = alignmentPositions[version - 1];
            for (int c : alignPositions) {
                int position = 0;
                // c serves as the column and ev as the row of each centre; the 5×5 pattern is dark
                // at its centre and on its outer ring.
                while (position < alignPositions.length) {
                    int ev = alignPositions[position];
                    // Skip the alignment patterns that would overlap the finder patterns.
                    if (c != 6 || (ev != 6 && ev != (version * 4) + 10)) {
                        if (c != (version * 4) + 10 || ev != 6) {
                            for (int dr = -2; dr < 3; dr++) {
                                for (int dc = -2; dc < 3; dc++) {
                                    QrEncoder.setModule(modCount, grid, fnMask, c + dc, ev + dr, Math.max(Math.abs(dc), Math.abs(dr)) != 1);
                                }
                            }
                        }
                    }
                    position++;
                }
            }
            // Reserve the format information areas.
            for (int ri2 = 0; ri2 < 9; ri2++) {
                // Modules already taken by the timing lines are skipped so their values survive.
                if (!fnMask[8][ri2]) {
                    QrEncoder.setModule(modCount, grid, fnMask, ri2, 8, false);
                }
                if (!fnMask[ri2][8]) {
                    QrEncoder.setModule(modCount, grid, fnMask, 8, ri2, false);
                }
            }
            // Reserves eight modules on row 8 at the right edge and eight on column 8 at the
            // bottom. The topmost of the bottom ones is then set dark by the next call.
            for (int ci = 0; ci < 8; ci++) {
                QrEncoder.setModule(modCount, grid, fnMask, (version * 4) + 16 - ci, 8, false);
                QrEncoder.setModule(modCount, grid, fnMask, 8, (version * 4) + 16 - ci, false);
            }
            // One always-dark module at column 8, row size − 8, flagged so that masking never
            // flips it.
            QrEncoder.setModule(modCount, grid, fnMask, 8, (version * 4) + 9, true);
            // From version 7 up, two 6×3 copies of the version word go beside the top-right and
            // bottom-left finders.
            if (version >= 7) {
                int vi = versionInfos[version - 7];
                for (int b = 0; b < 18; b++) {
                    boolean bit = ((vi >>> b) & 1) != 0;
                    QrEncoder.setModule(modCount, grid, fnMask, (b % 3) + (version * 4) + 6, b / 3, bit);
                    QrEncoder.setModule(modCount, grid, fnMask, b / 3, (b % 3) + (version * 4) + 6, bit);
                }
            }
            // Place the codeword bits in two-column strips, zigzagging up and down.
            int totalBitsToWrite = streamBuffer.size() * 8;
            int bitIndex = 0;
            boolean rightToLeftFlag = true;
            // Each strip covers columns col and col − 1 and moves left by two. Column 6 holds the
            // vertical timing line, so at 6 the strip shifts to 5 and 4, and every later strip
            // stays one column further left.
            for (int col = (version * 4) + 16; col > 0; col -= 2) {
                if (col == 6) {
                    col--;
                }
                for (int tile = 0; tile < modCount; tile++) {
                    for (int croked = 0; croked < 2; croked++) {
                        // When the flag is true, rows run from bottom to top; otherwise from top
                        // to bottom. The flag flips after each strip.
                        int actRow = rightToLeftFlag ? (((version * 4) + 16) - tile) : tile;
                        int actCol = col - croked;
                        // Function modules are skipped without using up a bit.
                        if (!fnMask[actRow][actCol]) {
                            // Positions after the last codeword still advance bitIndex but stay
                            // light, because grid starts out all false.
                            if (bitIndex < totalBitsToWrite) {
                                Object byteEntry = streamBuffer.get(bitIndex >>> 3);
                                int byteVal = ((Number) byteEntry).intValue();
                                boolean bIsEven = ((byteVal >>> (7 - (bitIndex & 7))) & 1) != 0;
                                grid[actRow][actCol] = bIsEven;
                            }
                            bitIndex++;
                        }
                    }
                }
                rightToLeftFlag = !rightToLeftFlag;
            }
            // Choose the mask pattern with the lowest penalty score.
            int lowestPenalty = Integer.MAX_VALUE;
            int bestMask = 0;
            // Each candidate flips only non-function modules and includes its own format bits
            // before it is scored.
            for (int mIdx = 0; mIdx < 8; mIdx++) {
                boolean[][] maskCandidate = new boolean[modCount][modCount];
                for (int rc = 0; rc < modCount; rc++) {
                    for (int cc = 0; cc < modCount; cc++) {
                        boolean valToFlip = !fnMask[rc][cc] && QrEncoder.getMaskBit(mIdx, cc, rc);
                        maskCandidate[rc][cc] = grid[rc][cc] ^ valToFlip;
                    }
                }
                QrEncoder.drawFormatInfo(maskCandidate, modCount, formatInfos[mIdx]);
                // The penalty counts same-colour runs of five or more in rows and columns, each
                // worth its length minus 2, so a run of 7 adds 5. It also adds 3 for every
                // single-colour 2×2 square, overlapping ones included.
                int score = 0;
                for (int rc2 = 0; rc2 < modCount; rc2++) {
                    int run = 1;
                    for (int cc2 = 1; cc2 < modCount; cc2++) {
                        if (maskCandidate[rc2][cc2] == maskCandidate[rc2][cc2 - 1]) {
                            run++;
                        } else {
                            if (run >= 5) {
                                score += run - 2;
                            }
                            run = 1;
                        }
                    }
                    if (run >= 5) {
                        score += run - 2;
                    }
                }
                for (int cc3 = 0; cc3 < modCount; cc3++) {
                    int run2 = 1;
                    for (int rc3 = 1; rc3 < modCount; rc3++) {
                        if (maskCandidate[rc3][cc3] == maskCandidate[rc3 - 1][cc3]) {
                            run2++;
                        } else {
                            if (run2 >= 5) {
                                score += run2 - 2;
                            }
                            run2 = 1;
                        }
                    }
                    if (run2 >= 5) {
                        score += run2 - 2;
                    }
                }
                for (int rc4 = 0; rc4 < modCount - 1; rc4++) {
                    for (int cc4 = 0; cc4 < modCount - 1; cc4++) {
                        boolean block2x2 = maskCandidate[rc4][cc4] == maskCandidate[rc4][cc4 + 1];
                        if (block2x2 && maskCandidate[rc4][cc4] == maskCandidate[rc4 + 1][cc4] && maskCandidate[rc4][cc4] == maskCandidate[rc4 + 1][cc4 + 1]) {
                            score += 3;
                        }
                    }
                }
                // The strict comparison keeps the lower mask index on a tie.
                if (score < lowestPenalty) {
                    lowestPenalty = score;
                    bestMask = mIdx;
                }
            }
            // Applies the winning mask to the real grid; function modules stay as drawn.
            for (int rr = 0; rr < modCount; rr++) {
                for (int rcc = 0; rcc < modCount; rcc++) {
                    if (!fnMask[rr][rcc]) {
                        boolean fi = QrEncoder.getMaskBit(bestMask, rcc, rr);
                        if (fi) {
                            grid[rr][rcc] = !grid[rr][rcc];
                        }
                    }
                }
            }
            // Format bits are written after masking so they are never flipped.
            QrEncoder.drawFormatInfo(grid, modCount, formatInfos[bestMask]);
            qrGrid = grid;
        }
        if (qrGrid == null) {
            return null;
        }
        int border = 2;
        int totalPhysicalWidth = qrGrid.length + (2 * border);
        // For example, size 300 at version 1 gives 25 modules across and 12 pixels each, for a
        // 300-pixel bitmap. Size 40 gives 1, which is raised to 2, for a 50-pixel bitmap.
        int cellSize = size / totalPhysicalWidth;
        if (cellSize < 2) {
            cellSize = 2;
        }
        int outSize = totalPhysicalWidth * cellSize;
        int[] pixelMatrix = new int[outSize * outSize];
        for (int i = 0; i < pixelMatrix.length; i++) {
            // As ARGB_8888 ints, -1 is opaque white and -16777216 is opaque black.
            pixelMatrix[i] = -1;
        }
        for (int r2 = 0; r2 < qrGrid.length; r2++) {
            for (int c2 = 0; c2 < qrGrid.length; c2++) {
                if (qrGrid[r2][c2]) {
                    int ysp = (r2 + 2) * cellSize;
                    int xsp = (c2 + 2) * cellSize;
                    for (int sy = 0; sy < cellSize; sy++) {
                        int destOffset = ((ysp + sy) * outSize) + xsp;
                        for (int sx = 0; sx < cellSize; sx++) {
                            pixelMatrix[destOffset + sx] = -16777216;
                        }
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixelMatrix, outSize, outSize, Bitmap.Config.ARGB_8888);
    }

    /**
     * Appends the low bitCount bits of value, most significant first, as integers 0 or 1.
     * appendBits(buf, 4, 4) adds 0, 1, 0, 0, and a count of 0 adds nothing.
     */
    public static final void appendBits(ArrayList buffer, int value, int bitCount) {
        for (int i = bitCount - 1; -1 < i; i--) {
            buffer.add((value >>> i) & 1);
        }
    }

    public static final boolean getBit(int v, int pos) {
        return ((v >>> pos) & 1) != 0;
    }

    /**
     * x is the column and y the row; any mask value outside 0 to 6 falls to the last formula.
     */
    public static boolean getMaskBit(int mask, int x, int y) {
        switch (mask) {
            case 0: return (x + y) % 2 == 0;
            case 1: return y % 2 == 0;
            case 2: return x % 3 == 0;
            case 3: return (x + y) % 3 == 0;
            case 4: return ((y / 2) + (x / 3)) % 2 == 0;
            case 5: return ((x * y) % 2) + ((x * y) % 3) == 0;
            case 6: return (((x * y) % 2) + ((x * y) % 3)) % 2 == 0;
            default: return (((y + x) % 2) + ((x * y) % 3)) % 2 == 0;
        }
    }

    /**
     * Multiplies in GF(256) by adding logs. Both arguments must be 0 to 255, and the largest sum,
     * 508, stays inside gfExp.
     */
    public static int gfMultiply(int a, int b) {
        if (a == 0 || b == 0) return 0;
        int idx = gfLog[a] + gfLog[b];
        return gfExp[idx];
    }

    static {
        // GF(256) exponent and logarithm tables for the polynomial 0x11D.
        int p = 1;
        // Doubling p and reducing it when it passes 8 bits visits all 255 nonzero elements. For
        // example, at i = 8, p reaches 256 and becomes 29. gfLog[0] is never set, but gfMultiply
        // returns early on zero.
        for (int i = 0; i < 255; i++) {
            gfExp[i] = p;
            gfExp[i + 255] = p;
            gfLog[p] = i;
            p <<= 1;
            if (p >= 256) {
                p ^= 0x11D;
            }
        }
    }
}
