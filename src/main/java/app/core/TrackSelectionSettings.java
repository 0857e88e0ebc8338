/*
 * Builds a set of track selection flags, overrides and disabled markers, either as defaults or
 * copied from a SettingsState. The copy constructor copies each inner map and clones the flag
 * array, so the settings do not share mutable overrides with their source. copy turns the settings
 * back into a SettingsState, and disableRenderer records an index in the inherited set of disabled
 * track types.
 */
package app.core;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.HashMap;
import java.util.Map;

public final class TrackSelectionSettings extends MediaOptionsBuilder {
    public final boolean allowAudioMultipleDecoders;
    public final boolean allowAudioNonSeamless;
    public final boolean allowMixedMimeAdaptiveness;
    public final boolean allowTextMultipleDecoders;
    public final boolean allowTextNonSeamless;
    public final boolean allowVideoMultipleDecoders;
    public final boolean allowVideoNonSeamless;
    public final SparseBooleanArray disabledRenderers;
    /**
     * Maps a key to its own HashMap of overrides, copied from the source.
     */
    public final SparseArray overrideMap;

    public TrackSelectionSettings(SettingsState settingsState) {
        // The superclass init runs first and takes the rest of its settings from the same state.
        init(settingsState);
        // Each flag copies a specific SettingsState field exactly as assigned here, so changing
        // either class means keeping these pairs in step.
        this.allowVideoMultipleDecoders = settingsState.autoStart;
        this.allowAudioMultipleDecoders = settingsState.showClock;
        this.allowTextMultipleDecoders = settingsState.showSearch;
        this.allowVideoNonSeamless = settingsState.compactIcons;
        this.allowAudioNonSeamless = settingsState.constrainAudioChannelCountToDeviceCapabilities;
        this.allowTextNonSeamless = settingsState.animate;
        this.allowMixedMimeAdaptiveness = settingsState.hideTitles;
        SparseArray sparseArray = settingsState.pageMaps;
        SparseArray sparseArray2 = new SparseArray<>();
        for (int i = 0; i < sparseArray.size(); i++) {
            // Each inner map is copied into a new HashMap, so later changes to the source's maps
            // do not reach these settings.
            sparseArray2.put(sparseArray.keyAt(i), new HashMap<>((Map) sparseArray.valueAt(i)));
        }
        this.overrideMap = sparseArray2;
        this.disabledRenderers = settingsState.flags.clone();
    }

    /**
     * Defaults: every flag is true and there are no overrides or disabled entries.
     */
    public TrackSelectionSettings() {
        this.overrideMap = new SparseArray<>();
        this.disabledRenderers = new SparseBooleanArray();
        this.allowVideoMultipleDecoders = true;
        this.allowAudioMultipleDecoders = true;
        this.allowTextMultipleDecoders = true;
        this.allowVideoNonSeamless = true;
        this.allowAudioNonSeamless = true;
        this.allowTextNonSeamless = true;
        this.allowMixedMimeAdaptiveness = true;
    }

    public final SettingsState copy() {
        return new SettingsState(this);
    }

    public final void disableRenderer(int rendererIndex) {
        // Adds the index to the superclass's disabled track types, not to disabledRenderers.
        this.options.add(rendererIndex);
    }
}
