/*
 * Tests a string for content: null, "" and "   " give false, while " a " gives true.
 */
package com.lorrenia.mgps.Util;

public class StringUtils {

    /** Whether the text holds anything but white space. */
    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }
}
