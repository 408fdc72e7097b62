package com.belrazo.sdk.meet.controller;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.meet.model.Meet;

public interface MeetRingController {
    void setMeetRingEnabled(boolean enable);

    void setAcceptActionListener(ActionListener<Meet> listener);

    void cleanup();
}
