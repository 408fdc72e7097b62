/*
 * Holds the data for one table cell: the accessory type (disclosure by default), a left image
 * given as a resource id, bitmap or path, a right image path, an id, a tag, and checked and
 * enabled flags. The setters for the left image path and the checked flag call setChanged on the
 * inherited Observable only when the value really differs, while the other setters just store.
 * Observers hear nothing until notifyObservers is called, and no method here calls it.
 */
package com.belrazo.binder.ui.widget.uitableview.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class UITableCellItem extends UITableItem {

    private AccessoryType accessory = AccessoryType.DISCLOSURE;
    private String leftImgPath;
    private String rightImgPath;
    private Bitmap bitmapForImageLeft;
    private int resImgLeft;
    private int id;
    private Object tag;
    private boolean checked;
    private boolean enabled = true;

    public UITableCellItem() {
        super();
    }

    /**
     * Setting the title through setTitle means any non-null title leaves a new item flagged as
     * changed from the start.
     */
    public UITableCellItem(String title, AccessoryType accessory, int resImgLeft) {
        setTitle(title);
        this.accessory = accessory;
        this.resImgLeft = resImgLeft;
    }

    public UITableCellItem(String title, AccessoryType accessory, Bitmap bitmapForImageLeft) {
        setTitle(title);
        this.accessory = accessory;
        this.bitmapForImageLeft = bitmapForImageLeft;
    }

    public AccessoryType getAccessory() {
        return accessory;
    }

    public void setAccessory(AccessoryType accessory) {
        this.accessory = accessory;
    }

    public void setBitmapForImageLeft(Bitmap bitmapForImageLeft) {
        this.bitmapForImageLeft = bitmapForImageLeft;
    }

    public Bitmap getBitmapForImageLeft() {
        return bitmapForImageLeft;
    }

    public void setResImgLeft(int resImgLeft) {
        this.resImgLeft = resImgLeft;
    }

    public int getResImgLeft() {
        return resImgLeft;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLeftImgPath() {
        return leftImgPath;
    }

    public void setLeftImgPath(String leftImgPath) {
        // TextUtils.equals treats two nulls as equal, so replacing null with null flags nothing,
        // while "a" over null does.
        if(!TextUtils.equals(this.leftImgPath, leftImgPath)) {
            super.setChanged();
        }
        this.leftImgPath = leftImgPath;
    }

    public String getRightImgPath() {
        return rightImgPath;
    }

    public void setRightImgPath(String rightImgPath) {
        this.rightImgPath = rightImgPath;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Only a real flip of the flag marks the item changed, so setting the same value twice
        // flags once.
        if(this.checked != checked) {
            super.setChanged();
        }
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
