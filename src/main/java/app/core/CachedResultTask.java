// Delivers lyrics with their translation to a callback on the main thread: the same lines, each
// carrying its translated text in place of the original.
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class CachedResultTask implements Runnable {
    public final ResultCallback2 callback;
    public final LoadResult result;
    public final List translations;
    /** 0: a fresh translation, 1: one taken from the cache; both are delivered alike. */
    public final byte kind;

    public CachedResultTask(ResultCallback2 callback, LoadResult result, List translations, byte kind) {
        this.callback = callback;
        this.result = result;
        this.translations = translations;
        this.kind = kind;
    }

    @Override
    public final void run() {
        List lines = result.lines;
        ArrayList translated = new ArrayList(lines.size());
        for (int i = 0; i < lines.size(); i++) {
            LyricLine line = (LyricLine) lines.get(i);
            translated.add(i < translations.size() ? new LyricLine(line.timeMs, (String) translations.get(i)) : line);
        }
        callback.deliver(new LoadResult(result.status, translated, String.join("\n", (List<String>) translations), 0));
    }
}
