/*
 * Loading task that opens one data request through a byte-counting source and passes the stream
 * and the upstream URI to a UriResolver. The resolver's return value is published in the volatile
 * result field so other threads can read it. Each instance takes a unique loadId from a shared
 * counter.
 */
package app.core;

import android.net.Uri;

import java.io.IOException;

public final class DataLoadTask2 implements LoadJob {
    public final CountingDataSource source;
    public volatile Object result;
    public final UriResolver resolver;
    public final long loadId;
    public final byte type;
    public final DataRequest spec;

    public DataLoadTask2(DataSource dataSource, DataRequest dataRequest, int type, UriResolver uriResolver) {
        this.source = new CountingDataSource(dataSource);
        this.spec = dataRequest;
        this.type = (byte) type;
        this.resolver = uriResolver;
        this.loadId = StreamOffset.nextId.getAndIncrement();
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final void load() throws IOException {
        CountingDataSource countingDataSource = this.source;
        // Counting restarts at zero so bytesRead reflects only this load.
        countingDataSource.bytesRead = 0L;
        DataSourceInputStream dataSourceInputStream = new DataSourceInputStream(countingDataSource, this.spec);
        try {
            dataSourceInputStream.source.open(dataSourceInputStream.dataSpec);
            dataSourceInputStream.started = true;
            Uri uri = countingDataSource.upstream.getUri();
            // Throws if the upstream reports no URI, before the resolver is ever called.
            uri.getClass();
            this.result = this.resolver.resolve(uri, dataSourceInputStream);
        } finally {
            // The stream is closed even when open or resolve throws. result is left untouched on
            // failure.
            Util.closeQuietly(dataSourceInputStream);
        }
    }

    /**
     * Builds the task from a HapRequest by casting its source, spec and parser fields, with type
     * fixed at 4.
     */
    public DataLoadTask2(HapRequest hapRequest) {
        this.source = new CountingDataSource((DataSource) hapRequest.dataSource);
        this.spec = (DataRequest) hapRequest.dataSpec;
        this.type = 4;
        this.resolver = (UriResolver) hapRequest.parser;
        this.loadId = StreamOffset.nextId.getAndIncrement();
    }
}
