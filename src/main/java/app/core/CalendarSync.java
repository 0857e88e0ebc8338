/*
 * Keeps a short list of upcoming calendar events taken from an iCalendar feed whose URL is stored
 * in the "calendar" shared preferences. refreshEvents stamps the fetch time and hands the URL,
 * context and callback to a BackgroundTask3 on the IO executor. parseCalendarEvents reads a feed
 * line by line, joins folded lines back together and feeds each logical line to processIcsLine. At
 * each END:VEVENT, processIcsLine expands the event's recurrences into occurrences near a
 * reference time. getUpcomingEvents turns the stored "events" JSON back into CalendarEvent objects
 * and caches them in static volatile fields; saveUrl clears that cache whenever the URL is saved.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.animation.PathInterpolator;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.Failure;
import app.core.EmptyList;
import ru.brivotra.launcher.MainActivity;

public final class CalendarSync {
    public static final ThreadPoolExecutor executor = BackgroundExecutors.ioExecutor;
    /**
     * Set when a refresh is queued. While it is true, later refreshEvents calls skip queuing and
     * just run their callback.
     */
    public static volatile boolean refreshing;
    /**
     * cachedEvents, cachedUrl and lastRefreshMs together form one cache entry: the parsed list,
     * the URL it came from and the local day index it was built on. Long.MIN_VALUE never equals a
     * real day index, so the cache starts out missing.
     */
    public static volatile List cachedEvents;
    public static volatile String cachedUrl;
    public static volatile long lastRefreshMs = Long.MIN_VALUE;

    /**
     * Builds a label from a day part and a time part joined by a space, and drops whichever part
     * is empty. For today, a timed event shows only its time and an all-day event shows "Сегодня".
     * Tomorrow shows "Завтра" plus the time. Any other day shows the default locale's weekday name
     * with its first character passed through AppInitializer.titlecase. The time uses h:mm a when
     * the clockFormat preference is "12", otherwise HH:mm, and all-day events have no time part.
     */
    public static String formatEventSummaryTime(MainActivity activity, CalendarEvent event) {
        event.getClass();
        boolean allDay = event.allDay;
        Calendar today = Calendar.getInstance();
        Calendar eventDay = Calendar.getInstance();
        long startMs = event.startMs;
        eventDay.setTimeInMillis(startMs);
        // Comparing both YEAR and DAY_OF_YEAR keeps the same day in a different year from matching.
        boolean isToday = today.get(Calendar.YEAR) == eventDay.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == eventDay.get(Calendar.DAY_OF_YEAR);
        Object tomorrowObj = today.clone();
        tomorrowObj.getClass();
        Calendar tomorrow = (Calendar) tomorrowObj;
        // Adding one day to a clone rolls over month and year ends, so the tomorrow test also
        // works on the last day of a year.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        boolean isTomorrow = tomorrow.get(Calendar.YEAR) == eventDay.get(Calendar.YEAR)
                && tomorrow.get(Calendar.DAY_OF_YEAR) == eventDay.get(Calendar.DAY_OF_YEAR);

        String dayText;
        if (isToday) {
            dayText = allDay ? "Сегодня" : "";
        } else if (isTomorrow) {
            dayText = "Завтра";
        } else {
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
            String weekday = dayFormat.format(new Date(startMs));
            weekday.getClass();
            if (weekday.length() > 0) {
                dayText = AppInitializer.titlecase(weekday.charAt(0));
                dayText = dayText + weekday.substring(1);
            } else {
                dayText = weekday;
            }
        }

        String timeText = "";
        if (!allDay) {
            PathInterpolator interpolator = Prefs.interpolator;
            String clockPattern = Prefs.getString(activity, "clockFormat").equals("12") ? "h:mm a" : "HH:mm";
            SimpleDateFormat timeFormat = new SimpleDateFormat(clockPattern, Locale.getDefault());
            timeText = timeFormat.format(new Date(startMs));
        }

        Iterable iterable = CollectionUtils2.asList(new String[]{dayText, timeText});
        ArrayList list = new ArrayList();
        for (Object part : iterable) {
            Object value;
            Object item = value = part;
            String text = (String) value;
            text.getClass();
            if (text.length() > 0) {
                list.add(item);
            }
        }
        return ListUtils.joinToString(list, " ", null, 62);
    }

    /**
     * Runs a small state machine over one unfolded iCalendar line, with the holders carrying the
     * current event's fields from one call to the next. BEGIN:VEVENT clears the fields and opens
     * an event. Property lines inside an event fill the summary, start, end, rule or cancelled
     * flag. END:VEVENT turns the finished event into zero or more JSON objects appended to events.
     * Lines outside an event, including a stray END:VEVENT, are ignored.
     */
    public static final void processIcsLine(
            BooleanHolder inEvent,
            Holder summary,
            Holder dtStart,
            Holder dtEnd,
            Holder rrule,
            BooleanHolder cancelled,
            long referenceMs,
            ArrayList events,
            String line)
            throws JSONException {
        // A second BEGIN before the END restarts the fields, which drops the partly read event.
        if (line.equals("BEGIN:VEVENT")) {
            inEvent.enabled = true;
            summary.value = "";
            dtStart.value = null;
            dtEnd.value = null;
            rrule.value = null;
            cancelled.enabled = false;
            return;
        }
        boolean isEnd = line.equals("END:VEVENT");
        boolean active = inEvent.enabled;
        if (isEnd) {
            if (active) {
                String start = (String) dtStart.value;
                // An event is dropped without output if it is cancelled, has no DTSTART or has an
                // empty summary, but the fields are still reset below.
                if (!cancelled.enabled && start != null && ((CharSequence) summary.value).length() > 0) {
                    boolean allDay;
                    if (StringUtils.contains(start.substring(StringUtils.lastIndexOf(start, ':', 6) + 1), "T", false)) {
                        String upper = start.toUpperCase(Locale.ROOT);
                        upper.getClass();
                        // A start line carrying VALUE=DATE: in its parameters counts as all-day,
                        // with no time shown.
                        if (!StringUtils.contains(upper, "VALUE=DATE:", false)) {
                            allDay = false;
                        } else {
                            allDay = true;
                        }
                    } else {
                        allDay = true;
                    }

                    // A negative result, which includes the -1 from an unparseable start, drops
                    // the event.
                    long startMs = parseIcsDate(start);
                    if (startMs >= 0L) {
                        Object endRaw = dtEnd.value;
                        // Without DTEND, an event lasts one day (86400000 ms) if it is all-day or
                        // one hour (3600000 ms) otherwise. A negative duration is clamped to zero.
                        long endMs = endRaw != null ? parseIcsDate((String) endRaw)
                                : startMs + (allDay ? 86400000L : 3600000L);
                        long durationMs = endMs - startMs;
                        if (durationMs < 0L) {
                            durationMs = 0L;
                        }

                        String recur = (String) rrule.value;
                        // The window keeps occurrences that may still be running at referenceMs
                        // and that start before three days (259200000 ms) after it. For example, a
                        // one-hour event with referenceMs at noon keeps starts from 11:00 up to
                        // noon three days later.
                        long windowStart = referenceMs - durationMs;
                        long windowEnd = referenceMs + 259200000L;
                        ArrayList occurrences = new ArrayList();
                        if (recur != null) {
                            // getRuleParam returns an empty string for a missing part, so freq,
                            // byDay and until are never null.
                            String freq = getRuleParam(recur, "FREQ");
                            String byDay = getRuleParam(recur, "BYDAY");
                            String until = getRuleParam(recur, "UNTIL");
                            Integer intervalObj = SafeParser.parseIntRadix(10, getRuleParam(recur, "INTERVAL"));
                            int interval;
                            if (intervalObj != null) {
                                interval = intervalObj;
                            } else {
                                interval = 1;
                            }
                            // A null or non-positive INTERVAL becomes 1, and a null COUNT means no
                            // limit.
                            if (interval < 1) {
                                interval = 1;
                            }
                            Integer countObj = SafeParser.parseIntRadix(10, getRuleParam(recur, "COUNT"));
                            int count;
                            if (countObj != null) {
                                count = countObj;
                            } else {
                                count = Integer.MAX_VALUE;
                            }
                            // A date-only UNTIL is pushed forward one day so that occurrences on
                            // its final day still pass. The "UNTIL:" prefix gives parseIcsDate the
                            // name:value shape it expects.
                            long untilMs = until.length() == 0 ? Long.MAX_VALUE
                                    : parseIcsDate("UNTIL:".concat(until)) + (StringUtils.contains(until, "T", false) ? 0L : 86400000L);
                            // The cursor walks occurrences from the event start in the default
                            // time zone. The guard caps the walk at 5000 steps, and COUNT caps
                            // emitted occurrences, including those counted before the window.
                            Calendar cursor = Calendar.getInstance();
                            cursor.setTimeInMillis(startMs);
                            // A weekly BYDAY walk steps from the start of the series' first week.
                            if (freq.equals("WEEKLY") && byDay.length() > 0) {
                                cursor.add(Calendar.DAY_OF_MONTH, -((cursor.get(Calendar.DAY_OF_WEEK) - cursor.getFirstDayOfWeek() + 7) % 7));
                            }
                            int emitted = 0;
                            loop:
                            for (int guard = 0; guard < 5000 && emitted < count; guard++) {
                                long cursorMs = cursor.getTimeInMillis();
                                // The walk stops once the cursor passes the window end or UNTIL.
                                if (cursorMs > windowEnd || cursorMs > untilMs) {
                                    break;
                                }
                                // A weekly rule with BYDAY expands the whole week the cursor falls
                                // in. Each of the seven days whose two-letter code appears in
                                // BYDAY is counted, and it is kept if it falls inside the window.
                                if (freq.equals("WEEKLY") && byDay.length() > 0) {
                                    Object copyObj = cursor.clone();
                                    copyObj.getClass();
                                    Calendar week = (Calendar) copyObj;
                                    // Moves back (DAY_OF_WEEK - firstDayOfWeek + 7) % 7 days to
                                    // the start of the locale's week. For example, a Wednesday (4)
                                    // with Monday (2) as the first day moves back 2 days.
                                    week.add(Calendar.DAY_OF_MONTH, -((week.get(Calendar.DAY_OF_WEEK) - week.getFirstDayOfWeek() + 7) % 7));
                                    for (int day = 0; day < 7 && emitted < count; day++) {
                                        long dayMs = week.getTimeInMillis();
                                        // Days before the series start or after UNTIL are neither
                                        // counted nor kept, so the first partial week yields only
                                        // days on or after the start.
                                        if (dayMs >= startMs && dayMs <= untilMs) {
                                            int weekdayIndex = week.get(Calendar.DAY_OF_WEEK) - 1;
                                            if (StringUtils.contains(byDay, CalendarSync.weekdayCodes[weekdayIndex], false)) {
                                                emitted++;
                                                if (windowStart <= dayMs && dayMs <= windowEnd) {
                                                    occurrences.add(Long.valueOf(dayMs));
                                                }
                                            }
                                        }
                                        week.add(Calendar.DAY_OF_MONTH, 1);
                                    }
                                    // The cursor jumps interval weeks to the next block.
                                    cursor.add(Calendar.WEEK_OF_YEAR, interval);
                                } else {
                                    emitted++;
                                    // Each step counts one occurrence. Only the lower bound is
                                    // checked here; the loop test and the final filter handle the
                                    // upper bound.
                                    if (cursorMs >= windowStart) {
                                        occurrences.add(Long.valueOf(cursorMs));
                                    }
                                    switch (freq) {
                                        case "WEEKLY":
                                            cursor.add(Calendar.WEEK_OF_YEAR, interval);
                                            break;
                                        case "MONTHLY":
                                            cursor.setTimeInMillis(startMs);
                                            cursor.add(Calendar.MONTH, interval * (guard + 1));
                                            break;
                                        case "YEARLY":
                                            cursor.add(Calendar.YEAR, interval);
                                            break;
                                        case "DAILY":
                                            cursor.add(Calendar.DAY_OF_MONTH, interval);
                                            break;
                                        // An unknown or empty FREQ keeps at most the first
                                        // occurrence and ends the walk.
                                        default:
                                            break loop;
                                    }
                                }
                            }
                        } else {
                            // A non-recurring event contributes only its start, which is filtered
                            // like any other occurrence below.
                            occurrences.add(Long.valueOf(startMs));
                        }

                        int size = occurrences.size();
                        int index = 0;
                        while (index < size) {
                            Object item = occurrences.get(index);
                            index++;
                            long startOcc = ((Number) item).longValue();
                            // Final filter: the occurrence must still be running at referenceMs
                            // and must start before the window end. Titles go through
                            // StringUtils.take with a limit of 120.
                            if (startOcc + durationMs > referenceMs && startOcc < windowEnd) {
                                events.add(new JSONObject()
                                        .put("title", StringUtils.take(120, (String) summary.value))
                                        .put("start", startOcc)
                                        .put("allDay", allDay));
                            }
                        }
                    }
                }
                // The reset runs for every END:VEVENT inside an event, whether or not that event
                // produced output, so the next event starts clean.
                inEvent.enabled = false;
                summary.value = "";
                dtStart.value = null;
                dtEnd.value = null;
                rrule.value = null;
                cancelled.enabled = false;
                return;
            }
        } else if (active) {
            // Property lines are split at the first colon. Parameters after ';' are dropped from
            // the name used for matching, but they stay in the stored DTSTART/DTEND text so that
            // parseIcsDate can see TZID and VALUE.
            int colon = StringUtils.indexOf(line, ':', 0, 6);
            if (colon >= 0) {
                String name = line.substring(0, colon);
                colon++;
                String value = StringUtils.trim(line.substring(colon)).toString();
                String rawName = StringUtils.substringBefore(name, ';');
                String upper = rawName.toUpperCase(Locale.ROOT);
                upper.getClass();
                // Each case compares the exact uppercased name after the hash matches, so other
                // names that share a hash are ignored.
                switch (upper.hashCode()) {
                    case -1839152142:
                        // Only a STATUS equal to CANCELLED under StringUtils3.textEquals sets the
                        // flag; other statuses leave it as it is.
                        if (!upper.equals("STATUS") || !StringUtils3.textEquals(value, "CANCELLED")) {
                            return;
                        }
                        cancelled.enabled = true;
                        return;
                    case -1590190670:
                        if (!upper.equals("DTSTART")) {
                            return;
                        }
                        dtStart.value = TextFormat.concat(name, ":", value);
                        return;
                    case -1139657850:
                        if (!upper.equals("SUMMARY")) {
                            return;
                        }
                        // Unescapes the summary: backslash-comma becomes a comma,
                        // backslash-semicolon a semicolon, backslash-n a space, and a doubled
                        // backslash a single one.
                        value = StringUtils3.replace(value, "\\,", ",", false);
                        value = StringUtils3.replace(value, "\\;", ";", false);
                        value = StringUtils3.replace(value, "\\n", " ", false);
                        value = StringUtils3.replace(value, "\\\\", "\\", false);
                        summary.value = value;
                        return;
                    case 65370667:
                        if (!upper.equals("DTEND")) {
                            return;
                        }
                        dtEnd.value = TextFormat.concat(name, ":", value);
                        return;
                    case 78255694:
                        if (!upper.equals("RRULE")) {
                            return;
                        }
                        // Only the rule's value is kept; getRuleParam reads its KEY=value parts
                        // later.
                        rrule.value = value;
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Converts the value after the last colon into epoch milliseconds, or returns -1 when no date
     * digits are found. A trailing Z selects UTC. Otherwise a TZID parameter in the name part
     * picks the zone with its quotes stripped, and failing that the default zone is used. A
     * missing hour, minute or second counts as zero, so a time part of T0930 gives 09:30:00.
     */
    public static long parseIcsDate(String text) {
        int colon = StringUtils.lastIndexOf(text, ':', 6);
        String rest = text.substring(colon + 1);
        // find() is used rather than a full match, so text around the digits is ignored.
        Matcher matcher = dateTimePattern.matcher(rest);
        if (!matcher.find()) {
            return -1L;
        }
        TimeZone zone = TimeZone.getDefault();
        Matcher tzMatcher = tzidPattern.matcher(text.substring(0, colon));
        // Group 7 is the optional Z, and UTC takes precedence over any TZID.
        if (matcher.group(7) != null) {
            zone = TimeZone.getTimeZone("UTC");
        } else if (tzMatcher.find()) {
            String tzid = tzMatcher.group(1);
            tzid.getClass();
            zone = TimeZone.getTimeZone(StringUtils3.replace(tzid, "\"", "", false));
        }

        Calendar instance = Calendar.getInstance(zone);
        // clear() zeroes every field, including milliseconds, so the result lands exactly on the
        // second.
        instance.clear();
        String yearText = matcher.group(1);
        yearText.getClass();
        int year = Integer.parseInt(yearText);
        String monthText = matcher.group(2);
        monthText.getClass();
        // Calendar months are zero-based, so 01 maps to 0.
        int month = Integer.parseInt(monthText) - 1;
        String dayText = matcher.group(3);
        dayText.getClass();
        int day = Integer.parseInt(dayText);
        int hour = 0;
        String hourText = matcher.group(4);
        if (hourText != null) {
            hour = Integer.parseInt(hourText);
        }
        int minute = 0;
        String minuteText = matcher.group(5);
        if (minuteText != null) {
            minute = Integer.parseInt(minuteText);
        }
        int second = 0;
        String secondText = matcher.group(6);
        if (secondText != null) {
            second = Integer.parseInt(secondText);
        }

        instance.set(year, month, day, hour, minute, second);
        return instance.getTimeInMillis();
    }

    /**
     * Returns the uppercased text after "key=" in the first ';'-separated part that
     * StringUtils3.startsWith accepts, or an empty string when no part matches. For example,
     * "FREQ=weekly;BYDAY=MO,WE" gives "WEEKLY" for FREQ and an empty string for UNTIL.
     */
    public static final String getRuleParam(String rule, String key) {
        List parts = StringUtils.split(rule, new String[]{";"});
        Iterator iterator = parts.iterator();
        Object match;
        while (true) {
            boolean hasNext;
            hasNext = iterator.hasNext();
            if (!hasNext) {
                match = null;
                break;
            }
            match = iterator.next();
            if (StringUtils3.startsWith((String) match, key.concat("="), true)) {
                break;
            }
        }

        String result = null;
        String matched = (String) match;
        if (matched != null) {
            String raw = matched.substring(key.length() + 1);
            result = raw.toUpperCase(Locale.ROOT);
            result.getClass();
        }
        if (result == null) {
            return "";
        }
        return result;
    }

    /**
     * Queues at most one refresh. With a saved URL and no refresh already flagged, it sets
     * refreshing, records the current time under "at" and runs the task with the callback.
     * Otherwise it runs the callback right away on the calling thread. Recording "at" before the
     * task runs stops getUpcomingEvents from queuing again for 15 minutes.
     */
    public static void refreshEvents(Context context, ActionDispatcher callback) {
        context.getClass();
        Context applicationContext = context.getApplicationContext();
        applicationContext.getClass();
        String url = getSavedUrl(applicationContext);
        if (url.length() != 0 && !refreshing) {
            refreshing = true;
            applicationContext.getSharedPreferences("calendar", 0)
                    .edit()
                    .putLong("at", System.currentTimeMillis())
                    .apply();
            executor.execute(new BackgroundTask3(url, applicationContext, callback, (byte) 5, false));
            return;
        }
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Returns the stored feed URL, or an empty string when none is saved.
     */
    public static String getSavedUrl(Context context) {
        context.getClass();
        String savedUrl = context.getSharedPreferences("calendar", 0).getString("savedUrl", "");
        if (savedUrl == null) {
            return "";
        }
        return savedUrl;
    }

    public static void saveUrl(Context context, String url) {
        context.getClass();
        url.getClass();
        String trimmed = StringUtils.trim(url).toString();
        String toSave = "";
        if (trimmed == null) {
            trimmed = "";
        }

        if (StringUtils3.startsWith(trimmed, "webcal://", true)) {
            trimmed = "https://".concat(trimmed.substring(9));
        }
        if (urlPattern.matchesAll(trimmed)) {
            toSave = trimmed;
        }

        context.getSharedPreferences("calendar", 0).edit()
                .putString("savedUrl", toSave)
                .putLong("at", 0L)
                .apply();
        if (toSave.length() == 0) {
            context.getSharedPreferences("calendar", 0).edit().putString("events", "[]").apply();
        }
        cachedUrl = null;
        lastRefreshMs = Long.MIN_VALUE;
        cachedEvents = null;
    }

    /**
     * Returns the events stored for the saved URL, or the fallback EmptyList.INSTANCE when no URL is saved. A
     * refresh starts when the stored "url" differs from the saved URL or when "at" is more than 15
     * minutes (900000 ms) old. The stored JSON is parsed only when its "url" matches, and the
     * parsed list is cached until the URL or the local day changes.
     */
    public static List getUpcomingEvents(MainActivity activity) {
        EmptyList empty = EmptyList.INSTANCE;
        Object fallback = empty;
        SharedPreferences sharedPreferences = activity.getSharedPreferences("calendar", 0);
        String url = getSavedUrl(activity);
        if (url.length() == 0) {
            return empty;
        }

        if (!StringUtils2.areEqual(sharedPreferences.getString("url", ""), url)
                || System.currentTimeMillis() - sharedPreferences.getLong("at", 0L) > 900000L) {
            // The refresh has a null callback and is not awaited, so this call still answers from
            // what is stored now.
            refreshEvents(activity, null);
        }
        if (StringUtils2.areEqual(sharedPreferences.getString("url", ""), url)) {
            long currentTimeMillis = System.currentTimeMillis();
            // Counts local days since the epoch. Adding the zone offset before dividing by
            // 86400000 makes the index change at local midnight, so a cache built the day before
            // is rebuilt even inside the 15-minute window.
            long dayIndex = (currentTimeMillis + TimeZone.getDefault().getOffset(currentTimeMillis)) / 86400000L;
            List cached = cachedEvents;
            if (cached != null && StringUtils2.areEqual(cachedUrl, url) && lastRefreshMs == dayIndex) {
                return cached;
            }

            Object result;
            try {
                JSONArray array = new JSONArray(sharedPreferences.getString("events", "[]"));
                IntRange range = MathUtils2.range(0, array.length());
                ArrayList list = new ArrayList();
                result = list;
                Iterator iterator = range.iterator();
                while (((IntIterator) iterator).hasNext) {
                    JSONObject object = array.optJSONObject(((IntIterator) iterator).nextInt());
                    CalendarEvent event;
                    if (object != null) {
                        String title = object.optString("title");
                        title.getClass();
                        // Entries that are not objects or that have a blank title are skipped. A
                        // missing start or allDay falls back to the optLong and optBoolean
                        // defaults of 0 and false.
                        if (!StringUtils.isBlank(title)) {
                            event = new CalendarEvent(object.optLong("start"), title, object.optBoolean("allDay"));
                        } else {
                            event = null;
                        }
                    } else {
                        event = null;
                    }
                    if (event != null) {
                        list.add(event);
                    }
                }
            } catch (Throwable error) {
                // Any failure, such as malformed JSON, makes result an Failure, and that selects the
                // fallback below; the fallback is then cached like a real list.
                result = new Failure(error);
            }
            List events;
            if (result instanceof Failure) {
                events = (List) fallback;
            } else {
                events = (List) result;
            }

            cachedUrl = url;
            lastRefreshMs = dayIndex;
            cachedEvents = events;
            return events;
        }
        return empty;
    }

    /**
     * Indexed by Calendar DAY_OF_WEEK minus one, which puts Sunday at index 0.
     */
    public static final String[] weekdayCodes = new String[]{"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
    public static final PatternWrapper urlPattern = new PatternWrapper("(?i)https?://\\S{4,1000}");
    /**
     * Captures the TZID parameter value up to the next ';' or ':', with any quotes still included.
     */
    public static final Pattern tzidPattern = Pattern.compile("TZID=([^;:]+)");
    /**
     * Groups 1 to 3 are year, month and day, groups 4 to 6 are the optional hour, minute and
     * second, and group 7 is a trailing Z. Seconds may be missing on their own.
     */
    public static final Pattern dateTimePattern = Pattern.compile("(\\d{4})(\\d{2})(\\d{2})(?:T(\\d{2})(\\d{2})(\\d{2})?(Z)?)?");

    /**
     * Reads a feed, appends lines that start with a space or tab to the previous line, and passes
     * each complete logical line to processIcsLine with one shared set of holders. The collected
     * events are sorted with SortComparator2, and only the first three are returned.
     */
    public static JSONArray parseCalendarEvents(BufferedReader reader, long referenceMs) throws IOException, JSONException {
        ArrayList list = new ArrayList();
        BooleanHolder inEvent = new BooleanHolder(0);
        Holder summary = new Holder(0);
        summary.value = "";
        Holder dtStart = new Holder(0);
        Holder dtEnd = new Holder(0);
        Holder rrule = new Holder(0);
        BooleanHolder cancelled = new BooleanHolder(0);
        StringBuilder builder = new StringBuilder(256);
        int bytesRead = 0;
        // The limit of 4194304 characters counts one extra per line break and is checked before
        // each read, so the line that crosses the limit is still processed.
        while (bytesRead <= 4194304) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            bytesRead += line.length() + 1;
            if (line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
                // The leading fold character is dropped. Continuations stop being appended once
                // the logical line has reached 32768 characters.
                if (builder.length() < 32768) {
                    builder.append(line, 1, line.length());
                }
            } else {
                // A non-folded line completes the previous logical line, which is processed before
                // the new line starts buffering.
                if (builder.length() > 0) {
                    processIcsLine(inEvent, summary, dtStart, dtEnd, rrule, cancelled, referenceMs, list, builder.toString());
                    builder.setLength(0);
                }
                builder.append(line);
            }
        }
        // The last logical line has no following line to trigger it, so it is flushed here.
        if (builder.length() > 0) {
            processIcsLine(inEvent, summary, dtStart, dtEnd, rrule, cancelled, referenceMs, list, builder.toString());
        }
        if (list.size() > 1) {
            Sorter.sort(new SortComparator2((byte) 1), list);
        }
        JSONArray array = new JSONArray();
        Iterator iterator = ListUtils.take(list, 3).iterator();
        while (iterator.hasNext()) {
            array.put((JSONObject) iterator.next());
        }
        return array;
    }
}
