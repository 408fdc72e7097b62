/*
 * Describes one cell of a calendar list: its date, whether a meeting falls on it, whether it is
 * selected, and whether it is hidden.
 */
package com.belrazo.binder.ui.vo;

import java.util.Date;

public class CalendarListItem {
    private Date date;
    private boolean meetExist;
    private boolean hide = false;
    private boolean selected;

    public CalendarListItem(Date date , boolean isMeetExist){
        this.date = date;
        this.meetExist = isMeetExist;
    }

    /**
     * Builds a hidden or blank cell whose date stays null and whose meetExist and selected flags
     * stay false. The hide value cannot change later, since there is no setter.
     */
    public CalendarListItem(boolean hide){
        this.hide = hide;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isMeetExist() {
        return meetExist;
    }

    public void setMeetExist(boolean meetExist) {
        this.meetExist = meetExist;
    }

   public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public boolean isHide() {
        return hide;
    }
}
