package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;

import android.content.Context;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.task.ImageProcessor;
import java.util.List;

public interface BinderPresenter extends MvpPresenter<BinderView, UserBinder> {

    void makeCall(String number);

    void setReplaceFileAction(String name, int action);

    void createWhiteboardFile(BinderFolder parent, int width, int height, String name);

    boolean handleMoreBtnClick(Context context, BinderFolder folder);

    void uploadResourceFile(BinderFolder folder, String filePath, String name);

    void invite(InviteesVO inviteesVO);

    void joinMeet(UserBinder binder);

    void startMeet(UserBinder binder);

    boolean hasAddFile();

    void fetchEntityBySequence(String entityId, long objectId);

    void createVideoFile(ImageProcessor.VideoInfo info, BinderFolder folder);

    void createImageFile(ImageProcessor.BitmapInfo info, BinderFolder folder);

    void createImageFiles(List<ImageProcessor.BitmapInfo> model, BinderFolder folder);

    void createLocationFile(ImageProcessor.BitmapInfo bitmapInfo, BinderFolder binderFolder, String name);

    boolean handleInviteMembers();

    BinderMember getPeerMember();

    void startAudioCall();

    List<BinderMember> preScheduleMeet();

    void openTodoFlowDetail(BinderTodo todo);

    void fetchOwnerCap();

    boolean isMeetNowEnable();

    boolean isScheduleMeetEnable();

    boolean supportSipCall();

    boolean isPublicConversation();
}
