/*
 * Loads weather for a city that is either saved in preferences or detected from the device's
 * public IP, and keeps results in a process-wide cache shared by every loader. Network work runs
 * on the shared IO executor, while a handler bound to the main looper is cleared on cancel. Each
 * requestWeather call creates a fresh token object. A result is delivered only while that token,
 * the cache token snapshot and the not-cancelled flag all still match, so answers to superseded
 * requests are dropped. Cached reports younger than thirty minutes satisfy non-forced requests
 * without touching the network.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/** Погода по городу: город определяется по IP или берётся сохранённый.
 *  Сеть — вне главного потока. */
public final class WeatherLoader {
    /** Погода не старше TTL отдаётся из кеша без нового запроса. */
    private static final long WEATHER_TTL = 30 * 60_000L;

    /** Общий на процесс кеш погоды. */
    public static final LazyValueHolder sharedCache = new LazyValueHolder();
    /** Handler on which finished loads update the cache, one at a time. */
    public static final LazyValue dispatcher = new SynchronizedLazy(() -> new Handler(Looper.getMainLooper()));

    public final LazyValueHolder cache = sharedCache;
    public final SharedPreferences prefs;
    public final ThreadPoolExecutor executor;
    public final Handler handler;
    /**
     * Set only by cancel and never cleared, so a cancelled loader ignores every later request.
     */
    public volatile boolean cancelled;
    /** Поколение запросов: ответ на устаревший запрос не доставляется. */
    public volatile Object token;

    public WeatherLoader(Context context) {
        this.prefs = context.getApplicationContext()
                .getSharedPreferences("weather", Context.MODE_PRIVATE);
        this.executor = ShoreExecutors.io;
        // Bound to the main looper whichever thread constructs the loader.
        this.handler = new Handler(Looper.getMainLooper());
        // Кеш ещё не готов, а мы на главном потоке — прогреваем его в фоне.
        if (!cache.isReady() && android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) executor.execute(new DelayedFrameTask(this, (byte) 0));
    }

    public WeatherCity loadSavedCity() { return loadLocation("city"); }

    /** Погода из кеша; если кеш не готов — загружает её. */
    public WeatherReport getWeather() {
        // A ready cache returns its stored result as is, even one older than the TTL; only an
        // unready cache triggers a load.
        if (cache.isReady()) return cache.getCachedResult();
        return cache.getOrLoad(new OnSpeedStop(this, (byte) 10));
    }

    /** Автоопределение города по IP, не чаще раза в сутки; при сбое
     *  первого сервиса — запасной. */
    public WeatherCity detectAutoCity(MapHolder lazyListener) throws IOException, JSONException {
        WeatherCity cached = loadLocation("autoCity");
        if (cached != null) {
            long age = System.currentTimeMillis() - prefs.getLong("autoCityAt", 0);
            // The detected city is reused for 86,400,000 ms, which is 24 hours, after autoCityAt.
            // A negative age, as after the clock moves backwards, makes it count as expired, and
            // so does a missing timestamp read as 0.
            if (0 <= age && age < 86400000) return cached;
        }
        Object result;
        {
            Object wrapFailure;
            // Any failure from the first service is wrapped instead of thrown so the fallback can
            // run: a network error, a non-200 status or success not being true.
            try {
                {
                    JSONObject fetched = fetchJson("https://ipwho.is/?fields=success,city,region,latitude,longitude");
                    wrapFailure = fetched;
                    if (fetched.optBoolean("success") != true) throw new IllegalStateException("Check failed.");
                }
            } catch (Throwable t) {
                wrapFailure = new Failure(t);
            }
            result = wrapFailure;
        }
        // Errors from the fallback service are not caught and propagate to the caller, as does an
        // error flag in its response.
        if (Result2.exceptionOrNull(result) != null) {
            JSONObject backup = fetchJson("https://ipapi.co/json/");
            result = backup;
            if (backup.optBoolean("error")) {
                ProcessorFactory.throwIllegalState("Check failed.");
                return null;
            }
        }
        JSONObject json = (JSONObject) result;
        // A missing city or coordinate makes getString or getDouble throw JSONException, while a
        // missing region becomes an empty string.
        WeatherCity city = new WeatherCity(Objects.requireNonNull(json.getString("city")), Objects.requireNonNull(json.optString("region")), json.getDouble("latitude"), json.getDouble("longitude"));
        double latitude = city.getLatitude();
        // Coordinates outside -90..90 latitude or -180..180 longitude reject the response; for
        // example, latitude 95.0 reaches failRequirement and the city is never handed on.
        if (-90 <= latitude && latitude <= 90) {
            double longitude = city.getLongitude();
            if (-180 <= longitude && longitude <= 180) {
                // Only a validated city reaches the cache, together with the caller's
                // registration.
                cache.release(lazyListener, city, new CallbackDispatcher(this, city, (byte) 19));
                return city;
            }
        }
        Checks.failRequirement("Failed requirement.");
        return null;
    }

    /**
     * Returns null both when the key is absent and when the stored text fails to parse, so a
     * corrupt entry looks the same as a missing one.
     */
    public WeatherCity loadLocation(String key) {
        Object result;
        {
            Object wrapFailure;
            try {
                String saved = prefs.getString(key, null);
                if (saved == null) wrapFailure = null;
                else wrapFailure = WeatherCity.fromJson(new JSONObject(saved));
            } catch (Throwable t) {
                wrapFailure = new Failure(t);
            }
            result = wrapFailure;
        }
        return (WeatherCity) (Result2.isFailure(result) ? null : result);
    }

    /** Запрашивает погоду; свежая (не старше TTL) без принудительного
     *  обновления отдаётся из кеша без запроса. */
    public void requestWeather(boolean weather, BiAction brightness) {
        if (cancelled) return;
        // The cache token is read before the cached report, so the shortcut below delivers only if
        // the cache token is still unchanged afterwards.
        Object lazyListener = cache.getToken();
        WeatherReport staleSeconds = cache.getCachedResult();
        // With weather false and a report fetched 10 minutes ago, the age is 600,000, which is
        // under 1,800,000, so the cached report is delivered and no new token is issued. Passing
        // true always skips this shortcut.
        if (weather == false && staleSeconds != null) {
            long age = System.currentTimeMillis() - staleSeconds.fetched;
            if (0 <= age && age < WEATHER_TTL) {
                if (lazyListener == cache.getToken()) brightness.invoke(staleSeconds, null);
                return;
            }
        }
        // A new identity object supersedes any in-flight request, because isCurrentRequest
        // compares tokens by reference.
        Object obj = new Object();
        token = obj;
        // A ready cache is handled synchronously on the calling thread; otherwise the same
        // decision is deferred to the executor.
        if (cache.isReady()) {
            deliverCached(this, lazyListener, obj, brightness, weather);
            return;
        }
        executor.execute(new DeferredDispatch(this, obj, lazyListener, brightness, weather));
    }

    public void cancel() {
        cancelled = true;
        cache.removeListener(this);
        // Passing null removes every pending callback and message on the main handler.
        handler.removeCallbacksAndMessages(null);
    }

    public static JSONObject fetchJson(String urlString) throws IOException, JSONException {
        URLConnection openConnection = new URL(urlString).openConnection();
        HttpURLConnection urlConnection = (HttpURLConnection) openConnection;
        // Each connect and each read gives up after 5,000 ms.
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(5000);
        try {
            // Any status other than 200 ends the call with an IllegalStateException naming the
            // host and the status.
            if (urlConnection.getResponseCode() != 200) {
                String message = urlConnection.getURL().getHost() + ": HTTP " + urlConnection.getResponseCode();
                throw new IllegalStateException(message.toString());
            }
            InputStream data = urlConnection.getInputStream();
            byte[] body;
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] array = new byte[4096];
                int read;
                // Читаем не больше ~256 КБ; превышение отсекается проверкой ниже.
                while (output.size() <= 262144 && (read = data.read(array)) >= 0) {
                    output.write(array, 0, read);
                }
                body = output.toByteArray();
            } catch (Throwable e) {
                // On a read failure the stream goes to closeSuppressed with that error and is then
                // rethrown; on success it goes with null, before the size check.
                CloseableUtils.closeSuppressed(data, e);
                throw e;
            }
            CloseableUtils.closeSuppressed(data, null);
            // The loop can overshoot by one buffer. After 64 reads of 4,096 bytes the size equals
            // 262,144, so one more read reaches 266,240 and is rejected here, while a body ending
            // exactly at 262,144 bytes is accepted.
            if (body.length > 262144) throw new IllegalArgumentException("Failed requirement.");
            return new JSONObject(new String(body, Charsets.UTF_8));
        } finally {
            // Disconnect runs whether parsing succeeds or throws.
            urlConnection.disconnect();
        }
    }

    public static final boolean isCurrentRequest(WeatherLoader loader, Object loaderToken, Object cacheToken) {
        // All three must hold at once: not cancelled, loader.token still the object passed as
        // loaderToken, and the cache token unchanged from the snapshot passed as cacheToken.
        return loader.cancelled == false && loader.token == loaderToken && cacheToken == loader.cache.getToken();
    }

    public static final void deliverCached(WeatherLoader loader, Object cacheToken, Object loaderToken, BiAction brightness, boolean weather) {
        if (!isCurrentRequest(loader, loaderToken, cacheToken)) return;
        LazyValueHolder cache = loader.cache;
        WeatherReport cachedResult = cache.getCachedResult();
        // A report for which isStale is true is never delivered here, even if it is younger than
        // the TTL.
        WeatherReport weatherReport = (cachedResult != null && cachedResult.isStale() == false) ? cachedResult : null;
        if (weatherReport != null) {
            // The usable cached report is shown first. A forced request, or one whose report is
            // older than the TTL, then continues to a refresh, so the callback can run twice.
            brightness.invoke(weatherReport, null);
            if (weather == false) {
                long age = System.currentTimeMillis() - weatherReport.fetched;
                if (0 <= age && age < WEATHER_TTL) return;
            }
        }
        // Checked again because the callback just invoked may have cancelled the loader or started
        // a newer request.
        if (!isCurrentRequest(loader, loaderToken, cacheToken)) return;
        MapHolder registration = cache.addPending(cacheToken, loader, new ValueAction(brightness, loader, loaderToken, cacheToken, (byte) 1));
        // A null registration means no background work is started.
        if (registration != null) loader.executor.execute(new BackgroundTask2(loader, registration, (byte) 13));
    }
}
