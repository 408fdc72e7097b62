/*
 * Describes a selectable entry by a numeric id plus active, enabled and color-filter flags and an
 * optional add-file configuration. Entries compare by id, except id 22, which compares by add-file
 * configuration.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.sdk.chat.controller.ChatConfig;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FileImportEntry {
    /**
     * Shared instances with ids -1 and 21, built inactive through the one-argument constructor.
     */
    public static final FileImportEntry EMPTY = new FileImportEntry(-1);
    public static final FileImportEntry MORE = new FileImportEntry(21);

    private int id;
    private boolean active;
    private boolean enabled;
    /**
     * Defaults to true, while active and enabled start false.
     */
    private boolean colorFilter = true;
    private ChatConfig.AddFileEntry addFileInfo;

    public FileImportEntry(int id) {
        this(id, false);
    }

    public FileImportEntry(int id, boolean active) {
        this.id = id;
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isColorFilter() {
        return colorFilter;
    }

    public void setColorFilter(boolean colorFilter) {
        this.colorFilter = colorFilter;
    }

    public ChatConfig.AddFileEntry getAddFileInfo() {
        return addFileInfo;
    }

    public void setAddFileInfo(ChatConfig.AddFileEntry addFileInfo) {
        this.addFileInfo = addFileInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        FileImportEntry that = (FileImportEntry) o;

        // For id 22 the add-file configuration alone decides equality, so two id-22 entries
        // without one are unequal unless they are the same object. Only this entry's id is checked
        // here.
        if (getId() == 22) {
            if (addFileInfo != null) {
                return addFileInfo.equals(that.getAddFileInfo());
            }

            return false;
        }

        return new EqualsBuilder().append(id, that.id).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes only the id, so id-22 entries that equals tells apart still share a hash code,
        // which the equals contract allows.
        return new HashCodeBuilder(17, 37).append(id).toHashCode();
    }
}
