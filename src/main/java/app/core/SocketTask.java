/*
 * Runs one accepted socket connection on its own thread and dispatches on mode. Mode 0 hands the
 * socket to HomeKitServer.handleConnection and, however that ends, removes it from HomeKitServer's
 * pairing, session-name and socket registries and closes it. Any other mode hands it to
 * CompanionServer.handleClient.
 */
package app.core;

import android.content.Context;

import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SocketTask implements Runnable {
    public final byte mode;

    public SocketTask(Context context, Socket socket, byte mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                break;
            default:
                HomeKitServer homeKitServer = HomeKitServer.instance;
                break;
        }
        this.context = context;
        this.socket = socket;
    }

    public final Context context;
    public final Socket socket;

    @Override
    public final void run() {
        byte b = this.mode;
        Socket socket = this.socket;
        Context context = this.context;
        switch (b) {
            case 0: {
                HomeKitServer homeKitServer = HomeKitServer.instance;
                CopyOnWriteArrayList copyOnWriteArrayList = HomeKitServer.sockets;
                ConcurrentHashMap concurrentHashMap = HomeKitServer.socketSessionNames;
                try {
                    // A read timeout is swallowed like any other throwable, and control always
                    // reaches the finally block, so the socket leaves the registries even when
                    // handling throws.
                    homeKitServer.handleConnection(context, socket);
                } catch (SocketTimeoutException unused) {
                } catch (Throwable th) {
                    th.getMessage();
                } finally {
                    // Always forget and close the socket once the connection is over
                    HomeKitServer.clearPairingSocket(socket);
                    // The session-name map is keyed by the socket and the list holds it as an
                    // element, so both removals use this same reference.
                    concurrentHashMap.remove(socket);
                    copyOnWriteArrayList.remove(socket);
                    try {
                        // A failing close is ignored because the connection is already over.
                        socket.close();
                    } catch (Throwable th2) {
                    }
                }
                return;
            }
            default: {
                CompanionServer companionServer = CompanionServer.INSTANCE;
                Object result;
                try {
                    CompanionServer.handleClient(context, socket);
                    // Result is Unit.INSTANCE after a normal return or an Failure wrapping the throwable, and
                    // Result2.exceptionOrNull below is applied to it; on a normal return this method leaves the
                    // socket open.
                    result = Unit.INSTANCE;
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                // Close the socket only when handling the client failed
                if (Result2.exceptionOrNull(result) != null) {
                    try {
                        socket.close();
                    } catch (Throwable unused) {
                    }
                }
                return;
            }
        }
    }
}
