/*
 * Wraps a platform X509TrustManager, an optional X509ExtendedTrustManager and
 * X509TrustManagerExtensions. Client checks only delegate. For server checks, when the peer host
 * is known and the chain and auth type are present, the chain is verified against that host
 * through trustExtensions, which returns the verified chain. Otherwise the check goes to the
 * extended or default manager, and the presented chain is used as given. Every server path then
 * passes the resulting list to RedeskGuard.checkCertificateChain, unless a delegate has already
 * thrown CertificateException.
 */
package app.core;

import android.net.http.X509TrustManagerExtensions;

import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import ru.brivotra.launcher.RedeskGuard;

// Delegates trust decisions to the platform managers, then hands the accepted chain to RedeskGuard
public final class RedeskTrustManager extends X509ExtendedTrustManager {
    public final X509TrustManager defaultTrustManager;
    public final X509ExtendedTrustManager extendedTrustManager;
    public final X509TrustManagerExtensions trustExtensions;

    public RedeskTrustManager(final X509TrustManager defaultTrustManager, final X509ExtendedTrustManager extendedTrustManager, final X509TrustManagerExtensions trustExtensions) {
        super();
        this.defaultTrustManager = defaultTrustManager;
        this.extendedTrustManager = extendedTrustManager;
        this.trustExtensions = trustExtensions;
    }

    @Override
    public final void checkClientTrusted(final X509Certificate[] chain, final String authType, final Socket socket) throws CertificateException {
        // Uses the extended manager when present, because it can take the socket into account.
        // Otherwise it falls back to the plain two-argument check.
        if (this.extendedTrustManager != null) {
            this.extendedTrustManager.checkClientTrusted(chain, authType, socket);
        } else {
            this.defaultTrustManager.checkClientTrusted(chain, authType);
        }

    }

    @Override
    public final void checkServerTrusted(final X509Certificate[] chainArg, final String authType, final Socket socket) throws CertificateException {
        List list = null;
        final SSLSocket sslSocket;
        // A socket that is not an SSLSocket has no handshake session, so no host is found.
        if (socket instanceof SSLSocket) {
            sslSocket = (SSLSocket) socket;
        } else {
            sslSocket = null;
        }

        SSLSession handshakeSession;
        final String host;
        // The handshake session is null outside a handshake, and then the host stays null.
        if (sslSocket != null && (handshakeSession = sslSocket.getHandshakeSession()) != null) {
            host = handshakeSession.getPeerHost();
        } else {
            host = null;
        }

        if (host != null && !StringUtils.isBlank(host) && chainArg != null && authType != null) {
            // Host-aware verification. The list returned is the verified chain, not the array the
            // peer sent.
            list = this.trustExtensions.checkServerTrusted(chainArg, authType, host);
        } else {
            if (this.extendedTrustManager != null) {
                this.extendedTrustManager.checkServerTrusted(chainArg, authType, socket);
            } else {
                this.defaultTrustManager.checkServerTrusted(chainArg, authType);
            }

            if (chainArg != null) {
                // Without a host, the guard receives the presented chain in its original order.
                list = ArrayConverter.asList(chainArg);
            }

            if (list == null) {
                // A null chain becomes an empty list, so the guard never receives null.
                list = EmptyList.INSTANCE;
            }
        }

        RedeskGuard redeskGuard = RedeskGuard.INSTANCE;
        redeskGuard.checkCertificateChain(list);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Only the default manager's issuers are reported.
        X509Certificate[] acceptedIssuers = this.defaultTrustManager.getAcceptedIssuers();
        return acceptedIssuers;
    }

    @Override
    public final void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        this.defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkClientTrusted(final X509Certificate[] chain, final String authType, final SSLEngine engine) throws CertificateException {
        if (this.extendedTrustManager != null) {
            this.extendedTrustManager.checkClientTrusted(chain, authType, engine);
        } else {
            this.defaultTrustManager.checkClientTrusted(chain, authType);
        }

    }

    @Override
    public final void checkServerTrusted(final X509Certificate[] chainArg, final String authType) throws CertificateException {
        // This overload has no socket or host, so it always uses the default manager. The guard
        // then checks the presented chain, or an empty list if the chain is null.
        this.defaultTrustManager.checkServerTrusted(chainArg, authType);
        RedeskGuard redeskGuard = RedeskGuard.INSTANCE;
        List list;
        if (chainArg != null) {
            list = ArrayConverter.asList(chainArg);
        } else {
            list = null;
        }

        redeskGuard.checkCertificateChain(list == null ? EmptyList.INSTANCE : list);
    }

    @Override
    public final void checkServerTrusted(final X509Certificate[] chainArg, final String authType, final SSLEngine engine) throws CertificateException {
        List list = null;
        final String host;
        if (engine != null) {
            // An SSLEngine supplies the peer host directly, with no handshake session lookup.
            host = engine.getPeerHost();
        } else {
            host = null;
        }

        if (host != null && !StringUtils.isBlank(host) && chainArg != null && authType != null) {
            list = this.trustExtensions.checkServerTrusted(chainArg, authType, host);
        } else {
            if (this.extendedTrustManager != null) {
                this.extendedTrustManager.checkServerTrusted(chainArg, authType, engine);
            } else {
                this.defaultTrustManager.checkServerTrusted(chainArg, authType);
            }

            if (chainArg != null) {
                list = ArrayConverter.asList(chainArg);
            }

            if (list == null) {
                list = EmptyList.INSTANCE;
            }
        }

        RedeskGuard redeskGuard = RedeskGuard.INSTANCE;
        redeskGuard.checkCertificateChain(list);
    }
}
