/*
 * Stands in for a class when reflection is unavailable. It wraps a Class, compares and hashes by
 * what AppInitializer.getJavaClass returns for each instance, and prints the class with a note.
 * Its static initializer indexes a fixed list of types.
 */
package app.core;

import java.util.ArrayList;

public final class KotlinReflectionStub implements ClassifierRef {
    public final Class jClass;

    public KotlinReflectionStub(Class jClass) {
        this.jClass = jClass;
    }

    static {
        Iterable classes = CollectionUtils2.listOf(new Class[]{ValueProvider.class, ResultCallback2.class, BiAction.class,
                Action3.class, Action4.class, Action5.class, Action6.class, Action7.class, Action8.class, Action9.class,
                Action10.class, Action11.class, Action12.class, Action13.class, Action14.class, Action15.class,
                Action16.class, Action17.class, Action18.class, Action19.class, Action20.class, Action21.class,
                Action22.class});
        ArrayList pairs = new ArrayList(CollectionUtils.sizeOrDefault(classes));
        int i = 0;
        // Pairs each class with its list position, from ValueProvider at 0 through Action22 at 22.
        // The negative check traps int overflow of the counter before a pair is built.
        for (Object element : classes) {
            int next = i + 1;
            if (i < 0) {
                CollectionUtils2.throwIndexOverflow();
                throw null;
            }
            Class cls = (Class) element;
            pairs.add(new Pair2(cls, Integer.valueOf(i)));
            i = next;
        }
        MapUtils.toMap(pairs);
    }

    public final boolean equals(Object obj) {
        return (obj instanceof KotlinReflectionStub) && AppInitializer.getJavaClass(this).equals(AppInitializer.getJavaClass((KotlinReflectionStub) obj));
    }

    public final int hashCode() {
        return AppInitializer.getJavaClass(this).hashCode();
    }

    public final String toString() {
        return this.jClass + " (Kotlin reflection is not available)";
    }
}
