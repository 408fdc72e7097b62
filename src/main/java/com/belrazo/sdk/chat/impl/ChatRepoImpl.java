package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The class for <code>{@link ChatRepo}</code>: the user's binders, subscribed through
 * UserBindersInteractor, each shown as a ChatImpl.
 */
public class ChatRepoImpl implements ChatRepo {

    private final UserBindersInteractor interactor;
    private final Map<String, Chat> chats = new LinkedHashMap<>();
    private OnRepoChangedListener<Chat> listener;

    public ChatRepoImpl() {
        interactor = InteractorFactory.getInstance().makeUserBindersInteractor();
        interactor.setOnUserBinderCallback(new UserBindersInteractor.OnUserBinderCallback() {
            @Override
            public void onUserBindersCreated(List<UserBinder> binders) {
                List<Chat> list = put(binders);
                if (listener != null) listener.onCreated(list);
            }

            @Override
            public void onUserBindersDeleted(List<UserBinder> binders) {
                List<Chat> list = new ArrayList<>();
                for (UserBinder b : binders) {
                    Chat c = chats.remove(b.getBinderId());
                    list.add(c != null ? c : new ChatImpl(b));
                }
                if (listener != null) listener.onDeleted(list);
            }

            @Override
            public void onUserBindersUpdated(List<UserBinder> binders) {
                List<Chat> list = put(binders);
                if (listener != null) listener.onUpdated(list);
            }
        });
        interactor.subscribe(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                put(new ArrayList<>(binders));
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    private List<Chat> put(List<UserBinder> binders) {
        List<Chat> list = new ArrayList<>();
        for (UserBinder b : binders) {
            Chat chat = new ChatImpl(b);
            chats.put(chat.getId(), chat);
            list.add(chat);
        }
        return list;
    }

    @Override
    public List<Chat> getList() {
        return new ArrayList<>(chats.values());
    }

    @Override
    public void setOnChangedListener(OnRepoChangedListener<Chat> listener) {
        this.listener = listener;
    }

    @Override
    public Chat getChatById(String chatId) {
        return chats.get(chatId);
    }

    @Override
    public void startIndividualChat(String uniqueId, String orgId, final ApiCallback<Chat> callback) {
        InviteesVO invitees = new InviteesVO();
        if (StringUtils.isEmpty(orgId)) {
            invitees.setUniqueIds(Collections.singletonList(uniqueId));
        } else {
            invitees.setOrgIds(Collections.singletonMap(orgId, Collections.singletonList(uniqueId)));
        }
        interactor.startConversation(invitees, false, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                Chat chat = put(Collections.singletonList(binder)).get(0);
                if (callback != null) callback.onCompleted(chat);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void createGroupChat(String topic, final ApiCallback<Chat> callback) {
        interactor.createBinder(topic, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                Chat chat = put(Collections.singletonList(binder)).get(0);
                if (callback != null) callback.onCompleted(chat);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void acceptChat(Chat chat, ApiCallback<Void> callback) {
        interactor.acceptBinder(((ChatImpl) chat).getUserBinder(), voidCallback(callback));
    }

    @Override
    public void deleteOrLeaveChat(Chat chat, ApiCallback<Void> callback) {
        interactor.deleteBinder(((ChatImpl) chat).getUserBinder(), voidCallback(callback));
    }

    private static Interactor.Callback<Void> voidCallback(final ApiCallback<Void> callback) {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) callback.onError(errorCode, message);
            }
        };
    }

    @Override
    public void cleanup() {
        interactor.unsubscribe();
        interactor.cleanup();
        chats.clear();
        listener = null;
    }
}
