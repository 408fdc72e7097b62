package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

public class BinderReferenceUtil {

    /**
     * The name of the first file that the reference holds, or "".
     */
    public static String getFileName(BinderReference reference) {
        if (reference == null) {
            return "";
        }
        return nameOf(reference.getFiles());
    }

    static String nameOf(List<EntityBase> files) {
        if (files == null || files.isEmpty()) {
            return "";
        }
        EntityBase first = files.get(0);
        String name = null;
        if (first instanceof BinderFile) {
            name = ((BinderFile) first).getName();
        } else if (first instanceof BinderPage) {
            name = ((BinderPage) first).getName();
        }
        return name == null ? "" : name;
    }
}
