package com.dalvenor.general.util;

/**
 * Small string helpers.
 */
public class StringUtilities {

    /**
     * Replaces every occurrence of find in text with replace. The match is literal, not a regular
     * expression. A null text gives null.
     */
    public static String findAndReplace(String text, String find, String replace) {
        if (text == null || find.length() == 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int index = text.indexOf(find);
        while (index >= 0) {
            sb.append(text.substring(start, index));
            sb.append(replace);
            start = index + find.length();
            index = text.indexOf(find, start);
        }
        sb.append(text.substring(start));
        return sb.toString();
    }

    /**
     * Makes the first character upper case and leaves the rest as it is. A null gives null.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
