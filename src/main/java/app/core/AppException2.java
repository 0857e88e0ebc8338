// A failure whose message is shown to the user as it is.
package app.core;

public class AppException2 extends RuntimeException {
    public AppException2(String message) {
        super(message);
    }
}
