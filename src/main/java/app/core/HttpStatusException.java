// A reply whose HTTP status is outside 200-299; carries the status so callers can tell a 401 from other failures.
package app.core;

import java.io.IOException;

public final class HttpStatusException extends IOException {
    public final int statusCode;

    public HttpStatusException(int statusCode) {
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
    }
}
