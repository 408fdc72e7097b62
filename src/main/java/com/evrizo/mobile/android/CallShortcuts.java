/*
 * Defines the fixed set of call shortcut durations. Each constant converts to a minute count, a
 * minute count maps back to the first matching constant, and each constant builds a localized
 * display label from string resources.
 */
package com.evrizo.mobile.android;

import android.content.Context;

public class CallShortcuts {

    /**
     * Each constant passes an int id to its constructor, and the id is stored in the final field.
     * The ids skip 2 and 4, so they differ from ordinal() and cannot be used as array indexes.
     */
    public enum ShortcutDuration {
        SHORTCUT_NO_END_TIME(0),
        SHORTCUT_NEXT_WORKING_DAY(1),
        SHORTCUT_15_MIN(3),
        SHORTCUT_30_MIN(5),
        SHORTCUT_45_MIN(6),
        SHORTCUT_1_HRS(7),
        SHORTCUT_90_MIN(8),
        SHORTCUT_2_HRS(9),
        SHORTCUT_4_HRS(10),
        SHORTCUT_8_HRS(11),
        SHORTCUT_24_HRS(12);

        private final int id;

        ShortcutDuration(int id) {
            this.id = id;
        }

        // shortcuts without a fixed duration report 0 minutes
        public static long toMinutes(ShortcutDuration shortcutDuration) {
            switch (shortcutDuration) {
                case SHORTCUT_NO_END_TIME:
                    return 0;
                case SHORTCUT_NEXT_WORKING_DAY:
                    return 0;
                case SHORTCUT_15_MIN:
                    return 15;
                case SHORTCUT_30_MIN:
                    return 30;
                case SHORTCUT_45_MIN:
                    return 45;
                case SHORTCUT_1_HRS:
                    return 60;
                case SHORTCUT_90_MIN:
                    return 90;
                case SHORTCUT_2_HRS:
                    return 120;
                case SHORTCUT_4_HRS:
                    return 240;
                case SHORTCUT_8_HRS:
                    return 480;
                case SHORTCUT_24_HRS:
                    return 1440;
                // Every constant has its own case, so a non-null argument never reaches this
                // branch. A null argument throws NullPointerException at the switch before any
                // case is chosen.
                default:
                    return 0;
            }
        }

        /**
         * Scans the constants in declaration order and returns the first whose toMinutes equals
         * the argument. For example, 90 gives SHORTCUT_90_MIN. An input of 0 gives
         * SHORTCUT_NO_END_TIME because it is declared first, even though SHORTCUT_NEXT_WORKING_DAY
         * also maps to 0. An unmatched value such as 20 falls back to SHORTCUT_NO_END_TIME as
         * well.
         */
        public static ShortcutDuration fromMinutes(long minutes) {
            for (int i = 0; i < values().length; i++) {
                if (toMinutes(values()[i]) == minutes) {
                    return values()[i];
                }
            }
            return SHORTCUT_NO_END_TIME;
        }

        public String getLabel(Context context) {
            // The constant's name is only the starting value and is returned only for a constant
            // that has no case in the switch.
            String label = name();
            switch (this) {
                case SHORTCUT_NO_END_TIME:
                    label = context.getString(R.string.activity_never_ends);
                    break;
                case SHORTCUT_NEXT_WORKING_DAY:
                    label = context.getString(R.string.until_next_workday);
                    break;
                case SHORTCUT_15_MIN:
                    // Fixed-duration labels put a '~' and the number in front of a localized unit
                    // string. The 90-minute label is built from the hour and minute strings, as
                    // "~1 <hour> 30 <minutes>".
                    label = "~15 " + context.getString(R.string.minutes);
                    break;
                case SHORTCUT_30_MIN:
                    label = "~30 " + context.getString(R.string.minutes);
                    break;
                case SHORTCUT_45_MIN:
                    label = "~45 " + context.getString(R.string.minutes);
                    break;
                case SHORTCUT_1_HRS:
                    label = "~1 " + context.getString(R.string.hour);
                    break;
                case SHORTCUT_90_MIN:
                    label = "~1 " + context.getString(R.string.hour) + " 30 " + context.getString(R.string.minutes);
                    break;
                case SHORTCUT_2_HRS:
                    label = "~2 " + context.getString(R.string.hours);
                    break;
                case SHORTCUT_4_HRS:
                    label = "~4 " + context.getString(R.string.hours);
                    break;
                case SHORTCUT_8_HRS:
                    label = "~8 " + context.getString(R.string.hours);
                    break;
                case SHORTCUT_24_HRS:
                    label = "~24 " + context.getString(R.string.hours);
                    break;
            }
            return label;
        }
    }

}
