/*
 * An IOException that carries a numeric code along with its cause.
 */
package app.core;

import java.io.IOException;

public final class HttpException extends IOException {
    public final int code;

    public HttpException(Throwable th, int i) {
        super(th);
        this.code = i;
    }
}
