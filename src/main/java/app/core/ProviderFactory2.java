// Small value factories chosen by kind (the lambdas other classes hand around as ValueProviders).
package app.core;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.net.http.X509TrustManagerExtensions;
import android.os.Handler;
import android.os.Looper;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import ru.brivotra.launcher.RedeskGuard;

public final class ProviderFactory2 implements ValueProvider {
    public final byte kind;

    public ProviderFactory2(byte kind) {
        this.kind = kind;
    }

    /** The platform's default X509 trust manager (the system's trusted roots). */
    static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager");
    }

    @Override
    public final Object getValue() {
        switch (this.kind) {
            case 3:
                // IconHelper's queue was reset: the icons cached so far load again.
                IconHelper.bitmapCache.evictAll();
                IconHelper.warmupPending.clear();
                return Unit.INSTANCE;
            case 6:
                // The check that always passes: a backup write or a device action with no extra
                // condition.
                return Boolean.TRUE;
            case 7:
                // The console tiles at full resolution, for screens wider than 2560 px.
                return ConsoleTiles.createTiles(1);
            case 8:
                // The console tiles decoded at half size.
                return ConsoleTiles.createTiles(2);
            case 10: {
                // ScrollContainer's mask: the edge gradients keep only as much of the children as
                // their alpha lets through.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                return paint;
            }
            case 5:
                // The focus action of the grid home's content card: it has no status to show.
            case 12:
                // A settings screen that fails to open needs nothing more.
            case 15:
                // "Cancel" in the watch-next menu: the dialog closes by itself.
            case 29:
                // "Cancel" when asked to delete a smart-home folder.
                return Unit.INSTANCE;
            case 18:
                // The export that MigrationProvider serves to the launcher that takes the settings over.
                return new Uri.Builder().scheme("content").authority("ru.brivotra.launcher.migration").path("export").build();
            case 19:
                // Migration outcomes are delivered on the main thread.
                return new Handler(Looper.getMainLooper());
            case 20:
                return platformTrustManager();
            case 21:
                return new X509TrustManagerExtensions((X509TrustManager) RedeskGuard.defaultTrustManager.getValue());
            case 22: {
                // The platform checks first, then RedeskGuard's checks on the accepted chain.
                X509TrustManager platform = (X509TrustManager) RedeskGuard.defaultTrustManager.getValue();
                RedeskTrustManager pinned = new RedeskTrustManager(platform,
                        platform instanceof X509ExtendedTrustManager ? (X509ExtendedTrustManager) platform : null,
                        (X509TrustManagerExtensions) RedeskGuard.trustManagerExtensions.getValue());
                try {
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, new TrustManager[]{pinned}, null);
                    return context.getSocketFactory();
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
            default:
                throw new IllegalStateException("ProviderFactory2 kind " + this.kind + " has no value yet");
        }
    }
}
