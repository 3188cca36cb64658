/*
 * Stand-in for com.heytap.cdo.client.OcsTool, the maker's native key and signing library, which
 * can't be had. Its answers are computed from the input with SHA-256; they are not the real
 * library's keys or signatures. It offers the app-side names (getInstance, getKey) and the short
 * names other callers use (f, d, g, e).
 */
package com.heytap.cdo.client;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class OcsTool {
    private static final OcsTool INSTANCE = new OcsTool();

    public static OcsTool getInstance() {
        return INSTANCE;
    }

    public static OcsTool f() {
        return INSTANCE;
    }

    /**
     * Loads the native library; there is none to load here.
     */
    public boolean g() {
        return true;
    }

    /**
     * A 32-character AES key derived from the seed.
     */
    public String getKey(String seed) {
        return seed == null ? null : sha256Hex(seed).substring(0, 32);
    }

    public String d(String seed) {
        return getKey(seed);
    }

    /**
     * Signature of the content for an app version.
     */
    public String e(String content, int apkVer) {
        return content == null ? null : sha256Hex(content + "|" + apkVer);
    }

    private static String sha256Hex(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
