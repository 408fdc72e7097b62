/*
 * Declares the contract for working on one binder page. It can rename and rotate the page, and
 * create, update and delete its comments, position comments, elements, signature elements and
 * signees. init binds the page and an OnBinderPageCallback, and the subscribe methods load the
 * current comments, activities, position comments or elements through their callbacks. Changes
 * report through Interactor callbacks whose type parameter is the new object, or Void when only
 * success or failure is reported.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

public interface PageProfileInteractor extends Interactor {

    /**
     * Each kind of page content has its own created, updated and deleted events, each carrying
     * only the affected items as a list. The page-level and vector events carry no payload.
     */
    interface OnBinderPageCallback {
        void onPageUpdated();

        void onPageDeleted();

        void onPageCommentsCreated(List<BinderComment> commentList);

        void onPageCommentsUpdated(List<BinderComment> commentList);

        void onPageCommentsDeleted(List<BinderComment> commentList);

        void onPageActivitiesCreated(List<BinderFeed> activityList);

        void onPageActivitiesUpdated(List<BinderFeed> activityList);

        void onPageActivitiesDeleted(List<BinderFeed> activityList);

        void onPositionCommentsCreated(List<BinderPositionComment> commentList);

        void onPositionCommentsUpdated(List<BinderPositionComment> commentList);

        void onPositionCommentsDeleted(List<BinderPositionComment> commentList);

        void onPageElementsCreated(List<BinderPageElement> elementList);

        void onPageElementsUpdated(List<BinderPageElement> elementList);

        void onPageElementsDeleted(List<BinderPageElement> elementList);

        void onPageVectorUpdated();
    }

    /**
     * None of the methods below take a page argument, so they act on the page given here.
     */
    void init(BinderPage binderPage, OnBinderPageCallback callback);

    void cleanup();

    void rename(@NonNull String newName, Callback<Void> callback);

    void rotate(long angel, Callback<Void> callback);

    void subscribe();

    void subscribeComments(Callback<List<BinderComment>> callback);

    void subscribeActivities(boolean isByte, Callback<List<BinderFeed>> callback);

    void subscribePositionComments(Callback<List<BinderPositionComment>> callback);

    void subscribeElements(Callback<List<BinderPageElement>> callback);

    /**
     * A position comment takes integer x and y coordinates, text, a json string, a long width and
     * mention strings. The created comment comes back through the callback.
     */
    void createPositionComment(int x, int y, String text, String json, long width, List<String> mentions, Callback<BinderPositionComment> callback);

    void createComment(String text, List<String> mentions, String json, long width, Callback<BinderComment> callback);

    /**
     * Same as the overload above, plus a parent comment.
     */
    void createComment(String text, List<String> mentions, String json, long width, BinderComment parent, Callback<BinderComment> callback);

    void updateComment(@NonNull BinderComment comment,
                       @NonNull String text,
                       List<String> mentions,
                       Callback<Void> callback);

    /**
     * This overload also moves a position comment to newX and newY while replacing its text and
     * mentions.
     */
    void updateComment(@NonNull BinderComment comment,
                       int newX,
                       int newY,
                       @NonNull String text,
                       List<String> mentions,
                       Callback<Void> callback);

    void deleteComment(@NonNull BinderComment comment, Callback<Void> callback);

    /**
     * One of four createElement overloads: with a type, with source alone, with one annotation
     * pair, or with annotation lists. Each annotation is paired with a For1X counterpart.
     */
    void createElement(String source, int type, Callback<BinderPageElement> callback);

    void createElement(String source, Callback<BinderPageElement> callback);

    void createElement(String source, int type, String annotation, String annotationFor1X, Callback<BinderPageElement> callback);

    void createElement(String source, int type, List<String> annotations, List<String> annotationsFor1X, Callback<BinderPageElement> callback);

    void updateElement(@NonNull BinderPageElement element, String content, Callback<BinderPageElement> callback);

    void updateElement(@NonNull BinderPageElement element, String content, List<String> annotations, List<String> annotationsFor1X, Callback<BinderPageElement> callback);

    void deleteElement(@NonNull BinderPageElement element, Callback<Void> callback);

    /**
     * Batch form of deleteElement, taking a list. deleteSignatureElements mirrors it for signature
     * elements.
     */
    void deleteElements(@NonNull List<BinderPageElement> elementList, Callback<Void> callback);

    void createSignee(UserObject acceptor, Callback<BinderSignee> callback);

    /**
     * A signee can be created from a user, as in the overload above, or from a source URL.
     */
    void createSignee(String sourceUrl, Callback<BinderSignee> callback);

    void createSignatureElement(@NonNull String source, int type, Callback<BinderPageElement> callback);

    void deleteSignatureElements(@NonNull List<BinderPageElement> elementList, Callback<Void> callback);

    void updateSignatureElement(@NonNull BinderPageElement element,
                                @NonNull String content,
                                List<String> annotations,
                                List<String> annotationsFor1X,
                                Callback<Void> callback);

    void assignSignatureElementTo(@NonNull BinderPageElement element,
                                  UserObject acceptor,
                                  Callback<Void> callback);

    void unassignSignatureElement(@NonNull BinderPageElement element,
                                  Callback<Void> callback);

    /**
     * width and height are Strings here, not numbers. signElementOffline takes exactly the same
     * arguments.
     */
    void signElement(@NonNull BinderSignatureElement element,
                     String downloadUrl, String width, String height,
                     Callback<Void> callback);

    void signElementOffline(@NonNull BinderSignatureElement element,
                            String downloadUrl, String width, String height,
                            Callback<Void> callback);

    /**
     * The isThumbnail flag also appears on updateVector below.
     */
    void uploadSignatureElementResource(BinderSignatureElement element,
                                        String uploadUrl, String width, String height,
                                        boolean isThumbnail, Callback<Void> callback);

    void updateVector(String uploadUrl, boolean isThumbnail, Callback<Void> callback);

    /**
     * Paired with removePageEditor, and both report only completion through Void callbacks.
     */
    void requestPageEditor(Callback<Void> callback);

    void removePageEditor(Callback<Void> callback);
}
