package com.rennonor.vpn.utils.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the raw 16-byte key and no IV: "AES/ECB/PKCS5Padding". The backend (and its stand-in
 * in stubs/java/stubserver) uses the same scheme; Base64 text is standard and unwrapped.
 */
public class AESUtil {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Throws on a key that is not 16, 24 or 32 bytes, or on data that is not a whole number of
     * blocks or carries bad padding.
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key bytes are used as they are, with no derivation, so their length picks AES-128,
        // 192 or 256.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /**
     * Encrypts the UTF-8 bytes of data with the UTF-8 bytes of key and returns the Base64 text.
     */
    public static String encryptToBase64(String data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // PKCS5 pads up to the next full block, so 16 input bytes become 32 bytes, which is 44
        // Base64 characters.
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
