// The signed-in cloud hub profile: name, avatar, subscription end and the renewal and profile links.
package app.core;

public final class MediaMetadata2 {
    public final String name;
    public final String avatarId;
    public final String avatarDigest;
    public final boolean hasAvatar;
    public final long premiumUntilMs;
    public final String botUrl;
    public final String profileUrl;

    public MediaMetadata2(String name, String avatarId, String avatarDigest, boolean hasAvatar, long premiumUntilMs,
            String botUrl, String profileUrl) {
        this.name = name;
        this.avatarId = avatarId;
        this.avatarDigest = avatarDigest;
        this.hasAvatar = hasAvatar;
        this.premiumUntilMs = premiumUntilMs;
        this.botUrl = botUrl;
        this.profileUrl = profileUrl;
    }
}
