package com.zallavik.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lombok.experimental.UtilityClass;

/**
 * Utility for Base64 encoding and decoding.
 * Ensures proper `=` padding during encoding and decoding.
 */
@UtilityClass
public class Base64Codec {

    /**
     * Encodes byte array to Base64 string with normalized padding.
     */
    public String encodeToString(byte[] data) {
        String encoded = Base64.getEncoder().encodeToString(data);
        return ensureProperPadding(encoded);
    }

    /**
     * Encodes string to Base64 string.
     */
    public String encodeToString(String data) {
        return encodeToString(data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Encodes byte array to Base64 bytes.
     */
    public byte[] encodeToBytes(byte[] data) {
        // The standard encoder already pads its output, so these bytes match encodeToString's
        // characters.
        return Base64.getEncoder().encode(data);
    }

    /**
     * Decodes Base64 string to byte array.
     * Ensures proper `=` padding.
     */
    public byte[] decode(String data) {
        String paddedData = ensureProperPadding(data);
        return Base64.getDecoder().decode(paddedData);
    }

    /**
     * Decodes Base64 string to UTF-8 string.
     */
    public String decodeToString(String data) {
        return new String(decode(data), StandardCharsets.UTF_8);
    }

    /**
     * Ensures Base64 string has correct padding:
     * strips trailing `=` and, if length % 4 != 0, adds the missing `=` characters.
     */
    public String ensureProperPadding(String data) {
        // Null and empty input are returned unchanged.
        if (data == null || data.isEmpty()) {
            return data;
        }

        // Trailing '=' is stripped first so that over-padded input is normalised too: "QQ==="
        // becomes "QQ", then "QQ==".
        String unpadded = removePadding(data);
        if (unpadded.length() % 4 == 0) {
            return unpadded;
        }

        // A 6-character remainder of 2 gets 2 '=', so "abcdef" becomes "abcdef==".
        int paddingNeeded = 4 - (unpadded.length() % 4);
        StringBuilder paddedData = new StringBuilder(unpadded);
        for (int i = 0; i < paddingNeeded; i++) {
            paddedData.append('=');
        }
        return paddedData.toString();
    }

    /**
     * Remove padding from Base64 string.
     */
    private String removePadding(String data) {
        // Only the trailing run is removed. Any '=' inside the string is left for the decoder to
        // reject.
        return data.replaceAll("=+$", "");
    }
}
