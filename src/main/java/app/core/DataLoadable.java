// A load of one piece of media from a data source: the source, the request, the type of data, the
// track it is for (format, why it was selected and what came with the selection), its media start
// and end times in us, and a key the caller gives the load.
package app.core;

public abstract class DataLoadable implements LoadJob {
    public final long loadId;
    public final DataSource dataSource;
    public final DataRequest dataRequest;
    public final int type;
    public final Format trackFormat;
    public final int selectionReason;
    public final Object selectionData;
    public final long startTimeUs;
    public final long endTimeUs;
    public final String key;

    public DataLoadable(DataSource dataSource, DataRequest dataRequest, int type, Format trackFormat, int selectionReason, Object selectionData, long startTimeUs, long endTimeUs, String key) {
        this.loadId = StreamOffset.nextId.getAndIncrement();
        this.dataSource = dataSource;
        this.dataRequest = dataRequest;
        this.type = type;
        this.trackFormat = trackFormat;
        this.selectionReason = selectionReason;
        this.selectionData = selectionData;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.key = key;
    }
}
