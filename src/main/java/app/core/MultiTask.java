/*
 * A single class stands in for many small callbacks. payload holds the one captured object, and
 * mode selects behaviour in the methods that branch on it. accept, apply, buildOptionsMenu, create
 * and transform ignore mode and simply cast payload to the type they need. Each instance must
 * therefore be built with a payload matching the interface method that will call it, or that call
 * fails with ClassCastException. The Request argument of the constructors is never stored.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.brivotra.launcher.MainActivity;

public final class MultiTask implements Callback, HomeKitServer2, LongTransform, PresenterFactory, SlotFactory, CheckedFunction, TimedCallback, ValueConsumer {
   public final byte mode;
   public final Object payload;

   public MultiTask(final Request request, final Object payload, final byte mode) {
      this.mode = mode;
      this.payload = payload;
   }

   /**
    * Sets mode 5 and discards timeUs; onResult does nothing for mode 5.
    */
   public MultiTask(final Request request, final Object payload, final long timeUs) {
      this.mode = 5;
      this.payload = payload;
   }

   /**
    * Sets mode 4 and keeps only mediaLoadData, whose data type onResult later writes to
    * StatsContainer.lastConfig.
    */
   public MultiTask(final Request request, final StreamOffset loadEventInfo, final Config mediaLoadData, final IOException error, final boolean wasCanceled) {
      this.mode = 4;
      this.payload = mediaLoadData;
   }

   public MultiTask(final Object payload, final byte mode) {
      this.mode = mode;
      this.payload = payload;
   }

   @Override
   public final void accept(final Object value) {
      ((Builder) this.payload).add((PlaybackWindow) value);
   }

   @Override
   public final Object apply(final Object value) {
      Format format = (Format) this.payload;
      Item item = (Item) value;
      // Returns null to filter an item out. This happens for a null item, or when bit 0x400 is set
      // in the format flags and Flags.hasFlag accepts the item's attributes. Otherwise the item is
      // returned unchanged.
      if (item == null || (format.roleFlags & 0x400) != 0 && Flags.hasFlag(item.attributes)) {
         return null;
      }
      return item;
   }

   @Override
   public final void buildOptionsMenu(final Object entryArg, final Object onUpdateArg, final Object onDismissArg) {
      MainActivity activity = (MainActivity) this.payload;
      ReeloItem entry = (ReeloItem) entryArg;
      ValueProvider onUpdate = (ValueProvider) onUpdateArg;
      MenuEntry[] menuEntries = MainActivity.menuEntries;
      String shelfId = entry.section;
      ArrayList list = new ArrayList<>();
      long duration = entry.duration;
      long position = entry.position;
      // The first label is used only when 0 < position < duration; for example, position 30000
      // with duration 60000 picks it. Position 0, or a position at or past the duration, picks the
      // second label.
      String watchTitle = duration > position && position > 0L
            ? "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440"
            : "\u0421\u043c\u043e\u0442\u0440\u0435\u0442\u044c \u0432 Reelo";
      ActivityTask watchAction = new ActivityTask(activity, entry, (byte) 0);
      list.add(new MenuEntry(watchTitle, watchAction));
      ActivityTask findAction = new ActivityTask(activity, entry, (byte) 1);
      list.add(new MenuEntry("\u041d\u0430\u0439\u0442\u0438 \u0432 Reelo", findAction));
      // The mark-as-opened entry is added only for entries of the new sections, and only when the
      // Reelo page exists and reports the entry as not yet opened.
      if (entry.isNewSection()) {
         ReeloView history = activity.iconCache;
         if (history != null && !history.isOpened(entry)) {
            CallbackAction markAction = new CallbackAction(onUpdate, activity, (byte) 5);
            list.add(new MenuEntry("\u041e\u0442\u043c\u0435\u0442\u0438\u0442\u044c \u043a\u0430\u043a \u043e\u0442\u043a\u0440\u044b\u0442\u043e\u0435",
                  markAction));
         }
      }
      List shelves = ReeloTabs.tabs;
      String shelfTitle = TextFormat.concat("\u041f\u043e\u043b\u043a\u0430 \u00ab", ReeloTabs.tabTitle(shelfId), "\u00bb");
      ActivityTask shelfAction = new ActivityTask(activity, entry, (byte) 2);
      list.add(new MenuEntry(shelfTitle, shelfAction));
      BoundMethodRef appearanceAction = new BoundMethodRef(0, activity, MainActivity.class, "showReeloAppearance", "showReeloAppearance()V", (byte) 21);
      list.add(new MenuEntry("\u0412\u0438\u0434 Reelo", appearanceAction));
      MainActivityAction settingsAction = new MainActivityAction(activity, (byte) 13);
      list.add(new MenuEntry("\u0412\u0441\u0435 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 Reelo", settingsAction));
      String entryId = ReeloView.itemKey(entry);
      String title = entry.title;
      // An empty entry title falls back to shelfId as the menu heading.
      MainActivity.showActionMenu(activity, entryId, list, title.length() != 0 ? title : shelfId, 8);
   }

   @Override
   public final ImmutableArrayList create(int trackType, Options group, int[] support) {
      SettingsState settings = (SettingsState) this.payload;
      Builder builder = ImmutableList.builder();

      // Builds one VideoFormatCandidate per index of group. support must have at least
      // group.length elements, or indexing it throws.
      for (int i = 0; i < group.length; ++i) {
         builder.add(new VideoFormatCandidate(trackType, group, i, settings, support[i]));
      }

      return builder.build();
   }

   @Override
   public final DataSource createPresenter() {
      byte mode = this.mode;
      Object payload = this.payload;
      switch (mode) {
         // Mode 15 builds an HttpDataSource around the payload resolver. Every other mode
         // delegates to the payload's sink, which must itself be a PresenterFactory.
         case 15: {
            CameraStreamResolver resolver = (CameraStreamResolver) payload;
            return new HttpDataSource(null, new ValueMapper(resolver, (byte) 6)::invoke, 1);
         }
         default:
            return ((PresenterFactory) ((AudioSinkOwner) payload).sink).createPresenter();
      }
   }

   @Override
   public final long transform(long timeUs) {
      TrackTiming timing = (TrackTiming) this.payload;
      long lastIndex = timing.count - 1L;
      // Converts microseconds to timescale units and clamps the result to a valid index. For
      // example, timeUs 2500000 with timescale 90000 gives 225000, which with count 100 is clamped
      // to 99.
      return Util.clamp(timeUs * timing.timescale / 1000000L, 0L, lastIndex);
   }

   @Override
   public final void onResult(final Object value) {
      switch (this.mode) {
         case 2:
            ((StatsContainer) value).message = (Message2) this.payload;
            break;
         case 3: {
            Frame frame = (Frame) this.payload;
            StatsContainer stats = (StatsContainer) value;
            // Mode 3 adds the frame's size and count to the running byte and packet totals.
            stats.bytes += frame.size;
            stats.packets += frame.count;
            break;
         }
         case 4:
            ((StatsContainer) value).lastConfig = ((Config) this.payload).dataType;
            break;
         case 5:
            break;
         case 8:
            ((PlayerListener) value).onMediaMetadataChanged((TrackMetadata) this.payload);
            break;
         case 9:
            ((PlayerListener) value).onAudioAttributesChanged((AudioAttributesHolder) this.payload);
            break;
         case 10:
            ((PlayerListener) value).onMediaMetadataChanged(((Player) this.payload).mediaMetadata);
            break;
         case 11:
            ((PlayerListener) value).onDeviceInfoChanged((DeviceInfo) this.payload);
            break;
         // Any mode not listed above, including modes meant for other methods, treats payload as a
         // cue list.
         default:
            ((PlayerListener) value).onCues((List) this.payload);
      }

   }

   @Override
   public final void onTick(final long time, final BufferReader reader) {
      byte mode = this.mode;
      CaptionSink sink = (CaptionSink) this.payload;
      // Mode 21 takes the data as cc_data, every other mode as SEI messages; both write the
      // captions to the sink's outputs.
      switch (mode) {
         case 21:
            BrightnessPairFactory.writeCcData(time, reader, sink.output);
            break;
         default:
            BrightnessPairFactory.dispatch(time, reader, sink.output);
      }

   }
}
