/*
 * Marks that an AudioTrack's routing listener is registered (its absence turns routing reports
 * off).
 */
package app.core;

public final class HdmiHolder {
}
