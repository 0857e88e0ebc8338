/*
 * Value type for an HDMI input identified only by its port: equality, hash and text all derive
 * from port, which must be non-null for equals and hashCode.
 */
package app.core;

public final class HdmiInput extends InputSource {
    public final ActionItem port;

    public HdmiInput(ActionItem port) {
        this.port = port;
    }

    public final ActionItem getPort() {
        return this.port;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            return (other instanceof HdmiInput) && port.equals(((HdmiInput) other).port);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return port.hashCode();
    }

    @Override
    public final String toString() {
        return "Hdmi(input=" + this.port + ")";
    }
}
