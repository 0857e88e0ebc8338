/*
 * Runs one of two jobs from the settings screen through a single get call. Kind 0 filters a list
 * of package names against a keyword list, chooses include or exclude mode, stores the matching
 * packages, updates the screen state and may restart the scheduler. Kind 1 either starts an update
 * or starts a download through an ApkUpdater. The include and refresh flags mean different things
 * for each kind.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class AppFilterTask implements ValueProvider {
    public final byte kind;
    public final SettingsActivity activity;
    public final boolean include;
    public final boolean refresh;
    public final Object data;

    /**
     * Always builds kind 1. Here value decides whether anything happens at all, and value2 chooses
     * between update and download.
     */
    public AppFilterTask(final SettingsActivity activity, final boolean value, final boolean value2, final ApkUpdater data) {
        this.kind = 1;
        this.activity = activity;
        this.include = value;
        this.refresh = value2;
        this.data = data;
    }

    @Override
    public final Object getValue() {
        switch (this.kind) {
            case 0: {
                final SettingsActivity this$2 = this.activity;
                final List $apps = (List) this.data;
                // In kind 0 the refresh flag decides whether a restart may follow a non-empty
                // selection.
                final boolean $isMainChannel = this.refresh;
                int size;
                // When include is true, packages are matched against the streaming-domain keywords
                // and saved under the include mode. Otherwise they are matched against the
                // local-service keywords and saved under exclude mode.
                if (this.include) {
                    final ArrayList destination = new ArrayList<>();
                    for (final Object next : $apps) {
                        final String packageName = (String) next;
                        // The app's own package is never selected.
                        if (!StringUtils2.areEqual(packageName, this$2.getPackageName())) {
                            final List streamingDomains = SyncScheduler.foreignAppKeywords;
                            // An empty keyword list matches nothing, so the package is skipped
                            // without any search.
                            if (streamingDomains != null && streamingDomains.isEmpty()) {
                                continue;
                            }
                            for (final String domain : (List<String>) streamingDomains) {
                                // Matching is done on the lowercased package name, so mixed-case
                                // names can still match.
                                final String lowerCase = packageName.toLowerCase(Locale.ROOT);
                                if (StringUtils.contains(lowerCase, domain, false)) {
                                    destination.add(next);
                                    break;
                                }
                            }
                        }
                    }
                    // Turning the list into a set drops duplicate package names, so the count
                    // shown below is the number of distinct packages.
                    final Set selected = ListUtils.toSet(destination);
                    SyncScheduler.setSplitMode(this$2, "include");
                    SyncScheduler.saveSplitApps(this$2, "include", selected);
                    size = selected.size();
                } else {
                    // This mirrors the include branch but uses the local-service keyword list and
                    // the exclude mode.
                    final ArrayList destination = new ArrayList<>();
                    for (final Object next : $apps) {
                        final String packageName = (String) next;
                        if (!StringUtils2.areEqual(packageName, this$2.getPackageName())) {
                            final List localServiceKeywords = SyncScheduler.localAppKeywords;
                            if (localServiceKeywords != null && localServiceKeywords.isEmpty()) {
                                continue;
                            }
                            for (final String keyword : (List<String>) localServiceKeywords) {
                                final String lowerCase = packageName.toLowerCase(Locale.ROOT);
                                if (StringUtils.contains(lowerCase, keyword, false)) {
                                    destination.add(next);
                                    break;
                                }
                            }
                        }
                    }
                    final Set selected = ListUtils.toSet(destination);
                    SyncScheduler.setSplitMode(this$2, "exclude");
                    SyncScheduler.saveSplitApps(this$2, "exclude", selected);
                    size = selected.size();
                }
                // The flag is set before refreshUi and cleared after a restart, so the refresh
                // sees it set.
                this$2.hasVideoBackground = true;
                this$2.refreshUi();
                // A positive count picks the message with the number appended. A count of zero
                // picks the fixed message instead.
                this$2.accessStatus = size > 0
                        ? StringHelper.concat("\u0412\u044b\u0431\u0440\u0430\u043d\u043e \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439: ", size)
                        : "\u041f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0438\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u044b \u043d\u0430 \u0422\u0412";
                // A restart happens only for the main channel and only when at least one package
                // was selected. An empty selection leaves the flag set.
                if ($isMainChannel && size > 0) {
                    SyncScheduler.restartIfNeeded(this$2);
                    this$2.hasVideoBackground = false;
                }
                this$2.showSection();
                return Unit.INSTANCE;
            }
            default: {
                final ApkUpdater apkUpdater = (ApkUpdater) this.data;
                // When include is true, kind 1 does nothing and still returns Unit.
                if (!this.include) {
                    if (this.refresh) {
                        apkUpdater.requestInstall(this.activity);
                    } else {
                        apkUpdater.startDownload();
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Always builds kind 0. The data argument must be a list of package-name strings.
     */
    public AppFilterTask(final boolean include, final SettingsActivity activity, final List data, final boolean refresh) {
        this.kind = 0;
        this.include = include;
        this.activity = activity;
        this.data = data;
        this.refresh = refresh;
    }
}
