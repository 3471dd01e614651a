/*
 * Encrypts a message with triple DES (desede) in CBC mode with PKCS5 padding and returns it as
 * Base64 text. encrypt hashes the key string with MD5 and turns the digest into lowercase hex.
 * desEncrypt then uses the bytes of that hex text as key material, together with the fixed iv.
 * Decrypting requires repeating the same key derivation and IV.
 */
package com.brilazo.youlaohu.h5gamebox.account.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 给出使用des加密的md5加密方法，直接调用方法encrypt(String key,String message)就行
 */
public class DesEncryptor {
    /**
     * The eight-byte CBC IV used on every call, so an equal key and message always give equal
     * output.
     */
    protected static byte[] iv = { 0x30, 0x58, 0x26, 0x76, 0x6a, 0x33, 0x6d, 0x3b };

    /**
     * 加密方法
     * @param key
     * @param message
     * @return
     */
    public static String encrypt(String key, String message) {
        // The 32-character hex text becomes the key bytes, and DESedeKeySpec reads only the first
        // 24. Base64 flag 0 is DEFAULT, which wraps lines and ends with a newline. The method
        // returns "" only when MD5 is unavailable.
        try {
            byte[] md5Bytes = md5(key);
            String res = toHex(md5Bytes);
            return Base64.encodeToString(desEncrypt(res.getBytes(), message.getBytes()),0);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 将加密后的字节流转化成十六进制
     * @param b
     * @return
     */
    protected static String toHex(byte[] b) {
        StringBuffer s = new StringBuffer("");
        for (int i = 0; i < b.length; i++) {
            // Bytes are signed, so negative values are shifted into 0-255 and single digits are
            // zero-padded: -1 becomes ff and 5 becomes 05. Each byte therefore yields exactly two
            // lowercase hex characters.
            int v = b[i];
            if (v < 0)
                v += 256;
            if (v < 16) {
                s.append("0");
            }
            s.append(Integer.toHexString(v));
        }
        return s.toString();
    }


    /**
     * md5加密
     * @param message
     * @return
     * @throws NoSuchAlgorithmException
     */
    protected static byte[] md5(String message) throws NoSuchAlgorithmException {
        // getBytes() uses the platform default charset, so a non-ASCII key hashes differently
        // under another charset.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] input = message.getBytes();
        md5.update(input);
        byte[] digest = md5.digest();
        return digest;
    }
    /**
     * The first argument is the key material and the second is the data that gets encrypted. Any
     * failure is printed and null is returned.
     */
    protected static byte[] desEncrypt(byte[] md5InByteArray, byte[] key) {
        byte[] output = null;
        try {
            DESedeKeySpec spec;
            spec = new DESedeKeySpec(md5InByteArray);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
            SecretKey desKey = keyFactory.generateSecret(spec);
            Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
            IvParameterSpec ips = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, desKey, ips);
            output = cipher.doFinal(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

}
