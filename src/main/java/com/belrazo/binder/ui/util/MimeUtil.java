package com.belrazo.binder.ui.util;

import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File types by name or extension.
 */
public class MimeUtil {
    private static final Set<String> IMAGES = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"));
    /**
     * The types that a chat shows as pages: images, documents, text, web, audio and video.
     */
    private static final Set<String> PAGE_TYPES = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp",
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "html", "htm", "csv", "vcf",
            "mp3", "m4a", "wav", "aac", "amr", "mp4", "mov", "3gp", "m4v"));

    /**
     * The part after the last dot, or "" (a bare extension gives itself).
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(dot + 1);
    }

    private static String ext(String nameOrExtension) {
        return getExtension(nameOrExtension).toLowerCase(Locale.ENGLISH);
    }

    public static String getMimeType(String nameOrExtension) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext(nameOrExtension));
        return type != null ? type : "application/octet-stream";
    }

    public static boolean isImageFile(String nameOrExtension) {
        return IMAGES.contains(ext(nameOrExtension));
    }

    public static boolean isVCFFile(String nameOrExtension) {
        return "vcf".equals(ext(nameOrExtension));
    }

    public static boolean isSupportFiletypeInBelrazoPageResource(String nameOrExtension) {
        return PAGE_TYPES.contains(ext(nameOrExtension));
    }
}
