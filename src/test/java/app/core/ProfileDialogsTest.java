/*
 * Drives the profile manager's dialogs and the home's profile picker under Robolectric, then
 * checks the profile list, active profile, PIN and kids mode that ProfileStore and Prefs hold.
 * Views are clicked by their visible label, and PINs are typed by pressing keypad keys. setUp
 * builds an uncreated MainActivity as context, clears ProfileStore's cache and shows a plain
 * dialog passed as the manager. The rebuild holder records every value the code hands back after a
 * change. Each step reaches the dialog the previous click opened by taking the latest dialog from
 * ShadowDialog.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.brivotra.launcher.MainActivity;

/** Profiles with PIN through the profile manager's dialogs: the add card's editor and a card's delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileDialogsTest {
    private MainActivity activity;
    private Dialog manager;
    /**
     * Holds the rebuild callback handed to the dialogs; setUp fills it with a lambda that appends
     * each value it receives to rebuilds and returns Unit.INSTANCE.
     */
    private final Holder rebuild = new Holder();
    private final List<Object> rebuilds = new ArrayList<>();

    @Before
    public void setUp() {
        // get() without setup() leaves the activity uncreated, so here it serves only as a Context
        // and a source of SharedPreferences; tests that need the home's UI build their own with
        // setup().
        activity = Robolectric.buildActivity(MainActivity.class).get();
        // ProfileStore.instance is shared across tests, so its cached profile list is dropped and
        // getProfiles reads what this test stored.
        ProfileStore.instance.invalidateCache();
        manager = new Dialog(activity);
        manager.show();
        rebuild.value = (ResultCallback2) value -> {
            rebuilds.add(value);
            return Unit.INSTANCE;
        };
    }

    @Test
    public void addCardEditorSavesTheChosenColourAsANewProfile() {
        // A click with a null view on the add card's listener opens the profile editor as the
        // newest dialog; the size check of 2 after saving shows the store starts with only the
        // default profile.
        new ProfileMenuClickListener(activity, null, new ActionDispatcher(activity, (byte) 2), manager, rebuild).onClick(null);
        Dialog editor = ShadowDialog.getLatestDialog();
        find(editor.getWindow().getDecorView(), "Коралл").performClick();
        find(editor.getWindow().getDecorView(), "Сохранить").performClick();
        List profiles = ProfileStore.instance.getProfiles(activity);
        assertEquals(2, profiles.size());
        LabelItem added = (LabelItem) profiles.get(1);
        // With one existing profile, the new one is expected to be named «Профиль 2».
        assertEquals("Профиль 2", added.name);
        // The colour int the editor keeps for the «Коралл» swatch; the kids profile in later tests
        // uses the same value.
        assertEquals(-1748149, added.color);
        assertFalse(editor.isShowing());
        // Saving must call rebuild exactly once, with FALSE.
        assertEquals(Arrays.asList((Object) Boolean.FALSE), rebuilds);
    }

    @Test
    public void deletingAProfileWaitsForTheRightPin() {
        Prefs.setPinCode(activity, "1234");
        LabelItem guest = new LabelItem(-13664799, "p_guest", "Гость", "", false);
        ProfileStore.saveProfiles(activity, Arrays.asList(new LabelItem(), guest));
        // Opens the guest card's item menu over the manager. Each clickOnItem(1) acts on the
        // newest AlertDialog: the first picks the menu's second item, the second picks the second
        // item of the dialog that choice opened, which leads to the PIN prompt.
        DialogFactory.showItemMenu(manager, null, new ActionDispatcher(activity, (byte) 2), rebuild, guest, activity);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Dialog pin = ShadowDialog.getLatestDialog();
        type(pin, "0000");
        // A wrong PIN deletes nothing, and the same dialog still accepts a second attempt.
        assertEquals(2, ProfileStore.instance.getProfiles(activity).size());
        type(pin, "1234");
        List profiles = ProfileStore.instance.getProfiles(activity);
        assertEquals(1, profiles.size());
        // Only the guest is gone; new LabelItem() carries the id «default».
        assertEquals("default", ((LabelItem) profiles.get(0)).id);
    }

    /** A new name for the active profile, set on the home, renames its entry and keeps each profile once. */
    @Test
    public void renamingTheActiveProfileKeepsEachProfileOnce() {
        ProfileStore.saveProfiles(activity, Arrays.asList(new LabelItem(), new LabelItem(-13664799, "p_guest", "Гость", "", false)));
        // Marks the default profile active directly in the «profiles» preferences under
        // «activeId», as the other tests do.
        activity.getSharedPreferences("profiles", 0).edit().putString("activeId", "default").apply();
        Prefs.putString(activity, "profileName", "Дом");
        // syncActiveProfile carries the home's profileName into the active entry; the test then
        // checks that the name was replaced rather than a third entry added.
        ProfileStore.instance.syncActiveProfile(activity);
        // Drops Prefs' cached values so the reads that follow are not served from memory left by
        // putString.
        Prefs.cache.clear();
        List profiles = ProfileStore.instance.getProfiles(activity);
        assertEquals(2, profiles.size());
        assertEquals("Дом", ((LabelItem) profiles.get(0)).name);
    }

    /** Switching back to a profile restores the Reelo rails it had hidden. */
    @Test
    public void restoringAProfileKeepsItsHiddenRails() {
        // A stored snapshot for the profile id «default», keyed «snap:» plus the id, whose home
        // section lists one hidden rail.
        activity.getSharedPreferences("profiles", 0).edit().putString("snap:default", "{\"version\":1,\"home\":{\"hiddenRails\":[\"Закладки\"]},\"hidden\":[]}").apply();
        ProfileStore.restoreSnapshot(activity, new LabelItem());
        // Restoring writes the rails into the «home» preferences as a string set.
        assertEquals(Collections.singleton("Закладки"), activity.getSharedPreferences("home", 0).getStringSet("hiddenRails", null));
    }

    @Test
    public void profileButtonLeavesTheKidsProfileOnlyWithTheRightPin() {
        Prefs.setPinCode(activity, "1234");
        ProfileStore.saveProfiles(activity, Arrays.asList(new LabelItem(), new LabelItem(-1748149, "p_kids", "Дети", "", true)));
        activity.getSharedPreferences("profiles", 0).edit().putString("activeId", "p_kids").apply();
        Prefs.putBoolean(activity, "kidsMode", true);
        // A fully set-up MainActivity, started while the kids profile is active and kids mode is
        // on.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.openProfile();
        // Picks the default profile in the picker; leaving the kids profile asks for the PIN.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Основной").performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        type(pin, "0000");
        // A wrong PIN keeps the kids profile active.
        assertEquals("p_kids", ProfileStore.instance.getActiveProfile(activity).id);
        type(pin, "1234");
        assertEquals("default", ProfileStore.instance.getActiveProfile(activity).id);
        assertFalse(Prefs.isKidsMode(activity));
    }

    /** The PIN keypad's focused key takes the theme's focused text colour over the focus fill. */
    @Test
    public void theFocusedPinKeyIsReadable() {
        // Builds the keypad dialog directly; the lambda is its result callback and ignores the
        // value.
        Dialog pin = DialogFactory.createPinDialog(DialogFactory.instance, activity, "Введите PIN", "", null, value -> Unit.INSTANCE, 40);
        TextView five = (TextView) find(pin.getWindow().getDecorView(), "5");
        // Calls the key's focus listener by hand with hasFocus true, so the check does not depend
        // on the shadow moving focus.
        five.getOnFocusChangeListener().onFocusChange(five, true);
        assertEquals(Prefs.getThemeColors(activity).focusTextColor, five.getCurrentTextColor());
    }

    /**
     * Presses each digit's key in order; find searches the whole window each time and clicks the
     * first view labelled with that digit.
     */
    public static void type(Dialog pin, String digits) {
        for (char c : digits.toCharArray()) {
            find(pin.getWindow().getDecorView(), String.valueOf(c)).performClick();
        }
    }

    /** The view whose text or content description is label. */
    private static View find(View view, String label) {
        // && binds tighter than ||, so a view matches on its text only when it is a TextView, or
        // on its content description whatever its type; String.valueOf turns a missing description
        // into «null» instead of throwing.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())
                || label.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        // Searches depth-first in child order and returns the first match, so a parent carrying
        // the label wins over its children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing under view carries the label, and the caller's performClick
        // then throws a NullPointerException.
        return null;
    }

    /** A kids profile chosen before any PIN asks for a new one twice: a different repeat saves nothing, the same one saves it. */
    @Test
    public void theNewPinIsSavedOnlyWhenTheRepeatMatches() {
        ProfileStore.saveProfiles(activity, Arrays.asList(new LabelItem(), new LabelItem(-1748149, "p_kids", "Дети", "", true)));
        activity.getSharedPreferences("profiles", 0).edit().putString("activeId", "default").apply();
        // Clears the cache again after saving so the home built next reads the two stored
        // profiles.
        ProfileStore.instance.invalidateCache();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.openProfile();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Дети").performClick();
        // With no PIN set, picking the kids profile asks for a new PIN and then its repeat, each
        // typed into the newest dialog.
        type(ShadowDialog.getLatestDialog(), "1234");
        type(ShadowDialog.getLatestDialog(), "4321");
        // A repeat that differs stores no PIN.
        assertFalse(Prefs.hasPin(activity));
        // The picker is opened again for a second attempt.
        home.openProfile();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Дети").performClick();
        type(ShadowDialog.getLatestDialog(), "1234");
        type(ShadowDialog.getLatestDialog(), "1234");
        assertTrue(Prefs.hasPin(activity));
    }
}
