/*
 * Shows one camera either as HLS video rendered by a media player into a TextureView, or as JPEG
 * frames decoded on worker threads and posted into an ImageView stacked above it. start normalizes
 * the URL and refresh interval, resets everything through clearState, takes a fresh request id
 * from requestCounter, and then picks one path: the "alice:" resolver, a one-off background fetch,
 * or a polling thread. startHls and startMjpeg are the two rendering back ends. Background loops
 * and posted UI tasks are given that request id, and the loops shown compare it with
 * requestCounter, so a later clearState retires older work. currentConnection and worker are
 * shared with background threads, so clearState can disconnect the open HTTP request and interrupt
 * the thread from the main thread.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.exoplayer.hls.HlsMediaSource;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Вид камеры: HLS-плеер на TextureView либо MJPEG-поток/снимки в ImageView.
 * fitCenter=true — кадр вписывается целиком (панель-вьюер).
 */
public final class CameraView extends FrameLayout {

    /**
     * Chooses between fitting the whole frame with bars and filling the view by cropping; it also
     * selects a higher decode width, a faster MJPEG frame rate and status text that includes the
     * resolution.
     */
    public final boolean fitCenter;
    /**
     * Handler on the main looper used for every UI update posted from workers; clearState wipes
     * all its pending messages at once.
     */
    public final Handler mainHandler;
    /**
     * Generation counter: start takes a new value as the request id and clearState increments it,
     * so the stream loops stop, or drop decoded frames, as soon as the stored value differs from
     * the id they were started with.
     */
    public final AtomicInteger requestCounter;
    /**
     * Video surface; it is added first, so the ImageView added later is drawn over it until that
     * view is hidden.
     */
    @NonNull
    public final TextureView textureView;
    @NonNull
    public final ImageView imageView;
    /**
     * Background MJPEG or polling thread; volatile because clearState reads it to interrupt the
     * thread and then clears the reference.
     */
    @Nullable
    public volatile Thread worker;
    /**
     * The HTTP request a worker is currently blocked on, published so clearState can disconnect
     * it; each owner nulls it only if it still points at its own connection, so a newer request is
     * never overwritten with null.
     */
    @Nullable
    public volatile HttpURLConnection currentConnection;

    /**
     * Set by start and cleared by clearState; the stream loops test it on every pass and every
     * frame.
     */
    public boolean active;

    public int attempt;

    /**
     * Reset to false whenever a player is released or a new one is built.
     */
    public boolean playerReady;
    @Nullable
    public Player player;
    @Nullable
    public Surface surface;
    /**
     * Non-null only for "alice:" URLs; while it is set, the network and preference listeners are
     * registered, and onDetachedFromWindow tears the stream down.
     */
    @Nullable
    public CameraStreamResolver aliceSession;
    @NonNull
    public final OnSpeedStop networkWatcher;
    @NonNull
    public final PrefChangeListener prefsWatcher;
    /**
     * Trimmed URL of the current stream; start compares it to decide whether the last image is
     * kept across a restart.
     */
    @NonNull
    public String streamUrl;
    /**
     * 0 means no periodic polling, otherwise it holds seconds in 3..30; the initial -1 never
     * matches a normalized value, so the first start never takes the "already running" shortcut.
     */
    public int refreshInterval;
    public boolean autoRefresh;
    /**
     * Decoded video size in pixels; 0 means unknown, which makes updateTransform do nothing and
     * statusLabel fall back to plain text.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Posted 18 seconds after an HLS start; any pending copy is removed first, so only one is ever
     * queued.
     */
    @NonNull
    public final StreamTimeoutTask tickRunnable;
    @Nullable
    public BiAction onStatusChanged;
    /**
     * Keeps the stream loop from posting a repeat error notice; clearState(true) resets it.
     */
    public boolean errorShown;

    /**
     * Builds the two stacked children, both filling the parent and centred, and creates the
     * listener objects once so the same instances can be registered and later unregistered.
     */
    public CameraView(@NonNull Context context, boolean fitCenter) {
        super(context);
        this.fitCenter = fitCenter;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.requestCounter = new AtomicInteger(0);
        setBackgroundColor(-16118510);
        TextureView textureView2 = new TextureView(context);
        this.textureView = textureView2;
        textureView2.setSurfaceTextureListener(new SurfaceTextureHandler(this, (byte) 0));
        ImageView imageView2 = new ImageView(context);
        // Still images use the same fit-or-crop rule that updateTransform applies to video.
        imageView2.setScaleType(fitCenter ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        this.imageView = imageView2;
        this.networkWatcher = new OnSpeedStop(this, (byte) 4);
        this.prefsWatcher = new PrefChangeListener(this, (byte) 1);
        this.streamUrl = "";
        this.refreshInterval = -1;
        this.autoRefresh = true;
        this.tickRunnable = new StreamTimeoutTask(this, (byte) 0);
        addView(this.textureView, new android.widget.FrameLayout.LayoutParams(
            -1,
            -1,
            17
        ));
        addView(this.imageView, new android.widget.FrameLayout.LayoutParams(
            -1,
            -1,
            17
        ));
    }

    /** Читает из потока следующий JPEG-кадр (от FF D8 до FF D9); null — конец потока или кадр слишком велик. */
    @Nullable
    public static byte[] readJpegFrame(@NonNull BufferedInputStream bufferedInputStream) throws IOException {
        // Scans byte by byte: the outer loop skips everything until an FF D8 pair, then the inner
        // loop copies bytes through the first FF D9 pair, so multipart boundaries and headers
        // between frames are dropped. For input "xx FF D8 01 FF D9" it returns the five bytes FF
        // D8 01 FF D9. A frame that grows past 6291456 bytes, or a stream that ends mid-frame,
        // yields null, which callers treat as end of stream.
        int previousInFrame = -1;
        int previous = -1;
        while (true) {
            int read = bufferedInputStream.read();
            if (read < 0) {
                return null;
            }
            if (previous == 255 && read == 216) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(131072);
                byteArrayOutputStream.write(255);
                byteArrayOutputStream.write(216);
                while (true) {
                    int next = bufferedInputStream.read();
                    if (next < 0) {
                        return null;
                    }
                    byteArrayOutputStream.write(next);
                    if (byteArrayOutputStream.size() > 6291456) {
                        return null;
                    }
                    if (previousInFrame == 255 && next == 217) {
                        return byteArrayOutputStream.toByteArray();
                    }
                    previousInFrame = next;
                }
            }
            previous = read;
        }
    }

    /**
     * Цикл MJPEG-потока в фоновом потоке: показывает кадры не чаще frameIntervalMs,
     * при ответе не 200 — разовый снимок, при ошибках — повтор с нарастающей паузой.
     */
    public static final void runStreamLoop(CameraView cameraView, int requestId, Context context, String entityId, long frameIntervalMs) {
        // Retry pause after a failed or finished connection: it starts at 1200 ms and doubles
        // after each sleep up to 6000 ms (1200, 2400, 4800, 6000, 6000), and any received frame
        // resets it to 1200.
        long backoffMs = 1200L;
        while (cameraView.active && cameraView.requestCounter.get() == requestId && !Thread.currentThread().isInterrupted()) {
            // While the screen is not interactive the loop only checks again every 2 seconds, so
            // no connection is opened with the display off; an interrupt during any sleep ends the
            // thread.
            PowerManager powerManager = context.getSystemService(PowerManager.class);
            if (powerManager != null && !powerManager.isInteractive()) {
                // Экран выключен — соединение не открываем, ждём
                try {
                    Thread.sleep(2000L);
                    continue;
                } catch (InterruptedException ignored) {
                    return;
                }
            }
            Set set = SettingsHelper.supportedDomains;
            String serverUrl = SettingsHelper.getServerUrl(context);
            String token = SettingsHelper.getTokenFor(context, serverUrl);
            // A missing server URL or token ends the worker instead of retrying; only a new start
            // launches another one.
            if (serverUrl.length() == 0 || token.length() == 0) {
                return;
            }
            boolean gotFrame = false;
            boolean failed = false;
            HttpURLConnection httpURLConnection;
            try {
                // The millisecond query parameter makes each URL unique, so no cache can answer
                // it; the connection is published before it is used, so clearState can disconnect
                // it from the main thread.
                httpURLConnection = SettingsHelper.openConnection(context, new URL(serverUrl + "/api/camera_proxy_stream/" + entityId + "?t=" + System.currentTimeMillis()));
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
                httpURLConnection.setRequestProperty("Cache-Control", "no-cache, no-store");
                cameraView.currentConnection = httpURLConnection;
            } catch (Throwable th) {
                httpURLConnection = null;
            }
            if (httpURLConnection == null) {
                failed = true;
            } else {
                try {
                    if (httpURLConnection.getResponseCode() == 200) {
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream(), 32768);
                        gotFrame = false;
                        long lastFrameAt = 0L;
                        long lastShownAt = 0L;
                        // Inner frame loop; it exits on end of stream, an oversized frame,
                        // cancellation or interrupt, and an IOException from a read jumps to the
                        // catch below.
                        while (cameraView.active && cameraView.requestCounter.get() == requestId && !Thread.currentThread().isInterrupted()) {
                            byte[] frame = readJpegFrame(bufferedInputStream);
                            if (frame == null) {
                                break;
                            }
                            gotFrame = true;
                            backoffMs = 1200L;
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            // Using 9999 for the first frame of a connection makes that frame
                            // count as a snapshot rather than live.
                            long sinceLastFrame = lastFrameAt > 0L ? elapsedRealtime - lastFrameAt : 9999L;
                            // Throttle: frames arriving closer together than frameIntervalMs are
                            // read and discarded. With 160 ms and frames every 100 ms, the frames
                            // at 0, 200 and 400 ms are shown and those at 100 and 300 ms are
                            // skipped. sinceLastFrame is still measured between received frames
                            // (100 ms), so the shown frames count as live.
                            if (elapsedRealtime - lastShownAt >= frameIntervalMs) {
                                Set set2 = SettingsHelper.supportedDomains;
                                Bitmap decodeSampledBitmap = SettingsHelper.decodeSampledBitmap(frame, entityId, cameraView.getMaxDecodeWidth());
                                // The bitmap is posted only if this request is still current after
                                // decoding, since a restart can happen while the decode runs.
                                if (decodeSampledBitmap != null && cameraView.active && cameraView.requestCounter.get() == requestId) {
                                    // Кадры идут чаще чем раз в 1.8 с — считаем поток живым
                                    boolean live = sinceLastFrame < 1800L;
                                    StreamInfo2 streamInfo = live ? StreamInfo2.LIVE_MJPEG : StreamInfo2.SNAPSHOT;
                                    // Four label cases: live in fit mode gives "LIVE · W×H", live
                                    // in crop mode gives "LIVE", not live in fit mode gives "Кадр
                                    // · W×H", and not live in crop mode gives an empty string.
                                    String format;
                                    if (!live || !cameraView.fitCenter) {
                                        if (live) {
                                            format = "LIVE";
                                        } else if (cameraView.fitCenter) {
                                            format = "Кадр · " + decodeSampledBitmap.getWidth() + "×" + decodeSampledBitmap.getHeight();
                                        } else {
                                            format = "";
                                        }
                                    } else {
                                        format = "LIVE · " + decodeSampledBitmap.getWidth() + "×" + decodeSampledBitmap.getHeight();
                                    }
                                    cameraView.mainHandler.post(new UiTask(cameraView, requestId, decodeSampledBitmap, streamInfo, format));
                                }
                                lastShownAt = elapsedRealtime;
                            }
                            lastFrameAt = elapsedRealtime;
                        }
                    } else {
                        // A non-200 reply from the stream endpoint falls back to one snapshot
                        // every 2 seconds, posting an error task if that fails and no error is
                        // showing. continue skips the backoff, but the finally block below still
                        // runs first and disconnects this connection.
                        Bitmap fetchSnapshot = cameraView.fetchSnapshot(context, entityId, false);
                        if (fetchSnapshot != null && cameraView.active && cameraView.requestCounter.get() == requestId) {
                            gotFrame = true;
                            cameraView.mainHandler.post(new BitmapDisplayTask(cameraView, requestId, fetchSnapshot, (byte) 1));
                        } else if (!cameraView.errorShown) {
                            cameraView.mainHandler.post(new ErrorNotifyTask(cameraView, requestId, (byte) 0));
                        }
                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException ignored) {
                            return;
                        }
                        continue;
                    }
                } catch (Throwable th) {
                    // Any failure, including a read that exceeds the 15-second timeout, marks the
                    // pass as failed; it produces an error notice only if no frame arrived on this
                    // connection.
                    failed = true;
                } finally {
                    if (cameraView.currentConnection == httpURLConnection) {
                        cameraView.currentConnection = null;
                    }
                    try {
                        httpURLConnection.disconnect();
                    } catch (Throwable ignored) {
                    }
                }
            }
            // A stream that ended normally without a frame is retried quietly, with no error
            // notice.
            if (failed && !gotFrame && !cameraView.errorShown) {
                cameraView.mainHandler.post(new ErrorNotifyTask(cameraView, requestId, (byte) 1));
            }
            // Checked again after the connection closes, so a cancelled loop exits without
            // sleeping.
            if (!cameraView.active || cameraView.requestCounter.get() != requestId) {
                return;
            }
            try {
                Thread.sleep(backoffMs);
            } catch (InterruptedException ignored) {
                return;
            }
            backoffMs *= 2L;
            if (backoffMs > 6000L) {
                backoffMs = 6000L;
            }
        }
    }

    /**
     * Corrects the TextureView's stretch-to-view by scaling one axis around the view centre.
     * Example with a 1000×500 view (aspect 2.0) and 1280×720 video (aspect about 1.778): in fit
     * mode scaleX = 1.778/2.0, about 0.889, so the picture is 889 px wide with bars at the sides.
     * In crop mode scaleY = 2.0/1.778 = 1.125, so the picture is 562.5 px tall and the top and
     * bottom are clipped. Any zero or unknown size leaves the current transform unchanged.
     */
    public final void updateTransform(int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0 || this.videoWidth <= 0 || this.videoHeight <= 0) {
            return;
        }
        float f = viewWidth;
        float f2 = viewHeight;
        float viewAspect = f / f2;
        float videoAspect = (float) this.videoWidth / this.videoHeight;
        float scaleX = 1.0f;
        float scaleY;
        if (this.fitCenter ? !(videoAspect > viewAspect) : videoAspect > viewAspect) {
            scaleY = 1.0f;
            scaleX = videoAspect / viewAspect;
        } else {
            scaleY = viewAspect / videoAspect;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, f / 2.0f, f2 / 2.0f);
        this.textureView.setTransform(matrix);
    }

    /**
     * Tears down the stream and clears the image, then hides the video surface so only the empty
     * ImageView stays visible before the listener receives the ERROR state with the message.
     */
    public final void showError(String message) {
        clearState(true);
        this.textureView.setVisibility(4);
        BiAction listener = this.onStatusChanged;
        if (listener != null) {
            listener.invoke(StreamInfo2.ERROR, message);
        }
    }

    /**
     * Width limit handed to decodeSampledBitmap: 3840 in fit mode, 1280 in crop mode.
     */
    private final int getMaxDecodeWidth() {
        return this.fitCenter ? 3840 : 1280;
    }

    /** Один кадр: сначала (если fromStream) из MJPEG-потока, затем через camera_proxy. */
    public final Bitmap fetchSnapshot(Context context, String entityId, boolean fromStream) {
        // Returns null without any request when the server URL or token is missing. If fromStream
        // is set, it first reads one frame from the MJPEG endpoint with shorter timeouts; on an
        // exception, a non-200 reply or an undecodable frame it falls through to the plain
        // snapshot endpoint. Exceptions on both paths are wrapped in Failure and turned into null,
        // so network errors never escape this method.
        Set set = SettingsHelper.supportedDomains;
        String serverUrl = SettingsHelper.getServerUrl(context);
        String token = SettingsHelper.getTokenFor(context, serverUrl);
        if (serverUrl.length() == 0 || token.length() == 0) {
            return null;
        }
        if (fromStream) {
            Object obj;
            try {
                URL url = new URL(serverUrl + "/api/camera_proxy_stream/" + entityId + "?t=" + System.currentTimeMillis());
                HttpURLConnection httpURLConnection = SettingsHelper.openConnection(context, url);
                httpURLConnection.setConnectTimeout(4000);
                httpURLConnection.setReadTimeout(7000);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Authorization", "Bearer ".concat(token));
                httpURLConnection.setRequestProperty("Cache-Control", "no-cache, no-store");
                this.currentConnection = httpURLConnection;
                try {
                    if (httpURLConnection.getResponseCode() == 200) {
                        byte[] frame = readJpegFrame(new BufferedInputStream(httpURLConnection.getInputStream(), 32768));
                        obj = frame != null ? SettingsHelper.decodeSampledBitmap(frame, entityId, getMaxDecodeWidth()) : null;
                    } else {
                        obj = null;
                    }
                } finally {
                    if (this.currentConnection == httpURLConnection) {
                        this.currentConnection = null;
                    }
                    try {
                        httpURLConnection.disconnect();
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Throwable th) {
                obj = new Failure(th);
            }
            // A Failure and a null decode both lead on to the snapshot endpoint.
            Bitmap bitmap = (Bitmap) (obj instanceof Failure ? null : obj);
            if (bitmap != null) {
                return bitmap;
            }
        }
        Object result;
        try {
            Set set2 = SettingsHelper.supportedDomains;
            URL url2 = new URL(serverUrl + "/api/camera_proxy/" + entityId + "?t=" + System.currentTimeMillis());
            HttpURLConnection httpURLConnection2 = SettingsHelper.openConnection(context, url2);
            httpURLConnection2.setConnectTimeout(4500);
            httpURLConnection2.setReadTimeout(7500);
            httpURLConnection2.setUseCaches(false);
            httpURLConnection2.setRequestProperty("Authorization", "Bearer ".concat(token));
            httpURLConnection2.setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
            httpURLConnection2.setRequestProperty("Pragma", "no-cache");
            this.currentConnection = httpURLConnection2;
            try {
                Bitmap bitmap = null;
                if (httpURLConnection2.getResponseCode() == 200) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(131072);
                    byte[] buffer = new byte[16384];
                    InputStream inputStream = httpURLConnection2.getInputStream();
                    boolean complete = false;
                    try {
                        // Reads the whole body in 16384-byte chunks; complete is set only when the
                        // end of the stream is reached.
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read < 0) {
                                complete = true;
                                break;
                            }
                            // Слишком большой снимок — не декодируем
                            if (byteArrayOutputStream.size() + read > 8388608) {
                                break;
                            }
                            byteArrayOutputStream.write(buffer, 0, read);
                        }
                    } catch (Throwable th2) {
                        // On a read error the stream is closed with the error attached, and the
                        // error is rethrown to be wrapped as a Failure below.
                        CloseableUtils.closeFinally(inputStream, th2);
                        throw th2;
                    }
                    inputStream.close();
                    // A body cut off at the 8388608-byte limit leaves complete false, so the
                    // method returns null rather than decoding a truncated image.
                    if (complete) {
                        Set set3 = SettingsHelper.supportedDomains;
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        bitmap = SettingsHelper.decodeSampledBitmap(byteArray, entityId, getMaxDecodeWidth());
                    }
                }
                result = bitmap;
            } finally {
                if (this.currentConnection == httpURLConnection2) {
                    this.currentConnection = null;
                }
                try {
                    httpURLConnection2.disconnect();
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable th3) {
            result = new Failure(th3);
        }
        return (Bitmap) (result instanceof Failure ? null : result);
    }

    /**
     * Example: in crop mode a 1280×720 stream reads "LIVE · HD" and a 640×480 one reads "LIVE"; in
     * fit mode with a known size the label is built from width and height by
     * TextFormat.formatPair.
     */
    public final String statusLabel() {
        if (this.fitCenter && this.videoWidth > 0 && this.videoHeight > 0) {
            return TextFormat.formatPair(this.videoWidth, this.videoHeight, "LIVE · ", "×");
        }
        return this.videoHeight >= 720 ? "LIVE · HD" : "LIVE";
    }

    public final BiAction getOnStatusChanged() {
        return this.onStatusChanged;
    }

    /**
     * Only an "alice:" stream is torn down on detach; other workers keep running until stop, halt
     * or a new start.
     */
    @Override
    public final void onDetachedFromWindow() {
        if (this.aliceSession != null) {
            clearState(true);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Сбрасывает состояние: останавливает воркер и плеер.
     *   Вызывается из [start], [stop], [halt], [showError] и [onDetachedFromWindow].
     *
     * @param clearImage если true — очищает последнее изображение и сбрасывает флаг ошибки.
     */
    public final void clearState(boolean clearImage) {
        // 1. Останавливаем активную работу
        active = false;
        requestCounter.incrementAndGet(); // отменяем любые в полёте async-обновления

        // 1a. Отключаем aliceSession
        CameraStreamResolver session = aliceSession;
        // The unregistering mirrors the registration in start, and the resolver is flagged
        // invalidated before the reference is dropped.
        if (session != null) {
            session.invalidated = true;
            aliceSession = null;
            Set set = SettingsHelper.supportedDomains;
            SettingsHelper.removeListener(networkWatcher);
            getContext().getSharedPreferences("home", 0).unregisterOnSharedPreferenceChangeListener(prefsWatcher);
        }

        // 2. Очищаем отложенные задачи на главном потоке
        mainHandler.removeCallbacksAndMessages(null);

        // 3. Освобождаем ExoPlayer (HLS)
        releasePlayer();

        // 4. Закрываем MJPEG-соединение
        HttpURLConnection connectionToClose = currentConnection;
        // The field is nulled before the disconnect is queued, so a worker's own finally block
        // finds a mismatch and leaves the field alone.
        currentConnection = null;
        if (connectionToClose != null) {
            // disconnect() может блокировать — выполняем вне главного потока
            ShoreExecutors.ioExecutor.execute(new ConnectionDisconnector(this, connectionToClose, (byte) 0));
        }

        // 5. Останавливаем MJPEG/snapshot-воркер
        Thread workerToStop = worker;
        // The interrupt wakes a worker out of Thread.sleep, and the InterruptedException handlers
        // in the loop then return.
        if (workerToStop != null) {
            workerToStop.interrupt();
        }
        worker = null;

        // 6. Очищаем изображение и ошибку
        if (clearImage) {
            // Only a full clear resets errorShown, so after halt further error notices stay
            // suppressed.
            errorShown = false;
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public final void setOnStatusChanged(@Nullable BiAction biAction) {
        this.onStatusChanged = biAction;
    }

    /**
     * Picks the HLS data source in priority order: the alice resolver's factory when a session
     * exists, then a bypass factory when the "lanBypass" preference is on. Otherwise it uses a
     * plain HTTP factory with an 8 s connect timeout and a 15 s read timeout, which follows
     * cross-protocol redirects and sends a bearer header only when a token is known.
     */
    public final void startHls(int requestId, String playlistUrl, String serverUrl) {
        // Releasing first ensures only one player and one Surface exist at a time.
        releasePlayer();
        Context applicationContext = getContext().getApplicationContext();
        CameraStreamResolver session = this.aliceSession;
        PresenterFactory dataSourceFactory;
        if (session != null) {
            dataSourceFactory = new MultiTask(session, (byte) 15);
        } else {
            Context appContext = getContext().getApplicationContext();
            Set set = SettingsHelper.supportedDomains;
            String token = SettingsHelper.getTokenFor(appContext, serverUrl);
            if (appContext.getApplicationContext().getSharedPreferences("smarthome", 0)
                    .getBoolean("lanBypass", false)) {
                dataSourceFactory = new BypassDataSourceFactory(token, appContext);
            } else {
                // OggPacketReader kind 0 is the HTTP source factory: pendingContinuation allows
                // cross-protocol redirects, segmentIndex and segmentCount are the connect and read
                // timeouts, header holds the request properties.
                OggPacketReader httpSourceFactory = new OggPacketReader((byte) 0);
                httpSourceFactory.pendingContinuation = true;
                httpSourceFactory.segmentIndex = 8000;
                httpSourceFactory.segmentCount = 15000;
                if (token.length() > 0) {
                    Map headers = Collections.singletonMap("Authorization", "Bearer ".concat(token));
                    ContextWrapper2 requestProperties = (ContextWrapper2) httpSourceFactory.header;
                    // The header map is replaced under the properties lock, and the cached
                    // snapshot is set to null in the same step.
                    synchronized (requestProperties) {
                        requestProperties.snapshot = null;
                        ((HashMap) requestProperties.properties).clear();
                        ((HashMap) requestProperties.properties).putAll(headers);
                    }
                }
                dataSourceFactory = httpSourceFactory;
            }
        }
        HashMap bufferSizes = new HashMap<>();
        bufferSizes.put(PlayerKey.UNSET.name, 144179200);
        // These checks validate the same buffer values passed to PoolHolder below. Both playback
        // thresholds (500 and 1500 ms) must be at least 0, the minimum buffer of 2000 ms must be
        // at least each of them, and the maximum of 15000 ms must be at least the minimum.
        // Changing a constant means changing it in both places.
        PoolHolder.assertGreaterOrEqual(500, 0, "bufferForPlaybackMs", "0");
        PoolHolder.assertGreaterOrEqual(1500, 0, "bufferForPlaybackAfterRebufferMs", "0");
        PoolHolder.assertGreaterOrEqual(2000, 500, "minBufferMs", "bufferForPlaybackMs");
        PoolHolder.assertGreaterOrEqual(2000, 1500, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        PoolHolder.assertGreaterOrEqual(15000, 2000, "maxBufferMs", "minBufferMs");
        AllocationPool allocationPool = new AllocationPool((byte) 1);
        PoolHolder poolHolder = new PoolHolder(
            allocationPool,
            2000,
            2000,
            15000,
            15000,
            500,
            500,
            1500,
            1500,
            -1,
            false,
            bufferSizes
        );
        Timestamp timestamp = new Timestamp();
        new LauncherState();
        List list = Collections.EMPTY_LIST;
        IndexedListIterator emptyIterator = ImmutableList.EMPTY_ITERATOR;
        ImmutableArrayList emptyList = ImmutableArrayList.EMPTY;
        EmptyValue requestInfo = EmptyValue.INSTANCE;
        Uri uri = Uri.parse(playlistUrl);
        LiveConfigurationBuilder liveConfigBuilder = new LiveConfigurationBuilder();
        liveConfigBuilder.targetOffsetMs = 2000L;
        liveConfigBuilder.minOffsetMs = 1000L;
        liveConfigBuilder.maxOffsetMs = 8000L;
        LiveConfigurationBuilder liveConfigBuilder2 = new LiveConfiguration(liveConfigBuilder).buildUpon();
        // The playlist is given the HLS MIME type explicitly, so the format is not inferred from
        // the URL.
        MediaEntry2 localConfig = uri != null
            ? new MediaEntry2(uri, "application/x-mpegURL", null, list, emptyList, -9223372036854775807L)
            : null;
        PlaybackConfig mediaEntry = new PlaybackConfig("", new ClippingProperties(timestamp), localConfig,
            new LiveConfiguration(liveConfigBuilder2), TrackMetadata.EMPTY, requestInfo);
        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
        factory.setAllowChunklessPreparation(false);
        HlsMediaSource hlsSource = factory.createMediaSource(mediaEntry);
        ImageLoaderBuilder playerBuilder = new ImageLoaderBuilder(applicationContext, new ServiceFactory(applicationContext, (byte) 5), new ServiceFactory(applicationContext, (byte) 1));
        playerBuilder.setLoadControl(poolHolder);
        Player newPlayer = playerBuilder.build();
        newPlayer.applyDefaults();
        newPlayer.setRepeatMode(0);
        HlsStreamCallbacks callbacks = new HlsStreamCallbacks(this, newPlayer, requestId);
        newPlayer.listeners.add(callbacks);
        this.player = newPlayer;
        this.playerReady = false;
        // A Surface is attached only when the TextureView already has its SurfaceTexture; an older
        // Surface is released before the new one replaces it.
        if (this.textureView.isAvailable()) {
            Surface surface = this.surface;
            if (surface != null) {
                surface.release();
            }
            Surface surface2 = new Surface(this.textureView.getSurfaceTexture());
            this.surface = surface2;
            newPlayer.setVideoSurface(surface2);
        }
        newPlayer.verifyApplicationThread();
        List sources = Collections.singletonList(hlsSource);
        newPlayer.verifyApplicationThread();
        // Sources are set and prepared with playWhenReady on, so playback starts as soon as enough
        // is buffered.
        newPlayer.setMediaSources(sources);
        newPlayer.prepare();
        newPlayer.setPlaying(true);
        this.mainHandler.removeCallbacks(this.tickRunnable);
        this.mainHandler.postDelayed(this.tickRunnable, 18000L);
    }

    /**
     * For an existing alice session the work runs on CloudClient's executor with a callback
     * bound to this requestId; otherwise the URL goes to a WallpaperTask on the I/O executor.
     */
    public final void startAlice(int requestId, String url) {
        CameraStreamResolver session = this.aliceSession;
        if (session != null) {
            CameraStopCallback callback = new CameraStopCallback(this, requestId, session);
            CloudClient.executor.execute(new BackgroundTask2(session, callback, (byte) 14));
            return;
        }
        ShoreExecutors.ioExecutor.execute(new WallpaperTask(this, url, requestId, (byte) 1));
    }

    public final void start(int refreshSeconds, @NonNull String url) {
        int interval;
        String trimmed = TextUtils2.trim(url).toString();
        // An empty or blank URL stops any work but keeps the last image on screen.
        if (trimmed.length() == 0) {
            clearState(false);
            return;
        }
        // Interval normalization: 0 or a negative value means no polling; anything else is clamped
        // to 3..30, so 1 becomes 3 and 45 becomes 30.
        if (refreshSeconds <= 0) {
            interval = 0;
        } else {
            interval = MathUtils2.coerceIn(refreshSeconds, 3, 30);
        }
        // Calling start again with the same URL and interval while it is running returns early
        // without restarting the stream.
        if (this.active && StringUtils2.areEqual(this.streamUrl, trimmed) && this.refreshInterval == interval && this.autoRefresh) {
            return;
        }
        // The last image is kept when the same URL is restarted with a new interval, and cleared
        // only when the URL changes.
        clearState(!StringUtils2.areEqual(this.streamUrl, trimmed));
        this.textureView.setVisibility(0);
        this.active = true;
        this.streamUrl = trimmed;
        this.refreshInterval = interval;
        this.autoRefresh = true;
        this.attempt = 0;
        // This value is taken after clearState's own increment, so it differs from every id handed
        // out before.
        int requestId = this.requestCounter.incrementAndGet();
        // The placeholder text is "…" in crop mode and "Подключение…" in fit mode.
        BiAction biAction = this.onStatusChanged;
        String connecting = "…";
        if (biAction != null) {
            if (this.fitCenter) {
                connecting = "Подключение…";
            }
            biAction.invoke(StreamInfo2.CONNECTING, connecting);
        }
        // A case-sensitive "alice:" prefix selects the resolver path, which also watches the
        // network and the "home" preferences until clearState undoes both registrations.
        if (StringUtils3.startsWith(trimmed, "alice:", false)) {
            Context context = getContext();
            this.aliceSession = new CameraStreamResolver(Objects.requireNonNull(context), trimmed);
            Set set = SettingsHelper.supportedDomains;
            SettingsHelper.addListener(this.networkWatcher);
            getContext().getSharedPreferences("home", 0).registerOnSharedPreferenceChangeListener(this.prefsWatcher);
            startAlice(requestId, trimmed);
            return;
        }
        // With no polling, a background task fetches once and reports through UrlCallback; when
        // the store is not configured, the callback is posted straight to the main thread instead.
        // startAlice runs afterwards in either case.
        if (interval == 0) {
            Set set2 = SettingsHelper.supportedDomains;
            Context context2 = getContext();
            int maxDecodeWidth = getMaxDecodeWidth();
            UrlCallback callback = new UrlCallback(this, requestId);
            Context applicationContext = context2.getApplicationContext();
            if (SettingsHelper.isConfigured(applicationContext) && !TextUtils2.isBlank(trimmed)) {
                ShoreExecutors.ioExecutor.execute(new BackgroundTask8(applicationContext, trimmed, maxDecodeWidth, callback));
            } else {
                SettingsHelper.mainHandler.post(new SessionCloseTask(callback, (byte) 28));
            }
            startAlice(requestId, trimmed);
            return;
        }
        Context applicationContext2 = getContext().getApplicationContext();
        // The polling interval is converted to milliseconds, so 10 seconds becomes 10000; the long
        // cast keeps the product in long arithmetic.
        Runnable runnable = new PollTask(this, requestId, applicationContext2, trimmed, (long) interval * 1000, (byte) 0);
        Thread thread = new Thread(runnable, "HaCamTick-".concat(trimmed));
        // A daemon thread does not keep the process alive; the URL in the thread name only labels
        // it.
        thread.setDaemon(true);
        this.worker = thread;
        thread.start();
    }

    /**
     * The player field is cleared before releasing, so nothing else reaches a half-released
     * player. Errors from stop or release are ignored, so the Surface and size state below are
     * always reset.
     */
    public final void releasePlayer() {
        this.playerReady = false;
        Player oldPlayer = this.player;
        this.player = null;
        if (oldPlayer != null) {
            try {
                oldPlayer.setVideoSurface(null);
                oldPlayer.verifyApplicationThread();
                oldPlayer.stop();
                Object sorter = SortedItemList.SORTER;
                IndexedListIterator emptyIterator = ImmutableList.EMPTY_ITERATOR;
                ImmutableArrayList emptyList2 = ImmutableArrayList.EMPTY;
                long position = oldPlayer.playbackInfo.positionUs;
                new SortedItemList(emptyList2);
                oldPlayer.release();
            } catch (Throwable ignored) {
            }
        }
        Surface surface = this.surface;
        if (surface != null) {
            surface.release();
        }
        this.surface = null;
        // Zero sizes make updateTransform a no-op until a new player reports a size.
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.imageView.setVisibility(0);
    }

    public final void startMjpeg(int requestId, String entityId) {
        Context applicationContext = getContext().getApplicationContext();
        // Frame throttle for the MJPEG loop: 65 ms in fit mode versus 160 ms in crop mode.
        long frameIntervalMs = this.fitCenter ? 65L : 160L;
        Thread thread = new Thread(new PollTask(this, requestId, applicationContext, entityId, frameIntervalMs, (byte) 1), TextFormat.concat("HaCamMjpeg-", entityId));
        thread.setDaemon(true);
        this.worker = thread;
        thread.start();
    }

    /** Stop any active stream and restore the placeholder state. */
    public final void stop() {
        // Full reset: the last image and the error flag are both cleared.
        clearState(true);
    }

    /** Hard-reset the view without clearing the last image. */
    public final void halt() {
        // Same teardown as stop, but the last frame stays visible and errorShown is kept.
        clearState(false);
    }
}
