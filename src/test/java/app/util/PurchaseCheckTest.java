/*
 * Checks PurchaseVerifier.verifyPurchase with a freshly generated 2048-bit RSA key pair. The
 * purchase JSON is signed with SHA1withRSA, and the signature and the encoded public key are
 * passed as Base64 without line breaks. Verification must pass for the exact signed data and fail
 * once one field of the JSON changes.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * The purchase signature check SubscriptionActivity relies on before it activates a subscription
 * (a purchase signed with another key is refused in FarmAccountScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseCheckTest {
    private static final String PURCHASE_JSON =
            "{\"orderId\":\"GPA.1\",\"productId\":\"com.zallevex.piggery_manager.subscribe\","
                    + "\"purchaseState\":0,\"purchaseToken\":\"tok\",\"acknowledged\":false}";

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * Signs the UTF-8 bytes of the text, so verifyPurchase must check the same bytes for the first
     * assertion to pass.
     */
    private static String sign(PrivateKey key, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * getEncoded gives the public key in its standard X.509 form, which verifyPurchase receives as
     * Base64 text.
     */
    private static String publicKey(KeyPair pair) {
        return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    @Test
    public void acceptsOnlyThePurchaseDataTheKeySigned() throws Exception {
        KeyPair pair = newKeyPair();
        String signature = sign(pair.getPrivate(), PURCHASE_JSON);
        assertTrue(PurchaseVerifier.verifyPurchase(publicKey(pair), PURCHASE_JSON, signature));
        // the purchase data changed after signing
        assertFalse(PurchaseVerifier.verifyPurchase(publicKey(pair), PURCHASE_JSON.replace("\"tok\"", "\"tok2\""), signature));
    }
}
