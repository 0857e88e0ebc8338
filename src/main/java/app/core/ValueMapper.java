/*
 * Implements many small one-argument callbacks in one class. The constructor fixes a captured
 * target and a kind byte. apply casts both the target and its input to the types that kind
 * expects, then performs that kind's action. Most kinds exist for their side effects and return
 * Unit.INSTANCE, while kinds 0, 1, 4, 6 and 7 return a computed value. Any exception, checked or
 * not, leaves apply unchanged through sneakyThrow.
 */
package app.core;

import android.graphics.Bitmap;
import android.view.View;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import ru.brivotra.launcher.SettingsActivity;

public final class ValueMapper implements ResultCallback2, ConnectionFactory {
    /**
     * Selects the branch in apply, and every value from 11 up takes the default one. It must match
     * the runtime type of target, or the casts fail with ClassCastException.
     */
    public final byte kind;
    public final Object target;

    public ValueMapper(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    /** Both callback interfaces name invoke deliver too; either way it runs invoke. */
    @Override
    public final Object deliver(Object input) {
        return invoke(input);
    }

    @Override
    public final Object invoke(Object input) {
        try {
            switch (kind) {
                case 0:
                    // Used when a collection prints itself: an element that is the collection
                    // itself prints as a placeholder instead of recursing, and other elements,
                    // null included, go through String.valueOf.
                    return input == target ? "(this Collection)" : String.valueOf(input);
                case 1: {
                    CancelToken token = (CancelToken) target;
                    ObjectPair pair = (ObjectPair) input;
                    return pair.first == token;
                }
                case 2: {
                    ResultCallback2 callback = (ResultCallback2) target;
                    Bitmap bitmap = (Bitmap) input;
                    // A null bitmap is dropped, so the wrapped callback only sees a loaded one.
                    if (bitmap != null) {
                        callback.apply(bitmap);
                    }
                    return Unit.INSTANCE;
                }
                case 3: {
                    ToggleView toggleView = (ToggleView) target;
                    Boolean bool = (Boolean) input;
                    toggleView.checked = bool.booleanValue();
                    if (!toggleView.checked) {
                        View view = toggleView.indicator;
                        view.setBackground(Prefs.roundedBackground(toggleView.getContext(), -394757, 12.0f, 0, 0.0f));
                    }
                    return Unit.INSTANCE;
                }
                case 4: {
                    TaggedValue2 value2 = (TaggedValue2) target;
                    CloudSyncClient syncClient = (CloudSyncClient) input;
                    return ActivationCache.uploadBackup(syncClient, value2, false);
                }
                case 5: {
                    CallOverlay callOverlay = (CallOverlay) target;
                    Boolean bool2 = (Boolean) input;
                    boolean booleanValue = bool2.booleanValue();
                    // After release the result is ignored, so a late answer cannot touch the
                    // views. The flag is set before populateButtons so the rebuilt buttons use it.
                    if (!callOverlay.released) {
                        callOverlay.doorUnlockable = booleanValue;
                        callOverlay.populateButtons();
                        callOverlay.titleView.setText(booleanValue ? "Команда принята" : "Нет подтверждения от сервера");
                    }
                    return Unit.INSTANCE;
                }
                case 6: {
                    CameraStreamResolver resolver = (CameraStreamResolver) target;
                    URL url = (URL) input;
                    // Opens a connection only for an HLS resolver and a URL that passes the HTTPS
                    // check. Any other case throws IOException, which leaves apply unchecked.
                    if (resolver.isHlsStream() && DeviceJsonUtils.isValidHttpsUrl(url.toString())) {
                        URLConnection connection = url.openConnection();
                        HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                        return httpsConnection;
                    }
                    throw new IOException("Camera stream unavailable");
                }
                case 7: {
                    Set set = (Set) target;
                    String path = (String) input;
                    boolean exactMatch = false;
                    // Stops at the first entry where matchesExact holds for the entry and the
                    // path, or where startsWith holds for the entry and the path plus a slash,
                    // e.g. "a/b/" for path "a/b". An empty set gives false.
                    if (!set.isEmpty()) {
                        Iterator iterator = set.iterator();
                        while (!exactMatch && iterator.hasNext()) {
                            Object element = iterator.next();
                            String prefix = (String) element;
                            boolean matches = StringUtils2.matchesExact(prefix, path);
                            if (!matches) {
                                boolean startsWith = StringUtils3.startsWith(prefix, path.concat("/"), false);
                                exactMatch = startsWith;
                            } else {
                                exactMatch = true;
                            }
                        }
                    }
                    return exactMatch;
                }
                case 8: {
                    BooleanHolder booleanHolder = (BooleanHolder) target;
                    Boolean enabled = (Boolean) input;
                    Set set = SettingsActivity.mainSectionKeys;
                    booleanHolder.enabled = enabled.booleanValue();
                    return Unit.INSTANCE;
                }
                case 9: {
                    AddItemHolder addItemHolder = (AddItemHolder) target;
                    Boolean bool3 = (Boolean) input;
                    addItemHolder.value = bool3.booleanValue();
                    return Unit.INSTANCE;
                }
                case 10: {
                    Holder holder = (Holder) target;
                    View view = (View) input;
                    holder.value = view;
                    return Unit.INSTANCE;
                }
                default: {
                    LauncherView launcherView = (LauncherView) target;
                    Bitmap bitmap = (Bitmap) input;
                    // Redraws only for a real bitmap and only while the view is attached.
                    if (bitmap != null && launcherView.isAttachedToWindow()) {
                        launcherView.invalidate();
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable th) {
            // Catching everything passes the original throwable on, unwrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions (such as IOException from openConnection) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is rethrown as is and the method never
        // returns. The return type only lets callers write throw.
        throw (T) thrown;
    }
}
