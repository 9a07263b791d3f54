package com.talralor.audiouapp.model.api.vivo;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the signature and the business parameters of the vivo version query.
 */
public class VoviUtil {

    /**
     * Placeholder for the secret the store issues together with the account.
     */
    private static final String SECRET = "YOUR_VIVO_SECRET";

    /**
     * Lower-case hex HMAC-SHA256, keyed with the secret, over the parameters sorted by name:
     * brand, packageName, timestamp, versionName. Returns "" if the platform lacks the algorithm.
     */
    public static String getSign(String packageName, String versionName, String brand, long timestamp) {
        String content = "brand=" + brand
                + "&packageName=" + packageName
                + "&timestamp=" + timestamp
                + "&versionName=" + versionName;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The business parameters as a JSON object string.
     */
    public static String getBizParam(String packageName, String versionName, String brand) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("packageName", packageName);
        map.put("versionName", versionName);
        map.put("brand", brand);
        return new Gson().toJson(map);
    }
}
