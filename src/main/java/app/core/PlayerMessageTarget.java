// What a PlayerMessage is delivered to: a renderer or listener that takes an option id and its value on the playback thread.
package app.core;

public interface PlayerMessageTarget {
    void setOption(int optionId, Object value);

    /** Delivers a message of a type (its option id) with its payload. */
    default void handleMessage(int messageType, Object payload) throws Message2 {
        setOption(messageType, payload);
    }
}
