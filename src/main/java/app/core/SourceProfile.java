/*
 * One device profile from the bundled source-profiles asset: how a TV brand opens live TV, its
 * input-source panel and its HDMI inputs (input id suffix to source value), and which Android
 * versions it applies to.
 */
package app.core;

import java.util.List;
import java.util.Map;

/**
 * Fields are set once, but the inputSources map and androidVersions list are stored as the very
 * instances passed in, and their getters hand back those same instances, so a change made through
 * either shows in the profile.
 */
public final class SourceProfile {
    public final String id;
    public final String title;
    public final String livePackage;
    public final String liveAction;
    public final String sourcePanelService;
    public final String sourcePanelAction;
    public final String sourcePanelExtra;
    public final String inputAction;
    /**
     * Stored as passed, with no copy; getInputSources returns this same map.
     */
    public final Map inputSources;
    public final boolean handleViewInputs;
    /**
     * Held as given; this class does no matching of these entries against the running device.
     */
    public final List androidVersions;
    public final boolean coocaa;

    /**
     * Takes every value as given, with no checks; hasSourcePanel needs sourcePanelService to be
     * non-null, and sourcePanelAction too when the service is empty, with an empty string meaning
     * none.
     */
    public SourceProfile(String id, String title, String livePackage, String liveAction, String sourcePanelService,
                         String sourcePanelAction, String sourcePanelExtra, String inputAction, Map inputSources,
                         boolean handleViewInputs, List androidVersions, boolean coocaa) {
        this.id = id;
        this.title = title;
        this.livePackage = livePackage;
        this.liveAction = liveAction;
        this.sourcePanelService = sourcePanelService;
        this.sourcePanelAction = sourcePanelAction;
        this.sourcePanelExtra = sourcePanelExtra;
        this.inputAction = inputAction;
        this.inputSources = inputSources;
        this.handleViewInputs = handleViewInputs;
        this.androidVersions = androidVersions;
        this.coocaa = coocaa;
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getLivePackage() {
        return this.livePackage;
    }

    public final String getLiveAction() {
        return this.liveAction;
    }

    public final String getSourcePanelService() {
        return this.sourcePanelService;
    }

    public final String getSourcePanelAction() {
        return this.sourcePanelAction;
    }

    public final String getSourcePanelExtra() {
        return this.sourcePanelExtra;
    }

    public final String getInputAction() {
        return this.inputAction;
    }

    public final Map getInputSources() {
        return this.inputSources;
    }

    public final boolean handlesViewInputs() {
        return this.handleViewInputs;
    }

    public final List getAndroidVersions() {
        return this.androidVersions;
    }

    public final boolean isCoocaa() {
        return this.coocaa;
    }

    /** The profile names a source panel to open, by service component or by action. */
    public final boolean hasSourcePanel() {
        // Empty strings count as absent: service "" with a non-empty action gives true, and both
        // "" gives false; because || stops at a non-empty service, the action is read only when
        // the service is empty.
        return this.sourcePanelService.length() > 0 || this.sourcePanelAction.length() > 0;
    }
}
