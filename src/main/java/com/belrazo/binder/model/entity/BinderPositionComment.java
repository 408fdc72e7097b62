package com.belrazo.binder.model.entity;

/**
 * A comment pinned to a position on a page.
 */
public class BinderPositionComment extends BinderComment {

    public float getX() {
        return super.getPropertyFloatValue("x", 0);
    }

    public float getY() {
        return super.getPropertyFloatValue("y", 0);
    }

    public int getPagePosition() {
        return super.getPropertyIntValue("position_comment_index");
    }

    public boolean isLocalSigned() {
        return super.getPropertyBoolValue("is_local_signed");
    }

    public BinderMember getActor() {
        return getCommenter();
    }
}
