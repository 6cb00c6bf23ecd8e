/*
 * loadPublicKey must run first; encrypt then applies RSA with PKCS#1 v1.5 padding to a byte array.
 */
package com.taltevel.helper.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key given as base64 of its X.509 encoding.
 */
public class RSAEncrypt {
    private RSAPublicKey publicKey;

    public void loadPublicKey(String publicKeyStr) throws Exception {
        byte[] buffer = Base64.decode(publicKeyStr, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The bytes must be an X.509 SubjectPublicKeyInfo; other data makes generatePublic throw,
        // and publicKey then keeps its previous value.
        publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(buffer));
    }

    public RSAPublicKey getPublicKey() {
        return publicKey;
    }

    public byte[] encrypt(RSAPublicKey publicKey, byte[] plainTextData) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 padding uses 11 bytes, so a 2048-bit key takes at most 245 bytes per call; longer
        // input makes doFinal throw.
        return cipher.doFinal(plainTextData);
    }
}
