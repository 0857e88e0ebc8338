/*
 * Pairs a CancelToken with the ResultCallback2 tied to it.
 */
package app.core;

public final class BindingPair {
    public final CancelToken key;
    public final ResultCallback2 handler;

    public BindingPair(CancelToken cancelToken, ResultCallback2 resultCallback2) {
        this.key = cancelToken;
        this.handler = resultCallback2;
    }
}
