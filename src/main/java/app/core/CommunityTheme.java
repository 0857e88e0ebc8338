/*
 * Immutable value holder for one shared theme: eleven fields set once in the constructor, with
 * value equality over all of them, a hash code and a readable toString. The strings and the two
 * maps are stored exactly as passed, and look and flags are raw Maps whose contents the class
 * never inspects.
 */
package app.core;

// Описание темы из сообщества.
public final class CommunityTheme {
    public final java.lang.String depthScene;
    public final java.lang.String author;
    public final java.lang.String note;
    public final java.lang.String wallpaper;
    public final java.lang.String videoUrl;
    public final java.lang.String videoId;
    public final java.lang.String colorScheme;
    public final java.lang.String themeName;
    public final java.lang.String themeId;
    public final java.util.Map flags;
    public final java.util.Map look;

    /**
     * The parameter order differs from the field declaration order. themeId and themeName come
     * first, look and flags come before the media fields, and colorScheme comes last. Most
     * parameters are Strings, so the compiler cannot catch a swapped argument.
     */
    public CommunityTheme(java.lang.String themeId, java.lang.String themeName, java.lang.String author, java.lang.String note, java.util.Map look, java.util.Map flags, java.lang.String wallpaper, java.lang.String videoId, java.lang.String videoUrl, java.lang.String depthScene, java.lang.String colorScheme){
        this.themeId = themeId;
        this.themeName = themeName;
        this.author = author;
        this.note = note;
        this.look = look;
        this.flags = flags;
        this.wallpaper = wallpaper;
        this.videoId = videoId;
        this.videoUrl = videoUrl;
        this.depthScene = depthScene;
        this.colorScheme = colorScheme;
    }

    @Override
    public boolean equals(java.lang.Object obj){
        if(this == obj) return true;
        if(!(obj instanceof CommunityTheme)) return false;
        CommunityTheme communityTheme = (CommunityTheme) obj;
        if(!StringUtils2.equalsNullSafe(this.themeId, communityTheme.themeId)) return false;
        if(!StringUtils2.equalsNullSafe(this.themeName, communityTheme.themeName)) return false;
        if(!StringUtils2.equalsNullSafe(this.author, communityTheme.author)) return false;
        if(!StringUtils2.equalsNullSafe(this.note, communityTheme.note)) return false;
        if(!StringUtils2.equalsNullSafe(this.look, communityTheme.look)) return false;
        if(!StringUtils2.equalsNullSafe(this.flags, communityTheme.flags)) return false;
        if(!StringUtils2.equalsNullSafe(this.wallpaper, communityTheme.wallpaper)) return false;
        if(!StringUtils2.equalsNullSafe(this.videoId, communityTheme.videoId)) return false;
        if(!StringUtils2.equalsNullSafe(this.videoUrl, communityTheme.videoUrl)) return false;
        if(!StringUtils2.equalsNullSafe(this.depthScene, communityTheme.depthScene)) return false;
        if(!StringUtils2.equalsNullSafe(this.colorScheme, communityTheme.colorScheme)) return false;
        return true;
    }

    @Override
    public int hashCode(){
        return this.colorScheme.hashCode() + TextFormat.combine(TextFormat.combine(TextFormat.combine(TextFormat.combine((this.flags.hashCode() + ((this.look.hashCode() + TextFormat.combine(TextFormat.combine(TextFormat.combine(this.themeId.hashCode() * 31, 31, this.themeName), 31, this.author), 31, this.note)) * 31)) * 31, 31, this.wallpaper), 31, this.videoId), 31, this.videoUrl), 31, this.depthScene);
    }

    @Override
    public java.lang.String toString(){
        java.lang.StringBuilder sb = TextFormat.startBuilder("CommunityTheme(id=", this.themeId, ", name=", this.themeName, ", author=");
        TextFormat.appendParts(sb, this.author, ", note=", this.note, ", look=");
        sb.append(this.look);
        sb.append(", flags=");
        sb.append(this.flags);
        sb.append(", wallpaper=");
        TextFormat.appendParts(sb, this.wallpaper, ", videoId=", this.videoId, ", videoUrl=");
        TextFormat.appendParts(sb, this.videoUrl, ", depthScene=", this.depthScene, ", colorScheme=");
        return TextFormat.finishBuilder(sb, this.colorScheme, ")");
    }
}
