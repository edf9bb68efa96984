/*
 * Encrypts a request's params for the server and opens its encrypted answers with a hybrid scheme:
 * a random AES key seals the JSON text of the params, and RSA wraps that key. encrypt returns both
 * the sealed map and the plain AES key. The caller must keep that key, as ApiRequest's encryptKey,
 * so that decrypt can open the answer later. Failures from the crypto providers or from Base64 all
 * surface as ParamEncryptException.
 */
package com.s.core.network;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seals request params for the server. The params, as a JSON object, are encrypted with a fresh
 * AES-128 key (AES/GCM, 12-byte IV put before the cipher text) into "encrypt_data"; that key,
 * encrypted with the server's RSA public key (X.509, Base64; RSA/ECB/PKCS1Padding), goes in
 * "encrypt_key". All Base64 is standard with no line breaks. The server seals its answer with
 * the same AES key, which is returned as "private_key".
 */
public final class ParamEncryptor {

    /**
     * The message is the cause's toString; RequestDispatcher passes it on to the failure callback.
     */
    public static final class ParamEncryptException extends Exception {
        ParamEncryptException(Throwable cause) {
            super(cause.toString(), cause);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** {"request_params": the sealed params, "private_key": the AES key, Base64}. */
    public static Map<String, Object> encrypt(Map<String, String> params, String publicKey) throws ParamEncryptException {
        try {
            // Sixteen random bytes make an AES-128 key, and a fresh one is drawn on every call, so
            // no two requests share a key.
            byte[] aesKey = new byte[16];
            RANDOM.nextBytes(aesKey);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP))));
            Map<String, String> sealed = new HashMap<>();
            sealed.put("encrypt_key", Base64.encodeToString(rsa.doFinal(aesKey), Base64.NO_WRAP));
            sealed.put("encrypt_data", seal(new JSONObject(params).toString(), aesKey));
            Map<String, Object> result = new HashMap<>();
            result.put("request_params", sealed);
            result.put("private_key", Base64.encodeToString(aesKey, Base64.NO_WRAP));
            return result;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ParamEncryptException(e);
        }
    }

    /** Opens an answer the server sealed with the request's key. */
    public static String decrypt(String data, String key) throws ParamEncryptException {
        try {
            byte[] bytes = Base64.decode(data.trim(), Base64.NO_WRAP);
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            // Bytes shorter than 12 make GCMParameterSpec throw IllegalArgumentException, which is
            // also reported as ParamEncryptException.
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"),
                    new GCMParameterSpec(128, bytes, 0, 12));
            return new String(aes.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ParamEncryptException(e);
        }
    }

    private static String seal(String text, byte[] key) throws GeneralSecurityException {
        // Each message gets a new random 12-byte IV, because GCM must never reuse an IV with the
        // same key.
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = aes.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // The output is the IV followed by the cipher text with its 16-byte tag. For example, 20
        // bytes of text give 12 + 36 = 48 bytes before Base64.
        byte[] out = new byte[12 + sealed.length];
        System.arraycopy(iv, 0, out, 0, 12);
        System.arraycopy(sealed, 0, out, 12, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
