/*
 * Asynchronous create, read, list, update and delete of shortcuts. Each of these calls takes a
 * completion for the outcome and returns a transaction handle. getApproxUtcTime is the only
 * synchronous call and returns its string directly.
 */
package com.evrizo.engine.sdk.shortcut;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncTransaction;

import java.util.List;

public interface ShortcutService {

    AsyncTransaction<Shortcut> createShortcut(Shortcut shortcut, AsyncCompletion<Shortcut> completion);
    AsyncTransaction<Shortcut> getShortcut(String id, AsyncCompletion<Shortcut> completion);
    AsyncTransaction<List<Shortcut>> getShortcuts(AsyncCompletion<List<Shortcut>> completion);
    AsyncTransaction<Shortcut> updateShortcut(Shortcut shortcut, AsyncCompletion<Shortcut> completion);
    AsyncTransaction<Void> deleteShortcut(String id, AsyncCompletion<Void> completion);

    String getApproxUtcTime(long deltaFromNowSeconds);
}
