/*
 * Registers one handler per name passed to serve. Each request's params are opened if sealed, then
 * checked by sign and by their required keys, and are recorded as a Call only when both checks
 * pass. Answers carry code 0, 1001 or 1002. Whenever the request was sealed, the answer goes back
 * as Base64 of a fresh IV plus the AES/GCM ciphertext under the request's own AES key. calls(name)
 * filters the one shared list.
 */
package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the S SDK's API server (it can't be had here), on a StubServer. It serves
 * {apiURL}{appId}/{name}/{platformId} for the names given to serve (analytics event names,
 * "clientevent2", "clientevent"): it takes GET query or POST form params, opens sealed params
 * (encrypt_key: the AES key under RSA/ECB/PKCS1Padding with the private key matching the SDK
 * params' serverPublicKey; encrypt_data: IV + AES/GCM of the params' JSON), checks "sign" (md5
 * hex of the other params as sorted "k=v" joined by "&", then the app key) and "timestamp",
 * keeps each accepted call, and answers {"code", "msg", "data"}, sealed with the request's AES
 * key when the request was sealed.
 */
public final class SApiServer {

    private static final String PRIVATE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQC7QKH4NTkAn+EAYEhtq9lRdpJK3SFIBDKrWzJNn1CCMi1YDdMVelPelXl8ONhFvsCFPVanPzESZMUHM3a4nkAKOQ6ew0QJWd1XAQ6SkIlMTSFX+5B7+B1Rxxp2cJUm5ujGnarDx+iGCTMbNZ+/Mm/BoqrSiF8Eq20/DqSZlNBRUQ7nxHUcSf+jIt7hnVImBPivSMiI6zV+y//i1sp5OP3fNHbmdJAVEAchLAYhfBMfafY0qOTRObYY+n0jek49EYyLbshtEIJzL/BLQ5eU8BPEA+oTOZTzcEtI67jOiFulVIYt55q0pD2He/TtfoAuW0UWfbpH13ZlC4cfos15X1D/CrRXTAPLymHVLBtdg3zAYdizePB8NJzgme9INDabCvD9lFSaWS7ozCOnUk5I8qDtfed9PeMPfBYtkKBTOtQhRxzwNN27MlDh1xhzLsJro73UdEE9xeJlJ/A64Ojxx5XlgSPNPO58nEOAkQf33dhpjv5iVXF83CtDA5OpjfDdh4gsTh6lMKFubXAGttkS/+sO6TYe+yO+ojHXafCddXXiXfzWSWZnydZ+tVejBdfdeJ1W0r657CcCpGNL4Sz/sdFf9Hjq0Uns+eWmfzAbMzq1V5QMYDaC2PxijmprIyOtDfdeQ4zPF7e7CZ7rlWtUgDKfvCWBX6JWQmvV4e2dXpx0m8IAbAHpOr7JrADIeIUnUJNP5gJpqPPZXcr9TUMRicZ4sCH3mykIbUV6yxTlMZRBDI5denadsX41pMXP79RvPcnn8cKTQdvnyNJD6qIjegeeGcsp8hOjV+lbhgNJpheZmZ3kzKjJm4hI59fuDu+k3dRaGeWAMFBF7CDQx0LMiRLg9qF+vwOS0nUGuVelESOTnENJ/i8TXGJI14s2V2Lm4PAuRBx7rQM5D+0MESxmVeyQPqryVNWojyuhXGgnDDHvxbOCFKv+YAvPKb/Ja5gSyfxt2ovTLwgXPbh1kg9pz0TRf7uPeSnRAqkgjKcqHuhovSKEEeKORsXdl/RTKfw/E02sKA2mvKNYXa18qaQmI4bgkiNBpICFwVvHY5o0rvvz4gVstnLvFy4lQ5gFCLGBSGcSRGBVFb2IijTnMzGYyF6jxIBNc1nO83I8kcRGVI+7UPaWloXC+WOVfiOM/P/bZIhlaLF785c+XAbBxzAzSxTO/N5Mbj1CQb9veYg7HnTpMOf86YrUacJ5J4cuq9d/Yvq3R9grWrURCidOk68m28TbkhRFnH9SZcD6NisgdhpnFQminX3Cc5k0+NUz3ZNbq/c9npDG5XC3P7DRnkYd/MzZ1Hx/aFghPfhxxpp6nuRXk+MSsmROOGxooJPmofMNegr2GlOOn0LZ0evdUmJDRc7BihJZlR/UNlgIiBCTXch1kED4KHQTFu7UdLXspWUTc3B911cd3rAY2zo3cgvQGHZVtEFcmajRdGtw4h/A2rfR0cjjSKwnJJSbI3BK4sJnE9jElk45pbyY1mUwnYMXS6R43sDVpNrC7/AYCz8aK6GwuPfoculhGdlr27gJV6hK7FL0L7BgUNE81lJe2aslLPamU+/UGYsPRTTM8g==";

    /** One accepted call: the endpoint name, the opened params, and whether they came sealed. */
    public static final class Call {
        public final String name;
        public final Map<String, String> params;
        public final boolean encrypted;

        Call(String name, Map<String, String> params, boolean encrypted) {
            this.name = name;
            this.params = params;
            this.encrypted = encrypted;
        }
    }

    private final StubServer server;
    private final String appId;
    private final String appKey;
    private final String platformId;
    private final List<Call> calls = new CopyOnWriteArrayList<>();

    public SApiServer(StubServer server, String appId, String appKey, String platformId) {
        this.server = server;
        this.appId = appId;
        this.appKey = appKey;
        this.platformId = platformId;
    }

    public SApiServer serve(String... names) {
        for (final String name : names) {
            server.on("/" + appId + "/" + name + "/" + platformId, request -> handle(name, request));
        }
        return this;
    }

    /** The accepted calls to that endpoint, oldest first. */
    public List<Call> calls(String name) {
        List<Call> list = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals(name)) {
                list.add(call);
            }
        }
        return list;
    }

    private StubServer.Response handle(String name, StubServer.Request request) throws Exception {
        Map<String, String> params = StubServer.form("GET".equals(request.method) ? request.query : request.body);
        byte[] aesKey = null;
        if (params.containsKey("encrypt_key")) {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            aesKey = rsa.doFinal(Base64.getDecoder().decode(params.get("encrypt_key")));
            byte[] sealed = Base64.getDecoder().decode(params.get("encrypt_data"));
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
            JSONObject json = new JSONObject(new String(aes.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8));
            params = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.getString(key));
            }
        }
        String required = name.equals("clientevent2") ? "lua_err_data" : name.equals("clientevent") ? "host" : "timestamp";
        JSONObject answer = new JSONObject();
        if (!sign(params).equals(params.get("sign"))) {
            answer.put("code", 1001).put("msg", "bad signature");
        } else if (!params.containsKey("timestamp") || !params.containsKey(required)) {
            answer.put("code", 1002).put("msg", "missing params");
        } else {
            calls.add(new Call(name, params, aesKey != null));
            answer.put("code", 0).put("msg", "ok").put("data", new JSONObject());
        }
        if (aesKey == null) {
            return StubServer.Response.json(200, answer.toString());
        }
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = aes.doFinal(answer.toString().getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[12 + sealed.length];
        System.arraycopy(iv, 0, out, 0, 12);
        System.arraycopy(sealed, 0, out, 12, sealed.length);
        return new StubServer.Response(200, "text/plain", Base64.getEncoder().encode(out));
    }

    private String sign(Map<String, String> params) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((text + appKey).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
