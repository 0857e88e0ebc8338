/*
 * Finishes a cloud device action on the main thread: the entity leaves the in-flight set; while
 * the request is still current, a fetched device list replaces the stored one (an expired access
 * signs the account out), listeners are told, and done receives whether the action succeeded.
 */
package app.core;

import android.content.Context;

import java.util.List;

public final class ResultRunnable implements Runnable {
    public final long generation;
    public final Function1 done;
    public final SmartEntity entity;
    public final Object result;
    public final Result2 devices;
    public final Context context;

    public ResultRunnable(long generation, Function1 done, SmartEntity entity, Object result, Result2 devices, Context context) {
        this.generation = generation;
        this.done = done;
        this.entity = entity;
        this.result = result;
        this.devices = devices;
        this.context = context;
    }

    @Override
    public final void run() {
        CloudClient.inFlightIds.remove(entity.id);
        if (generation != CloudClient.generation) {
            done.invoke(Boolean.FALSE);
            return;
        }
        Throwable error = Result2.exceptionOrNull(result);
        if (devices != null && !(devices.value instanceof Failure)) {
            CloudClient.devices = (List) devices.value;
            CloudClient.lastError = "";
        } else if (error != null) {
            if (error instanceof AuthException) {
                CloudClient.signOut(context);
            }
            CloudClient.lastError = CloudClient.errorMessage(error);
        }
        SettingsHelper.notifyListeners();
        done.invoke(error == null);
    }
}
