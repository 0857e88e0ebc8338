/*
 * Scores one track of a track group against the SettingsState parameters so that candidates can be ranked.
 * The constructor works out match, role, label and name scores and the default and forced bits
 * from the track's entry. compareCandidate then orders two candidates by those values through a
 * ComparisonChain. getPriority exposes a 0/1 flag. isCompatible always returns false, so no two candidates
 * are ever grouped together.
 */
package app.core;

import app.core.AbstractImmutableList;

public final class TrackCandidate extends Slot implements Comparable {
    public final boolean exactMatch;
    public final boolean isDefault;
    public final boolean isForced;
    public final int preferredIndex;
    public final int matchScore;
    public final int roleScore;
    public final boolean preferredRoles;
    public final int labelScore;
    public final int nameScore;
    public final int selectionFlag;

    public TrackCandidate(int index, Options trackGroup, int trackIndex,
                           SettingsState parameters, int support,
                           String rolesString, String labelString) {
        super(index, trackGroup, trackIndex);
        int roleFlags;
        // exactMatch calls isSupported with false, while selectionFlag below uses
        // parameters.animate, so the two results can differ for the same support value.
        this.exactMatch = Renderer.isSupported(support, false);
        int selectionFlags = this.entry.selectionFlags;
        ImmutableList roles = parameters.tags;
        // Bit 0 of the entry's e flags sets isDefault and bit 1 sets isForced; for example, e = 3
        // sets both.
        this.isDefault = (selectionFlags & 1) != 0;
        this.isForced = (selectionFlags & 2) != 0;
        
        // A non-null labelString takes precedence over the parameter list, and an empty parameter
        // list falls back to AbstractImmutableList.of of the empty string.
        ImmutableList languages = labelString != null ? 
            AbstractImmutableList.of(labelString) : 
            (roles.isEmpty() ? AbstractImmutableList.of("") : roles);
            
        // If no entry scores above 0, preferredIndex stays Integer.MAX_VALUE and matchScore stays
        // 0, which also keeps the matchScore test in isEligible false.
        int bestIndex = Integer.MAX_VALUE;
        int bestScore = 0;
        
        // The first entry with a positive score wins
        for (int i = 0; i < languages.size(); i++) {
            int score = DefaultTrackSelector.getLanguageMatchScore(this.entry, (String) languages.get(i), false);
            if (score > 0) {
                bestIndex = i;
                bestScore = score;
                break;
            }
        }
        this.preferredIndex = bestIndex;
        this.matchScore = bestScore;
        
        if (labelString != null) {
            // The preferred flags are 1088 only when a labelString is given; with 0, both branches
            // below yield 0, so roleScore is always 0.
            roleFlags = 1088;
        } else {
            roleFlags = 0;
        }
        int preferredRoleFlags = roleFlags;
        int formatRoleFlags = this.entry.roleFlags;
        int matchedRoles;
        // A non-zero exact match scores Integer.MAX_VALUE, above any bit count. Otherwise the
        // score is the number of shared bits; for example, f = 1024 against 1088 gives 1.
        if (formatRoleFlags != 0 && formatRoleFlags == preferredRoleFlags) {
            matchedRoles = Integer.MAX_VALUE;
        } else {
            matchedRoles = Integer.bitCount(formatRoleFlags & preferredRoleFlags);
        }
        this.roleScore = matchedRoles;
        
        // This tests only the entry's own f bits against 1088, whatever labelString is.
        // compareCandidate uses it only when roleScore is 0.
        this.preferredRoles = (this.entry.roleFlags & 1088) != 0;
        
        this.labelScore = DefaultTrackSelector.findPreferredLanguageIndex(this.entry, parameters.labels);
        
        boolean hasNoRole = DefaultTrackSelector.normalizeLanguage(rolesString) == null;
        this.nameScore = DefaultTrackSelector.getLanguageMatchScore(this.entry, rolesString, hasNoRole);
            
        // Role and label scores count toward eligibility only when the parameter list is empty,
        // and a forced track also needs a positive nameScore.
        boolean isEligible = matchScore > 0
            || (roles.isEmpty() && roleScore > 0)
            || (roles.isEmpty() && labelScore != Integer.MAX_VALUE)
            || isDefault
            || (isForced && nameScore > 0);
        
        int finalFlag = 0;
        if (Renderer.isSupported(support, parameters.animate) && isEligible) {
            finalFlag = 1;
        }
        this.selectionFlag = finalFlag;
    }

    @Override
    public final int getPriority() {
        return selectionFlag;
    }

    @Override
    public final boolean isCompatible(Slot slot) {
        // A Slot of any other type throws ClassCastException here, before false is returned.
        TrackCandidate otherCandidate = (TrackCandidate) slot;
        return false;
    }

    public final int compareCandidate(TrackCandidate other) {
        boolean exactEq = this.exactMatch;
        boolean otherExact = other.exactMatch;
        ComparisonChain chain = ComparisonChain.EQUAL.compareBooleans(exactEq, otherExact);
        
        // Comparison order: exactMatch, preferredIndex, matchScore, roleScore, labelScore,
        // isDefault, isForced, nameScore. preferredIndex and labelScore are compared with the
        // NaturalOrdering.REVERSED ordering.
        ComparisonChain result = chain
            .compareWith(this.preferredIndex, other.preferredIndex, NaturalOrdering.REVERSED)
            .compareInts(this.matchScore, other.matchScore)
            .compareInts(this.roleScore, other.roleScore)
            .compareWith(this.labelScore, other.labelScore, NaturalOrdering.REVERSED)
            .compareBooleans(this.isDefault, other.isDefault)
            .compareWith(this.isForced, other.isForced, this.matchScore != 0 ? NaturalOrdering.REVERSED : NaturalOrdering.NATURAL)
            .compareInts(this.nameScore, other.nameScore);
            
        if (this.roleScore == 0) {
            result = result.compareBooleansReversed(this.preferredRoles, other.preferredRoles);
        }
        return result.getResult();
    }

    @Override
    public final int compareTo(Object obj) {
        // A non-TrackCandidate argument throws ClassCastException.
        return compareCandidate((TrackCandidate) obj);
    }
}
