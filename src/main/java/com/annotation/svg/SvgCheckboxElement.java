package com.annotation.svg;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;

import org.apache.commons.io.FilenameUtils;

import java.util.HashMap;

/**
 * A checkbox sign field. Its picture is the checked or the empty box, and its state is saved in
 * the sign-checkbox-value attribute ("1" or "0").
 */
public class SvgCheckboxElement extends SvgSignElement {
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (attributes == null) {
            attributes = new HashMap<>();
        }
        attributes.put("sign-checkbox-value", checked ? "1" : "0");
        String path = checked ? AnnotationDataMgr.getInstance().getCheckCheckedPath()
                : AnnotationDataMgr.getInstance().getCheckEmptyPath();
        if (path != null) {
            setFilePath(path);
            setHref(FilenameUtils.getName(path));
        }
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public int getHandleCount() {
        return 100;
    }
}
