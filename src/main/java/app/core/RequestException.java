// The smart-home cloud answered a device action without every device reporting it done.
package app.core;

import java.io.IOException;

public final class RequestException extends IOException {
    public RequestException() {
        super("Action not done");
    }
}
