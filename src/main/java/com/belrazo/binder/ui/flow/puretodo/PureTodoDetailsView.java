package com.belrazo.binder.ui.flow.puretodo;

import com.belrazo.binder.ui.flow.FlowDetailsView;

public interface PureTodoDetailsView extends FlowDetailsView {

    void selectTargetBinder(boolean isCopyTo);

    void showMoveSuccessMessage();

    void showCopySuccessMessage();
}
