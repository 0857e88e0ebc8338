/*
 * Filters values by a fixed kind: non-null map keys, non-null strings, or metadata description
 * entries whose domain and description exactly match one fixed pair.
 */
package app.core;

import java.util.Map;

public final class MetadataFilter implements Predicate {
    public final byte kind;

    public MetadataFilter(byte b) {
        this.kind = b;
    }

    @Override // app.core.Predicate
    public final boolean apply(Object obj) {
        switch (this.kind) {
            case 0:
                return ((Map.Entry) obj).getKey() != null;
            case 1:
                return ((String) obj) != null;
            default:
                DomainDescriptionEntry domainDescriptionEntry = (DomainDescriptionEntry) obj;
                // Both comparisons are exact and case-sensitive, so any other entry is rejected.
                return domainDescriptionEntry.domain.equals("com.apple.iTunes") && domainDescriptionEntry.description.equals("iTunSMPB");
        }
    }
}
