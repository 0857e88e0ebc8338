// An installed app the launcher shows: its launch activity, label, and whether it is a system app
// and has a TV (leanback) launcher entry. Its key is the package name.
package app.core;

import android.content.ComponentName;

public final class AppEntry implements LaunchItem {
    public final ComponentName component;
    /**
     * Holds the same ComponentName as component, so both names read one value.
     */
    public final ComponentName componentName;
    public final String label;
    public final boolean isSystem;
    public final boolean isLeanback;
    public final String packageName;
    public final String key;
    public final String id;

    public AppEntry(ComponentName component, String label, boolean isSystem, boolean isLeanback) {
        this.component = component;
        this.componentName = component;
        this.label = label;
        this.isSystem = isSystem;
        this.isLeanback = isLeanback;
        this.packageName = component.getPackageName();
        // key and id are both the package name, so two launch activities of one package share a
        // key and id; only cacheKey tells them apart.
        this.key = packageName;
        this.id = packageName;
    }

    @Override
    public String getKey() {
        return key;
    }

    public String key() {
        return key;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public String label() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String packageName() {
        return packageName;
    }

    /**
     * The launch activity's class within the package, read from component on each call.
     */
    public String getClassName() {
        return component.getClassName();
    }

    /** The icon caches' key: the flattened component, so two activities of one package differ. */
    public String cacheKey() {
        return component.flattenToShortString();
    }

    /**
     * component1 and component2 return component and label, in that order, for positional access.
     */
    public ComponentName component1() {
        return component;
    }

    public String component2() {
        return label;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AppEntry)) {
            return false;
        }
        AppEntry app = (AppEntry) other;
        // packageName, key and id all derive from component, so comparing component, label and the
        // two flags covers every field; two entries for the same activity with different labels
        // are unequal.
        return component.equals(app.component) && label.equals(app.label) && isSystem == app.isSystem && isLeanback == app.isLeanback;
    }

    @Override
    public int hashCode() {
        // Folds the same four fields that equals compares, with the multiplier 31, so equal
        // entries hash alike.
        return ((component.hashCode() * 31 + label.hashCode()) * 31 + Boolean.hashCode(isSystem)) * 31 + Boolean.hashCode(isLeanback);
    }

    @Override
    public String toString() {
        return "AppEntry(component=" + component + ", label=" + label + ", isSystem=" + isSystem + ", isLeanback=" + isLeanback + ")";
    }
}
