package com.belrazo.binder.ui.page.image;

import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface ImagePageView extends MvpView {

    void showElements(List<BinderPageElement> annotations);

    void showWhiteBoardBackground();

    void showPlayButton(boolean show);

    void setProgress(int now, int max);

    void showBackground(String binder);

    void showBackground(String binder, int rotation, boolean zoomin, boolean reset);

    void addElements(List<BinderPageElement> annotations);

    void updateElements(List<BinderPageElement> annotations);

    void deleteElements(List<BinderPageElement> annotations);

    boolean isNetworkAvailable();

    void idMap(String oldId, String newId);

    void loadResourceForElement(String elementId);

    void showNetworkError();

    void showGenericError();

    void showPositionComments(List<BinderPositionComment> positionComments);
}
