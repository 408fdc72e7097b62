package com.belrazo.sdk.chat;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserFlow;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.UserFlowsInteractor;
import com.belrazo.binder.model.interactor.UserFlowsInteractorImpl;
import com.belrazo.sdk.CollabTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A flow made in a chat shows among the user's flows; a checklist kept as a template is listed. */
@RunWith(RobolectricTestRunner.class)
public class FlowsTest extends CollabTestBase {

    /** A to-do of a new chat, as the chat's to-do screen makes it (a pure flow). */
    private static BinderFlow newFlow() throws Exception {
        BinderObject binder = newChat("Hiring");
        BinderInteractor chat = new BinderInteractorImpl();
        chat.init(null, null);
        CollabTestBase.<Constants.BinderState>done(cb -> chat.load(binder.getObjectId(), cb));
        return done(cb -> chat.createTodo("Interview Dana", "Tuesday", null, cb));
    }

    @Test
    public void newFlowIsAmongMyFlows() throws Exception {
        startLinked();
        BinderFlow flow = newFlow();

        UserFlowsInteractor mine = new UserFlowsInteractorImpl();
        mine.init(null);
        List<UserFlow> flows = done(mine::subscribe);
        assertTrue(flows.stream().anyMatch(f -> f.getFlow().getId().equals(flow.getId())
                && "Interview Dana".equals(f.getFlow().getName())));
    }

    @Test
    public void aChecklistKeptAsATemplateIsListedWithItsTasks() throws Exception {
        startLinked();
        BinderFlowInteractor flow = new BinderFlowInteractorImpl();
        flow.init(newFlow(), null, null, null, null);
        CollabTestBase.<Void>done(cb -> flow.createChecklistTemplate("Interview", new String[]{"Book a room", "Send the test"}, cb)); // a checklist's Create
        List<ChecklistTemplate> templates = done(flow::subscribeChecklistTemplates); // See existing checklists
        assertEquals("Interview", templates.get(0).getName());
        assertEquals(2, templates.get(0).getTasks().size());
    }

    @Test
    public void aToDoIsUnmarkedWithNoName() throws Exception {
        startLinked();
        BinderFlow todo = newFlow();
        BinderFlowInteractor flow = new BinderFlowInteractorImpl();
        flow.init(todo, null, null, null, null);
        CollabTestBase.<Void>done(cb -> flow.makeTodo(true, "Interview Dana", null, cb));
        CollabTestBase.<Void>done(cb -> flow.makeTodo(false, null, null, cb)); // the name is sent only to mark one
        assertFalse(todo.hasTodoFlag());
    }

    @Test
    public void anAttachmentListsItsFileOnceWhenListedAgain() throws Exception {
        startLinked();
        BinderFlowInteractor flow = new BinderFlowInteractorImpl();
        flow.init(newFlow(), null, null, null, null);
        File notes = File.createTempFile("notes", ".txt");
        Files.write(notes.toPath(), "Questions".getBytes());
        CollabTestBase.<BinderReference>done(cb -> flow.uploadResourceFile(null, notes.getPath(), "notes.txt", cb));
        FlowReference attachment = CollabTestBase.<List<FlowReference>>done(flow::subscribeReferences).get(0);
        attachment.getFiles(); // the attachments screen binds its row again
        assertEquals(1, attachment.getFiles().size());
    }
}
