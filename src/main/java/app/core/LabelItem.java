// One user profile: its color, id, display name, icon key and kids flag.
package app.core;

public final class LabelItem {
    public final int color;
    public final String id;
    public final String name;
    public final String icon;
    public final boolean kids;

    public LabelItem(int color, String id, String name, String icon, boolean kids) {
        id.getClass();
        name.getClass();
        icon.getClass();
        this.color = color;
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.kids = kids;
    }

    // The default profile, used when no profiles are stored.
    public LabelItem() {
        this(-7620353, "default", "Основной", "", false);
    }

    /**
     * Copies a profile with a new name, color, icon and kids flag; the id always stays. A set bit
     * of mask keeps the old value instead: 2 the name, 4 the color, 8 the icon, 16 the kids flag.
     */
    public static LabelItem copy(LabelItem item, String name, int color, String icon, boolean kids, int mask) {
        return new LabelItem((mask & 4) != 0 ? item.color : color, item.id, (mask & 2) != 0 ? item.name : name,
                (mask & 8) != 0 ? item.icon : icon, (mask & 16) != 0 ? item.kids : kids);
    }

    public static LabelItem copyWith(LabelItem item, String name, int color, String icon, boolean kids, int mask) {
        return copy(item, name, color, icon, kids, mask);
    }

    public final int getColor() {
        return this.color;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isKids() {
        return this.kids;
    }
}
