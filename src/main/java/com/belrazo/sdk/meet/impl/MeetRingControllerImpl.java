/*
 * Controls ringing for incoming meets. Once enabled, it listens to a MeetRepo and starts
 * RingManager's ring when a started, unfinished meet hosted by someone else is created. The
 * instance registers itself in ActionListenerManager under "MeetRingController" when it is
 * constructed and removes that entry in cleanup. It also holds the accept listener, which is
 * exposed through a getter.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetRingController;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.repo.MeetRepo;

import java.util.List;

public class MeetRingControllerImpl implements MeetRingController {
    private ActionListener<Meet> acceptActionListener;
    private MeetRepo meetRepo;

    /**
     * The scope key is null here, and cleanup removes the entry with the same null key.
     */
    public MeetRingControllerImpl() {
        // store the meet ring controller to action manager
        ActionListenerManager.getInstance().putObject(null, "MeetRingController", this);
    }

    @Override
    public void cleanup() {
        setAcceptActionListener(null);
        if (meetRepo != null) {
            meetRepo.cleanup();
            meetRepo = null;
        }
        // remove the meet ring controller from action manager
        ActionListenerManager.getInstance().removeObject(null, "MeetRingController");
    }

    @Override
    public void setMeetRingEnabled(boolean enable) {
        if (enable) {
            // The repo is created only once; enabling again while it exists changes nothing.
            // Disabling releases it, so a later enable builds a new repo and listener.
            if (meetRepo == null) {
                meetRepo = ChatClient.getClientDelegate().createMeetRepo();
                meetRepo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<Meet>() {
                    @Override
                    public final void onCreated(List<Meet> models) {
                        // Only the first meet in each created batch is checked; it must be a
                        // MeetImpl for the cast to work.
                        if (models != null && !models.isEmpty()) {
                            UserBinder userBinder = ((MeetImpl) models.get(0)).getUserBinder();
                            // Rings only when all three hold: the meet has started, it has not
                            // ended, and its owner is not the current user.
                            if (userBinder.isMeetStarted() && !userBinder.isMeetEnded() && !userBinder.getOwner().isMyself()) {
                                RingManager.getInstance().startRing(userBinder);
                            }
                        }
                    }

                    // Updates and deletions never start or stop a ring.
                    @Override
                    public final void onUpdated(List<Meet> models) {
                    }

                    @Override
                    public final void onDeleted(List<Meet> models) {
                    }
                });
            }
        } else {
            if (meetRepo != null) {
                meetRepo.cleanup();
                meetRepo = null;
            }
        }
    }

    @Override
    public void setAcceptActionListener(ActionListener<Meet> listener) {
        acceptActionListener = listener;
    }

    public ActionListener<Meet> getAcceptActionListener() {
        return acceptActionListener;
    }
}
