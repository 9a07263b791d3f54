/*
 * Hashes a string with SHA-256 and returns the digest as 64 lower-case hex characters.
 */
package com.talralor.audiouapp.model.iot.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SignCheck {

    /**
     * Lower-case hex SHA-256 of the UTF-8 bytes; "" if the algorithm is missing.
     */
    public static String getSHA256Digest(String data) {
        // A null argument throws inside the try, so it also ends in the catch and returns "".
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff gives a value from 0 to 255, so each byte prints as exactly two digits;
                // for example, -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
