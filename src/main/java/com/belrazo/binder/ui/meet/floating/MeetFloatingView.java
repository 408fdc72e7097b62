package com.belrazo.binder.ui.meet.floating;

import android.support.annotation.StringRes;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.MxSession;

public interface MeetFloatingView extends MvpView {
    void setRecordingState(MxSession.RecordingStatus status);

    void showPeerAvatar(SessionRoster peer);

    void showMeetId(String meetId);

    void showSharingPage(BinderPage currentPage);

    void showSharingMessage(@StringRes int resId);

    void setChatBadge(int count);

    void showAudioStatus(SessionRoster roster);

    void showFrameBorder(boolean show);

    void onMeetEnd();
}
