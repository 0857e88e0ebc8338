/*
 * Opens the Home Assistant token that the "smarthome" settings keep sealed with the device key
 * ("sealedToken"), for an export that carries it in the open inside its own encryption: unseal
 * replaces the sealed entry of a copied section with "token". A token the key no longer opens is
 * left out.
 */
package app.core;

import java.util.Map;

public final class TokenCodec {
    public final void unseal(Map section) throws java.io.IOException, java.security.InvalidAlgorithmParameterException,
            java.security.InvalidKeyException, java.security.KeyStoreException, java.security.NoSuchAlgorithmException,
            java.security.UnrecoverableKeyException, java.security.cert.CertificateException, javax.crypto.BadPaddingException,
            javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException {
        Object sealed = section.remove("sealedToken");
        if (sealed instanceof String) {
            String token = CloudClient.decryptToken((String) sealed);
            if (token != null && !StringUtils.isBlank(token)) {
                section.put("token", token);
            }
        }
    }
}
