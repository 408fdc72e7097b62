/*
 * Pairs an int id with an icon resource id for a search tag; the title stays null until setTitle
 * is called.
 */
package com.belrazo.binder.ui.vo;

public class SearchTag {

    private int id;
    private int iconResId;
    private String title;

    public SearchTag(int id, int iconResId) {
        this.id = id;
        this.iconResId = iconResId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
