/*
 * Turns raw bytes into single-line Base64 text using the platform encoder, for embedding image
 * data in request bodies.
 */
package melvero.app.helper;

import android.util.Base64;

/**
 * Encodes image bytes for the JSON bodies. NO_WRAP keeps the text on one line, without the line
 * breaks Base64.DEFAULT inserts every 76 characters.
 */
public class Base64Encoder {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
