/*
 * Both public methods build a key from Base64 text and hand the bytes to doFinal. doFinal runs one
 * Cipher over fixed-size chunks and joins the outputs. Any failure, from a malformed key to bad
 * padding, is wrapped in IllegalStateException.
 */
package com.xiaomi.mgp.sdk.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding，1024 位密钥：明文按 117 字节分块加密，密文按 128 字节分块解密，
 * 密文为一个 Base64 串；公钥为 Base64 X.509，私钥为 Base64 PKCS#8
 */
public class RSAHelper {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * 117 is the 128-byte modulus minus the 11 bytes of PKCS#1 v1.5 padding overhead. A larger
     * chunk would be rejected by the cipher.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    /**
     * Each encrypted chunk is exactly the modulus size, so ciphertext splits on 128-byte
     * boundaries. For example, 200 plaintext bytes encrypt to 256 bytes.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;

    public static String encryptByPublicKey(String data, String publicKey) {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            byte[] out = doFinal(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8), MAX_ENCRYPT_BLOCK);
            // NO_WRAP keeps the ciphertext on one line with no newlines.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("RSA encrypt failed", e);
        }
    }

    public static String decryptByPrivateKey(String data, String privateKey) {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            byte[] out = doFinal(Cipher.DECRYPT_MODE, key, Base64.decode(data, Base64.DEFAULT), MAX_DECRYPT_BLOCK);
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("RSA decrypt failed", e);
        }
    }

    private static byte[] doFinal(int mode, Key key, byte[] input, int block) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Trace with block 117 and 200 bytes: i=0 takes 117, then i=117 takes min(117, 83)=83, and
        // the loop ends at i=234. Empty input gives no chunks and an empty result.
        for (int i = 0; i < input.length; i += block) {
            // The same Cipher serves every chunk because doFinal resets it to its initialized
            // state.
            out.write(cipher.doFinal(input, i, Math.min(block, input.length - i)));
        }
        return out.toByteArray();
    }
}
