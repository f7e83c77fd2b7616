package com.lorsatec.utility;

/**
 * Escapes the characters that XML gives a meaning to, so a user's text (a Wi-Fi password) can be
 * carried inside the device's XML settings unchanged.
 */
public class XmlTagReplace {

    /**
     * '&' goes first, so the entities added for the other characters are not escaped again.
     */
    public static String replaceAll(String text) {
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
