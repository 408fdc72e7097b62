package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;

import java.util.List;

public class FlowReferenceUtil {

    /**
     * The name of the first file that the reference holds, or "".
     */
    public static String getFileName(FlowReference reference) {
        if (reference == null) {
            return "";
        }
        return BinderReferenceUtil.nameOf(reference.getFiles());
    }
}
