/*
 * Encrypts and decrypts strings by passing an instance key to CipherUtil.
 */
package com.velraria.identity;

import android.util.Base64;
import com.velraria.identity.base.util.CipherUtil;

import java.util.Random;

public class StringCipher {
    private static Random random;
    private String key;

    static {
        StringCipher.random = new Random();
    }

    public StringCipher() {
        super();
        this.key = "";
        // The key is the Base64 form of the string's default-charset bytes; flag 2 is
        // Base64.NO_WRAP, so no line breaks are added.
        this.key = Base64.encodeToString(this.key.getBytes(), 2);
    }

    public String encrypt(String data) {
        return CipherUtil.encrypt(this.key, data);
    }

    /**
     * The bytes are turned into Base64 text before encryption, so decrypting the result returns
     * that Base64 text, which the caller must decode to get the bytes back.
     */
    public String encryptBytes(byte[] data) {
        String encoded = Base64.encodeToString(data, 2);
        return CipherUtil.encrypt(this.key, encoded);
    }

    public String decrypt(String encrypted) {
        return CipherUtil.decrypt(this.key, encrypted);
    }
}
