// The per-track seek indexes of one stream; a seek goes to the earliest position that any of them gives.
package app.core;

public final class SeekMapSet {
    public final SeekMapIndex[] maps;

    public SeekMapSet(SeekMapIndex[] maps) {
        this.maps = maps;
    }
}
