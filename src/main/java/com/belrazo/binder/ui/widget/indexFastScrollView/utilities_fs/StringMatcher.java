/*
 * Reports whether keyword occurs contiguously in value, anchored where value first contains
 * keyword's first character; a null input gives false.
 */
package com.belrazo.binder.ui.widget.indexFastScrollView.utilities_fs;

public class StringMatcher {

    public static boolean match(String value, String keyword) {
        if(value == null || keyword == null){
            return false;
        }
        if (keyword.length() > value.length()) {
            return false;
        }
        int i = 0, j = 0;
        do {
            if (keyword.charAt(i) == value.charAt(j)) {
                i++;
                j++;
            } else if (i > 0) {
                // There is no retry after a partial match, so match("aab", "ab") stops here with j
                // = 1 and returns false.
                break;
            } else {
                j++;
            }
        } while (j < value.length() && i < keyword.length());

        return i == keyword.length();
    }
}
