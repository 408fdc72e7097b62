package com.evrizo.mobile.android.ui;

/**
 * One coloured segment of a DonutChart: value out of total.
 */
public class TabProgressSegment {

    private final int color;
    private final int total;
    private final int value;

    public TabProgressSegment(int color, int total, int value) {
        this.color = color;
        this.total = total;
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public int getTotal() {
        return total;
    }

    public int getValue() {
        return value;
    }
}
