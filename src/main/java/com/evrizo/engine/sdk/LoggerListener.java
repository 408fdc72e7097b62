/*
 * Callback for engine log messages, with severity, type, thread and file.
 */
package com.evrizo.engine.sdk;

/**
 * Listener for logger messages.
 */
public interface LoggerListener {

    void onLogMessage(Engine.LoggingSeverity severity, String type, String text, long threadId, String filename);
}
