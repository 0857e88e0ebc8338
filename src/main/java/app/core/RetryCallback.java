// Ends a doorbell action started through the smart-home cloud: frees its id in DoorbellHelper.startingIds and passes the result on, on the main thread.
package app.core;

public final class RetryCallback implements Function1 {
    public final String id;
    public final ResultCallback2 callback;

    public RetryCallback(String id, ResultCallback2 callback) {
        this.id = id;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object value) {
        DoorbellHelper.mainHandler.post(() -> {
            DoorbellHelper.startingIds.remove(this.id);
            this.callback.onResult(value);
        });
        return Unit.INSTANCE;
    }
}
