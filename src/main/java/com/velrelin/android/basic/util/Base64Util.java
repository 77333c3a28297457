/*
 * Converts strings to and from Base64 text through UTF-8 bytes with Apache Commons Codec, and
 * encoding also swaps "+" and "/" for "-" and "_". Both methods return an empty string for null or
 * empty input and when any exception is caught, so callers never see an exception.
 */
package com.velrelin.android.basic.util;

import android.text.TextUtils;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 util
 *
 */
public class Base64Util {

    private static final String UTF_8 = "UTF-8";

    /**
     * Base64 decode data
     *
     * @param data
     * @return
     */
    public static String decodeData(String data) {
        String output = "";
        try {
            if(TextUtils.isEmpty(data)) {
                return output;
            }
            // Any failure in conversion or decoding lands in the empty catch, and the method then
            // returns the empty output below.
            byte[] decodedByte = Base64.decodeBase64(data.getBytes(UTF_8));
            return new String(decodedByte, UTF_8);
        } catch (Exception e) {}
        return output;
    }

    /**
     * Base64 encode data, URL-safe ("+" to "-", "/" to "_")
     *
     * @param data
     * @return
     */
    public static String encodeData(String data) {
        String output = "";
        try {
            if(TextUtils.isEmpty(data)) {
                return output;
            }

            byte[] encodedByte = Base64.encodeBase64(data.getBytes(UTF_8));
            output = new String(encodedByte, UTF_8);

            if (TextUtils.isEmpty(output)) {
                return "";
            }
            // Only the two alphabet characters are swapped and "=" padding is kept, so bytes that
            // encode to "ab+/" come back as "ab-_".
            return output.replace("+", "-").replace("/", "_");
        } catch (Exception e) {
            return "";
        }
    }

}
