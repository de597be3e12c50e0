/*
 * Signs requests: HMAC-SHA256 over the timestamp and body joined together, written as lowercase
 * hex.
 */
package com.selredex.config.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Request signature: HMAC-SHA256 (hex) over timestamp + body with the app key; the server recomputes it. */
public class SignUtils {
    private static final String APP_KEY = "selredex-ppt-app-key";

    public static String addSign(String timestamp, String json) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(APP_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            // The timestamp comes first and is joined with no separator. For example,
            // "1700000000000" with an empty body signs just the timestamp.
            for (byte b : mac.doFinal((timestamp + json).getBytes(StandardCharsets.UTF_8))) {
                // Each of the 32 bytes becomes two hex digits, giving 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Failures become unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
    }
}
