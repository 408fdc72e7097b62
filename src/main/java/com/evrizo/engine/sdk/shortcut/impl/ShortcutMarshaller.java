/*
 * Converts between the SDK Shortcut and the engine's com.evrizo.engine.Shortcut, copying field by
 * field. A switch maps each of the three enums between the two sides. The list form unmarshals
 * each engine element in index order. ShortcutServiceImpl calls marshal before engine calls, and
 * the two async adapters call unmarshal on results.
 */
package com.evrizo.engine.sdk.shortcut.impl;

import com.evrizo.engine.Availability;
import com.evrizo.engine.ShortcutActivityDiversionMode;
import com.evrizo.engine.ShortcutTime;
import com.evrizo.engine.Shortcuts;
import com.evrizo.engine.sdk.shortcut.Shortcut;

import java.util.ArrayList;
import java.util.List;

public final class ShortcutMarshaller {

    /**
     * The result keeps the engine's order, and an empty engine collection gives an empty
     * ArrayList.
     */
    public static List<Shortcut> unmarshal(Shortcuts value) {
        List<Shortcut> shortcuts = new ArrayList<Shortcut>();

        for(int i=0;i<value.size();i++) {
            shortcuts.add(unmarshal(value.get(i)));
        }

        return shortcuts;
    }

    /**
     * Builds a new engine object each time; a null enum on the SDK side makes its switch throw
     * NullPointerException.
     */
    public static com.evrizo.engine.Shortcut marshal(Shortcut value) {
        com.evrizo.engine.Shortcut shortcut = new com.evrizo.engine.Shortcut();

        shortcut.setId(value.getId());
        shortcut.setName(value.getName());
        shortcut.setActivityId(value.getActivityId());
        switch (value.getDuration()) {
            case NoEndTime: shortcut.setDuration(ShortcutTime.SHORTCUT_NO_END_TIME); break;
            case UntilNextWorkingDay: shortcut.setDuration(ShortcutTime.SHORTCUT_NEXT_WORKING_DAY); break;
            case Minutes: shortcut.setDuration(ShortcutTime.SHORTCUT_MINUTES); break;
        }
        shortcut.setOrder(value.getOrder());
        shortcut.setImageId(value.getImageId());
        shortcut.setDurationMinutes(value.getDurationMinutes());
        switch (value.getAvailability()) {
            case Default: shortcut.setAvailability(Availability.AVAILABILITY_DEFAULT); break;
            case Available: shortcut.setAvailability(Availability.AVAILABILITY_AVAILABLE); break;
            case DoNotDisturb: shortcut.setAvailability(Availability.AVAILABILITY_DND); break;
        }
        switch (value.getActivityDiversionMode()) {
            // The engine setter is spelled SetActivityDiversionMode, with a capital S.
            case DoNotChangeDiversion: shortcut.SetActivityDiversionMode(ShortcutActivityDiversionMode.DIVERSION_DO_NOT_CHANGE); break;
            case SetDiversion: shortcut.SetActivityDiversionMode(ShortcutActivityDiversionMode.DIVERSION_SET); break;
            case ClearDiversion: shortcut.SetActivityDiversionMode(ShortcutActivityDiversionMode.DIVERSION_CLEAR); break;
        }
        // SDK diversionNumber maps to the engine's diversion phone number.
        shortcut.setDiversionPhoneNumber(value.getDiversionNumber());


        return shortcut;
    }

    /**
     * Starts from ShortcutImpl defaults, so any engine enum value not matched by a case keeps
     * NoEndTime, Default or DoNotChangeDiversion.
     */
    public static Shortcut unmarshal(com.evrizo.engine.Shortcut value) {
        ShortcutImpl shortcut = new ShortcutImpl();

        shortcut.setId(value.getId());
        shortcut.setName(value.getName());
        shortcut.setActivityId(value.getActivityId());
        switch (value.getDuration()) {
            case SHORTCUT_NO_END_TIME: shortcut.setDuration(com.evrizo.engine.sdk.shortcut.ShortcutTime.NoEndTime); break;
            case SHORTCUT_NEXT_WORKING_DAY: shortcut.setDuration(com.evrizo.engine.sdk.shortcut.ShortcutTime.UntilNextWorkingDay); break;
            case SHORTCUT_MINUTES: shortcut.setDuration(com.evrizo.engine.sdk.shortcut.ShortcutTime.Minutes); break;
        }
        // The engine order is narrowed to int by a cast that does no range check.
        shortcut.setOrder((int) value.getOrder());
        shortcut.setImageId(value.getImageId());
        shortcut.setDurationMinutes(value.getDurationMinutes());
        switch (value.getAvailability()) {
            case AVAILABILITY_DEFAULT: shortcut.setAvailability(com.evrizo.engine.sdk.shortcut.Availability.Default); break;
            case AVAILABILITY_AVAILABLE: shortcut.setAvailability(com.evrizo.engine.sdk.shortcut.Availability.Available); break;
            case AVAILABILITY_DND: shortcut.setAvailability(com.evrizo.engine.sdk.shortcut.Availability.DoNotDisturb); break;
        }
        // The engine getter is spelled GetActivityDiversionMode, with a capital G.
        switch (value.GetActivityDiversionMode()) {
            case DIVERSION_DO_NOT_CHANGE: shortcut.setActivityDiversionMode(com.evrizo.engine.sdk.shortcut.ShortcutActivityDiversionMode.DoNotChangeDiversion); break;
            case DIVERSION_SET: shortcut.setActivityDiversionMode(com.evrizo.engine.sdk.shortcut.ShortcutActivityDiversionMode.SetDiversion); break;
            case DIVERSION_CLEAR: shortcut.setActivityDiversionMode(com.evrizo.engine.sdk.shortcut.ShortcutActivityDiversionMode.ClearDiversion); break;
        }
        shortcut.setDiversionNumber(value.getDiversionPhoneNumber());


        return shortcut;
    }
}
