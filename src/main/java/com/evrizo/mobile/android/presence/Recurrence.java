package com.evrizo.mobile.android.presence;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a scheduled presence repeats: a frequency (Frequency2 ordinal), an end date (or null) and,
 * for weekly ones, the days as bits (1 Sunday, 2 Monday ... 0x40 Saturday).
 */
public class Recurrence implements Parcelable {

    public enum Frequency2 {
        DAILY, WEEKLY, MONTHLY, YEARLY;

        public static Frequency2 fromString(String value) {
            for (Frequency2 f : values()) {
                if (f.name().equalsIgnoreCase(value)) return f;
            }
            return null;
        }
    }

    private static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    private final int frequency;
    private final String until;
    private final int days;

    public Recurrence(int frequency, String until, int days) {
        this.frequency = frequency;
        this.until = until;
        this.days = days;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getUntil() {
        return until;
    }

    public String getEndDate() {
        return until;
    }

    public int getDays() {
        return days;
    }

    public int getWeekdays() {
        return days;
    }

    /** The days as the server writes them, e.g. "MO,WE". */
    public String getByDay() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if ((days & (1 << i)) != 0) out.append(out.length() > 0 ? "," : "").append(DAY_NAMES[i]);
        }
        return out.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(frequency);
        dest.writeString(until);
        dest.writeInt(days);
    }

    public static final Creator<Recurrence> CREATOR = new Creator<Recurrence>() {
        @Override
        public Recurrence createFromParcel(Parcel in) {
            return new Recurrence(in.readInt(), in.readString(), in.readInt());
        }

        @Override
        public Recurrence[] newArray(int size) {
            return new Recurrence[size];
        }
    };
}
