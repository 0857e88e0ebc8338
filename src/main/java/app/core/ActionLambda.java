/*
 * Implements ResultCallback2 as one class whose invoke runs one of twelve numbered behaviours, or
 * a default for any other kind. Each behaviour reads first, second and third as its captured
 * values and the invoke argument as the result being delivered. Kinds chain into each other: kind
 * 0 builds a kind 1 instance and hands it to ActivationCache.fetchBackupKey, and kind 9 builds a kind
 * 10 instance for the PIN confirmation dialog. Callers must store values of exactly the types the
 * chosen case casts to, or invoke fails with ClassCastException. Normal paths return
 * Unit.INSTANCE, except kind 1, which returns the doFinal result, and the failure branches of
 * kinds 0 and 1, which return null.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.VpnService;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

// Callback whose behaviour is chosen by kind; first, second and third hold the captured values.
public final class ActionLambda implements ResultCallback2 {
    /**
     * Selects the case in invoke; 0 to 11 each have their own case, and any other value takes the
     * default image-cache case.
     */
    public final byte kind;
    /**
     * Meaning depends on kind; for kind 4, for example, first is the ReeloView, second the
     * URL and third the candidate list.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Builds the kind 8 sync action. target goes into first and activity into second, the reverse
     * of the argument order, and case 8 reads them back that way.
     */
    public ActionLambda(SettingsActivity activity, TaggedValue2 target, ValueProvider callback) {
        this.kind = 8;
        this.second = activity;
        this.first = target;
        this.third = callback;
    }

    /**
     * The values must match the casts in the case for kind; kind 10, for example, expects the
     * expected PIN string, an Activity and a ResultCallback2.
     */
    public ActionLambda(Object first, Object second, Object third, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // app.core.ResultCallback2
    public final Object invoke(Object obj) {
        // Any Throwable from a case, checked or not, goes through rethrow so it leaves invoke
        // unchanged.
        try {
                switch (this.kind) {
                    // Restores settings for the CloudSyncClient passed as obj. With no BackupInfo it
                    // validates a payload fetched by request kind 13 and applies it in the
                    // background. Otherwise it downloads revision data by request kind 14, checks
                    // it and decrypts it through kind 1.
                    case 0: {
                        TaggedValue2 taggedValue2 = (TaggedValue2) this.first;
                        SessionCheck sessionCheck = (SessionCheck) this.second;
                        BackupInfo revisionEntry = (BackupInfo) this.third;
                        CloudSyncClient apiClient = (CloudSyncClient) obj;
                        Context context = apiClient.context;
                        ScopedRequirement scopedRequirement = taggedValue2.name;
                        // The session must still be the one captured in sessionCheck before any
                        // request is made.
                        if (!((Boolean) sessionCheck.getValue()).booleanValue()) {
                            Checks.fail("Check failed.");
                            return null;
                        }
                        // A null entry is accepted only when the requirement is marked optional.
                        if (revisionEntry == null) {
                            if (!scopedRequirement.optional) {
                                Checks.fail("Check failed.");
                                return null;
                            }
                            JSONObject response = CloudSyncClient.request(apiClient, null, null, 13);
                            ResultCallback resultCallback = new ResultCallback(apiClient, sessionCheck, (byte) 0);
                            context.getClass();
                            SecureRandom secureRandom = BackupUtils.secureRandom;
                            // The response is accepted only when exists is true, payload.app
                            // equals the fixed name, version is in range and strings is non-empty.
                            if (!response.optBoolean("exists")) {
                                Failures.illegalArgument("Failed requirement.");
                                return null;
                            }
                            JSONObject payload = response.getJSONObject("payload");
                            if (!StringUtils2.equal(payload.optString("app"), "Redesk")) {
                                Failures.illegalArgument("Failed requirement.");
                                return null;
                            }
                            int version = payload.optInt("version");
                            // This leaves only versions 1 and 2; a missing version reads as 0
                            // through optInt and is refused, as is 3.
                            if (1 > version || version >= 3) {
                                Failures.illegalArgument("Failed requirement.");
                                return null;
                            }
                            if (payload.getJSONObject("strings").length() <= 0) {
                                Failures.illegalArgument("Failed requirement.");
                                return null;
                            }
                            // The payload is applied through applyRestore with a kind 0 ResultCallback
                            // bound to the same apiClient and sessionCheck.
                            BackupUtils.applyRestore(context, resultCallback, new BackgroundTask7(context, payload, (byte) 3));
                        } else {
                            String backupId = revisionEntry.slot;
                            String revision = revisionEntry.revision;
                            // The entry must be in this requirement's list, so only listed backups
                            // are fetched.
                            if (!scopedRequirement.requirements.contains(revisionEntry)) {
                                Checks.fail("Check failed.");
                                return null;
                            }
                            JSONObject backupResponse = CloudSyncClient.request(apiClient, backupId, null, 14);
                            // If the server's current revision differs from the chosen one, the
                            // restore stops with AppException2 and nothing is applied.
                            if (!StringUtils2.equal(backupResponse.optString("revision"), revision)) {
                                throw new AppException2("Копия изменилась. Обновите список и повторите.");
                            }
                            scopedRequirement.matchResponse(backupResponse, revisionEntry);
                            String data = backupResponse.getString("data");
                            SecureRandom secureRandom2 = BackupUtils.secureRandom;
                            data.getClass();
                            // requireHex32 of the downloaded data must reproduce the listed
                            // revision string, tying the data to that revision.
                            if (!revision.equals(BackupUtils.digestPrefix(data))) {
                                Checks.fail("Check failed.");
                                return null;
                            }
                            // The session is checked again after the two network requests, so
                            // nothing is decrypted or written for a session that ended meanwhile.
                            if (!((Boolean) sessionCheck.getValue()).booleanValue()) {
                                Checks.fail("Check failed.");
                                return null;
                            }
                            ActivationCache backupSync = ActivationCache.INSTANCE;
                            // fetchBackupKey receives a kind 1 instance holding the data,
                            // requirement and entry; its result is cast to byte[] and written as
                            // the restored settings.
                            byte[] decrypted = (byte[]) ActivationCache.fetchBackupKey(apiClient, scopedRequirement.scope, backupId, revision, new ActionLambda(data, scopedRequirement, revisionEntry, (byte) 1));
                            // The decrypted bytes are zeroed whether the write succeeds
                            // (Arrays.fill) or throws (ArrayConverter.erase before rethrowing).
                            try {
                                BackupUtils.restoreBackup(context, decrypted, new ResultCallback(apiClient, sessionCheck, (byte) 1));
                            } catch (Throwable error) {
                                ArrayConverter.erase(decrypted);
                                throw error;
                            }
                            Arrays.fill(decrypted, 0, decrypted.length, (byte) 0);
                        }
                        return Unit.INSTANCE;
                    }
                    // Receives the key as obj and decrypts data, the Base64 text of a 12-byte IV
                    // followed by ciphertext. The requirement's scope and the backup id are passed
                    // to initCipher along with them.
                    case 1: {
                        String data = (String) this.first;
                        ScopedRequirement scopedRequirement = (ScopedRequirement) this.second;
                        BackupInfo revisionEntry = (BackupInfo) this.third;
                        byte[] key = (byte[]) obj;
                        try {
                            SecureRandom secureRandom = BackupUtils.secureRandom;
                            String scope = scopedRequirement.scope;
                            String backupId = revisionEntry.slot;
                            // The text length is bounded before decoding, so an oversized string
                            // is refused without being decoded. The decoded size must then be from
                            // 29 to 16777216 bytes, so 20 decoded bytes, for example, are refused.
                            if (data.length() <= 22369624) {
                                byte[] sealed = Base64.getDecoder().decode(data);
                                int length = sealed.length;
                                if (29 <= length && length < 16777217) {
                                    // The first 12 bytes are the IV, the rest is the ciphertext.
                                    return BackupUtils.createCipher(2, key, scope, backupId, Arrays.copyOf(sealed, 12)).doFinal(sealed, 12, sealed.length - 12);
                                }
                                Failures.illegalArgument("Failed requirement.");
                            } else {
                                Failures.illegalArgument("Failed requirement.");
                            }
                            return null;
                        } catch (Exception e) {
                            throw new AppException2("Не удалось расшифровать копию. Настройки не изменены.");
                        }
                    }
                    // Starts the VPN when it is configured; otherwise it opens SettingsActivity on
                    // its vpn section.
                    case 2: {
                        Context appContext = (Context) this.first;
                        Context context = (Context) this.second;
                        ValueProvider onPermissionNeeded = (ValueProvider) this.third;
                        Unit unit = Unit.INSTANCE;
                        if (!SyncScheduler.isSubscriptionActive(appContext)) {
                            Intent intent = new Intent(context, SettingsActivity.class).putExtra("section", "vpn");
                            Navigator.launchIntent(onPermissionNeeded, context, intent);
                        } else {
                            // VpnService.prepare returns a non-null intent while the user has not
                            // granted VPN permission, and that is when onPermissionNeeded runs.
                            // start is called in either case.
                            if (VpnService.prepare(context) != null) {
                                onPermissionNeeded.get();
                            }
                            SyncScheduler.connect(context);
                        }
                        return unit;
                    }
                    // Handles a delivered ConnectionState, but only while isVisible returns true. It
                    // forwards the state read fresh from SyncScheduler to onValue, and checks the
                    // switch when the delivered state is active or starting.
                    case 3: {
                        ValueProvider isVisible = (ValueProvider) this.first;
                        Command switchItem = (Command) this.second;
                        Context context = (Context) this.third;
                        ConnectionState state = (ConnectionState) obj;
                        if ((Boolean) isVisible.get()) {
                            ResultCallback2 onValue = switchItem.valueText;
                            onValue.invoke(SyncScheduler.getStatusText(context));
                            switchItem.setChecked(state.isActive() || state.isStarting());
                        }
                        return Unit.INSTANCE;
                    }
                    // Handles a loaded backdrop bitmap; a result for a URL other than
                    // holder.pendingKey is stale and ignored.
                    case 4: {
                        ReeloView holder = (ReeloView) this.first;
                        String url = (String) this.second;
                        List candidates = (List) this.third;
                        Bitmap bitmap = (Bitmap) obj;
                        Unit unit = Unit.INSTANCE;
                        if (StringUtils2.equal(holder.pendingKey, url)) {
                            if (bitmap == null) {
                                // Fall back to the next candidate, or give up when none is left.
                                if (candidates.size() > 1) {
                                    holder.loadFirst(ListUtils.drop(candidates, 1));
                                } else {
                                    holder.showFallback();
                                }
                            } else {
                                // A loaded bitmap is handed to BackgroundExecutors.worker inside a
                                // kind 22 BackgroundTask3 together with holder and url.
                                BackgroundExecutors.worker.execute(new BackgroundTask3(bitmap, holder, url, (byte) 22, (byte) 0));
                            }
                        }
                        return unit;
                    }
                    // Reads the cursor from its current position to the end. It keeps rows whose
                    // progress column is non-zero and whose item repository.resolve accepts, and
                    // appends each with its time column as a Pair2 to results. The cursor is
                    // not closed here.
                    case 5: {
                        Config repository = (Config) this.first;
                        String source = (String) this.second;
                        ArrayList results = (ArrayList) this.third;
                        Cursor cursor = (Cursor) obj;
                        ProgramColumnIndices columns = new ProgramColumnIndices(cursor);
                        while (cursor.moveToNext()) {
                            if (Config.getLongOrZero(cursor, columns.lastPlaybackPositionMillisIndex) != 0L) {
                                ReeloItem item = Config.readProgram(cursor, columns, "Продолжить просмотр", source);
                                if (repository.buildLaunchIntent(item) != null) {
                                    Long time = Config.getLongOrZero(cursor, columns.lastEngagementTimeUtcMillisIndex);
                                    results.add(new Pair2(time, item));
                                }
                            }
                        }
                        return Unit.INSTANCE;
                    }
                    // Applies a loaded cover only while controller.currentKey still equals url,
                    // recording it as shownUrl. On a null bitmap it starts loading the first
                    // candidate with a CoverRetryCallback for the same url and keeps that load in
                    // currentRequest.
                    case 6: {
                        ImageLoader2 controller = (ImageLoader2) this.first;
                        String url = (String) this.second;
                        List candidates = (List) this.third;
                        Bitmap bitmap = (Bitmap) obj;
                        if (StringUtils2.equal(controller.currentKey, url)) {
                            if (bitmap != null) {
                                if (StringUtils2.equal(controller.currentKey, url)) {
                                    controller.shownUrl = url;
                                    controller.coverView.setBitmap(bitmap);
                                }
                            } else {
                                Config repository = controller.repository;
                                String next = (String) ListUtils.first(candidates);
                                CoverRetryCallback callback = new CoverRetryCallback(controller, url);
                                controller.currentRequest = repository.requestBitmap(next, callback, false);
                            }
                        }
                        return Unit.INSTANCE;
                    }
                    // Delivers an app icon unless the activity is destroyed or finishing. A bitmap
                    // is cached under the app id and the icons are refreshed; a null result asks
                    // the AppIconLoader for the square icon, with a kind 2 IconLoadCallback.
                    case 7: {
                        SettingsActivity activity = (SettingsActivity) this.first;
                        AppEntry app = (AppEntry) this.second;
                        AppIconLoader loader = (AppIconLoader) this.third;
                        Bitmap bitmap = (Bitmap) obj;
                        Set set = SettingsActivity.mainSectionKeys;
                        Unit unit = Unit.INSTANCE;
                        if (!activity.isDestroyed() && !activity.isFinishing()) {
                            if (bitmap != null) {
                                activity.iconCache.put(app.id, bitmap);
                                activity.refreshIcons();
                            } else {
                                loader.loadQuickIcon(app, null, new IconLoadCallback(activity, app, (byte) 2));
                            }
                        }
                        return unit;
                    }
                    // Starts a backup sync for target once the activity reports ready, and runs
                    // onSynced only when isLinkedToBackup returns true.
                    case 8: {
                        SettingsActivity activity = (SettingsActivity) this.second;
                        TaggedValue2 target = (TaggedValue2) this.first;
                        ValueProvider onSynced = (ValueProvider) this.third;
                        Set set = SettingsActivity.mainSectionKeys;
                        if (activity.isReady()) {
                            ActivationCache backupSync = ActivationCache.INSTANCE;
                            if (ActivationCache.isLinkedToBackup(activity, target)) {
                                onSynced.get();
                            }
                        }
                        return Unit.INSTANCE;
                    }
                    // Receives the first PIN entry and opens the confirmation dialog with the same
                    // background; the kind 10 instance carries that PIN as the expected value.
                    case 9: {
                        Activity activity = (Activity) this.first;
                        Bitmap background = (Bitmap) this.second;
                        ResultCallback2 onPinSet = (ResultCallback2) this.third;
                        String pin = (String) obj;
                        // Ask for the same PIN a second time before saving it.
                        DialogFactory.createPinDialog(DialogFactory.instance, activity, "Повторите PIN-код", "Подтвердите 4 цифры",
                                background, new ActionLambda(pin, activity, onPinSet, (byte) 10), 32);
                        return Unit.INSTANCE;
                    }
                    // The PIN is saved and reported through onPinSet only when both entries match
                    // and kids mode does not lock the settings (Prefs.isLockedDown). Both other
                    // outcomes show the same short toast and save nothing.
                    case 10: {
                        String expected = (String) this.first;
                        Activity activity = (Activity) this.second;
                        ResultCallback2 onPinSet = (ResultCallback2) this.third;
                        String pin = (String) obj;
                        if (expected.equals(pin)) {
                            if (!Prefs.isLockedDown(activity)) {
                                Prefs.setPinCode(activity, expected);
                                onPinSet.invoke(expected);
                            } else {
                                Toast.makeText(activity, "PIN-коды не совпали. Попробуйте ещё раз.", 0).show();
                            }
                        } else {
                            Toast.makeText(activity, "PIN-коды не совпали. Попробуйте ещё раз.", 0).show();
                        }
                        return Unit.INSTANCE;
                    }
                    // Paints an app card's background from its icon: a top-left to bottom-right
                    // gradient whose two stops blend the base colour with fixed colours at 0.14
                    // and 0.42, with 12 dp corners.
                    case 11: {
                        KeyedLabel keyedItem = (KeyedLabel) this.first;
                        View card = (FrameLayout) this.second;
                        MainActivity activity = (MainActivity) this.third;
                        Bitmap bitmap = (Bitmap) obj;
                        AppEntry app = (AppEntry) keyedItem;
                        // Prefer the icon's own colour, otherwise a colour derived from the item.
                        int extracted = IconHelper.getDominantColor(app.id, bitmap);
                        // A result of 0 from dominantColor counts as no colour, so the colour
                        // colorForKey derives from the label is used instead.
                        int baseColor = extracted != 0 ? extracted : Prefs.colorForKey(app.label, false);
                        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                                new int[]{ColorUtils.blendColors(0.14F, baseColor, -1), ColorUtils.blendColors(0.42F, baseColor, -16118510)});
                        drawable.setCornerRadius(AppStyle.dpToPx(activity, 12.0F));
                        card.setBackground(drawable);
                        return Unit.INSTANCE;
                    }
                    // When the result obj is true, the image view's current drawable is cached
                    // under the item's key; a null drawable is not cached.
                    default: {
                        ImageView imageView = (ImageView) this.first;
                        HashMap cache = (HashMap) this.second;
                        KeyedLabel item = (KeyedLabel) this.third;
                        if ((Boolean) obj) {
                            Drawable drawable = imageView.getDrawable();
                            if (drawable != null) {
                                cache.put(item.getKey(), drawable);
                            }
                        }
                        return Unit.INSTANCE;
                    }
                }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Because T is erased, the cast is never checked, so checked exceptions leave invoke
     * unwrapped. The RuntimeException return type only lets callers write throw; no value is ever
     * returned.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
