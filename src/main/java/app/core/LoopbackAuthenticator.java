/*
 * Supplies proxy credentials held in SyncScheduler's static fields, but only to requests aimed at
 * this device's loopback interface on the configured proxy port.
 */
package app.core;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.Objects;

public final class LoopbackAuthenticator extends Authenticator {

    // Hands out the proxy credentials only to loopback requests on the configured port.
    @Override // java.net.Authenticator
    public final PasswordAuthentication getPasswordAuthentication() {
        int port = SyncScheduler.proxyPort;
        String user = SyncScheduler.proxyUser;
        String password = SyncScheduler.proxyPassword;
        String requestingHost = getRequestingHost();
        // The host string is checked first. The resolved site address is consulted only when the
        // host is not literally 127.0.0.1.
        boolean isLoopback = StringUtils2.areEqual(requestingHost, "127.0.0.1");
        if (!isLoopback) {
            InetAddress requestingSite = getRequestingSite();
            isLoopback = requestingSite == null ? false : requestingSite.isLoopbackAddress();
        }
        // A non-positive port, or an empty user name or password, disables authentication entirely
        // by returning null.
        if (port <= 0 || !isLoopback || getRequestingPort() != port || user.length() <= 0 || password.length() <= 0) {
            return null;
        }
        return new PasswordAuthentication(user, Objects.requireNonNull(password.toCharArray()));
    }
}
