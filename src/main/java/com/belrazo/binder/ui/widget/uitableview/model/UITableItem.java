/*
 * Base model for table rows. It keeps the title and subtitle either as strings or as resource ids,
 * plus a text color. It extends Observable so that edits can be flagged: each title or subtitle
 * setter calls setChanged only when the new value differs from the stored one, and setTextColor
 * stores without flagging.
 */
package com.belrazo.binder.ui.widget.uitableview.model;

import android.text.TextUtils;

import java.util.Observable;

public abstract class UITableItem extends Observable {

    private String  title;
    private String  subtitle;
    private int     titleResId;
    private int     subtitleResId;
    private int     textColor;

    public UITableItem(String title) {
        super();
        this.title = title;
    }

    public UITableItem() {
        super();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // The values are compared with TextUtils.equals, so null against null counts as unchanged.
        if(!TextUtils.equals(this.title, title)) {
            super.setChanged();
        }
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String substitle) {
        if(!TextUtils.equals(this.subtitle, substitle)) {
            super.setChanged();
        }
        this.subtitle = substitle;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleRestId) {
        // The id starts at zero, so setting 0 before any other value flags no change.
        if(titleResId != titleRestId) {
            super.setChanged();
        }
        this.titleResId = titleRestId;
    }

    public int getSubtitleResId() {
        return subtitleResId;
    }

    public void setSubtitleResId(int subtitleRestId) {
        if(subtitleResId != subtitleRestId) {
            super.setChanged();
        }
        this.subtitleResId = subtitleRestId;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

}
