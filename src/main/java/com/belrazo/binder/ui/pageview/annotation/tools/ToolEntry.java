/*
 * Plain holder for one annotation tool: its numeric id, whether it is switched on, and a view id.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

public class ToolEntry {

    private int id;

    /**
     * The constructor does not set this, so it stays 0 until setViewId is called.
     */
    private int viewId;

    private boolean active;

    public ToolEntry(int id, boolean active) {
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

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    /**
     * Always returns true, so no entry is ever reported as disabled.
     */
    public boolean isEnabled() {
        return true;

    }
}
