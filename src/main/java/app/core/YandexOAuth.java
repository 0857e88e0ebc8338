/*
 * Builds an OAuth2 PKCE authorization link and the matching token-exchange form body. The
 * constructor validates the client id, then creates a random verifier and its SHA-256 challenge
 * once. Every buildTokenBody call reuses that same verifier, so one instance must serve both the
 * link the user opens and the exchange that follows.
 */
package app.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/** OAuth2 с PKCE для Яндекса: ссылка авторизации и тело запроса
 *  обмена кода подтверждения на токен. */
public final class YandexOAuth {
    public static final PatternWrapper clientIdPattern = new PatternWrapper("[a-fA-F0-9]{32}");
    /**
     * Both patterns admit only characters that need no URL encoding, which is why the id and the
     * code are concatenated into the link and body unescaped.
     */
    public static final PatternWrapper codePattern = new PatternWrapper("[A-Za-z0-9_-]{7,128}");
    public static final Base64.Encoder base64Encoder = Base64.getUrlEncoder().withoutPadding();

    public final String clientId;
    public final String codeVerifier;
    public final String authUrl;

    public YandexOAuth(String clientId) {
        this.clientId = clientId;
        if (clientIdPattern.matchesAll(clientId) == false) {
            Checks.failRequirement("Failed requirement.");
            throw null;
        }
        // 32 random bytes encode to 43 base64url characters without padding, within the 43 to 128
        // characters PKCE allows for a verifier.
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        this.codeVerifier = base64Encoder.encodeToString(bytes);
        MessageDigest sha256;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path only rethrows the checked
            // exception as unchecked.
            throw sneakyThrow(e);
        }
        // code_challenge = base64url(SHA-256(code_verifier))
        String encodeToString = base64Encoder.encodeToString(sha256.digest(this.codeVerifier.getBytes(Charsets.UTF_8)));
        this.authUrl = "https://oauth.yandex.ru/authorize?response_type=code&client_id=" + clientId + "&scope=iot:view%20iot:control&redirect_uri=https://oauth.yandex.ru/verification_code&code_challenge_method=S256&code_challenge=" + encodeToString;
    }

    /**
     * The argument is treated as the authorization code. It is trimmed and must then be 7 to 128
     * letters, digits, underscores or hyphens; it is paired with the verifier stored by the
     * constructor.
     */
    public final String buildTokenBody(String codeVerifier) {
        String code = StringUtils.trim(codeVerifier).toString();
        if (codePattern.matchesAll(code)) {
            return TextFormat.joinParts("grant_type=authorization_code&client_id=", this.clientId, "&code=", code, "&code_verifier=").append(this.codeVerifier).toString();
        }
        Checks.failRequirement("Failed requirement.");
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
