// What a PlayerMessage is delivered to: a renderer or listener that takes an option id and its value on the playback thread.
package app.core;

public interface PlayerMessageTarget {
    void setOption(int optionId, Object value);
}
