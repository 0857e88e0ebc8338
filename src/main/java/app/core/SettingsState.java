/*
 * Immutable snapshot of track-selection settings that extends MediaOptions with seven booleans, a
 * SparseArray of per-key maps and a SparseBooleanArray, all read from one TrackSelectionSettings
 * in the constructor. equals compares every field, down to the contents of the nested maps.
 * hashCode covers only the superclass hash and the booleans. A shared DEFAULT instance is built
 * from a fresh TrackSelectionSettings when the class initialises.
 */
package app.core;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class SettingsState extends MediaOptions {
    public final boolean autoStart;
    public final boolean showClock;
    public final boolean showSearch;
    public final boolean compactIcons;
    public final boolean constrainAudioChannelCountToDeviceCapabilities;
    public final boolean animate;
    public final boolean hideTitles;
    public final SparseArray pageMaps;
    public final SparseBooleanArray flags;
    
    /**
     * Each boolean takes one specific TrackSelectionSettings field: for example, autoStart comes
     * from allowVideoMultipleDecoders and hideTitles from allowMixedMimeAdaptiveness. pageMaps and
     * flags keep the very same overrideMap and disabledRenderers instances, not copies.
     */
    public SettingsState(final TrackSelectionSettings trackSelectionSettings) {
        super(trackSelectionSettings);
        this.autoStart = trackSelectionSettings.allowVideoMultipleDecoders;
        this.showClock = trackSelectionSettings.allowAudioMultipleDecoders;
        this.showSearch = trackSelectionSettings.allowTextMultipleDecoders;
        this.compactIcons = trackSelectionSettings.allowVideoNonSeamless;
        this.constrainAudioChannelCountToDeviceCapabilities = trackSelectionSettings.allowAudioNonSeamless;
        this.animate = trackSelectionSettings.allowTextNonSeamless;
        this.hideTitles = trackSelectionSettings.allowMixedMimeAdaptiveness;
        this.pageMaps = trackSelectionSettings.overrideMap;
        this.flags = trackSelectionSettings.disabledRenderers;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match is required, so a plain MediaOptions is never equal to a
        // SettingsState, even when the shared fields agree.
        if (o != null && SettingsState.class == o.getClass()) {
            final SettingsState settingsState = (SettingsState)o;
            if (super.equals(settingsState) && this.autoStart == settingsState.autoStart && this.showClock == settingsState.showClock && this.showSearch == settingsState.showSearch && this.compactIcons == settingsState.compactIcons && this.constrainAudioChannelCountToDeviceCapabilities == settingsState.constrainAudioChannelCountToDeviceCapabilities && this.animate == settingsState.animate && this.hideTitles == settingsState.hideTitles) {
                final SparseBooleanArray otherFlags = settingsState.flags;
                final SparseBooleanArray ownFlags = this.flags;
                // flags match when both arrays have the same size and every own key is present in
                // the other; with equal sizes, that makes the two key sets identical.
                final int size = ownFlags.size();
                if (otherFlags.size() == size) {
                    for (int i = 0; i < size; ++i) {
                        if (otherFlags.indexOfKey(ownFlags.keyAt(i)) < 0) {
                            return false;
                        }
                    }
                    final SparseArray otherMaps = settingsState.pageMaps;
                    final SparseArray ownMaps = this.pageMaps;
                    final int mapCount = ownMaps.size();
                    if (otherMaps.size() != mapCount) {
                        return false;
                    }
                    // For each own key, the other array must hold a map under the same key, of the
                    // same size, with every own entry present and equal by Objects.equals.
                    // containsKey is checked first so that a null value is not mistaken for a
                    // missing key. Example: {1: {a=x}} against {1: {a=y}} fails at the value
                    // check.
                    for (int j = 0; j < mapCount; ++j) {
                        final int indexOfKey = otherMaps.indexOfKey(ownMaps.keyAt(j));
                        if (indexOfKey < 0) {
                            return false;
                        }
                        final Map ownMap = (Map)ownMaps.valueAt(j);
                        final Map otherMap = (Map)otherMaps.valueAt(indexOfKey);
                        final int entryCount = ownMap.size();
                        if (otherMap.size() != entryCount) {
                            return false;
                        }
                        for (final Map.Entry entry : (Set<Map.Entry>)ownMap.entrySet()) {
                            final Object key = entry.getKey();
                            if (!otherMap.containsKey(key) || !Objects.equals(entry.getValue(), otherMap.get(key))) {
                                return false;
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    public final int hashCode() {
        // The multipliers 961 and 28629151 are 31 squared and 31 to the fifth power. pageMaps and
        // flags are left out, which still keeps the hash consistent with equals, since equal
        // instances always share the booleans and the super hash.
        return ((((((((super.hashCode() + 31) * 31 + (this.autoStart ? 1 : 0)) * 961 + (this.showClock ? 1 : 0)) * 961 + (this.showSearch ? 1 : 0)) * 28629151 + (this.compactIcons ? 1 : 0)) * 31 + (this.constrainAudioChannelCountToDeviceCapabilities ? 1 : 0)) * 31 + (this.animate ? 1 : 0)) * 961 + (this.hideTitles ? 1 : 0)) * 31;
    }
    
    public static final SettingsState DEFAULT;
    
    static {
        // DEFAULT is built before the code reservations below run, and both happen once, during
        // class initialisation.
        DEFAULT = new SettingsState(new TrackSelectionSettings());
        Util.bundleKeys(1000, 1001, 1002, 1003, 1004);
        Util.bundleKeys(1005, 1006, 1007, 1008, 1009);
        Util.bundleKeys(1010, 1011, 1012, 1013, 1014);
        Util.intToStringMaxRadix(1015);
        Util.intToStringMaxRadix(1016);
        Util.intToStringMaxRadix(1017);
        Util.intToStringMaxRadix(1018);
    }
}
