package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.vo.RepeatEntity;

/**
 * Reads the repeat rule (iCalendar RRULE) of a calendar entry.
 */
public interface IcalFactory {
    IcalProvider getProvider();

    interface IcalProvider {
        RepeatEntity fromRRule(String rrule);
    }
}
