/*
 * Chooses which media tracks each renderer plays from an IndexedBundle of per-renderer track
 * groups and a SettingsState of parameters. Static helpers score languages and pick the best
 * supported track in a group or the best multi-track selection for a renderer type. Other helpers
 * null out selections that are disabled or overridden. The instance keeps two parameter sets:
 * setParameters only stages pendingParameters, while setParametersInternal replaces the active
 * parameters and posts message 10 when they change.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DefaultTrackSelector {
    /**
     * Shared ordering built once in the static initializer by wrapping a Comparator2 of kind 3.
     */
    public static final ChainedComparator TRACK_ORDER;
    public final DialogFactory defaultParameters;
    public final Context appContext;

    /**
     * Volatile, so a write from one thread is seen by reads on other threads.
     */
    public volatile Thread playbackThread;

    /**
     * Staged by setParameters and used as the base for later staged changes; writing it never
     * touches the active parameters.
     */
    public SettingsState pendingParameters;
    /**
     * The active set, compared and replaced by setParametersInternal; it must be non-null there
     * because equals is called on it.
     */
    public SettingsState parameters;
    public AudioAttributesHolder audioCapabilities;
    public Boolean tunnelingSupported;
    public PlayerInstance listener;
    /** The spatializer listener registration, while the track selector follows the spatializer. */
    public ListenerRegistration spatializer;
    public IndexedBundle lastInfo;
    public TransferListener bandwidthMeter;

    /**
     * Looks for a renderer whose override map in pageMaps contains its track group array. If the
     * key maps to null, that renderer's selection is cleared; if it maps to a non-null value, the
     * method ends in ClassCastException. Renderers without a map or key keep their selection.
     */
    public static void clearOverriddenRenderers(IndexedBundle indexedBundle, SettingsState parameters, SelectionDefinition[] selections) {
        for (int i = 0; i < indexedBundle.rendererCount; i++) {
            TrackGroupArray options = indexedBundle.trackGroups[i];
            Map override = (Map) parameters.pageMaps.get(i);
            if (override != null && override.containsKey(options)) {
                Map override2 = (Map) parameters.pageMaps.get(i);
                if (override2 != null && override2.get(options) != null) {
                    throw new ClassCastException();
                }
                selections[i] = null;
            }
        }
    }
    /**
     * Clears renderer i when bit i of flags is set or its type is in disabledTypes; for example,
     * renderer 1 of type 2 with disabledTypes {2} gets null.
     */
    public static void clearUnselectedRenderers(IndexedBundle indexedBundle, SettingsState parameters, SelectionDefinition[] selections) {
        for (int i = 0; i < indexedBundle.rendererCount; i++) {
            int rendererType = indexedBundle.rendererTypes[i];
            if (parameters.flags.get(i) || parameters.options.contains(rendererType)) {
                selections[i] = null;
            }
        }
    }

    /**
     * Throws ClassCastException as soon as any track group, mapped to a renderer or listed in
     * unmappedTrackGroups, has a non-null entry in overrides; otherwise it returns with no effect.
     */
    public static void checkOverrideConflicts(IndexedBundle indexedBundle, SettingsState parameters) {
        int rendererCount = indexedBundle.rendererCount;
        HashMap<Integer, SelectionDefinition> map = new HashMap<>();
        for (int i = 0; i < rendererCount; i++) {
            TrackGroupArray trackGroups = indexedBundle.trackGroups[i];
            for (int a = 0; a < trackGroups.length; a++) {
                Options group = trackGroups.get(a);
                if (parameters.filters.get(group) != null) {
                    throw new ClassCastException();
                }
            }
        }
        TrackGroupArray unassociated = indexedBundle.unmappedTrackGroups;

        for (int a = 0; a < unassociated.length; a++) {
            Options obj1 = unassociated.get(a);
            if (parameters.filters.get(obj1) != null) {
                throw new ClassCastException();
            }
        }
        for (int a = 0; a < rendererCount; a++) {
            if (map.get(indexedBundle.rendererTypes[a]) != null) {
                throw new ClassCastException();
            }
        }
    }

    /**
     * Returns the first non-null selection whose group type matches, paired with its renderer
     * index, or null when none matches.
     */
    public static Pair<SelectionDefinition, Integer> findTrackWithType(SelectionDefinition[] selections, int trackType) {
        for (int i = 0; i < selections.length; i++) {
            SelectionDefinition selection = selections[i];
            if (selection != null && selection.group.type == trackType) {
                return Pair.create(selection, i);
            }
        }
        return null;
    }

    /**
     * Checks the preferred languages in order and returns the index of the first one found among
     * the label languages, so earlier preferences win. For example, preferences [de, en] with
     * labels [en] give 1. Integer.MAX_VALUE for no match orders after every real index.
     */
    public static int findPreferredLanguageIndex(Format format, ImmutableList preferredLanguages) {
        for (int i = 0; i < preferredLanguages.size(); i++) {
            for (int j = 0; j < format.labels.size(); j++) {
                if (((LabelEntry) format.labels.get(j)).language.equals(preferredLanguages.get(i))) {
                    return i;
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Scores the match as follows: 4 for an exact match; 3 when one normalized tag is a prefix of
     * the other; 2 when the parts before the first hyphen match; 1 when undeterminedFallback is
     * set and the track language is empty or "und"; otherwise 0. For example, "en" against "en-US"
     * gives 3, and "pt-BR" against "pt-PT" gives 2.
     */
    public static int getLanguageMatchScore(Format format, String preferredLanguage, boolean undeterminedFallback) {
        if (!TextUtils.isEmpty(preferredLanguage) && preferredLanguage.equals(format.language)) {
            return 4;
        }
        String normalizedPreferred = normalizeLanguage(preferredLanguage);
        String normalizedTrack = normalizeLanguage(format.language);
        if (normalizedTrack == null || normalizedPreferred == null) {
            return (!undeterminedFallback || normalizedTrack != null) ? 0 : 1;
        }
        // Tested in both directions, so a general preference matches a regional track and a
        // regional preference matches a general track.
        if (normalizedTrack.startsWith(normalizedPreferred) || normalizedPreferred.startsWith(normalizedTrack)) {
            return 3;
        }
        String componentsTrack = Util.DEVICE_INFO;
        // Compare only the primary language subtag.
        String primaryTrack = normalizedTrack.split("-", 2)[0];
        String primaryPreferred = normalizedPreferred.split("-", 2)[0];
        if (primaryTrack.equals(primaryPreferred)) {
            return 2;
        }
        return 0;
    }

    /**
     * Maps null, empty and "und" to null, so scoring treats all of them as an undetermined
     * language.
     */
    public static String normalizeLanguage(String language) {
        return TextUtils.isEmpty(language) || TextUtils.equals(language, "und") ? null : language;
    }

    /**
     * Walks every track of every group in order, considering only tracks that Renderer.isSupported
     * accepts under parameters.animate, and keeps the highest by TrackPriority (supported, then default). Returns
     * null when no track is supported.
     */
    public static SelectionDefinition selectBestTrackInGroup(TrackGroupArray trackGroups, int[][] supportMatrix, SettingsState parameters) {
        Options bestGroup = null;
        TrackPriority bestTrackPriority = null;
        int bestTrackIndex = 0;
        parameters.policy.getClass();
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            Options trackGroup = trackGroups.get(groupIndex);
            int[] formatSupport = supportMatrix[groupIndex];
            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                if (Renderer.isSupported(formatSupport[trackIndex], parameters.animate)) {
                    TrackPriority candidatePriority = new TrackPriority(trackGroup.formats[trackIndex], formatSupport[trackIndex]);
                    // A candidate replaces the current best only when it ranks strictly higher.
                    if (bestTrackPriority != null) {
                        // A candidate must compare strictly greater, so among equally ranked
                        // tracks the first one found is kept.
                        if (candidatePriority.compareTo(bestTrackPriority) <= 0) {
                            continue;
                        }
                    }
                    bestTrackPriority = candidatePriority;
                    bestGroup = trackGroup;
                    bestTrackIndex = trackIndex;
                }
            }
        }
        if (bestGroup == null) {
            return null;
        }
        return new SelectionDefinition(bestGroup, bestTrackIndex);
    }
    /**
     * Collects candidate selections from every renderer of the requested type and returns the
     * greatest under comparator. The result is a SelectionDefinition over its slot indices, paired
     * with the first slot's index, or null when nothing qualifies.
     */
    public static Pair<SelectionDefinition, Integer> selectBestTrackOfType(int rendererType, IndexedBundle indexedBundle, int[][][] formatSupport, SlotFactory slotFactory, Comparator comparator) {
        List<Object> selectionList = new ArrayList<>();
        int rendererCount = indexedBundle.rendererCount;
        for (int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
            if (rendererType == indexedBundle.rendererTypes[rendererIndex]) {
                TrackGroupArray trackGroups = indexedBundle.trackGroups[rendererIndex];
                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                    Options trackGroup = trackGroups.get(groupIndex);
                    ImmutableArrayList candidates = slotFactory.create(rendererIndex, trackGroup, formatSupport[rendererIndex][groupIndex]);
                    int trackCount = trackGroup.length;
                    boolean[] consumed = new boolean[trackCount];
                    for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                        Slot candidate = (Slot) candidates.get(trackIndex);
                        int priority = candidate.getPriority();
                        // Priority-0 slots are never chosen, and slots already pulled into an
                        // earlier group do not start a new one.
                        if (consumed[trackIndex] || priority == 0) {
                            continue;
                        }
                        AbstractCollection selection;
                        // Priority 1 stands alone, while priority 2 starts a group that absorbs
                        // later compatible priority-2 slots. For example, priorities [2, 2, 0]
                        // with slot 1 compatible with slot 0 yield one group {0, 1}.
                        if (priority == 1) {
                            selection = ImmutableList.of(candidate);
                        } else {
                            ArrayList<Slot> group = new ArrayList<>();
                            group.add(candidate);
                            // Gather later compatible candidates into the same selection.
                            for (int scanIndex = trackIndex + 1; scanIndex < trackCount; scanIndex++) {
                                Slot scanCandidate = (Slot) candidates.get(scanIndex);
                                if (scanCandidate.getPriority() == 2 && candidate.isCompatible(scanCandidate)) {
                                    group.add(scanCandidate);
                                    consumed[scanIndex] = true;
                                }
                            }
                            selection = group;
                        }
                        selectionList.add(selection);
                    }
                }
            }
        }
        if (selectionList.isEmpty()) {
            return null;
        }
        List bestSelection = (List) Collections.max(selectionList, comparator);
        int[] tracks = new int[bestSelection.size()];
        for (int i = 0; i < bestSelection.size(); i++) {
            tracks[i] = ((Slot) bestSelection.get(i)).slotIndex;
        }
        Slot firstSlot = (Slot) bestSelection.get(0);
        return Pair.create(new SelectionDefinition(firstSlot.table, tracks), Integer.valueOf(firstSlot.index));
    }


    /**
     * Seeds the builder from the active parameters, not the pending ones; a null parameters value
     * throws NullPointerException.
     */
    public final TrackSelectionSettings getParametersBuilder() {
        SettingsState parameters = this.parameters;
        parameters.getClass();
        TrackSelectionSettings builder = new TrackSelectionSettings(parameters);
        return builder;
    }


    /**
     * Null is ignored. A SettingsState is staged as is, while any other MediaOptions is merged
     * onto a copy of pendingParameters and built into a new SettingsState. Only pendingParameters
     * changes, so nothing is posted.
     */
    public final void setParameters(MediaOptions newParameters) {
        MediaOptions parameters;
        if (newParameters == null) {
            return;
        }
        if (newParameters instanceof SettingsState) {
            parameters = newParameters;
        } else {
            SettingsState parameters2 = this.pendingParameters;
            final TrackSelectionSettings builder = new TrackSelectionSettings(parameters2);
            builder.copyFrom(newParameters);
            final SettingsState newParameters2 = new SettingsState(builder);
            parameters = newParameters2;
        }
        this.pendingParameters = (SettingsState) parameters;
    }

    /**
     * Applies mySettings, then rebuilds from the now-active parameters with mySettings copied over
     * and applies that result, so setParametersInternal runs twice and each run can post an
     * update.
     */
    public final void updateParameters(SettingsState mySettings) {
        setParametersInternal(mySettings);
        final TrackSelectionSettings builder = new TrackSelectionSettings(parameters);
        builder.copyFrom(mySettings);
        setParametersInternal(new SettingsState(builder));
    }


    public final void setParametersInternal(SettingsState newParameters) {
        // Equality must be taken before the assignment; comparing afterwards would always match
        // and no update would be sent.
        boolean parametersMatch = parameters.equals(newParameters);
        this.parameters = newParameters;
        if (!parametersMatch) {
            // Only a warning: with constrainAudioChannelCountToDeviceCapabilities set and no
            // Context, the new parameters are still stored and sent.
            if (newParameters.constrainAudioChannelCountToDeviceCapabilities && this.appContext == null) {
                CloseableUtils.warn("DefaultTrackSelector", "Audio channel count constraints cannot be applied without reference to Context. Build the track selector instance with one of the non-deprecated constructors that take a Context argument.");
            }
            PlayerInstance playbackInfoUpdateHandler = this.listener;
            if (playbackInfoUpdateHandler != null) {
                // Message 10 carries the new parameters to the handler; with no listener
                // attached, the change is stored without notice.
                playbackInfoUpdateHandler.handler.obtainMessage(10, newParameters).sendToTarget();
            }
        }
    }
    /**
     * Keeps the application context, or null when none is given. Both parameters and
     * pendingParameters start as the same instance taken from SettingsState.DEFAULT, alongside the
     * default audio capabilities.
     */
    public DefaultTrackSelector(Context context) {
        DialogFactory defaultParametersFactory = new DialogFactory((byte) 9);
        SettingsState defaultParameters = SettingsState.DEFAULT;
        this.appContext = context == null ? null : context.getApplicationContext();
        this.defaultParameters = defaultParametersFactory;
        SettingsState finalParameters;
        if (defaultParameters == null) {
            defaultParameters.getClass();
            final TrackSelectionSettings builder2 = new TrackSelectionSettings(defaultParameters);
            builder2.copyFrom(defaultParameters);
            final SettingsState finalAudioAttributes = new SettingsState(builder2);
            finalParameters = finalAudioAttributes;
        } else {
            finalParameters = defaultParameters;
        }
        this.parameters = finalParameters;
        this.pendingParameters = finalParameters;
        this.audioCapabilities = AudioAttributesHolder.DEFAULT;
        if (finalParameters.constrainAudioChannelCountToDeviceCapabilities && context == null) {
            CloseableUtils.warn("DefaultTrackSelector", "Audio channel count constraints cannot be applied without reference to Context. Build the track selector instance with one of the non-deprecated constructors that take a Context argument.");
        }
    }
    static {
        Comparator2 compareQualityTier = new Comparator2((byte) 3);

        TRACK_ORDER = new ComparatorWrapper(compareQualityTier);
    }
}
