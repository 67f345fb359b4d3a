/*
 * Encrypts text with a public key and decrypts with a private key; both paths build the key from
 * Base64 text and go through doFinal, which runs the cipher over the input in fixed-size chunks
 * and joins the outputs. Any failure, such as a bad key or malformed cipher text, is rethrown as
 * IllegalArgumentException with the cause kept.
 */
package com.peldadex.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding with 1024-bit keys: text in 117-byte blocks, the cipher text as one Base64
 * string; keys as Base64 X.509 (public) and PKCS#8 (private).
 */
public class RSAEncHelper {

    /**
     * PKCS#1 padding uses 11 bytes of each 128-byte RSA block, leaving 117 bytes of plain text per
     * block, while each 128-byte cipher block decrypts on its own.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    private static final int MAX_DECRYPT_BLOCK = 128;

    public static String encryptByPublicKey(String data, String publicKey) {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey)));
            return Base64.encode(doFinal(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8), MAX_ENCRYPT_BLOCK));
        } catch (Exception e) {
            throw new IllegalArgumentException("rsa encrypt failed", e);
        }
    }

    public static String decryptByPrivateKey(String data, String privateKey) {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey)));
            return new String(doFinal(Cipher.DECRYPT_MODE, key, Base64.decode(data), MAX_DECRYPT_BLOCK), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("rsa decrypt failed", e);
        }
    }

    private static byte[] doFinal(int mode, Key key, byte[] input, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Example: 250 input bytes are encrypted as chunks of 117, 117 and 16, giving 3 × 128 =
        // 384 cipher bytes; empty input runs no chunk and returns an empty array.
        for (int offset = 0; offset < input.length; offset += block) {
            out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
        }
        return out.toByteArray();
    }
}
