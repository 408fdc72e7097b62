package com.belrazo.binder.ui.flow.textmessage;

import com.belrazo.binder.model.entity.BinderFeed;

import com.belrazo.binder.ui.flow.FlowDetailsView;

public interface TextMessageFlowDetailsView extends FlowDetailsView {

    void navigateToBotAutoLink(String url);

    void notifyBaseObjectUpdate();

    void notifyBaseObjectDelete();

    void setFeed(BinderFeed feed);
}
