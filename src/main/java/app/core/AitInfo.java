/*
 * Immutable pair of a control code and a URL, exposed as metadata and printed as
 * Ait(controlCode=…,url=…).
 */
package app.core;

public final class AitInfo implements MetadataProvider {
    public final int controlCode;
    public final String url;

    public AitInfo(int controlCode, String url) {
        this.controlCode = controlCode;
        this.url = url;
    }

    @Override
    public final String toString() {
        // TextFormat.appendAndBuild appends the url and the closing parenthesis.
        return TextFormat.appendAndBuild(new StringBuilder("Ait(controlCode=").append(this.controlCode).append(",url="), this.url, ")");
    }
}
