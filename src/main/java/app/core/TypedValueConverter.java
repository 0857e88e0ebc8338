/*
 * A single function object whose byte mode picks one small conversion. The conversions include
 * hex-formatting a byte, reading a label or text, building string keys for pairs, events and
 * entities, decoding numeric character references, checking weak references, getting iterators,
 * and clearing launcher preview overrides. Several modes only check that the value is non-null and
 * return Unit.INSTANCE. The value must have the type that its mode casts to, or the call
 * throws ClassCastException.
 */
package app.core;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class TypedValueConverter implements ResultCallback2 {
    public final byte mode;

    public TypedValueConverter(final byte mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(final Object value) {
        final Object result;
        switch (this.mode) {
            case 0:
                ((Boolean) value).getClass();
                result = Unit.INSTANCE;
                break;
            case 1:
                Object[] args = new Object[1];
                args[0] = (Byte) value;
                // Lowercase two-digit hex. Formatter treats a negative Byte as unsigned, so -1
                // becomes "ff" and 10 becomes "0a".
                result = String.format("%02x", Arrays.copyOf(args, 1));
                break;
            case 2:
                Result2 it = (Result2) value;
                result = Unit.INSTANCE;
                break;
            case 3:
                CloudSyncClient client = (CloudSyncClient) value;
                client.getClass();
                ActivationCache backupSync = ActivationCache.INSTANCE;
                // Returns the fetched backup directly instead of going through result.
                return ActivationCache.fetchBackup(client);
            case 4:
                AppEntry entry = (AppEntry) value;
                entry.getClass();
                result = entry.label;
                break;
            case 5:
                WeakReference drawableRef = (WeakReference) value;
                drawableRef.getClass();
                GlassDrawable drawable = (GlassDrawable) drawableRef.get();
                // Returns true only when the drawable has been collected. A live drawable always
                // gives false.
                if (drawable == null) {
                    return true;
                } else {
                    View view = (View) drawable.viewRef.get();
                    // getVisibility() == 0 means VISIBLE. A view that is visible and shown is
                    // redrawn now. Otherwise the drawable is flagged to update its location later.
                    if (view != null && view.getVisibility() == 0 && view.isShown()) {
                        drawable.invalidateSelf();
                    } else {
                        drawable.needsLocationUpdate = true;
                    }

                    return false;
                }
            case 6:
                WeakReference reference = (WeakReference) value;
                reference.getClass();
                // True once the referent has been cleared.
                return reference.get() == null;
            case 7:
                Object[] unsignedArgs = new Object[1];
                // Masking to 0–255 gives an unsigned int, so -1 formats as "FF".
                unsignedArgs[0] = (Byte) value & 255;
                result = String.format("%02X", Arrays.copyOf(unsignedArgs, 1));
                break;
            case 8:
                LyricLine line = (LyricLine) value;
                line.getClass();
                result = line.text;
                break;
            case 9:
                CalendarEvent event = (CalendarEvent) value;
                Pair2[] eventPairs = MainActivity.pairs;
                event.getClass();
                // Key in the form "startMs:title", for example "1000:Lunch".
                return event.startMs + ":" + event.title;
            case 10:
                Pair2 pair = (Pair2) value;
                Pair2[] keyPairs = MainActivity.pairs;
                pair.getClass();
                Object first = pair.getFirst();
                // Key in the form "first:second", using each part's string form.
                return first + ":" + pair.getSecond();
            case 11:
                SmartEntity entity = (SmartEntity) value;
                Pair2[] entityPairs = MainActivity.pairs;
                entity.getClass();
                String kind = entity.getKind();
                String text = entity.getText();
                boolean active = entity.isActive();
                String source = entity.getSource();
                // Joins four parts with colons, for example "a:b:true:c" for kind a, text b,
                // active true and source c.
                return TextFormat.finish(new StringBuilder().append(kind).append(":").append(text).append(":").append(active), ":", source);
            case 12:
                MatcherResult tabMatch = (MatcherResult) value;
                tabMatch.getClass();
                // Concatenates group 1 of the match between two fixed strings.
                result = "ru.redesk.launcher" + tabMatch.getGroups().get(1) + "ru.brivotra.launcher.";
                break;
            case 13:
                // Numeric character reference: decimal or "x"-prefixed hex code point
                MatcherResult entityMatch = (MatcherResult) value;
                entityMatch.getClass();
                String raw = (String) entityMatch.getGroups().get(1);
                Integer code;
                // An "x" prefix selects base 16 on the rest. For example, "x41" parses as 65,
                // which gives "A". Anything else is parsed as decimal.
                if (StringUtils3.startsWith(raw, "x", true)) {
                    String hex = raw.substring(1);
                    code = SafeParser.parseIntRadix(16, hex);
                } else {
                    code = SafeParser.parseIntRadix(10, raw);
                }

                // Accepts only code points from 1 to 1114111 (U+10FFFF). A parse failure, zero or
                // a larger value gives an empty string.
                if (code != null && code > 0 && code <= 1114111) {
                    // U+00A0, the non-breaking space, is turned into a plain space.
                    if (code == 160) {
                        return " ";
                    } else {
                        Object charsOrFailure;
                        try {
                            // Character.toChars returns a surrogate pair for code points above
                            // U+FFFF. If it throws, the error is wrapped, and the result falls
                            // through to an empty string.
                            charsOrFailure = new String(Character.toChars(code));
                        } catch (Throwable error) {
                            charsOrFailure = new Failure(error);
                        }
                        if (!(charsOrFailure instanceof Failure)) {
                            return (String) charsOrFailure;
                        }

                        return "";
                    }
                } else {
                    return "";
                }
            case 14:
                Object[] lowerArgs = new Object[1];
                lowerArgs[0] = (Byte) value;
                // Same lowercase hex format as mode 1.
                result = String.format("%02x", Arrays.copyOf(lowerArgs, 1));
                break;
            case 15:
                Object[] hexArgs = new Object[1];
                hexArgs[0] = (Byte) value;
                // Same lowercase hex format as mode 1.
                result = String.format("%02x", Arrays.copyOf(hexArgs, 1));
                break;
            case 16:
                ((Long) value).getClass();
                result = Unit.INSTANCE;
                break;
            case 17:
                ((Boolean) value).getClass();
                result = Unit.INSTANCE;
                break;
            case 18:
                Sequence2 sequence = (Sequence2) value;
                sequence.getClass();
                result = sequence.iterator();
                break;
            case 19:
                Iterable iterable = (Iterable) value;
                iterable.getClass();
                result = iterable.iterator();
                break;
            case 20:
                // Returns the value unchanged.
                result = value;
                break;
            case 21:
                AppEntry appEntry = (AppEntry) value;
                Set sectionKeys = SettingsActivity.mainSectionKeys;
                appEntry.getClass();
                // Locale.ROOT keeps the lowercasing the same on every device locale.
                result = appEntry.label.toLowerCase(Locale.ROOT);
                break;
            case 22:
                LauncherView launcherView = (LauncherView) value;
                Set previewKeys = SettingsActivity.mainSectionKeys;
                launcherView.getClass();

                // Clears all four preview overrides: theme, font, per-app icon and depth scene.
                launcherView.setPreviewThemeOverride(null);
                launcherView.setPreviewFontOverride(null);
                launcherView.setPreviewPerAppIcon(null);
                launcherView.setPreviewDepthSceneOverride(null);
                result = Unit.INSTANCE;
                break;
            case 23:
                Pair2 labelPair = (Pair2) value;
                Set labelKeys = SettingsActivity.mainSectionKeys;
                labelPair.getClass();
                // Exposes the pair's title as a CharSequence.
                result = (CharSequence) labelPair.first;
                break;
            case 24:
                ((String) value).getClass();
                result = Unit.INSTANCE;
                break;
            case 25:
                ((Integer) value).getClass();
                result = Unit.INSTANCE;
                break;
            case 26:
                TimeZone zone = (TimeZone) value;
                result = Unit.INSTANCE;
                break;
            case 27:
                ((Boolean) value).getClass();
                result = Unit.INSTANCE;
                break;
            default:
                Object[] upperArgs = new Object[1];
                upperArgs[0] = (Byte) value;
                // Uppercase hex with Locale.ROOT. A negative Byte is formatted as unsigned, so -1
                // becomes "FF".
                result = String.format(Locale.ROOT, "%02X", Arrays.copyOf(upperArgs, 1));
        }

        return result;
    }


}
