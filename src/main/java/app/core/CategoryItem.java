// One category of a settings list (a wallpaper or video category): its id and its title.
package app.core;

public final class CategoryItem {
    public final String id;
    public final String title;

    public CategoryItem(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
