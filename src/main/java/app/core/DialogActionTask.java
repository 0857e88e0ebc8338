/*
 * Bundles the views and state of a smart-home entity dialog, or of an activation-code screen, so
 * that one call() can perform a chosen action later. Two constructors fix mode at 4 and 6, while
 * the general one takes mode as a parameter. Fields are typed loosely and cast back in each
 * branch, so their roles depend on the mode. Entity modes update SettingsHelper and redraw the
 * dialog through SmartHomeDialog.render, or build a choice list for
 * DialogFactory.showChoiceDialog. The last mode restarts an activation-code request on the I/O
 * executor.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

public final class DialogActionTask implements ValueProvider {
    /**
     * Selects the branch of call(): 0 opens a settings action, 1 adds to a folder, 2 unhides, 3
     * lists brightness choices, 4 lists temperature choices and 5 hides. Any other value runs the
     * activation-code refresh.
     */
    public final byte mode;
    /**
     * Holds a SmartEntity in modes 0 to 5 and a MutableInt request counter in the activation mode.
     */
    public final Object data;
    /**
     * Typed as KeyEvent.Callback so it can hold either a Dialog or, in the activation mode, an
     * ImageView.
     */
    public final KeyEvent.Callback dialog;
    public final Object firstRow;
    public final Object secondRow;
    public final Object statusView;
    public final Object detailView;
    public final View scrollView;
    public final Object counterView;
    public final Activity activity;
    public final TextView titleView;
    public final Object themeHolder;
    public final TextView subtitleView;
    public final Holder stateHolder;
    public final Object options;
    public final Object prefs;

    public DialogActionTask(Activity activity, SmartEntity data, Dialog dialog, TextView titleView, TextView subtitleView, LinearLayout firstRow, LinearLayout secondRow, TextView statusView, TextView detailView, HorizontalScrollView scrollView, ThemeColors themeHolder, Holder stateHolder, DoorbellScrollView options, TextView counterView, ScrollContainer prefs, byte mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
        this.dialog = dialog;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.statusView = statusView;
        this.detailView = detailView;
        this.scrollView = scrollView;
        this.themeHolder = themeHolder;
        this.stateHolder = stateHolder;
        this.options = options;
        this.counterView = counterView;
        this.prefs = prefs;
    }

    /**
     * Builds the activation-code task with mode 6. Most fields here receive Holder, BooleanHolder,
     * Handler or list objects rather than the views their names suggest, matching the casts in the
     * default branch of call().
     */
    public DialogActionTask(Holder stateHolder, MutableInt data, ImageView dialog, BooleanHolder statusView, Holder detailView, ArrayList counterView, Holder firstRow, Holder secondRow, View scrollView, Activity activity, TextView titleView, Handler themeHolder, BooleanHolder options, TextView subtitleView, Holder prefs) {
        this.mode = 6;
        this.stateHolder = stateHolder;
        this.data = data;
        this.dialog = dialog;
        this.statusView = statusView;
        this.detailView = detailView;
        this.counterView = counterView;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.scrollView = scrollView;
        this.activity = activity;
        this.titleView = titleView;
        this.themeHolder = themeHolder;
        this.options = options;
        this.subtitleView = subtitleView;
        this.prefs = prefs;
    }

    /**
     * Builds an entity task fixed at mode 4, the temperature choice list, with the same field
     * layout as the general constructor.
     */
    public DialogActionTask(Activity activity, Dialog dialog, HorizontalScrollView scrollView, LinearLayout firstRow, LinearLayout secondRow, TextView titleView, TextView subtitleView, TextView statusView, TextView detailView, TextView counterView, ScrollContainer prefs, Holder stateHolder, DoorbellScrollView options, ThemeColors themeHolder, SmartEntity data) {
        this.mode = 4;
        this.data = data;
        this.activity = activity;
        this.dialog = dialog;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.statusView = statusView;
        this.detailView = detailView;
        this.scrollView = scrollView;
        this.themeHolder = themeHolder;
        this.stateHolder = stateHolder;
        this.options = options;
        this.counterView = counterView;
        this.prefs = prefs;
    }

    @Override
    public final Object getValue() {
        switch (mode) {
            case 0: {
                // Each branch first casts the Object fields back to the types its constructor
                // stored; pairing a constructor with the wrong mode throws ClassCastException
                // here.
                SmartEntity entity = (SmartEntity) this.data;
                Dialog dialog = (Dialog) this.dialog;
                LinearLayout layout = (LinearLayout) this.firstRow;
                LinearLayout layout2 = (LinearLayout) this.secondRow;
                TextView statusText = (TextView) this.statusView;
                TextView detailText = (TextView) this.detailView;
                HorizontalScrollView scrollView = (HorizontalScrollView) this.scrollView;
                ThemeColors theme = (ThemeColors) this.themeHolder;
                DoorbellScrollView options = (DoorbellScrollView) this.options;
                TextView pillText = (TextView) this.counterView;
                ScrollContainer container = (ScrollContainer) this.prefs;
                Activity activity = this.activity;
                TextView title = this.titleView;
                TextView tile = this.subtitleView;
                Holder holder = this.stateHolder;
                // Mode 0 changes nothing itself. It wraps every captured view in a
                // SettingsDialogAction of kind 0 and hands it the folder name that SmartHomeDialog.askFolderName asks for.
                SettingsDialogAction action = new SettingsDialogAction(activity, entity, dialog, title, tile, layout, layout2, statusText, detailText, scrollView, theme, holder, options, pillText, container, (byte) 0);
                SmartHomeDialog.askFolderName(activity, action::invoke);
                return Unit.INSTANCE;
            }
            case 1: {
                SmartEntity entity2 = (SmartEntity) this.data;
                Dialog dialog2 = (Dialog) this.dialog;
                LinearLayout layout3 = (LinearLayout) this.firstRow;
                LinearLayout layout4 = (LinearLayout) this.secondRow;
                TextView tt1 = (TextView) this.statusView;
                TextView tt2 = (TextView) this.detailView;
                HorizontalScrollView scrollView2 = (HorizontalScrollView) this.scrollView;
                ThemeColors colorScheme = (ThemeColors) this.themeHolder;
                DoorbellScrollView settingsPanel = (DoorbellScrollView) this.options;
                TextView pill = (TextView) this.counterView;
                ScrollContainer sheetContainer = (ScrollContainer) this.prefs;
                Set set = SettingsHelper.supportedDomains;
                String entityId = entity2.id;
                // Mode 1 stores the entity through SettingsHelper.addToFolder, then redraws the
                // dialog from the stored state.
                SettingsHelper.addToFolder(this.activity, entityId, "");
                SmartHomeDialog.render(dialog2, this.titleView, this.subtitleView, layout3, layout4, this.activity, tt1, tt2, scrollView2, colorScheme, this.stateHolder, settingsPanel, pill, sheetContainer);
                return Unit.INSTANCE;
            }
            case 2: {
                SmartEntity entity3 = (SmartEntity) this.data;
                Dialog dialog3 = (Dialog) this.dialog;
                LinearLayout layout5 = (LinearLayout) this.firstRow;
                LinearLayout layout6 = (LinearLayout) this.secondRow;
                TextView tileView = (TextView) this.statusView;
                TextView detailText = (TextView) this.detailView;
                HorizontalScrollView scrollView3 = (HorizontalScrollView) this.scrollView;
                ThemeColors theme = (ThemeColors) this.themeHolder;
                DoorbellScrollView options = (DoorbellScrollView) this.options;
                TextView pillText = (TextView) this.counterView;
                ScrollContainer container = (ScrollContainer) this.prefs;
                Set set = SettingsHelper.supportedDomains;
                String entityId = entity3.id;
                // Mode 2 reverses hiding through SettingsHelper.unhideEntity and redraws the same
                // way.
                SettingsHelper.unhideEntity(this.activity, entityId);
                SmartHomeDialog.render(dialog3, this.titleView, this.subtitleView, layout5, layout6, this.activity, tileView, detailText, scrollView3, theme, this.stateHolder, options, pillText, container);
                return Unit.INSTANCE;
            }
            case 3: {
                SmartEntity entity4 = (SmartEntity) this.data;
                Dialog dialog4 = (Dialog) this.dialog;
                LinearLayout layout7 = (LinearLayout) this.firstRow;
                LinearLayout layout8 = (LinearLayout) this.secondRow;
                TextView container = (TextView) this.statusView;
                TextView sheet = (TextView) this.detailView;
                HorizontalScrollView view = (HorizontalScrollView) this.scrollView;
                ThemeColors panel = (ThemeColors) this.themeHolder;
                DoorbellScrollView doorbellView = (DoorbellScrollView) this.options;
                TextView count = (TextView) this.counterView;
                ScrollContainer scroll = (ScrollContainer) this.prefs;
                String entityName = entity4.name;
                // Fixed brightness steps in percent, from full down to off; this order is the
                // order of the choices shown.
                Integer[] arrayOf = new Integer[]{100, 75, 50, 25, 10, 0};
                Iterable levels = CollectionUtils2.toIterable(arrayOf);
                int capacity = CollectionUtils.sizeOf(levels);
                ArrayList choices = new ArrayList<>(capacity);
                Iterator iterator = levels.iterator();
                Activity activity;
                while (true) {
                    boolean hasNext = iterator.hasNext();
                    // activity is read on every pass, including the final pass that exits, so it
                    // is set for the showChoiceDialog call after the loop.
                    activity = this.activity;
                    if (!hasNext) {
                        break;
                    }
                    int level = ((Number) iterator.next()).intValue();
                    // Level 0 gets the fixed label "Выкл." rather than a formatted percentage;
                    // every other level is formatted with the "%" suffix.
                    String str = level == 0 ? "Выкл." : TextFormat.format(level, "%");
                    TextView title = this.titleView;
                    TextView subtitle = this.subtitleView;
                    Holder holder = this.stateHolder;
                    // Each choice gets its own BrightnessAction holding that level and every
                    // dialog view.
                    BrightnessAction action = new BrightnessAction(activity, entity4, level, dialog4, title, subtitle, layout7, layout8, container, sheet, view, panel, holder, doorbellView, count, scroll);
                    Pair2 choice = new Pair2(str, action);
                    choices.add(choice);
                }
                // The entity name is the title of the option list and a fixed caption is its
                // subtitle.
                DialogFactory.showChoiceDialog(activity, entityName, "Управление яркостью", choices);
                return Unit.INSTANCE;
            }
            case 4: {
                SmartEntity entity5 = (SmartEntity) this.data;
                Dialog dialog5 = (Dialog) this.dialog;
                LinearLayout layout9 = (LinearLayout) this.firstRow;
                LinearLayout layout10 = (LinearLayout) this.secondRow;
                TextView container2 = (TextView) this.statusView;
                TextView drawer = (TextView) this.detailView;
                HorizontalScrollView root = (HorizontalScrollView) this.scrollView;
                ThemeColors theme = (ThemeColors) this.themeHolder;
                DoorbellScrollView screen = (DoorbellScrollView) this.options;
                TextView sheet = (TextView) this.counterView;
                ScrollContainer trigger = (ScrollContainer) this.prefs;
                double temp = entity5.targetTemp;
                // A NaN target temperature falls back to 22.0 so the list can still be built.
                if (Double.isNaN(temp)) {
                    temp = 22.0d;
                }
                String entityName = entity5.name;
                String entityState = entity5.detail;
                // Five targets centred on the current value in 1-degree steps; for 21.5 they are
                // 19.5, 20.5, 21.5, 22.5 and 23.5.
                Double[] arrayOf2 = new Double[]{temp - 2.0d, temp - 1.0d, temp, 1.0d + temp, temp + 2.0d};
                Iterable temperatures = CollectionUtils2.toIterable(arrayOf2);
                int capacity = CollectionUtils.sizeOf(temperatures);
                ArrayList choices = new ArrayList<>(capacity);
                Iterator iterator = temperatures.iterator();
                Activity activity;
                while (true) {
                    boolean hasNext = iterator.hasNext();
                    activity = this.activity;
                    if (!hasNext) {
                        break;
                    }
                    double target = ((Number) iterator.next()).doubleValue();
                    // Whole targets keep the integer label; a fractional target such as 21.5 is
                    // shown as "21.5°C", matching what SetTemperatureAction receives.
                    String format = target == Math.rint(target) ? TextFormat.format((int) target, "°C") : String.valueOf(Math.round(target * 100.0d) / 100.0d) + "°C";
                    TextView title = this.titleView;
                    TextView tile = this.subtitleView;
                    Holder holder = this.stateHolder;
                    SetTemperatureAction action2 = new SetTemperatureAction(activity, entity5, target, dialog5, title, tile, layout9, layout10, container2, drawer, root, theme, holder, screen, sheet, trigger);
                    Pair2 choice = new Pair2(format, action2);
                    choices.add(choice);
                }
                // The entity's detail text serves as the subtitle of the temperature list.
                DialogFactory.showChoiceDialog(activity, entityName, entityState, choices);
                return Unit.INSTANCE;
            }
            case 5: {
                SmartEntity entity6 = (SmartEntity) this.data;
                Dialog dialog6 = (Dialog) this.dialog;
                LinearLayout layout11 = (LinearLayout) this.firstRow;
                LinearLayout layout12 = (LinearLayout) this.secondRow;
                TextView statusText = (TextView) this.statusView;
                TextView tile = (TextView) this.detailView;
                HorizontalScrollView scrollView = (HorizontalScrollView) this.scrollView;
                ThemeColors colorScheme = (ThemeColors) this.themeHolder;
                DoorbellScrollView settingsPanel = (DoorbellScrollView) this.options;
                TextView pill = (TextView) this.counterView;
                ScrollContainer sheetContainer = (ScrollContainer) this.prefs;
                Set set = SettingsHelper.supportedDomains;
                String entityId = entity6.id;
                Activity activity = this.activity;
                activity.getClass();
                entityId.getClass();
                // The hidden ids are copied into a mutable set so that add can report whether the
                // id was new.
                Set hidden = ListUtils.toMutableSet(SettingsHelper.getHiddenIds(activity));
                // Storage is written only when the id was not already hidden; a repeated hide just
                // redraws.
                if (hidden.add(entityId)) {
                    List pinned = SettingsHelper.getPinnedIds(activity);
                    // A newly hidden entity is also dropped from the pinned list by keeping every
                    // id that differs from it, and that list is saved before the hidden set.
                    if (pinned.contains(entityId)) {
                        ArrayList remaining = new ArrayList();
                        for (Object element : pinned) {
                            String obj = (String) element;
                            if (!StringUtils2.equal(obj, entityId)) {
                                remaining.add(element);
                            }
                        }
                        SettingsHelper.savePinnedIds(activity, remaining);
                    }
                    SettingsHelper.saveHiddenIds(activity, hidden);
                }
                // The redraw runs in both cases, so after this mode the dialog reflects the stored
                // state.
                SmartHomeDialog.render(dialog6, this.titleView, this.subtitleView, layout11, layout12, this.activity, statusText, tile, scrollView, colorScheme, this.stateHolder, settingsPanel, pill, sheetContainer);
                return Unit.INSTANCE;
            }
            default: {
                // The default branch reads the fields for the activation screen: data is the
                // request counter, dialog is the code image, and the other holders carry buttons,
                // flags and status.
                MutableInt counter = (MutableInt) this.data;
                ImageView codeImage = (ImageView) this.dialog;
                BooleanHolder loading = (BooleanHolder) this.statusView;
                Holder primaryBtn = (Holder) this.detailView;
                ArrayList pills = (ArrayList) this.counterView;
                Holder statusFlag = (Holder) this.firstRow;
                Holder toastRef = (Holder) this.secondRow;
                Handler handler = (Handler) this.themeHolder;
                BooleanHolder cancelled = (BooleanHolder) this.options;
                Holder statusHolder = (Holder) this.prefs;
                Holder prev = this.stateHolder;
                // The previous code is read and the holder cleared at once. A non-blank previous
                // code is then passed to a StringTask of kind 1 on the I/O executor.
                String previousCode = (String) prev.value;
                prev.value = "";
                if (previousCode.length() > 0 && !StringUtils.isBlank(previousCode)) {
                    AppExecutors.ioExecutor.execute(new StringTask(previousCode, (byte) 1));
                }
                // Each call raises the shared counter and keeps the new value as this request's
                // number; both the number and the counter are passed to ActivationRequestTask.
                int thisRequest = ++counter.value;
                // The UI is reset before the request starts: the list is emptied, the code image
                // cleared, loading set to false and the button relabelled "Обновить код".
                ActivationManager.showCode("", pills);
                codeImage.setImageDrawable(null);
                loading.enabled = false;
                Object button = primaryBtn.value;
                // If the primary button is unset, it is reported by name and throw null then
                // raises a NullPointerException.
                if (button == null) {
                    StringUtils2.reportUninitialized("primaryBtn");
                    throw null;
                }
                ((TextView) button).setText("Обновить код");
                // While the new code is fetched the other-account and progress buttons go and the
                // primary button stays usable.
                ActivationManager.updateButtons(statusFlag, toastRef, primaryBtn, false);
                View scrollView = this.scrollView;
                Activity activity = this.activity;
                TextView title = this.titleView;
                // Shows a progress message in the scroll view before the background request
                // begins.
                ActivationManager.setStatus(scrollView, activity, title, "Получение кода активации…", -13058568);
                ThreadPoolExecutor ioExecutor = AppExecutors.ioExecutor;
                TextView tile = this.subtitleView;
                ActivationRequestTask task = new ActivationRequestTask(handler, cancelled, thisRequest, counter, prev, tile, pills, scrollView, activity, title, codeImage, loading, primaryBtn, statusHolder);
                // The network work runs on the I/O executor, not on the calling thread, and
                // receives the Handler and the cancelled flag along with the views.
                ioExecutor.execute(task);
                return Unit.INSTANCE;
            }
        }
    }
}
