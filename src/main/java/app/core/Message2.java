// A playback error: its type (0 source, 1 renderer, 2 unexpected), the cause and an error code that names it.
package app.core;

public final class Message2 extends Exception {
    public final int type;
    public final int errorCode;

    public Message2(int type, Throwable cause, int errorCode) {
        super(cause == null ? null : cause.toString(), cause);
        this.type = type;
        this.errorCode = errorCode;
    }

    /** The code's group and number, such as "timeout_1003" or "io_2001". */
    public final String getErrorCodeName() {
        String group;
        switch (errorCode / 1000) {
            case 1: group = errorCode == 1003 ? "timeout" : "player"; break;
            case 2: group = "io"; break;
            case 3: group = "parsing"; break;
            case 4: group = "decoder"; break;
            case 5: group = "audio"; break;
            case 6: group = "drm"; break;
            default: group = "custom"; break;
        }
        return group + "_" + errorCode;
    }

    /** The code's name and the message, for logs. */
    public final String getDetail() {
        return getErrorCodeName() + ": " + getMessage();
    }
}
