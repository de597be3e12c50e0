/*
 * Turns payload text into 3DES-CBC ciphertext in Base64, and back. A new Cipher is built on each
 * call from the fixed key and IV, so calls share no cipher state. decode swallows every failure
 * and returns null. encode wraps any failure in an unchecked exception.
 */
package com.selredex.config.net;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** Payload encoding of the server: 3DES/CBC/PKCS5 over UTF-8, then Base64. */
public class AndroidDes3Util {
    private static final String KEY = "selredex0ppt0payload0key";
    private static final String IV = "01234567";

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // DESedeKeySpec uses the first 24 bytes of the key text.
        c.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(KEY.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    /** Null or undecodable text gives null. */
    public static String decode(String text) {
        if (text == null) return null;
        try {
            // Bad Base64, a wrong key or a padding mismatch all throw, and the catch below turns
            // that into null.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encode(String text) {
        try {
            // A null text throws inside the try, so it surfaces as IllegalStateException.
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
