/*
 * Hashes a string with SHA-512 and returns the digest as single-line Base64, so the result has no
 * line breaks.
 */
package com.daltara.app.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    public static String sha512Base64(String input) {
        MessageDigest msgDigest = null;
        try {
            msgDigest = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (msgDigest != null) {
            // getBytes uses the platform default charset. If SHA-512 is unavailable, the input is
            // returned unhashed.
            msgDigest.update(input.getBytes());
            input = Base64.encodeToString(msgDigest.digest(), Base64.NO_WRAP);
        }
        return input;
    }
}
