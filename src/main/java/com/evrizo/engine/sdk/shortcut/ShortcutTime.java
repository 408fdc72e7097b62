/*
 * How long a shortcut lasts; ShortcutMarshaller maps each value one-to-one to an engine value.
 */
package com.evrizo.engine.sdk.shortcut;

public enum ShortcutTime {

    NoEndTime,
    UntilNextWorkingDay,
    Minutes
}
