package com.belrazo.sdk.chat;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserFlow;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.UserFlowsInteractor;
import com.belrazo.binder.model.interactor.UserFlowsInteractorImpl;
import com.belrazo.sdk.CollabTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** A flow made in a chat shows among the user's flows. */
@RunWith(RobolectricTestRunner.class)
public class FlowsTest extends CollabTestBase {

    @Test
    public void newFlowIsAmongMyFlows() throws Exception {
        startLinked();
        BinderObject binder = newChat("Hiring");
        BinderInteractor chat = new BinderInteractorImpl();
        chat.init(null, null);
        CollabTestBase.<Constants.BinderState>done(cb -> chat.load(binder.getObjectId(), cb));
        BinderFlow flow = done(cb -> chat.createTodo("Interview Dana", "Tuesday", null, cb));

        UserFlowsInteractor mine = new UserFlowsInteractorImpl();
        mine.init(null);
        List<UserFlow> flows = done(mine::subscribe);
        assertTrue(flows.stream().anyMatch(f -> f.getFlow().getId().equals(flow.getId())
                && "Interview Dana".equals(f.getFlow().getName())));
    }
}
