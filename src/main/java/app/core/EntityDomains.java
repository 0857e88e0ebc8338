// The Home Assistant domains whose entities are automations: a click runs them, and their dialogs confirm the run instead of showing a new state.
package app.core;

import java.util.Set;

public final class EntityDomains {
    public static final Set automationDomains = SetUtils.setOf(new String[]{"automation"});

    private EntityDomains() {
    }
}
