/*
 * Acts as one callback type whose mode byte picks one of three jobs, with the four Object fields
 * carrying that job's arguments in the order invoke casts them. Mode 0 stores the integer it
 * receives and relinks focus ids. Mode 1 walks a program cursor and collects weighted programs
 * that have a launch intent. Any other mode deletes a profile under the ProfileStore lock and,
 * only when the deletion goes through, closes the dialog and completes the callback.
 */
package app.core;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import ru.brivotra.launcher.MainActivity;

// Callback whose mode selects relinking focus ids, collecting programs from a cursor, or deleting a profile
public final class ProfileDeleteAction implements ResultCallback2 {
    public final byte mode;
    public final Object first, fourth;
    public final Object second, third;

    /**
     * Builds mode 0: first and fourth get the two MutableInt values, second the TextView and third
     * the list, matching the casts in invoke.
     */
    public ProfileDeleteAction(TextView mediaLinks, ArrayList results, MutableInt mutableInt, MutableInt mutableInt2) {
        mode = 0;
        first = mutableInt;
        second = mediaLinks;
        third = results;
        fourth = mutableInt2;
    }

    /**
     * Parameter order differs from field order; each object must sit in the slot its mode casts
     * from, or invoke throws ClassCastException.
     */
    public ProfileDeleteAction(Object first, Object fourth, Object second, Object third, byte mode) {
        this.mode = mode;
        this.first = first;
        this.fourth = fourth;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0:
                MutableInt mutableInt = (MutableInt) first;
                TextView textView = (TextView) second;
                ArrayList arrayList = (ArrayList) third;
                MutableInt mutableInt2 = (MutableInt) fourth;

                // The received value must be an Integer; it overwrites the first counter before
                // updateFocusLinks runs, so the relinking sees the new value.
                mutableInt.value = ((Integer) obj).intValue();
                ActivationManager.updateFocusLinks(textView, arrayList, mutableInt, mutableInt2);

                return Unit.INSTANCE;
            case 1:
                LinkedHashMap linkedHashMap = (LinkedHashMap) first;
                Cursor cursorInstance = (Cursor) obj;

                Config tvChannelRepo= (Config) fourth;
                String str = (String) second;
                ArrayList arrayList2 = (ArrayList) third;

                // Throws NullPointerException on a null cursor before any column lookup.
                cursorInstance.getClass();
                final ProgramColumnIndices idx = new ProgramColumnIndices(cursorInstance);
                while (cursorInstance.moveToNext()) {
                    // A row is skipped when its channel id is not a key in the map or its
                    // browsable column reads 0; otherwise the mapped input id is passed to
                    // readProgram.
                    String input_id = (String) linkedHashMap.get(Config.getLongOrZero(cursorInstance, idx.channelIdIndex));
                    if (input_id == null || Config.getLongOrZero(cursorInstance, idx.browsableIndex) == 0) continue;

                    ReeloItem program = Config.readProgram(cursorInstance, idx, input_id, str);
                    Object tuneIntent = tvChannelRepo.buildLaunchIntent(program);

                    // Programs for which buildLaunchIntent returns null are dropped; kept ones are
                    // paired with the row's weight.
                    if (tuneIntent != null) {
                        Long weight = Config.getLongOrZero(cursorInstance, idx.weightIndex);
                        arrayList2.add(new Pair2(weight, program));
                    }
                }

                return Unit.INSTANCE;
            default:
                Object obj2;
                MainActivity activity = (MainActivity) first;
                LabelItem item = (LabelItem) fourth;
                Dialog dialog = (Dialog) second;
                DispatchTask5 callback = (DispatchTask5) third;

                // The value passed to invoke must be a non-null String; it is used only as the
                // argument to Prefs.isAllowedFor.
                obj.getClass();

                ProfileStore profileStore = ProfileStore.instance;
                String targetId = item.id;
                // Leaving this block early keeps the dialog open
                deletion:
                {
                    synchronized (profileStore) {
                        targetId.getClass();
                        List all = profileStore.getProfiles(activity);
                        // The last remaining profile is never deleted.
                        if (all.size() <= 1) {
                            break deletion;
                        }
                        Iterator it2 = all.iterator();

                        do {
                            if (!it2.hasNext()) {
                                obj2 = null;
                                break;
                            }

                            obj2 = it2.next();
                        } while (!StringUtils2.equal(((LabelItem) obj2).id, targetId));

                        LabelItem found = (LabelItem) obj2;
                        if (found == null) break deletion;

                        // A profile for which shouldShowPicker returns true is deleted only when
                        // Prefs.isAllowedFor accepts the passed string.
                        if (!ProfileStore.shouldShowPicker(activity, found, false, true) || Prefs.isAllowedFor(activity, (String) obj)) {
                            List remaining = new ArrayList();
                            Iterator it4 = all.iterator();

                            while (it4.hasNext()) {
                                Object obj4 = it4.next();
                                if (!StringUtils2.equal(((LabelItem) obj4).id, targetId)) {
                                    remaining.add(obj4);
                                }
                            }

                            boolean isActive = StringUtils2.equal(profileStore.getActiveProfile(activity).id, targetId);
                            // Deleting the active profile is refused when the profile that would
                            // take over is locked and Prefs.isLocked is false. Example: with A
                            // locked, B and C, and B active, removing B would activate A, so the
                            // dialog stays open.
                            if (isActive && ((LabelItem) ListUtils.firstElement(remaining)).kids && !Prefs.isLocked(activity)) {
                                break deletion;
                            }
                            if (isActive) {
                                // Any pending save is cancelled before the list is rewritten.
                                ProfileStore.cancelPendingSave();
                            }

                            ProfileStore.saveProfiles(activity, remaining);
                            // The deleted profile's snap: entry is removed from the profiles
                            // preferences.
                            activity.getApplicationContext().getSharedPreferences("profiles", 0).edit()
                                    .remove("snap:" + targetId).apply();

                            // With only one profile left there is nothing to choose from, so
                            // asking on start is turned off.
                            if (remaining.size() < 2) {
                                ProfileStore.setAskOnStart(activity, false);
                            }

                            if (isActive) {
                                // The first remaining profile becomes active and its snapshot is
                                // restored. Example: deleting active B from A, B, C makes A
                                // active.
                                LabelItem firstProfile = (LabelItem) ListUtils.firstElement(remaining);

                                activity.getApplicationContext().getSharedPreferences("profiles", 0).edit()
                                        .putString("activeId", firstProfile.id).apply();

                                ProfileStore.restoreSnapshot(activity, firstProfile);
                            }
                        } else {
                            break deletion;
                        }
                    }

                    // Reached only when no break left the block, and only after the lock is
                    // released.
                    dialog.dismiss();
                    callback.invoke(null, Boolean.TRUE);
                }
                return Unit.INSTANCE;
        }
    }

}
