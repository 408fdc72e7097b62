/*
 * Availability a shortcut can request; ShortcutMarshaller maps each value one-to-one to an engine
 * value.
 */
package com.evrizo.engine.sdk.shortcut;

public enum Availability {

    Default,
    Available,
    DoNotDisturb
}
