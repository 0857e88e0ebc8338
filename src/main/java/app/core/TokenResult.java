/*
 * Answer of the activation-status poll: the code was confirmed and the account's token issued.
 */
package app.core;

public final class TokenResult extends CloseableUtils {
    public final String token;

    public TokenResult(String token) {
        this.token = token;
    }
}
