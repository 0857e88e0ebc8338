/*
 * Checks a JSON response against one named requirement inside a scope. The constructor caches
 * match (the single BackupInfo in requirements sharing this name) and key, and matchResponse later
 * uses match when no accepted entry is given. When a check fails it reports through
 * ExtractorFactory.throwIllegalArgument and returns null.
 */
package app.core;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScopedRequirement {
    public final String name;

    /**
     * Elements are cast to BackupInfo, so any other element type fails with ClassCastException.
     */
    public final List requirements;

    public final BackupInfo match;
    public final boolean optional;
    public final String scope;
    public final String key;

    public ScopedRequirement(String scope, String name, List requirements, boolean optional) {
        this.scope = scope;
        this.name = name;
        this.requirements = requirements;
        this.optional = optional;
        // Only a single requirement carrying this name counts as a match.
        BackupInfo match = null;
        boolean matched = false;
        for (Object req : requirements) {
            if (((BackupInfo) req).slot.equals(this.name)) {
                // A second hit clears match and ends the scan, so for names [a, b, a] and name a,
                // match is null.
                if (matched) {
                    match = null;
                    break;
                }
                match = (BackupInfo) req;
                matched = true;
            }
        }
        this.match = match;
        this.key = TextFormat.concat(this.scope, ":", this.name);
    }

    public final BackupInfo matchResponse(JSONObject response, BackupInfo accepted) throws IOException, JSONException {
        if (!response.getBoolean("ok") || !StringUtils2.areEqual(response.getString("scope"), this.scope)) {
            ExtractorFactory.throwIllegalArgument("Failed requirement.");
            return null;
        }

        BackupInfo scope = BackupInfo.fromJson(response);
        String responseValue = scope.revision;
        String responseName = scope.slot;
        // Without an accepted entry, the parsed name must equal this name and its value must
        // differ from match's value; a null match lets any value through.
        if (accepted == null) {
            if (!responseName.equals(this.name) || responseValue.equals(match != null ? match.revision : null)) {
                ExtractorFactory.throwIllegalArgument("Failed requirement.");
                return null;
            }
            return scope;
        }

        // With an accepted entry, that entry must be in requirements and agree with the response
        // on both name and value.
        if (!requirements.contains(accepted) || !responseName.equals(accepted.slot) || !responseValue.equals(accepted.revision)) {
            ExtractorFactory.throwIllegalArgument("Failed requirement.");
            return null;
        }
        return scope;
    }
}
