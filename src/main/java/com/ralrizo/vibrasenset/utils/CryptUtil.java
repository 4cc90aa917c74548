/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns the digest as Base64 text; if SHA-256 is
 * unavailable, the empty string comes back instead.
 */
package com.ralrizo.vibrasenset.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptUtil {

    public static String getKEY(String strData) {
        String strResult = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The 32 digest bytes give 44 Base64 characters, and these flags keep the encoder's
            // trailing newline.
            strResult = Base64.encodeToString(digest.digest(strData.getBytes(StandardCharsets.UTF_8)), Base64.NO_CLOSE);
        } catch (NoSuchAlgorithmException e) {
            //Nothing to do
        }

        return strResult;
    }
}
