// TODO
package app.core;

public final class AdbResult {
}
