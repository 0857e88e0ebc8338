// The player's media source factory: makes a StreamMediaSource for a playlist item, reading through
// data sources that it picks by the URI's scheme (assets, content and file URIs from the context,
// anything else from the upstream factory, HTTP by default) and extracting with host's extractors.
// createProvider loads another source factory by its class.
package app.core;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public final class ProviderUtils implements MediaSourceFactory2 {
    public final Context context;
    /** Makes the data sources for URIs the context can't open. */
    public final PresenterFactory upstreamFactory;
    /** Makes the data sources the sources read through. */
    public final PresenterFactory dataSourceFactory;
    public final ExtractorHost host;
    public MediaSourceFactory3 streamFactory;

    /** dataSourceFactory holds the context (value) and the upstream factory (data). */
    public ProviderUtils(ContextWrapper2 dataSourceFactory, ExtractorHost host) {
        this((Context) dataSourceFactory.value, (PresenterFactory) dataSourceFactory.data, host);
    }

    public ProviderUtils(Context context, ExtractorHost host) {
        this(context, null, host);
    }

    private ProviderUtils(Context context, PresenterFactory upstreamFactory, ExtractorHost host) {
        this.context = context.getApplicationContext();
        this.upstreamFactory = upstreamFactory != null ? upstreamFactory : () -> new HttpDataSource(null, url -> {
            try {
                return ((URL) url).openConnection();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, 1);
        this.dataSourceFactory = () -> new SchemeDataSource(this.context, this.upstreamFactory);
        this.host = host;
    }

    /** A source factory of the class given, made with its constructor taking a data source factory. */
    public static Object createProvider(Class<?> factoryClass, PresenterFactory dataSourceFactory) {
        try {
            return factoryClass.getConstructor(PresenterFactory.class).newInstance(dataSourceFactory);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final View2 createMediaSource(PlaybackConfig config) {
        if (this.streamFactory == null) {
            this.streamFactory = new MediaSourceFactory3(this.dataSourceFactory, this.host);
        }
        return this.streamFactory.createMediaSource(config);
    }

    /** Opens each request with the data source for its URI's scheme. */
    public static final class SchemeDataSource implements DataSource {
        public final Context context;
        public final PresenterFactory upstreamFactory;
        public final ArrayList listeners = new ArrayList();
        public DataSource current;

        public SchemeDataSource(Context context, PresenterFactory upstreamFactory) {
            this.context = context;
            this.upstreamFactory = upstreamFactory;
        }

        @Override
        public final void addTransferListener(TransferListener listener) {
            this.listeners.add(listener);
        }

        @Override
        public final long open(DataRequest request) throws java.io.InterruptedIOException, java.io.UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException {
            StringUtils2.checkState(this.current == null);
            Uri uri = request.uri;
            String scheme = uri.getScheme();
            String path = uri.getPath();
            DataSource source;
            if ("asset".equals(scheme) || (("file".equals(scheme) || scheme == null) && path != null && path.startsWith("/android_asset/"))) {
                source = new AssetDataSource(this.context);
            } else if ("content".equals(scheme) || "file".equals(scheme) || scheme == null) {
                source = new ContentDataSource(this.context);
                if (scheme == null) {
                    // The content resolver opens a plain local path only as a file URI.
                    RequestBuilder builder = request.toBuilder();
                    builder.uri = uri.buildUpon().scheme("file").build();
                    request = builder.build();
                }
            } else {
                source = this.upstreamFactory.createPresenter();
            }
            for (Object listener : this.listeners) {
                source.addTransferListener((TransferListener) listener);
            }
            this.current = source;
            return source.open(request);
        }

        @Override
        public final int read(byte[] buffer, int offset, int length) throws java.io.InterruptedIOException, java.io.UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException {
            return this.current.read(buffer, offset, length);
        }

        @Override
        public final Uri getUri() {
            return this.current == null ? null : this.current.getUri();
        }

        @Override
        public final Map getResponseHeaders() {
            return this.current == null ? java.util.Collections.emptyMap() : this.current.getResponseHeaders();
        }

        @Override
        public final void close() {
            DataSource source = this.current;
            if (source != null) {
                this.current = null;
                source.close();
            }
        }
    }
}
