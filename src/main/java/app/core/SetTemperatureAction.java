/*
 * Sends a climate/set_temperature service call for one entity, with the entity id and target
 * temperature bundled into a JSON body. The captured dialog widgets and helpers are not used
 * directly; they are handed to a DialogUiTask that SettingsHelper.callService receives along with
 * the request. execute returns Unit as soon as the call has been handed over. Any exception,
 * including the checked JSONException, escapes unwrapped through sneakyThrow.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

import org.json.JSONObject;

public final class SetTemperatureAction implements ValueProvider {
    public final Activity activity;
    public final SmartEntity entity;
    public final double temperature;
    public final Dialog dialog;
    public final TextView titleView;
    public final TextView subtitleView;
    public final LinearLayout buttonRow;
    public final LinearLayout footerRow;
    public final TextView minusButton;
    public final TextView plusButton;
    public final HorizontalScrollView scrollView;
    public final ThemeColors hvacMode;
    public final Holder climateService;
    public final DoorbellScrollView sensorSource;
    public final TextView statusView;
    public final ScrollContainer callbackHolder;

    /**
     * All arguments are stored as given, with no null checks; row1 and row2 become buttonRow and
     * footerRow, and this order differs from the DialogUiTask argument order in execute.
     */
    public SetTemperatureAction(Activity activity, SmartEntity entity, double temperature,
            Dialog dialog, TextView titleView, TextView subtitleView, LinearLayout row1,
            LinearLayout row2, TextView minusButton, TextView plusButton,
            HorizontalScrollView scrollView, ThemeColors hvacMode, Holder climateService,
            DoorbellScrollView sensorSource, TextView statusView, ScrollContainer callbackHolder) {
        this.activity = activity;
        this.entity = entity;
        this.temperature = temperature;
        this.dialog = dialog;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.buttonRow = row1;
        this.footerRow = row2;
        this.minusButton = minusButton;
        this.plusButton = plusButton;
        this.scrollView = scrollView;
        this.hvacMode = hvacMode;
        this.climateService = climateService;
        this.sensorSource = sensorSource;
        this.statusView = statusView;
        this.callbackHolder = callbackHolder;
    }

    @Override
    public final Object getValue() {
        try {
            Set supportedDomains = SettingsHelper.supportedDomains;
            String entityId = this.entity.id;
            DialogUiTask dialogUiTask = new DialogUiTask((byte) 0, activity, dialog, scrollView, buttonRow, footerRow, titleView, subtitleView, minusButton, plusButton, statusView, callbackHolder, climateService, sensorSource, hvacMode);
            Context applicationContext = this.activity.getApplicationContext();
            // org.json rejects a NaN or infinite double with a JSONException, so such a
            // temperature never reaches callService.
            JSONObject put = new JSONObject().put("entity_id", entityId).put("temperature", this.temperature);
            SettingsHelper.callService(applicationContext, "climate/set_temperature", put, dialogUiTask, null, 16);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only tells the compiler this path ends.
            throw sneakyThrow(thrown);
        }
    }

    // Пробрасывает проверяемое исключение (JSONException) без обёртки.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged
        // without being declared.
        throw (T) thrown;
    }
}
