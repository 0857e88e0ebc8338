/*
 * Input of a lazy walk and what steers it: a File root with its WalkDirection (FileWalker), or a
 * text with the MatchFinder that finds each next delimiter (RegexMatchIterator).
 */
package app.core;

public final class SortedSource {
    public final Object source;
    public final Object order;

    public SortedSource(Object source, Object order) {
        this.source = source;
        this.order = order;
    }
}
