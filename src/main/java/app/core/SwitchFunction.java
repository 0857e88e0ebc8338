/*
 * Two-argument function whose meaning depends on kind and on what target holds. Kind 0 compares
 * app entries by label with a Collator. Kind 1 updates a call overlay's status text. Kind 2 posts
 * a doorbell task. Kind 3 sets the system screensaver over an ADB shell. Kind 4 refreshes a
 * screensaver on new weather. The last two search text from a start index and return a Pair2 of
 * (match index, match length), or null when nothing matches.
 */
package app.core;

import android.content.Context;
import android.widget.TextView;

import java.text.Collator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class SwitchFunction implements BiAction {
    public final byte kind;
    public final Object target;

    public SwitchFunction(Object target, byte b) {
        this.kind = b;
        this.target = target;
    }


    @Override
    public final Object invoke(Object p1, Object p2) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object obj = this.target;
        Object obj2 = null;
        int i = 0;
        switch (kind) {
        case 0:
            Collator collator = (Collator) obj;
            AppEntry a = (AppEntry) p1;
            AppEntry b = (AppEntry) p2;
            // Returns the Collator result boxed as an Integer, negative, zero or positive, so this
            // works as a locale-aware sort on labels.
            return collator.compare(a.label, b.label);
        case 1:
            CallOverlay callOverlay = (CallOverlay) obj;
            StreamInfo2 state = (StreamInfo2) p1;
            String str = (String) p2;
            state.getClass();
            str.getClass();
            TextView statusView = callOverlay.statusView;
            // Visibility stays 0 (View.VISIBLE) only for state ordinals 0 and 4; every other state
            // gets 8 (View.GONE).
            if (state.ordinal() != 0) {
                if (state.ordinal() != 4) {
                    i = 8;
                }
            }
            statusView.setVisibility(i);
            // An empty message is replaced by the fixed fallback text, so the label is never
            // blank.
            statusView.setText(str.length() == 0 ? "Нет изображения с камеры" : str);
            return unit;
        case 2:
            Context context = (Context) obj;
            StateFetcher stateFetcher = (StateFetcher) p1;
            Doorbell doorbell = (Doorbell) p2;
            stateFetcher.getClass();
            doorbell.getClass();
            // The work is handed to DoorbellHelper.mainHandler through post, so it runs later on
            // that handler's thread instead of inside this call.
            DoorbellHelper.mainHandler.post(new BackgroundTask3(stateFetcher, context, doorbell, (byte) 11, false));
            return unit;
        case 3:
            String str2 = (String) obj;
            AdbConnection adbShell = (AdbConnection) p1;
            int intValue = ((Integer) p2).intValue();
            adbShell.getClass();
            // The component string is wrapped in single quotes inside the shell command. The
            // component is set first, then the screensaver is enabled and set to start on sleep.
            adbShell.shell("settings put secure screensaver_components '" + str2 + "'");
            adbShell.shell("settings put secure screensaver_enabled 1");
            adbShell.shell("settings put secure screensaver_activate_on_sleep 1");
            // Reports success with a message built around the port number intValue, and returns
            // that port as well.
            return new Result(true, TextFormat.format(intValue, "Готово (порт ", "): заставка Redesk назначена системной."), intValue);
        case 4:
            ScreensaverView screensaverView = (ScreensaverView) obj;
            WeatherReport report = (WeatherReport) p1;
            String str3 = (String) p2;
            // Only refreshes while the screensaver is started and not being torn down; otherwise the report
            // is ignored.
            if (screensaverView.started && !screensaverView.isDestroying) {
                screensaverView.updateInfo();
            }
            return unit;
        case 5:
            char[] chars = (char[]) obj;
            CharSequence charSequence = (CharSequence) p1;
            int intValue2 = ((Integer) p2).intValue();
            charSequence.getClass();
            // Finds the first of the given chars at or after intValue2. For example, chars {',',
            // ';'} in "a,b" from 0 gives (1, 1).
            int indexOfAny = StringUtils.indexOfAny(charSequence, chars, intValue2, false);
            if (indexOfAny >= 0) {
                Integer startIndex = indexOfAny;
                Integer length = 1;
                obj2 = new Pair2(startIndex, length);
            }
            return obj2;
        default:
            List substrings = (List) obj;
            CharSequence charSequence2 = (CharSequence) p1;
            int intValue3 = ((Integer) p2).intValue();
            charSequence2.getClass();
            Pair2 tuple4 = null;
            // With exactly one substring, the search is handed to StringUtils.indexOf. Otherwise
            // every substring is tried at each position in turn.
            if (substrings.size() == 1) {
                int size = substrings.size();
                if (size == 0) {
                    throw new NoSuchElementException("List is empty.");
                }
                if (size != 1) {
                    ExtractorFactory.throwIllegalArgument("List has more than one element.");
                    return obj2;
                }
                String single = (String) substrings.get(0);
                int found = StringUtils.indexOf(charSequence2, single, intValue3, false, 4);
                if (found >= 0) {
                    Integer startIndex2 = found;
                    tuple4 = new Pair2(startIndex2, single);
                }
            } else {
                // A negative start is clamped to 0, then positions are walked forward by the
                // range's step.
                intValue3 = intValue3 < 0 ? 0 : intValue3;
                IntRange2 intRange2 = new IntRange2(intValue3, charSequence2.length(), 1);
                // String input uses String.regionMatches directly; any other CharSequence goes
                // through StringUtils.regionMatches.
                boolean last = charSequence2 instanceof String;
                int step = intRange2.step;
                int last2 = intRange2.last;
                if (last) {
                    // The loop runs only when the range is non-empty in its step's direction.
                    if (step > 0 && intValue3 <= last2 || step < 0 && last2 <= intValue3) {
                        while (true) {
                            Iterator objectIterator = substrings.iterator();
                            Object obj3 = null;
                            String prefix;
                            while (objectIterator.hasNext()) {
                                Object candidate = objectIterator.next();
                                prefix = (String) candidate;
                                if (prefix.regionMatches(0, (String) charSequence2, intValue3, prefix.length())) {
                                    obj3 = candidate;
                                    break;
                                }
                            }
                            String prefix2 = (String) obj3;
                            // The earliest position wins, and at that position the first substring
                            // in list order wins. For "abc" from 0, ["bc", "b"] gives (1, "bc"),
                            // while ["b", "bc"] gives (1, "b").
                            if (prefix2 != null) {
                                tuple4 = new Pair2(intValue3, prefix2);
                                break;
                            }
                            if (intValue3 == last2) {
                                break;
                            }
                            intValue3 += step;
                        }
                    }
                } else {
                    if (step > 0 && intValue3 <= last2 || step < 0 && last2 <= intValue3) {
                        while (true) {
                            Iterator objectIterator = substrings.iterator();
                            Object obj3 = null;
                            String prefix;
                            while (objectIterator.hasNext()) {
                                Object candidate = objectIterator.next();
                                prefix = (String) candidate;
                                if (StringUtils.regionMatches(prefix, 0, charSequence2, intValue3, prefix.length(), false)) {
                                    obj3 = candidate;
                                    break;
                                }
                            }
                            String prefix2 = (String) obj3;
                            if (prefix2 != null) {
                                tuple4 = new Pair2(intValue3, prefix2);
                                break;
                            }
                            if (intValue3 == last2) {
                                break;
                            }
                            intValue3 += step;
                        }
                    }
                }
            }
            // Turns (index, matched substring) into (index, substring length). The match (1, "bc")
            // becomes (1, 2).
            if (tuple4 != null) {
                Object index = tuple4.first;
                Integer length2 = ((String) tuple4.second).length();
                obj2 = new Pair2(index, length2);
            }
            return obj2;
        }
    }
}
