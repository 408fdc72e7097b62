package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.repo.MeetRepo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The user's meets, kept up to date from the meets subscription. */
public class MeetRepoImpl implements MeetRepo {

    private final UserMeetsInteractor interactor;
    private final Map<String, Meet> meets = new LinkedHashMap<>();
    private OnRepoChangedListener<Meet> listener;

    public MeetRepoImpl() {
        interactor = InteractorFactory.getInstance().makeUserMeetsInteractor();
        interactor.setOnUserMeetCallback(new UserMeetsInteractor.OnUserMeetCallback() {
            @Override
            public void onMeetsCreated(List<UserBinder> binders) {
                List<Meet> list = put(binders);
                if (listener != null) listener.onCreated(list);
            }

            @Override
            public void onMeetsUpdated(List<UserBinder> binders) {
                List<Meet> list = put(binders);
                if (listener != null) listener.onUpdated(list);
            }

            @Override
            public void onMeetsDeleted(List<UserBinder> binders) {
                List<Meet> list = new ArrayList<>();
                for (UserBinder b : binders) {
                    Meet m = meets.remove(b.getId());
                    list.add(m != null ? m : new MeetImpl(b));
                }
                if (listener != null) listener.onDeleted(list);
            }
        });
    }

    private List<Meet> put(Collection<UserBinder> binders) {
        List<Meet> list = new ArrayList<>();
        for (UserBinder b : binders) {
            Meet meet = new MeetImpl(b);
            meets.put(b.getId(), meet);
            list.add(meet);
        }
        return list;
    }

    @Override
    public void fetchMeets(final ApiCallback<List<Meet>> callback) {
        interactor.subscribeMeets(new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                put(binders);
                if (callback != null) callback.onCompleted(getList());
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public List<Meet> getList() {
        return new ArrayList<>(meets.values());
    }

    @Override
    public void setOnChangedListener(OnRepoChangedListener<Meet> listener) {
        this.listener = listener;
    }

    @Override
    public void cleanup() {
        interactor.cleanup();
        meets.clear();
        listener = null;
    }
}
