// Runs one Home Assistant websocket session once it is authenticated: given the socket, a text-frame sender (ResultCallback2) and a text-frame reader (ValueProvider, null at end of stream).
package app.core;

public interface SocketSessionHandler {
    void handle(Object socket, Object send, Object read);
}
