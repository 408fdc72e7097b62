/*
 * Shows a small 60dp floating overlay in the top-right corner while the user waits to be admitted,
 * and tapping it removes the overlay and reopens the anonymous waiting room screen with the Bundle
 * saved by showWaitingBar. Because the manager is a process-wide singleton, the overlay view,
 * image, timer and listener are shared by every caller. A separate timer, armed by handlerTimeOut
 * and cancelled by removeWaitingTimer, leaves or ends the meeting after ten minutes and then
 * notifies the registered listener. setWaitingMessage only has an effect after showWaitingBar has
 * created the image view.
 */
package com.belrazo.binder.ui.meet.meetroom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.R;

/**
 * 顶部的正在等待条manager类
 */

public class MeetWaitingBarManager {
    /**
     * Created lazily by getInstance, so all callers share the overlay and timer fields below.
     */
    private static MeetWaitingBarManager instance;
    private View rootView;
    private WindowManager windowManager;
    private ImageView waitingImage;
    private Handler timeOutHandler;
    private WaitingJoinTimeOutListener joinTimeOutListener;
    /**
     * Kept from the latest showWaitingBar call and passed to the waiting room screen when the
     * overlay is tapped.
     */
    private Bundle bundle;

    private MeetWaitingBarManager() {
    }

    public static MeetWaitingBarManager getInstance() {
        // Creates the instance on the first call and checks for null again under the class lock
        // before constructing.
        if (instance == null) {
            synchronized (MeetWaitingBarManager.class) {
                if (instance == null) {
                    instance = new MeetWaitingBarManager();
                }
            }
        }
        return instance;
    }

    /**
     * 在right-top角显示WaitingBar
     * @param bundle
     */
    public void showWaitingBar(Bundle bundle) {
        this.bundle = bundle;
        WindowManager.LayoutParams layoutParams;
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays, and older
        // versions use TYPE_SYSTEM_ALERT; FLAG_NOT_FOCUSABLE leaves key input with the windows
        // beneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(UIDevice.dip2px(ApplicationDelegate.getContext(), 60),
                    UIDevice.dip2px(ApplicationDelegate.getContext(), 60),
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(UIDevice.dip2px(ApplicationDelegate.getContext(), 60),
                    UIDevice.dip2px(ApplicationDelegate.getContext(), 60),
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        // Inflated with no parent because the view is attached straight to the WindowManager
        // below; each call replaces rootView and waitingImage.
        rootView = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.layout_waiting_room_minimize, null);
        waitingImage = (ImageView) rootView.findViewById(R.id.waiting_room_minimize_status);
        waitingImage.setImageResource(R.drawable.waiting);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the overlay first keeps it from showing on top of the full waiting
                // room; the bundle field is read at tap time, so the latest showWaitingBar bundle
                // is used.
                removeWaitingBar();
                //显示等待间
                UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(8), AnonymousWaitingRoomFragment.class.getName(), MeetWaitingBarManager.this.bundle);
            }
        });

        // Fetched once from the application context and reused by later show and remove calls.
        if (windowManager == null) {
            windowManager = (WindowManager) ApplicationDelegate.getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        windowManager.addView(rootView, layoutParams);
    }


    /**
     * 隐藏WaitingBar
     */
    public void removeWaitingBar() {
        // Errors from removeView are swallowed; rootView is cleared only after a successful
        // removal, so a repeat call after that does nothing.
        try {
            if (windowManager != null && rootView != null) {
                windowManager.removeView(rootView);
                rootView = null;
            }
        } catch (Exception e) {
        }


    }

    /**
     * 设置正在等待条提示信息
     * @param resId
     */
    public void setWaitingMessage(int resId) {
        if (waitingImage != null) {
            // The message string is stored only as the image's tag, not displayed, and the icon
            // switches to the host-not-available drawable.
            waitingImage.setTag(ApplicationDelegate.getString(resId));
            waitingImage.setImageResource(R.drawable.host_not_available);
        }
    }

    /**
     * 开始10分钟定时器，10分钟还未进入会，自动退出
     */
    public void handlerTimeOut() {
        // Arms only when no handler exists, so repeated calls do not stack timers;
        // removeWaitingTimer must run before the timer can be armed again. The no-argument Handler
        // uses the calling thread's Looper.
        if (timeOutHandler == null) {
            timeOutHandler = new Handler();
            timeOutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Fires after 10 * 60 * 1000 = 600000 ms; the leave result is ignored, and the
                    // listener is notified right away without waiting for it.
                    LiveMeetManager.getInst().leaveOrEndMeet(new ApiCallback() {
                        @Override
                        public void onCompleted(Object result) {

                        }

                        @Override
                        public void onFailed(SessionError error) {

                        }
                    });
                    if (joinTimeOutListener != null) {
                        joinTimeOutListener.waitingJoinTimeOut();
                    }
                }
            }, 10 * 60 * 1000);
        }
    }

    /**
     * 移除定时器
     */
    public void removeWaitingTimer() {
        if (timeOutHandler != null) {
            // A null token removes every pending callback, cancelling the timeout; clearing the
            // field lets handlerTimeOut arm a new one.
            timeOutHandler.removeCallbacksAndMessages(null);
            timeOutHandler = null;
        }
    }

    /**
     * 入会超过10分钟没进去需要退出会议时
     * @param listener
     */
    public void setWaitingJoinTimeOutListener(WaitingJoinTimeOutListener listener) {
        // Only one listener is kept: a new call replaces the old one, and null stops the
        // notification.
        joinTimeOutListener = listener;
    }

    public interface WaitingJoinTimeOutListener {
        void waitingJoinTimeOut();
    }

}
