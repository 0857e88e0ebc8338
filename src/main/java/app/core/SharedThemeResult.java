/*
 * Immutable value that pairs a share code with its CommunityTheme and a use count. Equality,
 * hashing and the text form are all built from these three fields.
 */
package app.core;

public final class SharedThemeResult {
    public final String code;
    public final CommunityTheme theme;
    public final int uses;

    public SharedThemeResult(String code, CommunityTheme theme, int uses) {
        this.code = code;
        this.theme = theme;
        this.uses = uses;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same reference is equal at once. Otherwise all three fields must match, and a null
        // code or theme on this object throws NullPointerException.
        if (this != obj) {
            if (obj instanceof SharedThemeResult) {
                SharedThemeResult sharedThemeResult = (SharedThemeResult) obj;
                if (!this.code.equals(sharedThemeResult.code) || !this.theme.equals(sharedThemeResult.theme) || this.uses != sharedThemeResult.uses) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash folds the fields with 31; for example, code hash 1, theme hash 2 and uses 3
        // give (31 + 2) * 31 + 3 = 1026.
        return Integer.hashCode(this.uses) + (this.theme.hashCode() + (this.code.hashCode() * 31)) * 31;
    }

    @Override
    public final String toString() {
        return "SharedThemeResult(code=" + this.code + ", theme=" + this.theme + ", uses=" + this.uses + ")";
    }
}
