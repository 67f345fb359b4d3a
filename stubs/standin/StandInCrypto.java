/*
 * Stand-in (not the real service): the crypto the stand-in server needs to read and answer the
 * SDKs' encrypted requests. RSA/ECB/PKCS1Padding over 1024-bit keys, in 117-byte blocks, the
 * cipher text as one standard Base64 string; keys as Base64 X.509 (public) and PKCS#8 (private).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

public final class StandInCrypto {

    private StandInCrypto() {
    }

    public static String encrypt(String plain, String publicKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, key, plain.getBytes(StandardCharsets.UTF_8), 117));
    }

    public static String decrypt(String cipherText, String privateKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
        return new String(run(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(cipherText), 128), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, Key key, byte[] input, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < input.length; i += block) {
            out.write(cipher.doFinal(input, i, Math.min(block, input.length - i)));
        }
        return out.toByteArray();
    }

    /** Lowercase hex MD5 of the UTF-8 text. */
    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** md5 of the fields (all but "sign") as "k=v&k=v" in key order, then the app key. */
    public static String sign(Map<String, String> fields, String appKey) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if ("sign".equalsIgnoreCase(e.getKey())) {
                continue;
            }
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(text + appKey);
    }
}
