/*
 * IOException carrying an integer error code and a boolean flag, both fixed at construction, with
 * no message.
 */
package app.core;

import java.io.IOException;

public final class ErrorCodeException2 extends IOException {
    public final int errorCode;
    public final boolean flag;

    public ErrorCodeException2(int errorCode, boolean flag) {
        this.errorCode = errorCode;
        this.flag = flag;
    }
}
