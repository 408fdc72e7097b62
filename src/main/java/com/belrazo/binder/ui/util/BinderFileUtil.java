/*
 * Derives names, type labels, page positions and flags for binder files, folders and pages. Type
 * and name lookups fall back in steps: first the file's own extension or name, then values
 * computed from its first page through BinderPageUtil. Other helpers walk a file's pages to find a
 * page's position or to ask a PageElementsDataProvider whether any page has elements.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.files.PageElementsDataProvider;

import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class BinderFileUtil {
    public static String getFileType(BinderFile file) {
        // Fallback order is the file's own extension, then the sign-file extension for a
        // SignatureFile, then the default name of the first page; a null file skips the fallbacks
        // and keeps what CoreFileUtil returned.
        String extension = CoreFileUtil.getFileExtension(file);
        if (TextUtils.isEmpty(extension) && (file != null)) {
            if (file instanceof SignatureFile) {
                extension = CoreFileUtil.getSignFileExtension((SignatureFile) file);
            }
            if (TextUtils.isEmpty(extension)) {
                extension = BinderPageUtil.getDefaultFileName(file.getFirstPage());
            }
        }
        return extension;
    }

    /**
     * Same first step as getFileType, but with no signature step: it falls back straight to the
     * first page's sort type.
     */
    public static String getSortFileType(BinderFile file) {
        String extension = CoreFileUtil.getFileExtension(file);
        if (TextUtils.isEmpty(extension) && (file != null)) {
            extension = BinderPageUtil.getSortFileType(file.getFirstPage());
        }
        return extension;
    }

    public static boolean hasAnnotations(PageElementsDataProvider elementsDataProvider, BinderFile file) {
        if (elementsDataProvider != null && file != null) {
            List<BinderPage> pages = file.getPages();
            if (pages != null) {
                for (BinderPage page : pages) {
                    // Stops at the first page with at least one element; a file with no pages or a
                    // null argument gives false.
                    if (elementsDataProvider.getPageElements(page).size() > 0)
                        return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean supportThumbnailAsIcon(BinderFile file) {
        BinderPage page = file.getFirstPage();
        if(page != null){
            int type = page.getType();
            if (type == 10 || type == 0 || type == 90)
                return true;
        }
        return false;
    }

    /**
     * The instanceof checks run in order and the first match wins. A BinderFile without a name is
     * named after its first page, and anything unmatched or without a first page gives an empty
     * string.
     */
    public static String getFileName(EntityBase file) {
        if(file == null) {
            return "";
        } else if (file instanceof BinderPage) {
            BinderPage page = (BinderPage) file;
            return BinderPageUtil.getPageName(page);
        } else if( file instanceof BinderFolder ) {
            return ((BinderFolder)file).getName();
        } else if(file instanceof BinderFile) {
            BinderFile binderFile = (BinderFile) file;
            // First, check if the name is set or not
            String fileName = binderFile.getName();
            if( !TextUtils.isEmpty(fileName) ) {
                return fileName;
            } else {
                BinderPage page = binderFile.getFirstPage();
                if(page != null) {
                    return BinderPageUtil.getPageName(page);
                }
            }
        }

        return "";
    }

    /**
     * Returns a 1-based position, so the third page of a file gives 3; 0 means a null argument or
     * no matching page.
     */
    public static int getPageIndex(BinderFile file, BinderPage page) {
        if (file == null || page == null)
            return 0;

        int index = 0;
        for (BinderPage currentPage : file.getPages()) {
            index++;
            if (BinderPageUtil.isSameBinderPage(currentPage, page)) {
                return index;
            }
        }
        return 0;
    }

    public static boolean isVCFFile(BinderFile file) {
        BinderResource resource = file.getOriginalResource();
        return isVCFFile(resource);
    }

    public static boolean isVCFFile(BinderResource resource) {
        if (resource == null)
            return false;

        String name = resource.getOriginalName();
        if (name == null)
            return false;

        // The extension is lower-cased before MimeUtil.isVCFFile sees it, so upper- and lower-case
        // names are checked alike; an empty name gives false.
        String fileExtension = !TextUtils.isEmpty(name) ? MimeUtil.getExtension(name).toLowerCase() : null;
        return (fileExtension != null && MimeUtil.isVCFFile(fileExtension)) ? true : false;
    }

    public static String getFileBaseName(EntityBase file) {
        String fileName = getFileName(file);
        if( !TextUtils.isEmpty(fileName)) {
            // getBaseName drops any path and only the last extension, so "notes.v2.pdf" gives
            // "notes.v2".
            return FilenameUtils.getBaseName(fileName);
        }

        return "";
    }
}
