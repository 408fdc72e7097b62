package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenter;
import java.util.List;

public interface PagerPresenter extends MvpPresenter<PagerView, BinderObject> {

    void reloadPages(SignatureFile signatureFile);

    void setLocalMode(boolean isLocalMode);

    void declineSign(SignatureFile signatureFile, String note);

    SignatureFile getCurrentSignFile();

    void lockWebEditor(BinderPage page, String webPath, boolean lock);

    void updateWebNote(BinderPage page, String content);

    void checkLockedFile(BinderFile file);

    boolean handleShareResourceFailed(int fileType, String ids);

    boolean handleShareResource(String requestId, String url, String downloadUrl);

    void rotatePageConfirmed(BinderPage page);

    void renamePage(BinderPage page, String newName);

    void renameFile(BinderFile file, String newName);

    void deleteFile(BinderFile file);

    void createTodo(String title, List<String> tags, BinderFile file);

    void createTodo(String title, List<String> tags, BinderPage page);

    void validatePassword(BinderFile file, String password);

    void preShowCommentCount(EntityBase entity);

    boolean isSignSupported(EntityBase entity);

    boolean canWrite();

    boolean hasAddFile();

    boolean hasTodo();

    void preNavigateToFlow(EntityBase entity, Bundle bundle, boolean isCommentVisible);

    void selectClipFile();

    boolean hasShareOption();

    boolean ownerHasDelegate();

    boolean isDelegateOrOwner();

    void setBookmark(EntityBase entity, boolean activated);

    void editWebNote(BinderPage pageNote);

    boolean hasAnnotationOnFile(EntityBase entity);

    void startSignWithAnnotation(EntityBase entity, boolean abandonPageAnnotation);

    void deleteSignFile();

    List<BinderSignee> getAssigneeList();

    void reorderSignees(List<BinderSignee> signees);

    void initSign(SignatureFile signatureFile, Interactor.Callback<Void> callback);

    void resetSignedElements();

    void onSignConfirm(BinderFile file);

    BinderPage getPageByElement(BinderSignatureElement element);

    BinderSignatureElement getPrevSignElement(String viewId);

    BinderSignatureElement getNextSignElement(String viewId);

    void doneAssignField();

    boolean isAllElementSigned(String viewId);

    boolean hasCopyMoveToAnotherBinder();

    void rotatePage(BinderPage page);

    void sharePage(BinderPage page);

    void shareFile(BinderFile file);

    void requestDownloadUrl(String smartUrl, BinderResource gif);

    void requestDownloadUrl(String smartUrl, List<BinderPage> pageList, boolean isNote);

    BinderMemberPrivileges getBinderMemberPrivileges();

    void checkBookmarkFlag(EntityBase entity);

    boolean isClipSupported(BinderPage page);

    void createSignFile(EntityBase entity, boolean needPageContent, UserObject assignee);

    void createSignFile(EntityBase entity, boolean needPageContent, String assignee);

    String getMySignature();

    String getMyInitials();

    void updatePositionComment(BinderPage page, BinderPositionComment comment, float xPosition, float yPositon);

    void createPositionComments(BinderPage page, int xPosition, int yPostiton, String color, String text, long offsetInMs, List<String> mentions);

    boolean isPublicConversation();

    void downloadMySignature();

    void downloadMyInitials();

    void reloadMentionList();
}
