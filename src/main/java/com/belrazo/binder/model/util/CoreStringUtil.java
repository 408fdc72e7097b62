package com.belrazo.binder.model.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Names as people read them.
 */
public class CoreStringUtil {

    /**
     * First and last name (last name first when it is written in Chinese); without them the name,
     * else the email.
     */
    public static String getFullName(String firstName, String lastName, String email, String name) {
        firstName = StringUtils.trimToEmpty(firstName);
        lastName = StringUtils.trimToEmpty(lastName);
        if (!firstName.isEmpty() || !lastName.isEmpty()) {
            if (!lastName.isEmpty() && isChinese(lastName.charAt(0))) {
                return (lastName + firstName).trim();
            }
            return (firstName + " " + lastName).trim();
        }
        if (StringUtils.isNotEmpty(name)) {
            return name;
        }
        return StringUtils.defaultString(email);
    }

    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }
}
