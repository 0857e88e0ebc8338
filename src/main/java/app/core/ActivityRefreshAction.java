/*
 * Applies an asynchronously loaded search-result list to a SettingsActivity once loading finishes.
 * The constructor captures the request id and query that started the load, and invoke compares
 * them with the activity's current state so that late results from an older search are dropped.
 */
package app.core;

import java.util.List;

import ru.brivotra.launcher.SettingsActivity;

public final class ActivityRefreshAction implements ResultCallback2 {

    public final int requestId;

    public final SettingsActivity activity;

    public final String query;

    public ActivityRefreshAction(int requestId, String query, SettingsActivity activity) {
        this.activity = activity;
        this.requestId = requestId;
        this.query = query;
    }

    @Override // app.core.ResultCallback2
    public final Object invoke(Object obj) {
        List list = (List) obj;
        // Throws NullPointerException at once if the loaded list is null.
        list.getClass();
        SettingsActivity settingsActivity = this.activity;
        // Apply the loaded list only if it still belongs to the latest request and query.
        if (!settingsActivity.isDestroyed() && !settingsActivity.isFinishing() && this.requestId == settingsActivity.currentRequestId && StringUtils2.areEqual(ListUtils.trim(settingsActivity.searchText), this.query) && !StringUtils2.areEqual(settingsActivity.searchResults, list)) {
            // Runs only when the activity is alive, the request id and trimmed search text still
            // match, and the list differs from the one already shown, so an equal result causes no
            // redraw.
            settingsActivity.searchResults = list;
            settingsActivity.showSearchResults();
        }
        return Unit.INSTANCE;
    }
}
