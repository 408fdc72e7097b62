/*
 * Creates a ShortcutImpl with constructor defaults and a fresh random UUID string as its id.
 */
package com.evrizo.engine.sdk.shortcut;

import com.evrizo.engine.sdk.shortcut.impl.ShortcutImpl;

import java.util.UUID;

public class ShortcutFactory {

    public static Shortcut getNewShortcut() {
        ShortcutImpl shortcut = new ShortcutImpl();
        shortcut.setId(UUID.randomUUID().toString());
        return shortcut;
    }
}
