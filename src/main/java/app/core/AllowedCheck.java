/*
 * Function-reference object that, each time it is invoked, re-evaluates
 * DoorbellHelper.isStillValid with the callback, timestamp, context and doorbell captured at
 * construction.
 */
package app.core;

import android.content.Context;

public final class AllowedCheck extends FunctionRef implements ValueProvider {
    public final ValueProvider callback;
    public final long timestamp;
    public final Context context;
    public final Doorbell doorbell;

    public AllowedCheck(ValueProvider callback, long timestamp, Context context, Doorbell doorbell) {
        // Describes the target as a zero-argument reference named allowed on AppInitializer,
        // together with its JVM signature string.
        super(0, AppInitializer.class, "allowed", 
              "open$allowed(Lkotlin/jvm/functions/Function0;JLandroid/content/Context;Lru/brivotra/launcher/Doorbell;)Z");
        this.callback = callback;
        this.timestamp = timestamp;
        this.context = context;
        this.doorbell = doorbell;
    }

    @Override
    public final Object getValue() {
        return DoorbellHelper.isStillValid(this.callback, this.timestamp, this.context, this.doorbell);
    }
}
