/*
 * A settings row that stands for one stored preference; key names the preference (null for rows
 * that store nothing), which the settings preview shows a choice of.
 */
package app.core;

public final class Preference {
    public final String key;

    public Preference(String key) {
        this.key = key;
    }
}
