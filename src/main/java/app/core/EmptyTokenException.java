// The smart-home cloud's token endpoint answered without an access token.
package app.core;

import java.io.IOException;

public final class EmptyTokenException extends IOException {
    public EmptyTokenException() {
        super("empty access token");
    }
}
