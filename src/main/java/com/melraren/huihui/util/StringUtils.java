/*
 * Measures text in units where any non-ASCII character counts double, and cuts names down to 16
 * such units.
 */
package com.melraren.huihui.util;

public class StringUtils {

    /**
     * Longest name, in bytes as getByteLength counts them.
     */
    private static final int MAX_NAME_BYTES = 16;

    /**
     * ASCII characters count 1 byte, any other 2.
     */
    public static int getByteLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // For example, "ab" counts 2, and "a" followed by one Chinese character counts 3.
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    /**
     * The longest start of the text that fits in MAX_NAME_BYTES; null (no member) stays null.
     */
    public static String truncateToWidth(String text) {
        int length = 0;
        for (int i = 0; text != null && i < text.length(); i++) {
            length += text.charAt(i) < 0x80 ? 1 : 2;
            if (length > MAX_NAME_BYTES) {
                // Character i is the one that overflowed, so it is left out. For example, 15 ASCII
                // letters followed by a Chinese character reach 17, and the result is the 15
                // letters.
                return text.substring(0, i);
            }
        }
        return text;
    }
}
