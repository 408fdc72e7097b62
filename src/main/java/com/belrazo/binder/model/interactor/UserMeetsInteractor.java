package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import java.util.Collection;
import java.util.List;

public interface UserMeetsInteractor extends Interactor {

    void setOnUserMeetCallback(UserMeetsInteractor.OnUserMeetCallback callback);

    void subscribeMeets(Callback<Collection<UserBinder>> callback);

    void subscribeMeets(long fromTmpMs, long toTmpMs, Callback<Collection<UserBinder>> callback);

    void scheduleMeet(String title, long startTime, long endTime, Callback<UserBinder> callback);

    void scheduleMeet(String title, long startTime, long endTime, String agenda, boolean isAutoRec, Callback<UserBinder> callback);

    void scheduleMeet(String title, long startTime, long endTime, String originalBinderId, String agenda, boolean isAutoRec, Callback<UserBinder> callback);

    void scheduleMeet(String title, long startTime, long endTime, String originalBinderId, String agenda, boolean isAutoRec, String rrule, Callback<UserBinder> callback);

    void updateMeet(UserBinder binder, String title, long startTime, long endTime, String agenda, boolean isAutoRec,String rrule, Callback<UserBinder> callback);

    void updateMeet(UserBinder binder, String originalBinderId, String title, long startTime, long endTime, String agenda, boolean isAutoRec,String rrule, Callback<UserBinder> callback);

    void deleteMeet(UserBinder userBinder, Callback<UserBinder> callback);

    void inviteToMeet(UserBinder userBinder, String invitationMsg, InviteesVO inviteesVO, Callback<Void> callback);

    void acceptMeet(UserBinder userBinder, Callback<UserBinder> callback);

    void declineMeet(UserBinder userBinder, Callback<UserBinder> callback);

    void retrieveMeetList(long fromTmpMs, long toTmpMs, Callback<Collection<UserBinder>> callback);

    void cleanup();

    interface OnUserMeetCallback {
        void onMeetsCreated(List<UserBinder> meets);

        void onMeetsUpdated(List<UserBinder> meets);

        void onMeetsDeleted(List<UserBinder> meets);
    }
}
