/*
 * Runs one of five deferred UI actions when execute() is called, chosen by the kind byte fixed at
 * construction. The target holds the receiving activity or EditText, and execute() casts the
 * payload to the type that kind expects. The flag picks between the two branches of each action.
 * Every branch returns Unit.INSTANCE, so callers get no result value, and a target or payload of
 * the wrong type for the kind fails with ClassCastException.
 */
package app.core;

import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Set;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class DeferredAction2 implements ValueProvider {

    public final KeyEvent.Callback target;
    /**
     * Selects the branch in execute(): 0 to 3 are fixed actions, and any other value falls through
     * to the EditText action.
     */
    public final byte kind;
    public final boolean flag;
    public final Object payload;
    @Override
    public final Object getValue() {
        Object obj = this.payload;
        Object obj2 = this.target;
        boolean z = this.flag;
        switch (this.kind) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) obj2;
                String str = ((AppEntry) obj).id;
                LibraryStore libraryStore = settingsActivity.library;
                if (libraryStore == null) {
                    StringUtils2.throwUninitialized("library");
                    throw null;
                }
                // A true flag un-hides the app by removing its id and false hides it; the set is
                // saved before the UI is refreshed and the section shown again.
                if (z) {
                    libraryStore.hiddenApps.remove(str);
                } else {
                    libraryStore.hiddenApps.add(str);
                }
                libraryStore.save();
                settingsActivity.refreshUi();
                settingsActivity.showSection();
                return Unit.INSTANCE;
            case 1:
                SettingsActivity settingsActivity2 = (SettingsActivity) obj2;
                ThemeColors themeColors = (ThemeColors) obj;
                Set set = SettingsActivity.mainSectionKeys;
                if (z) {
                    String quality = settingsActivity2.getPrefs().getString("glassQuality", "light");
                    // Flips between the two qualities: a stored "full" becomes "light", and any
                    // other value, including the default "light" when nothing is stored, becomes
                    // "full".
                    String str2 = StringUtils2.isEqual(quality, "full") ? "light" : "full";
                    settingsActivity2.getPrefs().edit().putString("glassQuality", str2).apply();
                    settingsActivity2.refreshUi();
                    settingsActivity2.showSection();
                } else {
                    settingsActivity2.addInfoItem("Шейдер AGSL поддерживается на Android 13 и выше.", themeColors);
                }
                return Unit.INSTANCE;
            case 2:
                SettingsActivity settingsActivity3 = (SettingsActivity) obj2;
                TaggedValue2 taggedValue2 = (TaggedValue2) obj;
                Set set2 = SettingsActivity.mainSectionKeys;
                // A true flag unregisters everything in ActivationCache and redraws the section.
                // Otherwise the PIN is required before SettingsActionTask2 of kind 2 runs, and a
                // null payload makes the call do nothing.
                if (z) {
                    ActivationCache.INSTANCE.unregisterAll(settingsActivity3);
                    settingsActivity3.showSection();
                } else if (taggedValue2 != null) {
                    settingsActivity3.requirePin(taggedValue2, new SettingsActionTask2(settingsActivity3, taggedValue2, (byte) 2));
                }
                return Unit.INSTANCE;
            case 3:
                MainActivity mainActivity = (MainActivity) obj2;
                Holder holder = (Holder) obj;
                ProfileStore profileStore = ProfileStore.instance;
                // The stored ask-on-start setting is the inverse of flag, so a true flag turns it
                // off; afterwards the callback in the holder is invoked with false.
                ProfileStore.setAskOnStart(mainActivity, !z);
                Object obj4 = holder.value;
                if (obj4 != null) {
                    ((ResultCallback2) obj4).call(Boolean.FALSE);
                } else {
                    // An unset holder ends here: the throw null raises NullPointerException even
                    // if throwUninitialized were to return.
                    StringUtils2.throwUninitialized("rebuild");
                    throw null;
                }
                return Unit.INSTANCE;
            default:
                EditText editText = (EditText) obj2;
                Holder holder2 = (Holder) obj;
                if (z) {
                    // When the text is currently masked, the transformation is cleared to show it
                    // and the label becomes "Скрыть"; otherwise masking is applied and the label
                    // becomes "Показать". Moving the selection to the end keeps the cursor after
                    // the last character.
                    boolean z2 = editText.getTransformationMethod() instanceof PasswordTransformationMethod;
                    editText.setTransformationMethod(z2 ? null : PasswordTransformationMethod.getInstance());
                    editText.setSelection(editText.length());
                    Object obj5 = holder2.value;
                    if (obj5 != null) {
                        ((TextView) obj5).setText(z2 ? "Скрыть" : "Показать");
                    } else {
                        StringUtils2.throwUninitialized("middleTool");
                        throw null;
                    }
                } else {
                    // A false flag only appends a single space to the text.
                    editText.getText().append(" ");
                }
                return Unit.INSTANCE;
        }
    }

    public DeferredAction2(MainActivity settingsActivity, boolean z, Holder storeTest) {
        // Fixes kind 3, so this constructor always builds the ask-on-start action for a
        // MainActivity.
        this.kind = (byte) 3;
        this.target = settingsActivity;
        this.flag = z;
        this.payload = storeTest;
    }

    /**
     * The caller chooses kind here and must pass a target and payload whose types match what
     * execute() casts for that kind.
     */
    public DeferredAction2(boolean z, KeyEvent.Callback obj, Object pinInputView, byte b) {
        this.kind = b;
        this.flag = z;
        this.target = obj;
        this.payload = pinInputView;
    }
}
