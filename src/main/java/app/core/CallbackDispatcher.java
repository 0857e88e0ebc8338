/*
 * One-argument callbacks of the home screen and the settings, chosen by kind; first and second
 * are the values bound when the callback was made:
 *  0  quick icon for an ImageView, applied while the view's tag is still the given string
 *  1  a loaded card background bitmap for a GradientCardDrawable
 *  2  a poster for the home layout's art view
 *  3  the cloud's answer to a restore that could not start, handed to the bound restore task
 *  5  release notes found by the updater, shown while the home page is idle
 *  8  the PIN entered to switch to a profile (MainActivity, LabelItem)
 *  9  the PIN entered to open a locked app: runs the bound launch task
 * 10  a city typed on the weather screen (SettingsActivity, ThemeColors): searched, matches listed
 * 11  a folder's new name (SettingsActivity, AppFolder)
 * 12  a new PIN from the settings' PIN dialog
 * 13  the code of the Yandex sign-in (BackgroundTask7 19, bound YandexOAuth): traded for the token
 * 14  an app icon arrived: the bound IconBinder binds it
 * 15  a watch-next poster: shown, and the overlay title hidden behind it
 * 16  the top navigation's id, which the pin chips (or the cards when there are none) lead up to
 * 19  a detected city that the weather cache was checked against (apply2: whether it changed)
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class CallbackDispatcher implements ResultCallback2 {
    public final Object first;
    public final Object second;
    public final byte kind;

    public CallbackDispatcher(Object first, Object second, byte kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0: {
                ImageView view = (ImageView) this.first;
                // A recycled view with another tag keeps what it shows now.
                if (value != null && view.getTag() == this.second) {
                    view.setImageBitmap((Bitmap) value);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                // The drawable draws the bitmap through its shader paint, fitted to its bounds.
                GradientCardDrawable card = (GradientCardDrawable) this.first;
                Bitmap bitmap = (Bitmap) value;
                card.bitmap = bitmap;
                card.shaderPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                card.updateShaderMatrix();
                card.invalidateSelf();
                return Unit.INSTANCE;
            }
            case 2: {
                ImageView view = (ImageView) this.first;
                if (value != null) {
                    view.setImageBitmap((Bitmap) value);
                }
                return Unit.INSTANCE;
            }
            case 3:
                return ((ResultCallback2) this.second).invoke(value);
            case 5: {
                MainActivity activity = (MainActivity) this.first;
                ReleaseNotes notes = (ReleaseNotes) value;
                if (notes != null && !activity.isDestroying && activity.isForeground && activity.activeDialog == null
                        && activity.currentPage == HomeScreen.HOME) {
                    activity.showInfoDialog((ApkUpdater) this.second, notes);
                }
                return Unit.INSTANCE;
            }
            case 8:
                MainActivity.switchProfile((MainActivity) this.first, (LabelItem) this.second, (String) value);
                return Unit.INSTANCE;
            case 9:
                return ((ValueProvider) this.second).getValue();
            case 10: {
                // The city typed on the weather screen is searched on the loader's pool; DispatchTask5
                // kind 2 lists the matches while the screen is still the one shown.
                SettingsActivity activity = (SettingsActivity) this.first;
                String query = String.valueOf(value);
                activity.accessStatus = "Поиск: " + query + "…";
                activity.showSection();
                WeatherLoader loader = activity.settingsStore;
                loader.executor.execute(new DispatchTask(loader, query, new DispatchTask5(activity.newActionTask(), activity, this.second, (byte) 2), (byte) 16));
                return Unit.INSTANCE;
            }
            case 11: {
                SettingsActivity activity = (SettingsActivity) this.first;
                AppFolder folder = (AppFolder) this.second;
                if (activity.library.renameFolder(folder.id, String.valueOf(value))) {
                    activity.showSection();
                }
                return Unit.INSTANCE;
            }
            case 12:
                // The new PIN is asked again (ActionLambda 9); a matching repeat is saved and shown (10, then PinSave).
                return new ActionLambda(this.first, this.second, new SettingsActivity.PinSave((SettingsActivity) this.first), (byte) 9).invoke(value);
            case 13: {
                // TokenFetchTask trades the code on the cloud's executor; ConnectTask 1 stores the
                // token with the devices and reports the outcome in the status line (empty on success).
                SettingsActivity activity = (SettingsActivity) this.first;
                activity.accessStatus = "Подключение…";
                activity.showSection();
                CloudClient.executor.execute(new TokenFetchTask((YandexOAuth) this.second, String.valueOf(value), CloudClient.generation,
                        activity.getApplicationContext(), new SettingsStringAction(activity, (byte) 22)));
                return Unit.INSTANCE;
            }
            case 14:
                ((IconBinder) this.second).bind();
                return Unit.INSTANCE;
            case 15: {
                if (value != null) {
                    ((ImageView) this.first).setImageBitmap((Bitmap) value);
                    ((TextView) this.second).setVisibility(View.GONE);
                }
                return Unit.INSTANCE;
            }
            case 16: {
                int id = ((Integer) value).intValue();
                List pins = (List) this.first;
                List targets = pins.isEmpty() ? (List) this.second : pins;
                for (Object view : targets) {
                    ((View) view).setNextFocusUpId(id);
                }
                return Unit.INSTANCE;
            }
            case 19:
                apply2(((Boolean) value).booleanValue());
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("CallbackDispatcher kind " + this.kind + " takes no value here");
        }
    }

    /** Kind 19: stores the detected city as the automatic one once the cache has been checked against it. */
    public final void apply2(boolean changed) {
        WeatherLoader loader = (WeatherLoader) this.first;
        WeatherCity city = (WeatherCity) this.second;
        loader.prefs.edit().putString("autoCity", city.toJson().toString()).apply();
    }
}
