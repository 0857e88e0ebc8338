/*
 * Holds an int permutation with its inverse and a Random; withInsertions builds a larger one by
 * inserting new values at random spots.
 */
package app.core;

import java.util.Arrays;
import java.util.Random;

public final class Permutation {
    public final int[] perm;
    public final Random random;
    public final int[] inverse;

    public Permutation(int[] perm, Random random) {
        this.perm = perm;
        this.random = random;
        // Each entry must be a distinct index below the length for inverse to invert perm.
        this.inverse = new int[perm.length];
        for (int i = 0; i < perm.length; i++) {
            inverse[perm[i]] = i;
        }
    }

    public final Permutation withInsertions(int insertions) {
        int[] positions = new int[insertions];
        int[] values = new int[insertions];
        // Positions fall anywhere in 0..length; the values become a shuffle of 0..insertions-1.
        for (int i = 0; i < insertions; i++) {
            positions[i] = random.nextInt(perm.length + 1);
            int r = random.nextInt(i + 1);
            values[i] = values[r];
            values[r] = i;
        }
        Arrays.sort(positions);
        int[] merged = new int[perm.length + insertions];
        for (int m = 0, i = 0, r = 0; m < perm.length + insertions; m++) {
            if (i < insertions && r == positions[i]) {
                merged[m] = values[i++];
            } else {
                // Old entries shift up by insertions to free 0..insertions-1: [1,0] with one value
                // inserted at position 2 becomes [2,1,0].
                merged[m] = perm[r++];
                if (merged[m] >= 0) merged[m] += insertions;
            }
        }
        return new Permutation(merged, new Random(random.nextLong()));
    }

    public Permutation() {
        this(new Random());
    }

    public Permutation(Random random) {
        this(new int[0], random);
    }
}
