package com.belrazo.binder.ui.meet.ring;

import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;

/** Rings for an incoming meet: opens the ring screen and remembers the meet that is ringing. */
public class RingManager {

    private static final RingManager instance = new RingManager();

    private UserBinder lastRingCall;

    public static RingManager getInstance() {
        return instance;
    }

    public void startRing(UserBinder meet) {
        if (meet == null || lastRingCall != null) {
            return;
        }
        Context context = ApplicationDelegate.getContext();
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(meet);
        Intent intent = MeetRingActivity.getStartIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(UserBinderVO.KEY, Parcels.wrap(vo));
        context.startActivity(intent);
    }

    public UserBinder getLastRingCall() {
        return lastRingCall;
    }

    public void setLastRingCall(UserBinder meet) {
        lastRingCall = meet;
    }
}
