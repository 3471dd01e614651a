/*
 * Checks SignedRequestParams: the imei given to its constructor is sent as it is, empty values
 * stay empty, and other values are encrypted with a 3DES key derived from the imei, which
 * decrypt() rebuilds on its own to read them back.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import com.brilazo.youlaohu.h5gamebox.crypto.DesCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Robolectric provides the android.util.Base64 that decrypt uses.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedRequestParamsTest {

    @Test
    public void imeiIsPlainOtherValuesAreEncryptedWithAKeyFromTheImei() throws Exception {
        String imei = "860000000000001";
        // The imei is given at construction and is sent as its own parameter without the test
        // putting it.
        SignedRequestParams params = new SignedRequestParams(imei);
        params.put("device_token", "token-1");
        params.put("is_xiaomi", "1");
        params.put("empty", "");

        Map<String, String> sent = sentValues(params);
        assertEquals(imei, sent.get("imei"));
        assertEquals("", sent.get("empty"));
        // The encrypted value differs from the plain one, and decrypting it with the imei's key
        // gives the plain value back.
        assertNotEquals("token-1", sent.get("device_token"));
        assertEquals("token-1", decrypt(imei, sent.get("device_token")));
        assertEquals("1", decrypt(imei, sent.get("is_xiaomi")));
    }

    private static Map<String, String> sentValues(SignedRequestParams params) {
        Map<String, String> values = new HashMap<>();
        // toString gives name=value pairs joined by &; splitting each pair at its first = keeps
        // any later = in the value, such as Base64 padding.
        for (String pair : params.toString().split("&")) {
            int eq = pair.indexOf('=');
            values.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return values;
    }

    // 3DES-CBC, key = hex MD5 of the imei, IV = DesCipher's own IV
    private static String decrypt(String imei, String value) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Hex of the MD5 digest with two lowercase digits per byte, for example 0x0a gives 0a, 32
        // characters in all.
        for (byte b : MessageDigest.getInstance("MD5").digest(imei.getBytes())) {
            hex.append(String.format("%02x", b));
        }
        // The IV is a private static field of DesCipher, read by reflection with get(null), so the
        // test decrypts with exactly the IV the app encrypts with.
        Field ivField = DesCipher.class.getDeclaredField("iv");
        ivField.setAccessible(true);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(hex.toString().getBytes())),
                new IvParameterSpec((byte[]) ivField.get(null)));
        // Each sent value is Base64 text of the ciphertext; it is decoded, decrypted and read as
        // UTF-8.
        return new String(cipher.doFinal(Base64.decode(value, Base64.DEFAULT)), "UTF-8");
    }
}
