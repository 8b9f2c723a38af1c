package org.apache.weex.commons.util;

import android.util.Base64;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs JSON Web Tokens with HS256.
 */
public class JWTUtils {

    /**
     * A token whose payload holds the claims, the id as "jti" and the issue time (given in
     * milliseconds) as "iat", signed with the secret.
     */
    public static String createJWT(String id, long issuedAtMillis, Map claims, String secret) throws Exception {
        // Linked maps keep insertion order, so the header always serialises as alg and then typ.
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("alg", "HS256");
        header.put("typ", "JWT");
        Map<String, Object> payload = new LinkedHashMap<>();
        if (claims != null) {
            payload.putAll(claims);
        }
        // Put after the claims, so a claim named jti or iat is replaced.
        payload.put("jti", id);
        // Seconds, not milliseconds: 1700000000999 becomes 1700000000.
        payload.put("iat", issuedAtMillis / 1000);
        String content = encode(JSON.toJSONString(header).getBytes(StandardCharsets.UTF_8)) + "."
                + encode(JSON.toJSONString(payload).getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The signature covers the encoded text "header.payload", not the raw JSON.
        return content + "." + encode(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    private static String encode(byte[] bytes) {
        // base64url without padding or line breaks, as JWT segments use.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
