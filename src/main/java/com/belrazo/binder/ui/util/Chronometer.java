/*
 * Counts elapsed time from a base taken from SystemClock.elapsedRealtime and reports it as hours,
 * minutes and seconds to a tick listener. Once start is called, a Handler bound to the creating
 * thread's looper recomputes the split every second and re-posts itself until stop clears the
 * started flag. updateRunning keeps running in step with started, so repeated start calls never
 * queue a second message. Static helpers turn a split into display strings.
 */
package com.belrazo.binder.ui.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Formatter;
import java.util.Locale;

public class Chronometer {
    /**
     * Base starts at construction time, so a fresh instance reads zero elapsed seconds.
     */
    private Chronometer(){
        setFormat(null);
        base = SystemClock.elapsedRealtime();
        updateText(base);
    }

    public interface OnChronometerTickListener{

        void onChronometerTick(long hours, long minutes, long seconds);

    }

    private long base;
    private long seconds;
    private long minutes;
    private long hours;
    private boolean started;
    private boolean running;
    private StringBuilder formatBuilder;
    private OnChronometerTickListener tickListener;
    private String format;



    /**
     * Message code 2 is the only one used; each tick reschedules itself one second later while
     * running is true.
     */
    private final Handler handler = new Handler() {
        @Override public final void handleMessage(Message m) {
            if (running) {
                updateText(SystemClock.elapsedRealtime());
                sendMessageDelayed(Message.obtain(this, 2), 1000);
            }
        }
    };

    public static Chronometer createInstance(){
        return new Chronometer();
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        tickListener = listener;
        if(tickListener != null){
            // Delivers the current split immediately, so the new listener does not wait for the
            // next tick.
            tickListener.onChronometerTick( hours,  minutes,  seconds);
        }
    }

    public void setFormat(String format) {
        this.format = format;
        if (format != null && formatBuilder == null) {
            // Created once, sized to twice the first non-null format's length; it is not resized
            // when the format changes later.
            formatBuilder = new StringBuilder(format.length() * 2);
        }
    }

    public String getFormat() {
        return format;
    }

    /**
     * Recomputes the split at once, so a base 90000 ms before now reports 0 hours, 1 minute, 30
     * seconds.
     */
    public void setBase(long base) {
        this.base = base;
        updateText(SystemClock.elapsedRealtime());
    }

    public long getBase(){
        return base;
    }

    public void start() {
        started = true;
        updateRunning();
    }

    public void stop() {
        started = false;
        updateRunning();
    }

    /**
     * Moves the base to now before stopping, which reports zero to the listener.
     */
    public void reset(){
        setBase(SystemClock.elapsedRealtime());
        stop();
    }

    public void setStarted(boolean started) {
        this.started = started;
        updateRunning();
    }

    public static String formatElapsedTime(StringBuilder recycle, long hours, long minutes, long seconds) {
        StringBuilder sb = recycle;
        if (recycle == null) {
            sb = new StringBuilder(8);
        }else{
            sb.setLength(0);
        }

        Formatter f = new Formatter(sb, Locale.getDefault());
        // With hours the result looks like 1:02:05; without, minutes and seconds are both padded,
        // as 02:05.
        if (hours > 0) {
            return f.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds).toString();
        } else {
            return f.format("%1$02d:%2$02d", minutes, seconds).toString();
        }

    }

    public static String formatElapsedTime(StringBuilder recycle, long minutes, long seconds) {
        StringBuilder sb = recycle;
        if (recycle == null) {
            sb = new StringBuilder(8);
        }else{
            sb.setLength(0);
        }

        Formatter f = new Formatter(sb, Locale.getDefault());
        // Puts a line break between the minutes and the colon, with seconds padded to two digits.
        return f.format("%1$d\n:%2$02d", minutes, seconds).toString();

    }

    private void updateText(long now) {
        synchronized (this){
            // Integer division drops partial seconds; 3725 whole seconds split into 1 hour, 2
            // minutes and 5 seconds.
            long deltaSec = (now - base)/1000;
            hours = 0;
            minutes = 0;
            seconds = 0;
            if (deltaSec >= 3600) {
                hours = deltaSec / 3600;
                deltaSec -= hours * 3600;
            }
            if (deltaSec >= 60) {
                minutes = deltaSec / 60;
                deltaSec -= minutes * 60;
            }
            seconds = deltaSec;

            if(tickListener != null){
                tickListener.onChronometerTick( hours,  minutes,  seconds);
            }
        }

    }

    private void updateRunning() {
        boolean running = started;
        // Acts only on a change of state, so the tick chain is started or cancelled once per
        // transition.
        if (running != this.running) {
            if (running) {
                updateText(SystemClock.elapsedRealtime());
                handler.sendMessageDelayed(Message.obtain(handler, 2), 1000);
            } else {
                handler.removeMessages(2);
            }
            this.running = running;
        }
    }

    public boolean isRunning() {
        return running;
    }
}
