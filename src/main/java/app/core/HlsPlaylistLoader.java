/*
 * Builds and starts the load of a playlist URI that carries the current pathway and throughput as
 * query parameters. toLoadable turns a finished load task into a StreamOffset record. loadPlaylist
 * may run only while loading is set, and only after playlistUri, pathwayManager and
 * playlistLoaderHolder are assigned. The task is handed over together with pathwayHolder, which
 * wraps this loader.
 */
package app.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class HlsPlaylistLoader {
    public final MultiTask dataSource;
    public final HandlerWrapper throughputState;
    public LoadEventDispatcher dataSourceLoader;
    public boolean loading;
    public AudioSinkOwner pathwayManager;
    public HandlerWrapper pathwayState;
    public final AudioSinkOwner pathwayHolder = new AudioSinkOwner(this);
    public Allocator playlistLoaderHolder;
    public ImageRequestKey playlistParser;
    public Uri playlistUri;

    public HlsPlaylistLoader(MultiTask multiTask) {
        this.dataSource = multiTask;
        Looper looperCurrentLooper = Util.getCurrentLooper();
        throughputState = new HandlerWrapper(new Handler(looperCurrentLooper, null));
    }

    /**
     * Copies the task's load id and spec together with j, then the source's URI, response headers
     * and byte count, with j2 as the length.
     */
    public static StreamOffset toLoadable(DataLoadTask2 dataLoadTask2, long j, long j2) {
        StreamOffsetBuilder streamOffsetBuilder = new StreamOffsetBuilder(dataLoadTask2.loadId, dataLoadTask2.spec, j);
        CountingDataSource countingDataSource = dataLoadTask2.source;
        streamOffsetBuilder.uri = countingDataSource.uri;
        streamOffsetBuilder.responseHeaders = countingDataSource.responseHeaders;
        streamOffsetBuilder.length = j2;
        streamOffsetBuilder.bytesRead = countingDataSource.bytesRead;
        return new StreamOffset(streamOffsetBuilder);
    }

    public final void loadPlaylist() {
        // Precondition: a load must be in progress, and the source controller read below must be
        // active.
        StringUtils2.checkState(this.loading);
        Uri uri = this.playlistUri;
        uri.getClass();
        Uri.Builder builderBuildUpon = uri.buildUpon();
        AudioSinkOwner audioSinkOwner = this.pathwayManager;
        audioSinkOwner.getClass();
        PlaybackSourceController playbackSourceController = (PlaybackSourceController) audioSinkOwner.value;
        StringUtils2.checkState(playbackSourceController.active);
        String str = playbackSourceController.currentKey;
        // The throughput float is sent in String.valueOf form, e.g. 1500000.0 becomes "1500000.0".
        float throughput = playbackSourceController.listener.getBitrateEstimate();
        String strValueOf = String.valueOf(throughput);
        BrightnessPairFactory.checkEntryNotNull("_HLS_pathway", str);
        BrightnessPairFactory.checkEntryNotNull("_HLS_throughput", strValueOf);
        // The TreeMap sorts the keys, so _HLS_pathway is always appended before _HLS_throughput,
        // e.g. ?_HLS_pathway=A&_HLS_throughput=1500000.0.
        for (Map.Entry entry : new TreeMap<Object, Object>(new ImmutableHashMap("_HLS_pathway", str, "_HLS_throughput", strValueOf)).entrySet()) {
            builderBuildUpon.appendQueryParameter((String) entry.getKey(), (String) entry.getValue());
        }
        Map mapEmptyMap = Collections.emptyMap();
        Uri uriBuild = builderBuildUpon.build();
        uriBuild.getClass();
        // The request carries no extra headers and is built on the same URI with the query added.
        DataLoadTask2 dataLoadTask2 = new DataLoadTask2(this.dataSource.createPresenter(), new DataRequest(uriBuild, 0L, 1, null, mapEmptyMap, 0L, -1L, null, 0), 8, new SteeringManifestParser());
        Allocator mediaLoader = this.playlistLoaderHolder;
        mediaLoader.getClass();
        mediaLoader.startLoading(dataLoadTask2, new SteeringCallback(this.pathwayHolder), 0);
    }
}
