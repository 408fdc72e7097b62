/*
 * Holds one child row of a meeting list: a date, a day label string and the UserBinder it belongs
 * to. The binder is fixed at construction, while the date and the day label can be replaced
 * afterwards.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.Date;

public class MeetListChildItem {
    private UserBinder userBinder;
    private Date date;
    private String day;

    public MeetListChildItem(Date date, String day, UserBinder e_meet) {
        this.date = date;
        this.day = day;
        this.userBinder = e_meet;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDay() {
        return day;
    }

}
