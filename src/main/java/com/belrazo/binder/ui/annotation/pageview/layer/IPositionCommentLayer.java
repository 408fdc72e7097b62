package com.belrazo.binder.ui.annotation.pageview.layer;

import java.util.List;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;

/**
 * The pins of the comments placed on the page.
 */
public interface IPositionCommentLayer extends ILayer {
    void showPositionComments(List<BinderPositionComment> positionComments);

    void setPageControl(IPageControl pageControl);

    void showCreatePositionComment(float x, float y);

    void setPreviewMode(boolean preview);
}
