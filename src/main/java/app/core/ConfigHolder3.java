// How one smart-home summary category picks its entities: its mode ("off", "ha", "alice" or "pick") and, for "pick", the chosen entity ids.
package app.core;

import java.util.Set;

public final class ConfigHolder3 {
    public final String type;
    public final Set ids;

    public ConfigHolder3(String type, Set ids) {
        this.type = type;
        this.ids = ids;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConfigHolder3)) {
            return false;
        }
        ConfigHolder3 holder = (ConfigHolder3) other;
        return type.equals(holder.type) && ids.equals(holder.ids);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + ids.hashCode();
    }
}
