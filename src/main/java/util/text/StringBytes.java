/*
 * Converts between String and byte[] using UTF-8 in both directions; a null input returns null
 * instead of throwing.
 */
package util.text;

import java.nio.charset.Charset;

import java.nio.charset.StandardCharsets;

public class StringBytes {
    private static byte[] encodeString(String text, Charset charset) {
        return text == null ? null : text.getBytes(charset);
    }

    public static byte[] toBytes(String text) {
        return encodeString(text, StandardCharsets.UTF_8);
    }

    private static String decodeBytes(byte[] bytes, Charset charset) {
        // Malformed UTF-8 bytes decode to the replacement character rather than throwing.
        return bytes == null ? null : new String(bytes, charset);
    }

    public static String toText(byte[] bytes) {
        return decodeBytes(bytes, StandardCharsets.UTF_8);
    }
}
