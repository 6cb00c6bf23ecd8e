package com.dorrofen.sdk.minterface;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5Padding under the 16 bytes of MD5(key). The output is Base64 of a random
 * 16-byte IV followed by the cipher text.
 */
public class PayloadEncoder {

    /**
     * URL-safe Base64 without padding or line breaks, so the result can go straight into a query.
     */
    public String encode(String text, String key) {
        return Base64.encodeToString(cipher(text, key), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Standard Base64 without line breaks, for form fields.
     */
    public String encrypt(String text, String key) {
        return Base64.encodeToString(cipher(text, key), Base64.NO_WRAP);
    }

    private byte[] cipher(String text, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
