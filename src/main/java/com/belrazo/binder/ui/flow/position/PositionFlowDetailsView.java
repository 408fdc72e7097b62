package com.belrazo.binder.ui.flow.position;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.flow.FlowDetailsView;
import java.util.List;

public interface PositionFlowDetailsView extends FlowDetailsView {

    void onClose();

    void notifyBaseObjectUpdate();

    void notifyItemsUpdated(List<BinderFeed> feeds);
}
