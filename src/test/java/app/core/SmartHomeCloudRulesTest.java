/*
 * Checks the two halves of the OAuth sign-in and the device-action builder, without a network. The
 * first test takes the code_verifier from the token body, hashes it, and requires that the hash
 * ends the sign-in URL. It also expects a malformed code or client id to be refused. The second
 * test gives a lamp target one command of its own and a brightness step inside its controls map.
 * It checks the JSON action for the step, then expects a command the lamp does not hold and an id
 * with path characters to be refused.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * As far as it goes without the real service: the sign-in link and the code exchange of
 * PKCE belong together, and a device action is only built for a command the device offers and an
 * id that can stand in a request path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartHomeCloudRulesTest {
    @Test
    public void signInLinkAndCodeExchangeShareTheVerifier() throws Exception {
        YandexOAuth oauth = new YandexOAuth("0123456789abcdef0123456789abcdef");
        // The code is padded with spaces and a newline, and the assertion below expects it trimmed
        // to abc1234_XY in the body.
        String body = oauth.buildTokenBody("  abc1234_XY \n");
        assertTrue(body, body.startsWith("grant_type=authorization_code&client_id=0123456789abcdef0123456789abcdef&code=abc1234_XY&code_verifier="));
        // Everything after "code_verifier=" is taken as the verifier, so this relies on it being
        // the last parameter, after the fields fixed by the assertion above.
        String verifier = body.substring(body.indexOf("code_verifier=") + "code_verifier=".length());
        // Recomputes the S256 challenge: SHA-256 over the verifier's UTF-8 bytes, URL-safe Base64
        // without '=' padding. A match proves the link and the token body used one verifier kept
        // by the same oauth instance.
        String challenge = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.UTF_8)));
        // The two scopes are joined by a URL-encoded space, and the '&' on both sides means scope
        // sits between other parameters.
        assertTrue(oauth.authUrl.contains("&scope=iot:view%20iot:control&"));
        assertTrue(oauth.authUrl.endsWith("&code_challenge_method=S256&code_challenge=" + challenge));

        // A space inside the code is refused, unlike the surrounding whitespace that was trimmed
        // above.
        assertThrows(IllegalArgumentException.class, () -> oauth.buildTokenBody("ab c1234"));
        // The constructor itself rejects a client id unlike the 32-character one above.
        assertThrows(IllegalArgumentException.class, () -> new YandexOAuth("not-a-client-id"));
    }

    @Test
    public void deviceActionOnlyForItsOwnCommandsAndPlainIds() throws Exception {
        YandexCommand on = new YandexCommand("Включить", "on_off", "on", true, null, 0x30);
        YandexCommand brighter = new YandexCommand("Ярче", "range", "brightness", 10, null, 0x20);
        LinkedHashMap controls = new LinkedHashMap();
        controls.put("Яркость", Collections.singletonList(brighter));
        // The lamp's own command goes in as the target's third argument and the brightness step
        // only inside controls; building from brighter shows that both places count as offered.
        YandexTarget lamp = new YandexTarget("lamp-1", "device", on, controls, null, false, 48);

        // The result pairs the request path (first) with the JSON body as a string (second).
        Pair2 action = DeviceJsonUtils.buildActionIfSupported(lamp, brighter);
        assertEquals("devices/actions", action.first);
        JSONObject device = new JSONObject((String) action.second).getJSONArray("devices").getJSONObject(0);
        assertEquals("lamp-1", device.getString("id"));
        JSONObject capability = device.getJSONArray("actions").getJSONObject(0);
        // The type is the command's "range" with the capabilities prefix; the value 10 is the
        // command's step, and the builder marks it relative.
        assertEquals("devices.capabilities.range", capability.getString("type"));
        assertEquals(10, capability.getJSONObject("state").getInt("value"));
        assertTrue(capability.getJSONObject("state").getBoolean("relative"));

        // Same capability, instance and value as the lamp's own on command, but a different
        // command object with another label, so matching fields alone is not enough.
        YandexCommand foreign = new YandexCommand("Открыть", "on_off", "on", true, null, 0x30);
        assertThrows(IllegalArgumentException.class, () -> DeviceJsonUtils.buildActionIfSupported(lamp, foreign));
        // "../" in the id would change the request path, so even the lamp's own command is refused
        // for this target.
        YandexTarget odd = new YandexTarget("../lamp-1", "device", on, controls, null, false, 48);
        assertThrows(IllegalArgumentException.class, () -> DeviceJsonUtils.buildActionIfSupported(odd, on));
    }
}
