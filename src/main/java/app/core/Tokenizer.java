/*
 * Holds two shared splitters, one on ':' and one on '*', together with a per-instance cursor, a
 * list of items and a state byte.
 */
package app.core;

import java.util.ArrayList;

public final class Tokenizer {
    public static final ContextWrapper2 colonSplitter = new ContextWrapper2(new AudioSinkOwner(new SingleCharMatcher(':')));
    public static final ContextWrapper2 starSplitter = new ContextWrapper2(new AudioSinkOwner(new SingleCharMatcher('*')));
    public int position;
    public final ArrayList items = new ArrayList();
    public byte state = 0;
}
