package com.alrerel.android.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES of the UTF-8 text, written as Base64 without line breaks: the form of the socket lines and
 * of the "datas" field of the HTTP answers.
 */
public class DESUtils {

    private static final byte[] KEY = "pairtaxi".getBytes();

    private static Cipher cipher(int mode) throws Exception {
        // ECB with PKCS5 padding: the output is a whole number of 8-byte blocks, and equal text
        // always gives equal output.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec reads the first 8 bytes of KEY, so KEY must have at least 8.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
        return cipher;
    }

    public static String encode(String text) {
        try {
            // Any failure, a null text among them, comes back as a RuntimeException.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike encode, bad Base64, bad padding or the wrong key reach the caller as checked
     * exceptions.
     */
    public static String decode(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }
}
