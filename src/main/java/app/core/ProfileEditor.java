/*
 * Handles confirmation of the profile dialog, with the typed PIN as argument. With a target
 * profile it rewrites that profile in the stored list; without one it creates a new profile and
 * writes an initial settings snapshot for it. Both branches run while holding the ProfileStore
 * instance's monitor and apply only if the kids and PIN checks pass. The dialog is dismissed and
 * onDone called with the profile and false only when a profile was produced, so a refused PIN or a
 * full list leaves the dialog open.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.brivotra.launcher.MainActivity;

/**
 * Подтверждение диалога профиля: изменяет существующий профиль или создаёт новый,
 * затем закрывает диалог и передаёт профиль в {@link #onDone}.
 */
public final class ProfileEditor implements ResultCallback2 {
    /**
     * The profile being edited, or null to create a new one.
     */
    public final LabelItem profileTarget;
    public final MainActivity activity;
    /**
     * The four holders are read only at confirmation, so they carry the dialog's latest choices.
     */
    public final Holder nameInput;
    public final MutableInt colorInput;
    public final Holder themeInput;
    public final BooleanHolder kidsInput;
    public final Dialog dialog;
    public final DispatchTask5 onDone;

    public ProfileEditor(LabelItem profileTarget, MainActivity activity, Holder nameInput, MutableInt colorInput, Holder themeInput, BooleanHolder kidsInput, Dialog dialog, DispatchTask5 onDone) {
        this.profileTarget = profileTarget; this.activity = activity; this.nameInput = nameInput; this.colorInput = colorInput; this.themeInput = themeInput; this.kidsInput = kidsInput; this.dialog = dialog; this.onDone = onDone;
    }

    @Override
    public final Object invoke(Object arg) {
        try {
            LabelItem p = this.profileTarget;
            MainActivity mainActivity = this.activity;
            Holder nameInput = this.nameInput;
            MutableInt colorInput = this.colorInput;
            Holder themeInput = this.themeInput;
            BooleanHolder kidsInput = this.kidsInput;
            Dialog dialog = this.dialog;
            DispatchTask5 onDone = this.onDone;
            // The argument is the PIN typed in the dialog; it is passed to AppSettings.isAllowed
            // when shouldShowPicker asks for one.
            String pin = (String) arg;
            Unit unit = Unit.INSTANCE;
            LabelItem updated = null;
            if (p != null) {
                ProfileStore store = ProfileStore.instance;
                String cur = p.id;
                String typedName = (String) nameInput.value;
                int col = colorInput.value;
                String picked = (String) themeInput.value;
                boolean pickedKids = kidsInput.enabled;
                // The profile list is read, replaced and saved while holding the store's monitor,
                // so this read-modify-save does not interleave with other code that locks the same
                // store.
                synchronized (store) {
                    List list = store.getProfiles(mainActivity);
                    LabelItem old = null;
                    // Looks the profile up by id in the current stored list. If it is no longer
                    // there, nothing is changed.
                    for (Object item : list) {
                        if (StringUtils2.same(((LabelItem) item).id, cur)) {
                            old = (LabelItem) item;
                            break;
                        }
                    }

                    // Изменение выполняется, только если профиль найден и проверки доступа пройдены.
                    if (old != null && !(pickedKids && !AppSettings.isKidsRestricted(mainActivity)
                            || ProfileStore.shouldShowPicker(mainActivity, old, pickedKids, false) && !AppSettings.isAllowed(mainActivity, pin))) {
                        // The condition above refuses the edit when kids mode is picked while
                        // isKidsRestricted is false, or when a PIN is demanded and isAllowed
                        // rejects it. The name is trimmed and cut to 24 characters, and an empty
                        // result keeps the old name, so "   " changes nothing.
                        String trimmed = StringUtils.truncate(24, StringUtils.trim(typedName).toString());
                        String pulse = trimmed.length() == 0 ? old.name : trimmed;
                        updated = LabelItem.copyWith(old, pulse, col, picked, pickedKids, 1);

                        // Builds a new list in the same order, swapping in the updated item
                        // wherever the id matches.
                        List replaced = new ArrayList(CollectionUtils.size(list));
                        for (LabelItem item : (Iterable<LabelItem>) list) {
                            if (StringUtils2.same(item.id, cur)) {
                                item = updated;
                            }
                            replaced.add(item);
                        }

                        ProfileStore.saveProfiles(mainActivity, replaced);
                        // For the active profile the live "home" preferences are updated and a
                        // fresh snapshot saved. For any other profile only the name and kids flag
                        // inside its stored snapshot JSON are patched, and its other settings stay
                        // as they were.
                        if (StringUtils2.same(store.getActiveProfile(mainActivity).id, cur)) {
                            mainActivity.getApplicationContext().getSharedPreferences("home", Context.MODE_PRIVATE).edit()
                                    .putString("profileName", pulse).putBoolean("kidsMode", pickedKids).putLong("uiRevision", System.currentTimeMillis()).apply();
                            store.saveSnapshot(mainActivity, cur);
                        } else {
                            // A profile without a stored snapshot is left without one. Unparsable
                            // JSON is ignored, and the list change still stands.
                            String raw = mainActivity.getApplicationContext().getSharedPreferences("profiles", Context.MODE_PRIVATE).getString("snap:" + cur, null);
                            if (raw != null) {
                                try {
                                    JSONObject root = new JSONObject(raw);
                                    JSONObject par = root.optJSONObject("home");
                                    if (par == null) {
                                        par = new JSONObject();
                                    }

                                    par.put("profileName", pulse);
                                    par.put("kidsMode", pickedKids);
                                    root.put("home", par);
                                    mainActivity.getApplicationContext().getSharedPreferences("profiles", Context.MODE_PRIVATE).edit()
                                            .putString("snap:" + cur, root.toString()).apply();
                                } catch (Throwable ignore) {
                                }
                            }
                        }
                    }
                }
            } else {
                ProfileStore store = ProfileStore.instance;
                String typedName = (String) nameInput.value;
                int col = colorInput.value;
                String picked = (String) themeInput.value;
                boolean pickedKids = kidsInput.enabled;
                synchronized (store) {
                    // Creation is skipped entirely while StringUtils2.isBusy or isLocked is set.
                    if (!StringUtils2.isBusy && !StringUtils2.isLocked) {
                        List list = store.getProfiles(mainActivity);
                        // At most 6 profiles: a list that already holds 6 refuses creation. The
                        // kids and PIN checks are the same as for editing, with no existing
                        // profile.
                        if (list.size() < 6
                                && !(pickedKids && !AppSettings.isKidsRestricted(mainActivity)
                                || ProfileStore.shouldShowPicker(mainActivity, null, pickedKids, false) && !AppSettings.isAllowed(mainActivity, pin))) {
                            // An empty name gets a default. Kids profiles get "Дети", others get
                            // "Профиль " plus the new count, so a third profile becomes "Профиль
                            // 3".
                            String pulse = StringUtils.truncate(24, StringUtils.trim(typedName).toString());
                            if (pulse.length() == 0) {
                                if (pickedKids) {
                                    pulse = "Дети";
                                } else {
                                    pulse = "Профиль " + (list.size() + 1);
                                }
                            }

                            // The id is "p_" followed by the UUID string cut to 8 characters.
                            String uuid = UUID.randomUUID().toString();
                            String newId = "p_".concat(StringUtils.truncate(8, uuid));
                            LabelItem created = new LabelItem(col, newId, pulse, picked, pickedKids);
                            ProfileStore.saveProfiles(mainActivity, ListUtils.append(list, created));
                            JSONObject snap = (new JSONObject()).put("version", 1);
                            JSONObject home = new JSONObject();
                            // The new profile copies the current favorites from "home" if present.
                            // Theme, background, layout, accent, font and display defaults differ
                            // between kids and regular profiles.
                            String fav = mainActivity.getApplicationContext().getSharedPreferences("home", Context.MODE_PRIVATE).getString("favorites", null);
                            if (fav != null) {
                                home.put("favorites", fav);
                            }

                            home.put("profileName", pulse);
                            home.put("kidsMode", pickedKids);
                            if (pickedKids) {
                                home.put("theme", "consolelight");
                                home.put("bg", "light");
                                home.put("layout", "console");
                                home.put("accent", "cool");
                                home.put("font", "inter");
                                home.put("appsDisplay", "icons");
                                home.put("controlsDisplay", "icons");
                            } else {
                                home.put("theme", "shore");
                                home.put("bg", "photo");
                                home.put("layout", "dock");
                                home.put("accent", "none");
                                home.put("font", "manrope");
                                home.put("appsDisplay", "both");
                                home.put("controlsDisplay", "icons");
                            }

                            snap.put("home", home);
                            snap.put("hidden", new JSONArray());
                            // The snapshot is stored under "snap:" plus the id, the same key the
                            // edit branch patches.
                            mainActivity.getApplicationContext().getSharedPreferences("profiles", Context.MODE_PRIVATE).edit()
                                    .putString("snap:".concat(newId), snap.toString()).apply();
                            updated = created;
                        }
                    }
                }
            }

            if (updated != null) {
                dialog.dismiss();
                onDone.invoke(updated, Boolean.FALSE);
            }
            return unit;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Пробрасывает проверяемые исключения (например, JSONException) без объявления.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
