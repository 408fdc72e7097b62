/*
 * Describes a recurrence: a frequency type, an interval, selected days as strings, and an end that
 * is either never or on endDate. Frequency codes run from 0 to 3 and end codes are 4 and 5, so the
 * two sets do not overlap. The getters normalise their values: selectDays is never returned as
 * null and interval is never reported below 1.
 */
package com.belrazo.binder.ui.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RepeatEntity {

    public static final String KEY = "RepeatEntity";

    /**
     * These codes are public static but not final, so any code can reassign them.
     */
    public static int FREQUENCY_TYPE_NEVER = 0x0000;
    public static int FREQUENCY_TYPE_DAILY = 0x0001;
    public static int FREQUENCY_TYPE_WEEKLY = 0x0002;
    public static int FREQUENCY_TYPE_MONTHLY = 0x0003;


    public static int END_TYPE_NEVER = 0x0004;
    public static int END_TYPE_ON_DATE = 0x0005;

    private int freqType;

    private List<String> selectDays;

    private int interval;

    private Date endDate;
    private int endType;

    public RepeatEntity() {
        selectDays = new ArrayList<>();
    }

    public RepeatEntity(int freqType, int endType) {
        this.freqType = freqType;
        this.endType = endType;

        selectDays = new ArrayList<>();
    }


    public int getFreqType() {
        return freqType;
    }

    public void setFreqType(int freqType) {
        this.freqType = freqType;
    }

    /**
     * Restores an empty list when setSelectDays(null) was called, so callers can add to the result
     * without a null check. The stored list itself is returned, so changes to it change this
     * entity.
     */
    public List<String> getSelectDays() {
        if(selectDays == null) {
            selectDays = new ArrayList<>();
        }
        return selectDays;
    }

    public void setSelectDays(List<String> selectDays) {
        this.selectDays = selectDays;
    }

    /**
     * The raw field defaults to 0, and reading it treats 0 or any negative value as 1;
     * setInterval(-3) reads back as 1.
     */
    public int getInterval() {
        return interval <= 0 ? 1 : interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getEndType() {
        return endType;
    }

    public void setEndType(int endType) {
        this.endType = endType;
    }

    /**
     * Resets interval to 1 and empties the day list in place, leaving freqType, endType and
     * endDate as they were.
     */
    public void clear() {
        interval = 1;
        if (selectDays != null) {
            selectDays.clear();
        }
    }
}
