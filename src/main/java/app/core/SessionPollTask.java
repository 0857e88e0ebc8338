/*
 * Runs a blocking poll loop for a list of Doorbell entries and reports changes to the fetcher's
 * listener. It stops when the fetcher's stopped flag is set. Mode 0 opens a sync socket when a
 * token exists and sync is enabled, then polls each bell every 2500 ms for a window that doubles
 * each cycle. A bell is reported only when BellStateFilter.update accepts the new state. Any other
 * mode polls the cloud state, keeps the newest event time per bell and reports only recent
 * click-type events. It retries with a doubling delay after a failed fetch.
 */
package app.core;

import android.content.Context;
import android.os.SystemClock;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public final class SessionPollTask implements ValueProvider {
    public final byte mode;
    public final StateFetcher fetcher;
    public final List doorbells;

    public SessionPollTask(StateFetcher stateFetcher, List list, byte mode) {
        this.mode = mode;
        this.fetcher = stateFetcher;
        this.doorbells = list;
    }

    @Override
    public final Object getValue() {
        try {
            switch (this.mode) {
                case 0: {
                    StateFetcher stateFetcher = this.fetcher;
                    Iterable<Doorbell> list = this.doorbells;
                    // The map starts with a capacity of at least 16, however few bells there are.
                    int capacity = MapUtils.capacity(CollectionUtils.sizeOrDefault(list));
                    int initialCapacity = capacity < 16 ? 16 : capacity;
                    LinkedHashMap<String, Doorbell> map = new LinkedHashMap<>(initialCapacity);
                    for (Doorbell doorbell : list) {
                        // Entries are keyed by bell. A duplicate bell replaces the earlier
                        // Doorbell but keeps its first position in iteration order.
                        map.put(doorbell.bell, doorbell);
                    }
                    BellStateFilter cryptoHolder = new BellStateFilter();
                    // The holder is the length of the polling window in milliseconds. It starts at
                    // 5000, and the socket listener is given the same holder.
                    LongHolder longHolder = new LongHolder(0);
                    longHolder.value = 5000L;
                    while (!stateFetcher.stopped) {
                        Context context = stateFetcher.context;
                        HomeAssistantEventReader socketListener = new HomeAssistantEventReader(stateFetcher, longHolder, map, cryptoHolder);
                        String serverUrl = SettingsHelper.getServerUrl(context);
                        String token = SettingsHelper.getTokenFor(context, serverUrl);
                        // The socket is opened only when the token is non-empty and sync is
                        // enabled. Otherwise the loop falls straight through to plain polling.
                        if (token.length() > 0 && SettingsHelper.isSyncEnabled(context)) {
                            SettingsHelper.openWebSocket(context, serverUrl, token, "", 0, socketListener);
                        }
                        // After openWebSocket returns, the fetcher's socket reference is cleared
                        // before this cycle's polling window starts.
                        stateFetcher.socket = null;
                        long deadline = SystemClock.elapsedRealtime() + longHolder.value;
                        while (!stateFetcher.stopped && SystemClock.elapsedRealtime() < deadline) {
                            for (Doorbell doorbell : map.values()) {
                                if (stateFetcher.stopped) {
                                    return Unit.INSTANCE;
                                }
                                // Turning sync off ends the whole task, not just this round.
                                if (!SettingsHelper.isSyncEnabled(stateFetcher.context)) {
                                    return Unit.INSTANCE;
                                }
                                Object fetched;
                                try {
                                    fetched = stateFetcher.fetchState(doorbell.bell);
                                } catch (Throwable e) {
                                    fetched = new Failure(e);
                                }
                                // A failed fetch counts the same as no data, so that bell is
                                // skipped until the next round.
                                if (fetched instanceof Failure) {
                                    fetched = null;
                                }
                                JSONObject deviceState = (JSONObject) fetched;
                                if (deviceState == null) continue;
                                String bell = doorbell.bell;
                                // The last value stored for this bell is passed in. The listener
                                // fires only when update returns true.
                                if (!cryptoHolder.update(bell, deviceState, System.currentTimeMillis(), (String) ((LinkedHashMap) cryptoHolder.lastValues).get(bell))) continue;
                                stateFetcher.listener.onChanged(stateFetcher, doorbell);
                            }
                            if (!stateFetcher.stopped) {
                                Thread.sleep(2500L);
                            }
                        }
                        // back off exponentially, capped at one minute
                        long next = longHolder.value * 2L;
                        if (next > 60000L) {
                            next = 60000L;
                        }
                        // The window grows 5000, 10000, 20000, 40000, then stays at 60000. Nothing
                        // in this loop shrinks it again.
                        longHolder.value = next;
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    StateFetcher stateFetcher = this.fetcher;
                    List list = this.doorbells;
                    // Holds the newest event time seen for each bell. It is the baseline that
                    // later events are compared against.
                    LinkedHashMap<String, Long> linkedHashMap = new LinkedHashMap<String, Long>();
                    new LinkedHashMap();
                    long delay = 4000L;
                    polling: while (!stateFetcher.stopped) {
                        Iterator iterator = list.iterator();
                        while (iterator.hasNext()) {
                            Doorbell doorbell = (Doorbell) iterator.next();
                            // Exits both loops at once, so the task returns mid-round as soon as
                            // it is stopped.
                            if (stateFetcher.stopped) break polling;
                            Object fetched;
                            try {
                                fetched = CloudClient.fetchDeviceState(stateFetcher.context, doorbell.bell);
                            } catch (Throwable e) {
                                fetched = new Failure(e);
                            }
                            if (fetched instanceof Failure) {
                                // stop this round and retry later with a longer delay
                                delay *= 2L;
                                if (delay > 60000L) {
                                    delay = 60000L;
                                }
                                // The remaining bells are skipped this round. Starting from 4000,
                                // repeated failures give delays of 8000, 16000, 32000, then 60000.
                                break;
                            }
                            JSONObject deviceState = (JSONObject) fetched;
                            // A null state leaves the delay unchanged, because this skips the
                            // reset below.
                            if (deviceState == null) continue;
                            String bell = doorbell.bell;
                            long now = System.currentTimeMillis();
                            long eventTime = DeviceJsonUtils.parseButtonEventTime(deviceState);
                            if (eventTime > 0L) {
                                Long previous = linkedHashMap.get(bell);
                                // Only a later time replaces the stored one, so the baseline never
                                // moves backward.
                                if (previous == null || eventTime > previous) {
                                    linkedHashMap.put(bell, eventTime);
                                }
                                // only report fresh events newer than the last one seen
                                if (previous != null && eventTime > previous && eventTime > 0L && (eventTime <= now + 5000L && now - 15000L <= eventTime)) {
                                    Set set = SetUtils.setOf(new String[]{"click", "double_click", "long_press"});
                                    JSONObject stateObject = deviceState.optJSONObject("state");
                                    if (ListUtils.contains(set, stateObject != null ? stateObject.optString("value") : null)) {
                                        stateFetcher.listener.onChanged(stateFetcher, doorbell);
                                    }
                                }
                            }
                            // Any successful fetch brings the delay back to 4000 ms, so the
                            // backoff after a failure lasts only until the next good response.
                            delay = 4000L;
                        }
                        if (!stateFetcher.stopped) {
                            Thread.sleep(delay);
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as InterruptedException from sleep, leave unchanged and
            // unwrapped, even though provide declares none.
            throw rethrow(thrown);
        }
    }

    /**
     * T is erased at runtime, so the cast does nothing and the original throwable is thrown as it
     * is. The return type lets the caller write "throw".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
