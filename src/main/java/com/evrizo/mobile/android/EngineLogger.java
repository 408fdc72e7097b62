/*
 * Routes log output from the engine SDK and from the app into an SLF4J logger that writes plain
 * message lines to size-rolled files in the cache's logs directory. The constructor resets the
 * logback context and wires in the rolling appender before taking the logger. Every write is gated
 * by the enabled flag. Only startLogging sets that flag and starts the appender; stopLogging
 * clears it, stops the appender and removes the logs directory. shareLogs hands the files found
 * there to another app through FileProvider content URIs.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.status.OnConsoleStatusListener;

import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.LoggerListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EngineLogger implements LoggerListener
{
    public static String TAG = EngineLogger.class.getSimpleName();
    private Logger logger;
    private RollingFileAppender<ILoggingEvent> appender;
    /**
     * Starts false, so nothing is written until startLogging runs, even though the appender is
     * already attached to the root logger.
     */
    private boolean enabled = false;
    private String logDirPath;
    private Context context;

    public EngineLogger(Context context)
    {
        this.context = context;
        // Must run before getLogger: the reset discards any earlier logback setup, and the root
        // logger then gets the file appender.
        configureLogging();
        logger = LoggerFactory.getLogger(EngineLogger.class.getSimpleName());
    }

    @Override
    public void onLogMessage(Engine.LoggingSeverity loggingSeverity, String file, String area, long thread, String message) {
        if (enabled)
        {
            String logllavel = loggingSeverity.name();
            message = String.format("[%s][%s][%s] %s", area, logllavel, file, message);
            log(loggingSeverity, message);
        }
    }

    public void log(Engine.LoggingSeverity loggingSeverity, String message)
    {
        if (enabled)
        {
            // Error and Fatal share logback's error level; any severity not tested here, such as
            // Info, is written at info.
            if (loggingSeverity == Engine.LoggingSeverity.Trace) {
                logger.trace(message);
            } else if (loggingSeverity == Engine.LoggingSeverity.Error || loggingSeverity == Engine.LoggingSeverity.Fatal) {
                logger.error(message);
            } else if (loggingSeverity == Engine.LoggingSeverity.Warning) {
                logger.warn(message);
            } else if (loggingSeverity == Engine.LoggingSeverity.Debug) {
                logger.debug(message);
            } else {
                logger.info(message);
            }
        }
    }

    public void logFatal(String message, String file)
    {
       if (enabled) {
           // Stamps the line with the current local time, formatted with milliseconds and a
           // numeric zone offset, and writes it at error level because SLF4J has no fatal level.
           String dateStr = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(Calendar.getInstance().getTime());
           message = String.format("[%s][%s][%s] %s", dateStr, Engine.LoggingSeverity.Fatal.name(), file, message);
           logger.error(message);
       }
    }

    public void logInfo(String message, String file, long timestamp) {
        if (enabled) {
            // Same layout as logFatal, but the time comes from the caller's epoch-millisecond
            // timestamp and the line goes out at info.
            String dateStr = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(timestamp));
            message = String.format("[%s][%s][%s] %s", dateStr, Engine.LoggingSeverity.Info.name(), file, message);
            logger.info(message);
        }
    }

    private void configureLogging()
    {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Clears any existing logback configuration, so only the appender built below receives
        // output.
        loggerContext.reset();

        // Prints logback's own status messages, such as appender start errors, to the console.
        ch.qos.logback.core.util.StatusListenerConfigHelper.addOnConsoleListenerInstance(loggerContext, new OnConsoleStatusListener());

        // Logs live under the cache directory, which the system may clear when storage runs low.
        File logDir = new File(context.getCacheDir(), "logs");
        logDirPath = logDir.getAbsolutePath();

        appender = new RollingFileAppender<>();
        appender.setAppend(true);
        appender.setContext(loggerContext);
        // The active file; rolled copies get numbered names beside it.
        appender.setFile(logDirPath + "/evrizo.log");

        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        // evrizo.log is rolled once it passes 1MB.
        triggeringPolicy.setMaxFileSize(ch.qos.logback.core.util.FileSize.valueOf("1MB"));
        triggeringPolicy.setContext(loggerContext);
        triggeringPolicy.start();

        FixedWindowRollingPolicy fileNamePattern = new FixedWindowRollingPolicy();
        fileNamePattern.setFileNamePattern(logDirPath + "/evrizo.%i.log");
        fileNamePattern.setMaxIndex(1);
        // With max index 5 and logback's default min index of 1, at most five rolled files
        // (evrizo.1.log to evrizo.5.log) sit beside evrizo.log.
        fileNamePattern.setMaxIndex(5);
        fileNamePattern.setContext(loggerContext);
        // The parent appender must be set before start so the policy can find the active file it
        // renames.
        fileNamePattern.setParent(appender);
        fileNamePattern.start();

        appender.setRollingPolicy(fileNamePattern);
        appender.setTriggeringPolicy(triggeringPolicy);

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        // Only the message and a newline are written, which is why the callers add their own
        // timestamp and severity prefixes.
        encoder.setPattern("%msg%n");
        encoder.setContext(loggerContext);
        encoder.start();

        appender.setEncoder(encoder);

        ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger)LoggerFactory.getLogger(ch.qos.logback.classic.Logger.ROOT_LOGGER_NAME);
        // TRACE on the root lets every severity through, leaving all filtering to the enabled
        // flag.
        rootLogger.setLevel(Level.TRACE);
        rootLogger.addAppender(appender);
    }

    /**
     * Offers every file in the logs directory: a single file goes as ACTION_SEND, and any other
     * count, zero included, goes as ACTION_SEND_MULTIPLE.
     */
    public void shareLogs()
    {
        if (logDirPath != null) {
            File logDir = new File(context.getCacheDir(), "logs");
            File[] files = logDir.listFiles();
            if (files != null) {
                ArrayList<Uri> uris = new ArrayList<>();
                for (int i = 0; i < files.length; ++i) {
                    // The authority must match a FileProvider declared in the manifest whose paths
                    // cover the cache logs directory, or getUriForFile throws.
                    Uri fileUri = FileProvider.getUriForFile(context, "com.evrizo.mobile.android.uno.fileprovider", files[i]);
                    uris.add(fileUri);
                }
                Intent shareIntent = new Intent();
                if (uris.size() == 1) {
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                } else {
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                shareIntent.setType("text/plain");
                // Read permission lets the chosen app open the content URIs; NEW_TASK is required
                // when starting an activity from a non-activity context.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(shareIntent);
            }
        }
    }

    public void startLogging()
    {
        enabled = true;
        if (appender != null) {
            // The appender is started only here, so the log file is opened only once logging is
            // switched on.
            appender.start();
        }
    }

    public void stopLogging()
    {
        enabled = false;
        if (appender != null) {
            // Stopped before the directory is removed, so the open log file is closed first.
            appender.stop();
        }
        File logDir = new File(context.getCacheDir(), "logs");
        if (logDir.isDirectory()) {
            // The whole logs directory, rolled files included, is passed to
            // CacheStorage.deleteRecursive.
            CacheStorage.getInstance(context).deleteRecursive(logDir);
        }
    }
}
