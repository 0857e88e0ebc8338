/*
 * Declares a SpliceCommand subtype with no members of its own.
 */
package app.core;

public final class SettingsHolder extends SpliceCommand {
}
