/*
 * Diversion behaviour a shortcut applies; ShortcutMarshaller maps each value one-to-one to an
 * engine value.
 */
package com.evrizo.engine.sdk.shortcut;

public enum  ShortcutActivityDiversionMode {

    DoNotChangeDiversion,
    SetDiversion,
    ClearDiversion
}
