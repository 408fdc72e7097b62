package com.belrazo.binder.ui.util;

/**
 * Makes a text usable as a file name: characters that file systems reject become "_".
 */
public class FileNameCleaner {

    public static String cleanFileName(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }
}
