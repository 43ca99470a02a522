/*
 * Encrypts strings with AES-GCM. The Base64 text holds a 12-byte random IV followed by the
 * ciphertext and its 16-byte tag, and decrypt splits that layout back apart. Any string key is
 * hashed with SHA-256 into a 32-byte AES key, so encrypt and decrypt must be given the same key
 * string. encrypt throws on failure, while decrypt answers null.
 */
package com.cyrelia.common.util;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM of a string under a key derived (SHA-256) from the given key; the random IV leads the
 * Base64 text. Text that was not encrypted under that key decrypts to null.
 */
public class SqAesUtil {

    /**
     * GCM's standard nonce length. decrypt takes exactly this many leading bytes as the IV.
     */
    private static final int IV_LENGTH = 12;
    private static final SqAesUtil sInstance = new SqAesUtil();
    private final SecureRandom mRandom = new SecureRandom();

    private SqAesUtil() {
    }

    public static SqAesUtil getInstance() {
        return sInstance;
    }

    public String encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV for every call, so the same text and key give a different output each time.
        mRandom.nextBytes(iv);
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // For example, a 5-byte text seals to 5 + 16 = 21 bytes. With the IV that makes 33 bytes,
        // which Base64 turns into 44 characters.
        byte[] out = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String text, String key) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // copyOf pads input shorter than 12 bytes with zeros. The length on the next line is
            // then negative, doFinal throws, and the result is null.
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, java.util.Arrays.copyOf(in, IV_LENGTH));
            // A wrong key or altered text fails GCM's tag check with an exception, so decrypt
            // returns null instead of garbage.
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // A null key throws here. encrypt passes that exception on, and decrypt turns it into
        // null.
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the GCM tag length in bits, which gives the 16 tag bytes in the output.
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
