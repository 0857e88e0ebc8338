/*
 * Bundles three captured values for one of two callbacks. As a ValueConsumer, accept() forwards an
 * upstream-discarded event to the given listener; as a SlotFactory, create() builds one
 * TrackCandidate per option from the stored settings and two strings.
 */
package app.core;

public final class Mapper implements SlotFactory, ValueConsumer {
    public final Object first;
    public final Object second;
    public final Object third;

    public Mapper(Object obj, Object obj2, Object obj3) {
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public void accept(Object obj) {
        LoadEventDispatcher eventDispatcher = (LoadEventDispatcher) this.first;
        MediaPeriodId mediaPeriodId = (MediaPeriodId) this.second;
        Config config = (Config) this.third;
        ((TransferEventListener) obj).onUpstreamDiscarded(eventDispatcher.trackType, mediaPeriodId, config);
    }

    @Override
    public ImmutableArrayList create(int i, Options options, int[] iArr) {
        SettingsState settingsState = (SettingsState) this.first;
        String str = (String) this.second;
        String str2 = (String) this.third;
        Builder builder = AbstractImmutableList.builder();
        // Option i2 is paired with iArr[i2], so iArr must hold at least options.length entries; a
        // shorter array throws, and zero options yield an empty list.
        for (int i2 = 0; i2 < options.length; i2++) {
            builder.add(new TrackCandidate(i, options, i2, settingsState, iArr[i2], str, str2));
        }
        return builder.build();
    }
}
