// The smart-home cloud refused the stored access (HTTP 401): the account must sign in again.
package app.core;

import java.io.IOException;

public final class AuthException extends IOException {
    public AuthException() {
        super("HTTP 401");
    }
}
