/*
 * Bundles many small media-pipeline callbacks into one class, and the kind byte picks which
 * behaviour each interface method runs. Depending on kind, it builds extractor arrays, maps track
 * groups to immutable lists, reads a PlaybackWindow's start or duration, formats key-value pairs,
 * notifies player listeners, shuts down executors, and ranks or filters codecs. It also loads
 * optional FLAC or MIDI extractor constructors from androidx.media3 by reflection. A method called
 * on an instance whose kind it does not list takes its default branch, so each object must be
 * built with the kind meant for the interface it is given to.
 */
package app.core;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ExtractorFactory implements Callback, CheckedFunction, ReleaseHandler, ExtractorHost, ValueConsumer, IndexLookup {
   /**
    * Shared instance with kind 18. It makes getDecoderInfos return the unfiltered decoder list,
    * and every other method takes its default branch.
    */
   public static final ExtractorFactory INSTANCE = new ExtractorFactory((byte)18);
   public final byte kind;

   /**
    * Selects kind 0; the request and mode are not kept.
    */
   public ExtractorFactory(Request request, int mode) {
      this.kind = 0;
   }

   public static void throwIoWithMessage(Object value, String prefix) throws IOException {
      StringBuilder message = new StringBuilder(prefix);
      message.append(value);
      throw new IOException(message.toString());
   }

   public static void throwIllegalArgument(String message) {
      throw new IllegalArgumentException(message);
   }

   /**
    * The message is prefix, index, separator and size joined together; for example ("Index ", 5, "
    * size ", 3) gives "Index 5 size 3".
    */
   public static void throwIndexOutOfBounds(String prefix, int index, Object separator, int size) {
      StringBuilder message = new StringBuilder(prefix);
      message.append(index);
      message.append(separator);
      message.append(size);
      throw new IndexOutOfBoundsException(message.toString());
   }

   @Override
   public void accept(Object value) {
      byte kind = this.kind;
      // Kind 16 shuts the executor down. Any other kind treats the value as a TargetHolder and
      // only null-checks its target through getClass().
      switch(kind) {
      case 16:
         ((ExecutorService)value).shutdown();
         break;
      default:
         TargetHolder holder = (TargetHolder)value;
         holder.target.getClass();
      }
   }

   @Override
   public Object apply(Object value) {
      // Kind 11 formats a pair as "key: value". Kind 12 first calls verifyThread on the source.
      // Kind 12 and the default both map each track group through a new ProcessorFactory into an
      // immutable list.
      switch(this.kind) {
      case 5:
         return new Dispatcher((Clock)value);
      case 11:
         Map.Entry pair = (Map.Entry)value;
         StringBuilder text = new StringBuilder();
         text.append(pair.getKey());
         text.append(": ");
         text.append(pair.getValue());
         return text.toString();
      case 12:
         Player source = (Player)value;
         source.verifyApplicationThread();
         return ImmutableList.copyOf(CloseableUtils.transform(((TrackGroups)source.playbackInfo.trackSelection.tracks).groups, new TrackTypeOf()));
      case 20:
         return Long.valueOf(((PlaybackWindow)value).startUs);
      case 21:
         // Returns the raw durationUs field, not endUs, so an unset marker passes through
         // unchanged.
         return Long.valueOf(((PlaybackWindow)value).durationUs);
      default:
         return ImmutableList.copyOf(CloseableUtils.transform(((MediaPeriod)value).getTrackGroups().groups, new TrackTypeOf()));
      }
   }

   @Override
   public void onResult(Object listener) {
      byte kind = this.kind;
      // Kind 0 only null-checks the StatsEvent. Kind 6 reports a release timeout to the listener
      // as a Message2 carrying the cause, with 2 and 1003 passed as given. Other kinds signal a
      // skip-silence change.
      switch(kind) {
      case 0:
         ((StatsEvent)listener).getClass();
         break;
      case 6:
         AppRuntimeException cause = new AppRuntimeException("Player release timed out.");
         ((PlayerListener)listener).onPlaybackParametersChanged(new Message2(2, cause, 1003));
         break;
      default:
         ((PlayerListener)listener).onSkipSilenceEnabledChanged();
      }
   }

   @Override
   public StreamExtractor[] createExtractors() {
      byte kind = this.kind;
      // Every extractor built here that takes a key gets this same default key.
      LauncherState key = MediaResolver.DEFAULT_KEY;
      switch(kind) {
      case 9:
         StreamExtractor[] single = new StreamExtractor[]{new SingleFormatExtractor()};
         return single;
      case 10:
         StreamExtractor[] alternative = new StreamExtractor[]{new AltFormatExtractor()};
         return alternative;
      case 24:
         StreamExtractor[] flagged = new StreamExtractor[]{new FlaggedExtractor(key, 16)};
         return flagged;
      case 25:
         StreamExtractor[] compact = new StreamExtractor[]{new CompactExtractor()};
         return compact;
      case 26:
         return new StreamExtractor[]{new RawExtractor()};
      default:
         // The default returns three extractors in this order, with the flags 16, 32 and 2 passed
         // as given.
         return new StreamExtractor[]{new FlaggedExtractor(key, 16), new MultiTrackExtractor(key, 32), new ContainerExtractor(key, 2)};
      }
   }

   // Platform software codecs ("OMX.google" / "c2.android") score higher
   @Override
   public int indexOfUid(Object value) {
      String name = ((CodecInfo)value).name;
      // Matching uses String.startsWith, so it is case-sensitive.
      if(name.startsWith("OMX.google") || name.startsWith("c2.android")) {
         return 1;
      } else {
         return 0;
      }
   }

   @Override
   public void releaseDecoder(Object listener, SparseFlags flags) {
      ((PlayerListener)listener).onRenderedFirstFrame();
   }

   public Constructor getExtractorConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
      byte kind = this.kind;
      switch(kind) {
      case 1:
         Constructor constructor;
         // isAvailable is called by reflection with a null receiver, as a static method. Only a
         // TRUE result gives the constructor that takes an int; any other result returns null, so
         // callers must handle null. A missing class throws ClassNotFoundException instead.
         if(Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke((Object)null))) {
            constructor = Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(StreamExtractor.class).getConstructor(new Class[]{Integer.TYPE});
         } else {
            constructor = null;
         }

         return constructor;
      default:
         // The default loads MidiExtractor's no-argument constructor with no availability check,
         // so a missing class throws.
         return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(StreamExtractor.class).getConstructor();
      }
   }

   public List getDecoderInfos(String mimeType, boolean secure, boolean tunneling) throws DecoderException {
      switch(this.kind) {
      case 18:
         return CodecHelper.queryDecoders(mimeType, secure, tunneling);
      default:
         mimeType.getClass();
         List all = CodecHelper.queryDecoders(mimeType, secure, tunneling);
         all.getClass();
         ArrayList preferred = new ArrayList();
         Iterator iterator = all.iterator();

         while(iterator.hasNext()) {
            Object item = iterator.next();
            CodecInfo info = (CodecInfo)item;
            // A codec is kept if its flag is set or its name starts with "c2.android." or
            // "OMX.google.", with true passed as the third argument.
            if(info.flag || StringUtils3.startsWith(info.name, "c2.android.", true) || StringUtils3.startsWith(info.name, "OMX.google.", true)) {
               preferred.add(item);
            }
         }

         // If no codec qualifies, the full list is returned, so the result is empty only when the
         // query itself found nothing.
         return !preferred.isEmpty() ? preferred : all;
      }
   }

   public ExtractorFactory(byte kind) {
      this.kind = kind;
   }

   /**
    * Selects kind 7; the player is not kept.
    */
   public ExtractorFactory(Player player) {
      this.kind = 7;
   }
}
