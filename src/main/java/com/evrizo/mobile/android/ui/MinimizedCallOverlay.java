/*
 * Floats a small call window over other apps that shows the caller's name, a call-state icon and
 * the duration; tapping it opens the mid-call screen through an intent action. show() needs
 * overlay permission, removes any earlier views, then adds the call view and a zero-size anchor
 * window pinned at the top-left. Dragging moves the view and stores its position relative to that
 * anchor in savedX/savedY, so the next show() puts it back there until reset() clears the
 * position. setCall and setCallerName supply the displayed name, and refreshIfShown re-renders
 * only while a call is set and the view exists.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.voip.CallManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MinimizedCallOverlay implements View.OnClickListener, View.OnTouchListener {

    /**
     * Last dragged position, in the anchor window's coordinates. A value of -1 means no position
     * is saved, and show() then falls back to its default placement.
     */
    private int savedX = -1;
    private int savedY = -1;

    View minimizedView;
    private Context context;
    private WindowManager windowManager;
    private View anchorView;
    /**
     * Becomes true once a move actually shifts the view. ACTION_UP reads it to decide whether to
     * consume the release.
     */
    private boolean dragged;
    /**
     * Offset from the touch point to the view's top-left corner, taken at ACTION_DOWN, so the view
     * keeps its grip point instead of jumping its corner under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private int viewStartX;
    private int viewStartY;
    private long pressTime = 0;
    private TextView callStateIconView;
    private TextView callerNameView;
    private Chronometer durationTimer;
    private Bitmap avatar;
    /**
     * Name set explicitly. When it is null or empty, the call's remote party display name is used
     * instead.
     */
    private String callerName = "";
    private Call call;

    public MinimizedCallOverlay(Context context) {
        this.context = context;
    }

    public void show() {
        // Without overlay permission nothing is added, and any views already shown are left in
        // place.
        if (!PermissionsHandler.getInstance().canDrawOverlays(context)) {
            return;
        }

        // Removing the old views first keeps repeated show() calls from adding a second pair of
        // windows.
        hide();

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        minimizedView = inflater.inflate(R.layout.minimized_call_view, null);

        minimizedView.setOnClickListener(this);
        minimizedView.setOnTouchListener(this);

        durationTimer = (Chronometer) minimizedView.findViewById(R.id.call_duration);
        callerNameView = (TextView) minimizedView.findViewById(R.id.caller_name);
        callStateIconView = (TextView) minimizedView.findViewById(R.id.call_state_icon);

        Typeface textFont = ResourcesCompat.getFont(context, R.font.museo_sans);
        callStateIconView.setTypeface(textFont);
        callerNameView.setTypeface(textFont);
        durationTimer.setTypeface(textFont);

        WindowManager.LayoutParams layoutParams;
        // Android O and later require TYPE_APPLICATION_OVERLAY, while older versions use
        // TYPE_SYSTEM_ALERT. Not-focusable plus not-touch-modal sends key focus and outside
        // touches to whatever lies underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSPARENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSPARENT);
        }

        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Only savedX is tested because reset() and drags always set both coordinates together.
        // The default is the left edge, a third of the way down: on a 1920-pixel-high display, y =
        // 640.
        if (savedX != -1) {
            layoutParams.x = savedX;
            layoutParams.y = savedY;
        }
        else {
            layoutParams.x = 0;
            layoutParams.y = windowManager.getDefaultDisplay().getHeight() / 3;
        }

        // The extra flags keep the screen on and let the window appear over the lock screen.
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        windowManager.addView(minimizedView, layoutParams);

        // Another view to check position to avoid the status bar
        anchorView = new View(context);
        // Zero-size window at 0,0 with the same gravity; its location on screen shows where window
        // coordinates begin (for example, below the status bar). onTouch uses that origin to turn
        // raw screen coordinates into layout coordinates.
        WindowManager.LayoutParams anchor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            anchor = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSPARENT);
        } else {
            anchor = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSPARENT);
        }
        anchor.gravity = Gravity.TOP | Gravity.LEFT;
        anchor.x = 0;
        anchor.y = 0;
        anchor.width = 0;
        anchor.height = 0;

        anchor.flags = anchor.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        windowManager.addView(anchorView, anchor);

        updateDisplay();
    }

    private void updateDisplay() {

        // With no call set, nothing is rendered and the views keep their layout defaults.
        if (this.call != null) {

            callerNameView.setText(getCallerName());

            // For a call in progress, the chronometer is started, but each tick overwrites its
            // text with the Call's own duration rather than the chronometer's elapsed time.
            if (CallManager.getInstance().isCallInProgress(call)) {
                callStateIconView.setCompoundDrawablesWithIntrinsicBounds (context.getResources().getDrawable(R.drawable.ic_s_content_call), null, null, null);
                durationTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer cArg) {
                        if (MinimizedCallOverlay.this.call != null) {
                            // The duration is multiplied by 1000 to get milliseconds and formatted
                            // as mm:ss in UTC, so the local time zone does not shift it. For
                            // example, 125 gives "02:05", and 3700 gives "01:40" because only
                            // minutes and seconds are shown.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
                            dateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
                            cArg.setText(dateFormat.format(new Date(MinimizedCallOverlay.this.call.getDuration() * 1000L)));
                        }
                    }
                });
                durationTimer.start();
            } else if (call.getCallState() == Call.CallStates.Ringing) {
                callStateIconView.setCompoundDrawablesWithIntrinsicBounds (context.getResources().getDrawable(R.drawable.ic_s_content_decline), null, null, null);
                durationTimer.setText("...");
            }
            else {
                callStateIconView.setCompoundDrawablesWithIntrinsicBounds (context.getResources().getDrawable(R.drawable.ic_s_content_call), null, null, null);
                durationTimer.setText("...");
            }
        }
    }

    public void hide() {

        // Each view is removed only if present and then nulled, so calling hide() twice is
        // harmless.
        if (minimizedView != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(minimizedView);
            minimizedView = null;
        }
        if (anchorView != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(anchorView);
            anchorView = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Before show() or after hide(), touches are ignored and left to normal handling.
        if (minimizedView == null || anchorView == null)
            return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getRawX();
            float y = event.getRawY();
            dragged = false;

            // Example: with the view at (100,500) and the touch at (130,520), the offset is
            // (-30,-20).
            int[] location = new int[2];
            minimizedView.getLocationOnScreen(location);
            viewStartX = location[0];
            viewStartY = location[1];

            // Initial touch offset from the view origin.
            touchOffsetX = viewStartX - x;
            touchOffsetY = viewStartY - y;

            pressTime = System.currentTimeMillis();
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);

            float x = event.getRawX();
            float y = event.getRawY();

            // Position is stored relative to the anchor view's screen origin
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) minimizedView.getLayoutParams();
            int newX = (int) (touchOffsetX + x);
            int newY = (int) (touchOffsetY + y);

            // Since the positions are ints, this means no change at all. Such moves are ignored
            // until a real drag has begun.
            if (Math.abs(newX - viewStartX) < 1 && Math.abs(newY - viewStartY) < 1 && !dragged) {
                return false;
            }

            // Example: the finger moves to (230,620), so the new position is (200,600); with the
            // anchor at (0,63) the saved value is (200,537), which is the layout position for that
            // screen point.
            savedX = newX - location[0];
            savedY = newY - location[1];

            lp.x = savedX;
            lp.y = savedY;

            windowManager.updateViewLayout(minimizedView, lp);
            dragged = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            long pressDuration = System.currentTimeMillis() - pressTime;
            pressTime = 0;

            // Returning true consumes the release only after a drag held longer than 200 ms. That
            // keeps the view's own click handling from turning the release into onClick. Taps and
            // quick drags return false.
            if (dragged && pressDuration > 200) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        Intent i = new Intent("com.evrizo.mobile.android.midcall");
        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }

    public void refreshIfShown() {
        if (call != null && minimizedView != null) {
            updateDisplay();
        }
    }

    /**
     * Clearing the position makes the next show() use the default placement. A null callerName is
     * treated the same as an empty one by the TextUtils.isEmpty checks.
     */
    public void reset() {
        savedX = -1;
        savedY = -1;
        call = null;
        callerName = null;
        avatar = null;
    }

    /**
     * The call must not be null. Its display name is read here, and only when no name has been
     * stored yet.
     */
    public void setCall(Call call) {
        this.call = call;
        if (TextUtils.isEmpty(callerName)) {
            callerName = this.call.getRemotePartyDisplayName();
        }
    }

    public Call getCall() {
        return call;
    }

    /**
     * The view is updated only once it exists and the resolved name is non-empty; otherwise the
     * name is simply stored for the next updateDisplay.
     */
    public void setCallerName(String callerName) {
        this.callerName = callerName;
        if (callerNameView != null) {
            if (!TextUtils.isEmpty(getCallerName())) {
                callerNameView.setText(getCallerName());
            }
        }
    }

    /**
     * An explicit name takes priority over the call's remote party name. Either one goes through
     * resolveDisplayName.
     */
    public String getCallerName() {
        if (TextUtils.isEmpty(callerName) && this.call != null) {
            return resolveDisplayName(this.call.getRemotePartyDisplayName());
        }
        return resolveDisplayName(callerName);
    }

    private String resolveDisplayName(String callerName) {
        // Only the exact string "Anonymous" is replaced by the localized string; every other value
        // is returned unchanged, null included.
        if ("Anonymous".equals(callerName)) {
            return context.getResources().getString(R.string.anonymous);
        }
        return callerName;
    }

    public Bitmap getAvatar() {
        return this.avatar;
    }
}
