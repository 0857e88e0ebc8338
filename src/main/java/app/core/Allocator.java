/*
 * Acts as one holder for several unrelated roles that all share the three Object fields primary,
 * secondary and slot: a transport-stream track writer fed through init and consume, a loader that
 * runs one LoadTask at a time on a single worker thread, an extractor chooser and reader, a
 * startup-initializer runner, a line reader over a queue and a BufferedReader, a cue lookup by
 * time, and a cache reference releaser. Each method casts the fields to the types its own role
 * expects, so an instance only works with the methods of the role its constructor or first calls
 * set up. Within a role the order of calls matters: init before consume, selectExtractor before
 * readExtractor or seekExtractor, and startLoading before cancel.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;
import android.text.Layout;
import android.view.Choreographer;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.Format;
import app.core.Util;
import app.core.MimeTypes;
import ru.redesk.launcher.R;

public final class Allocator implements StateListener2, SegmentIndex {
    /**
     * Shared instance slot; volatile so a write from one thread is seen by readers on other
     * threads.
     */
    public static volatile Allocator instance;
    /**
     * Role-dependent: the Format for the track writer, the ExecutorWrapper for loading, the
     * ExtractorHost for extraction, the map of finished initializers, the BufferedReader for
     * lines, the cue list, or the allocation-to-key map.
     */
    public Object primary;
    /**
     * Role-dependent: the TimestampAdjuster, the running LoadTask (null when idle), the chosen
     * StreamExtractor (null until chosen), the set of discovered initializer classes, the queue of
     * pending lines, or the flat array of cue start and end times.
     */
    public Object secondary;
    /**
     * Role-dependent: the TrackOutput, the load error, the current BufferedStreamInput, the
     * Context, the buffered line, or the sorted array of event times.
     */
    public Object slot;
    public static final Object MUTEX = new Object();
    /**
     * Predefined retry decisions; the first value is the decision type and each carries the
     * unset-time sentinel as its second value.
     */
    public static final RecordHeader RETRY_ACTION = new RecordHeader(0, -9223372036854775807L);
    public static final RecordHeader DONT_RETRY_ACTION = new RecordHeader(2, -9223372036854775807L);
    public static final RecordHeader DONT_RETRY_FATAL_ACTION = new RecordHeader(3, -9223372036854775807L);

    private void setDelegate(Object object) {
        this.primary = object;
    }

    public Allocator() {
    }

    public Allocator(Method method, Method method2, Method method3) {
        setDelegate(method);
        this.secondary = method2;
        this.slot = method3;
    }

    /**
     * Line reader role: lines queued in the deque are handed out before anything is read from the
     * reader.
     */
    public Allocator(ArrayDeque arrayDeque, BufferedReader bufferedReader) {
        this.secondary = arrayDeque;
        this.primary = bufferedReader;
    }

    public Allocator(String str, byte b) {
        initialize(str, b);
    }

    /**
     * b picks the role: 9 builds a Format for a track inside an MPEG transport stream whose sample
     * MIME type is str, used later by init and consume; any other value builds the loader, backed
     * by one worker thread whose name ends in str.
     */
    private void initialize(String str, byte b) {
        switch (b) {
            case 9:
                WeatherConfig weatherConfig = new WeatherConfig();
                weatherConfig.containerMimeType = MimeTypes.normalize("video/mp2t");
                weatherConfig.sampleMimeType = MimeTypes.normalize(str);
                setDelegate(new Format(weatherConfig));
                return;
            default:
                ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory4("ExoPlayer:Loader:".concat(str), (byte) 1));
                setDelegate(new ExecutorWrapper(newSingleThreadExecutor, new ExtractorFactory((byte) 16)));
                return;
        }
    }

    public Allocator(Object obj) {
        setDelegate(obj);
    }

    @Override
    public final int indexOfTime(long j) {
        // Uses the sorted event times in slot; the ceiling search can return an index equal to the
        // length when no event lies at or after j, and that case is reported as -1.
        long[] jArr = (long[]) this.slot;
        int b = Util.binarySearchCeilUnbounded(jArr, j, false);
        if (b < jArr.length) {
            return b;
        }
        return -1;
    }

    @Override
    public final void init(TimestampAdjuster tracker, VideoSource outputFactory, IdGenerator idGenerator) {
        // The adjuster is kept for consume, which reads its timestamps for every sample.
        this.secondary = tracker;
        // A new id is generated and checked before it is read, so the stream is opened under a
        // fresh id.
        idGenerator.generateNewId2();
        idGenerator.checkIdGenerated();
        TrackOutput track = outputFactory.openStream(idGenerator.currentId, 5);
        this.slot = track;
        // The Format from the constructor is written to the track before any sample data arrives.
        track.format((Format) this.primary);
    }

    @Override
    public final void consume(BufferReader bufferReader) {
        // ((TimestampAdjuster) this.secondary).getClass() fails with NullPointerException when
        // init has not run yet.
        long j;
        ((TimestampAdjuster) this.secondary).getClass();
        TimestampAdjuster tracker = (TimestampAdjuster) this.secondary;
        synchronized (tracker) {
            // Sample time is the last adjusted timestamp plus the offset, or firstTimestamp()
            // before any timestamp was adjusted; the adjuster is locked because it is shared with
            // other readers.
            long j2 = tracker.lastTimestamp;
            j = j2 != -9223372036854775807L ? tracker.offset + j2 : tracker.firstTimestamp();
        }
        TimestampAdjuster tracker2 = (TimestampAdjuster) this.secondary;
        long j3 = 0;
        synchronized (tracker2) {
            j3 = tracker2.offset;
        }
        // Until the adjuster knows both the time and the offset, the data is dropped rather than
        // written with a wrong time.
        if (j == -9223372036854775807L || j3 == -9223372036854775807L) {
            return;
        }
        // When the offset changes, a copy of the format with the new subsample offset is sent to
        // the track; for example an offset moving from 0 to 1000 causes one new format before this
        // sample.
        if (j3 != ((Format) this.primary).subsampleOffsetUs) {
            Format format = (Format) this.primary;
            WeatherConfig a = format.toBuilder();
            a.subsampleOffsetUs = j3;
            this.primary = new Format(a);
            ((TrackOutput) this.slot).format((Format) this.primary);
        }
        // Everything left in the buffer forms one sample, so the same count is given to sampleData
        // and as the size in sampleMetadata.
        int a2 = bufferReader.bytesLeft();
        ((TrackOutput) this.slot).sampleData(a2, bufferReader);
        ((TrackOutput) this.slot).sampleMetadata(j, 1, a2, 0, null);
    }

    public final void cancel() {
        // Requires a running load: secondary is null when idle and getClass() then throws
        // NullPointerException.
        LoadTask loadTask = (LoadTask) this.secondary;
        loadTask.getClass();
        loadTask.cancel(false);
    }

    public final long getBytesLoaded() {
        // Position reached in the input set up by selectExtractor, or -1 before one exists or
        // after releaseExtractor cleared it.
        BufferedStreamInput input = (BufferedStreamInput) this.slot;
        if (input != null) {
            return input.getPosition();
        }
        return -1L;
    }

    public final void discoverInitializers(Bundle bundle) {
        // Nothing happens for a null bundle; otherwise every key whose value equals the startup
        // marker string is loaded as a class, and only subclasses of ProfileInstallerInitializer
        // are collected.
        HashSet hashSet = (HashSet) this.secondary;
        String string = ((Context) this.slot).getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                HashSet hashSet2 = new HashSet();
                for (String str : bundle.keySet()) {
                    if (string.equals(bundle.getString(str, null))) {
                        Class<?> cls = Class.forName(str);
                        if (ProfileInstallerInitializer.class.isAssignableFrom(cls)) {
                            hashSet.add(cls);
                        }
                    }
                }
                // Each discovered class starts with its own empty in-progress set, while the
                // finished map in primary is shared across all of them.
                Iterator it = hashSet.iterator();
                while (it.hasNext()) {
                    initializeComponent((Class) it.next(), hashSet2);
                }
            } catch (ClassNotFoundException th) {
                throw new AppRuntimeException(th);
            }
        }
    }

    public final void initializeComponent(Class cls, HashSet hashSet) {
        boolean z;
        HashMap hashMap = (HashMap) this.primary;
        // Tracing check: Trace.isEnabled() where available, otherwise the reflective isTagEnabled lookup.
        tracing:
        {
            try {
                // With no cached reflective method, Trace.isEnabled() is used; if that API is
                // missing the error is caught and the reflective path below runs.
                if (CloseableUtils.traceMethod == null) {
                    z = Trace.isEnabled();
                    break tracing;
                }
            } catch (NoClassDefFoundError | NoSuchMethodError unused) {
            }
            try {
                Method method = CloseableUtils.traceMethod;
                if (method == null) {
                    // The field and method are looked up once and cached in CloseableUtils, so
                    // later calls only invoke them.
                    CloseableUtils.traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                    Method method2 = Trace.class.getMethod("isTagEnabled", Long.TYPE);
                    CloseableUtils.traceMethod = method2;
                    method = method2;
                }
                z = ((Boolean) method.invoke(null, Long.valueOf(CloseableUtils.traceTagApp))).booleanValue();
            } catch (Exception e) {
                // An exception thrown inside isTagEnabled is rethrown, unchecked ones as they are
                // and checked ones wrapped; lookup failures just mean tracing is treated as off.
                if (e instanceof InvocationTargetException) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw ((RuntimeException) cause);
                    }
                    throw new RuntimeException(cause);
                }
                z = false;
            }
        }
        try {
            if (z) {
                Trace.beginSection(cls.getSimpleName());
            }
            // hashSet holds classes being initialized on the current path, so meeting one of them
            // again means a dependency loop.
            if (hashSet.contains(cls)) {
                throw new IllegalStateException("Cannot initialize ".concat(cls.getName()).concat(". Cycle detected."));
            }
            // hashMap holds finished components; a second request for the same class returns
            // without creating another instance.
            if (hashMap.containsKey(cls)) {
                hashMap.get(cls);
                return;
            }
            hashSet.add(cls);
            try {
                // Needs a no-argument constructor; any failure while creating or posting the
                // initializer is wrapped in AppRuntimeException.
                ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) cls.getDeclaredConstructor(null).newInstance(null);
                initializer.getClass();
                List emptyList = Collections.emptyList();
                if (!emptyList.isEmpty()) {
                    Iterator it = emptyList.iterator();
                    while (it.hasNext()) {
                        Class cls2 = (Class) it.next();
                        if (!hashMap.containsKey(cls2)) {
                            initializeComponent(cls2, hashSet);
                        }
                    }
                }
                Context applicationContext = ((Context) this.slot).getApplicationContext();
                // The initializer runs on a later frame with the application context, so the
                // component is recorded as done before its work has actually run.
                Choreographer.getInstance().postFrameCallback(new InitializerFrameCallback(initializer, applicationContext));
                // The initializer's result marks the component as initialized.
                ProfileInstallerInitializer.Result result = new ProfileInstallerInitializer.Result();
                // Leaving the in-progress set before recording the result lets other paths reach
                // this class without a false cycle error.
                hashSet.remove(cls);
                hashMap.put(cls, result);
            } catch (Throwable th) {
                throw new AppRuntimeException(th);
            }
        } finally {
            Trace.endSection();
        }
    }

    public final boolean isLoading() {
        return ((LoadTask) this.secondary) != null;
    }

    public final void release(Stoppable releaseCallback) {
        // Cancels a running load first, then queues the callback on the loader's executor, and
        // finally passes the underlying executor to the wrapper's monitor.
        ExecutorWrapper executorWrapper = (ExecutorWrapper) this.primary;
        LoadTask loadTask = (LoadTask) this.secondary;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (releaseCallback != null) {
            executorWrapper.execute(new ServiceTickTask(releaseCallback, (byte) 0));
        }
        executorWrapper.monitor.accept(executorWrapper.delegate);
    }

    public final void releaseReference(Allocation allocation) {
        // The allocation must have been registered: a missing key gives null and getClass() then
        // throws NullPointerException.
        CacheKey cacheKey = (CacheKey) ((HashMap) this.primary).remove(allocation);
        cacheKey.getClass();
        CacheSpan span = (CacheSpan) ((PoolHolder) this.slot).spans.get(cacheKey);
        // The span may already be gone from the pool, in which case there is no count left to
        // lower.
        if (span == null) {
            return;
        }
        // The count is lowered under the span's lock because other threads may change it at the
        // same time.
        synchronized (span) {
            span.referenceCount--;
        }
    }

    public final void selectExtractor(DataSource dataSource, Uri uri, Map map, long j, long j2, VideoSource extractorSink) throws IOException {
        StreamExtractor streamExtractor;
        // A fresh input covering j onward with length j2 replaces the old one on every call, even
        // when an extractor was chosen before.
        BufferedStreamInput input = new BufferedStreamInput(dataSource, j, j2);
        this.slot = input;
        if (((StreamExtractor) this.secondary) != null) {
            return;
        }
        StreamExtractor[] streamExtractorArr = ((ExtractorHost) this.primary).extractorsFor(uri, map);
        Tuples.checkNonNegative(streamExtractorArr.length, "expectedSize");
        Builder builder = new Builder(streamExtractorArr.length);
        // A single candidate is used without sniffing, so its suitability is only found out once
        // it reads.
        if (streamExtractorArr.length == 1) {
            streamExtractor = streamExtractorArr[0];
            this.secondary = streamExtractor;
        } else {
            for (StreamExtractor candidate : streamExtractorArr) {
                try {
                    // The first candidate whose sniff succeeds wins; candidates that decline add
                    // their track lists to the builder for the error report.
                    if (candidate.sniff(input)) {
                        this.secondary = candidate;
                        input.peekPosition = 0;
                        break;
                    }
                    builder.addAll(candidate.getTrackList());
                } catch (EOFException unused) {
                    // Running out of input while sniffing just moves on to the next extractor.
                } catch (Throwable th) {
                    // Sniffing must only peek: unless an extractor has been chosen, the read
                    // position must still be at j, and the peek position is reset so the next
                    // candidate starts from the beginning.
                    StringUtils2.checkState(((StreamExtractor) this.secondary) != null || input.getPosition() == j);
                    input.peekPosition = 0;
                    throw th;
                }
                StringUtils2.checkState(((StreamExtractor) this.secondary) != null || input.getPosition() == j);
                input.peekPosition = 0;
            }
            streamExtractor = (StreamExtractor) this.secondary;
            if (streamExtractor == null) {
                StringBuilder names = new StringBuilder();
                for (StreamExtractor candidate : streamExtractorArr) {
                    // Builds a comma-separated list of candidate names, e.g. two candidates A and
                    // B give "A, B".
                    names.append(names.length() == 0 ? "" : ", ").append(candidate.getClass().getSimpleName());
                }
                String message = "None of the available extractors (" + names + ") could read the stream.";
                uri.getClass();
                ImmutableArrayList f2 = builder.build();
                throw new UnsupportedStreamException(message, f2);
            }
        }
        // The chosen extractor is initialized with the sink once, right after selection.
        streamExtractor.init(extractorSink);
    }

    /** Reads on with the extractor selectExtractor chose: 0 to go on, 1 to seek to holder's value, -1 at the end. */
    public final int readExtractor(Timestamp seekPosition) throws IOException {
        return ((StreamExtractor) this.secondary).read((StreamInput) this.slot, seekPosition);
    }

    /** Tells the chosen extractor that reading goes on from byte position, at media time timeUs. */
    public final void seekExtractor(long position, long timeUs) {
        ((StreamExtractor) this.secondary).seek(position, timeUs);
    }

    /** Releases the chosen extractor, if any. */
    public final void releaseExtractor() {
        StreamExtractor extractor = (StreamExtractor) this.secondary;
        // Releasing clears the choice so the next selectExtractor sniffs again; the input is
        // dropped as well.
        if (extractor != null) {
            extractor.release();
            this.secondary = null;
        }
        this.slot = null;
    }

    /** Throws the error of the current load once it failed more than minRetryCount times, or a fatal one. */
    public final void maybeThrowError(int minRetryCount) throws IOException {
        if (this.slot instanceof IOException) {
            throw (IOException) this.slot;
        }
        LoadTask loadTask = (LoadTask) this.secondary;
        if (loadTask != null) {
            loadTask.maybeThrowError(minRetryCount);
        }
    }

    public final void startLoading(LoadJob loadJob, LoadCallback loadCallback, int i) {
        // Must run on a thread with a Looper; myLooper() is null otherwise and getClass() throws
        // NullPointerException.
        Looper myLooper = Looper.myLooper();
        myLooper.getClass();
        // Clears any stored error from a previous load so maybeThrowError does not report it
        // again.
        this.slot = null;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        LoadTask loadTask = new LoadTask(this, myLooper, loadJob, loadCallback, i, elapsedRealtime);
        // Only one load may run at a time; starting a second before the first ends fails this
        // check.
        StringUtils2.checkState(((LoadTask) this.secondary) == null);
        this.secondary = loadTask;
        loadTask.start();
    }

    @Override
    public final long getTimeUs(int i) {
        long[] jArr = (long[]) this.slot;
        // i must be a valid index into the event times, otherwise checkArgument fails.
        StringUtils2.checkArgument(i >= 0);
        StringUtils2.checkArgument(i < jArr.length);
        return jArr[i];
    }

    @Override
    public final List getItemsAt(long j) {
        List list = (List) this.primary;
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            // secondary holds two times per cue, start at 2i and end at 2i+1; cue i is active when
            // start <= j < end, e.g. times {0, 5} make cue 0 active for j from 0 to 4.
            long[] jArr = (long[]) this.secondary;
            int i2 = i * 2;
            if (jArr[i2] <= j && j < jArr[i2 + 1]) {
                TimestampedValue timestampedValue = (TimestampedValue) list.get(i);
                TextCue cue = timestampedValue.cue;
                // A line equal to -Float.MAX_VALUE marks a cue without a line; those are collected
                // apart and given lines after sorting.
                if (cue.line == -3.4028235E38f) {
                    arrayList2.add(timestampedValue);
                } else {
                    arrayList.add(cue);
                }
            }
        }
        // After sorting, each cue without a line gets line -1 - i3, so the first becomes -1 and
        // the second -2; other fields are copied unchanged.
        Collections.sort(arrayList2, new Comparator2((byte) 15));
        for (int i3 = 0; i3 < arrayList2.size(); i3++) {
            TextCue cue2 = ((TimestampedValue) arrayList2.get(i3)).cue;
            CharSequence charSequence = cue2.text;
            Bitmap bitmap = cue2.bitmap;
            Layout.Alignment alignment = cue2.textAlignment;
            Layout.Alignment alignment2 = cue2.multiRowAlignment;
            int i4 = cue2.lineAnchor;
            arrayList.add(new TextCue(charSequence, alignment, alignment2, bitmap, -1 - i3, 1, i4, cue2.position, cue2.positionAnchor, cue2.textSizeType, cue2.textSize, cue2.size, cue2.bitmapHeight, cue2.windowColorSet, cue2.windowColor, cue2.verticalType, cue2.shearDegrees, cue2.zIndex));
        }
        return arrayList;
    }

    public final String nextLine() throws IOException {
        // advanceLine fills slot; clearing it here hands the line over so the next call reads a
        // new one.
        if (!advanceLine()) {
            throw new NoSuchElementException();
        }
        String str = (String) this.slot;
        this.slot = null;
        return str;
    }

    public final boolean advanceLine() throws IOException {
        String str;
        ArrayDeque arrayDeque = (ArrayDeque) this.secondary;
        // A buffered line from an earlier advanceLine is kept until nextLine takes it.
        if (((String) this.slot) != null) {
            return true;
        }
        // Queued lines come first and are returned as they are, without trimming or skipping empty
        // ones.
        if (!arrayDeque.isEmpty()) {
            String str2 = (String) arrayDeque.poll();
            str2.getClass();
            this.slot = str2;
            return true;
        }
        // Lines from the reader are trimmed and blank ones skipped; false comes back only at the
        // end of the reader, with slot left null.
        do {
            String readLine = ((BufferedReader) this.primary).readLine();
            this.slot = readLine;
            if (readLine == null) {
                return false;
            }
            str = readLine.trim();
            this.slot = str;
        } while (str.isEmpty());
        return true;
    }

    @Override
    public final int size() {
        return ((long[]) this.slot).length;
    }
}
