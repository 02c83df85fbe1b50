package com.lormevio.push.utils;

import android.util.Log;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 应用数据的加解密（账号输入项、上报的用户数据、域名配置）。
 * AES-128/CBC/PKCS5Padding; the key is the first 16 bytes of SHA-256 over KEY_SEED. Each call to
 * encryptStr uses a new random IV, so the result is Base64(iv + ciphertext) and differs every
 * time; dencryptStr takes that form back to the plain text.
 */
public final class LormevioEncrypt {

    private static final String TAG = "LormevioEncrypt";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_SEED = "com.lormevio.funds#LormevioEncrypt";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static SecretKeySpec sKey;

    private LormevioEncrypt() {
    }

    /**
     * Encrypts text; returns "" when text is null or the cipher fails.
     */
    public static String encryptStr(String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return new String(Base64.encode(out), UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.e(TAG, "encrypt failed: " + e);
            return "";
        }
    }

    /**
     * Decrypts what encryptStr made; returns "" when text is null, not in that form, or was made
     * with another key.
     */
    public static String dencryptStr(String text) {
        try {
            byte[] in = Base64.decode(text.getBytes(UTF_8));
            if (in.length <= IV_LENGTH) {
                throw new GeneralSecurityException("too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.e(TAG, "decrypt failed: " + e);
            return "";
        }
    }

    private static synchronized SecretKeySpec key() throws GeneralSecurityException {
        if (sKey == null) {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(UTF_8));
            sKey = new SecretKeySpec(hash, 0, 16, "AES");
        }
        return sKey;
    }
}
