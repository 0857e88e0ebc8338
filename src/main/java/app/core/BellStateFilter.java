// Decides whether a doorbell entity's new state is a ring: remembers each bell's last state and accepts a change to an "on" state, or to a new event time for event and button entities.
package app.core;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class BellStateFilter {
    /** The last state seen for each bell, by entity id. */
    public final LinkedHashMap lastValues = new LinkedHashMap<>();
    /** When each bell last counted as a ring, so a state seen twice within a few seconds rings once. */
    public final LinkedHashMap lastRings = new LinkedHashMap<>();

    /**
     * Stores the state of bell and tells whether it is a ring. previous is the state before it (from
     * the change event, or the stored one when polling); a bell seen for the first time never rings.
     */
    public synchronized boolean update(String bell, JSONObject state, long now, String previous) {
        String value = state.optString("state");
        lastValues.put(bell, value);
        if (previous == null || value.equals(previous) || value.equals("unavailable") || value.equals("unknown")) {
            return false;
        }
        String domain = bell.substring(0, Math.max(0, bell.indexOf('.')));
        boolean ring = domain.equals("event") || domain.equals("button") || domain.equals("input_button")
                ? !previous.equals("unavailable")
                : value.equals("on");
        if (!ring) {
            return false;
        }
        Long last = (Long) lastRings.get(bell);
        if (last != null && now - last < 3000L) {
            return false;
        }
        lastRings.put(bell, now);
        return true;
    }

    public boolean applyState(String bell, JSONObject state, long now, String previous) {
        return update(bell, state, now, previous);
    }
}
