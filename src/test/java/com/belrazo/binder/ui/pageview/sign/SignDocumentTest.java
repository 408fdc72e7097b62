package com.belrazo.binder.ui.pageview.sign;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagerFragmentImpl;
import com.belrazo.binder.ui.pageview.PagerPresenter;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.pageview.PagesTestBase;
import com.belrazo.isdk.protocol.JsonRequest;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.shell.DevicePdf;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** From the page viewer a chat's file is sent for signing: a signer is chosen, fields placed, the document signed. */
@RunWith(RobolectricTestRunner.class)
public class SignDocumentTest extends PagesTestBase {

    private SignatureFile sig;

    @Test
    public void aChosenSignerSignsTheDocument() throws Exception {
        PagerFragmentImpl viewer = openPicture("Contract");
        pager.findViewById(R.id.page_sign).performClick();
        idle(300);
        ListView sheet = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        sheet.performItemClick(null, 0, 0); // Select signer
        idle(300);
        Activity signers = Robolectric.buildActivity(MXStackActivity.class, shadowOf(pager).getNextStartedActivity()).setup().get();
        ListView list = signers.findViewById(R.id.list);
        assertTrue("no signers listed", waitFor(() -> list.getAdapter().getCount() > 0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(waitFor(() -> signatures().contains("\"status\":10")));
        assertTrue(waitFor(() -> signees().contains("\"actor\"")));
        assertTrue("not placing fields", waitFor(() -> AnnotationDataMgr.getInstance().getSignStage() == 1));

        // a tap on the page offers the fields; the first (signature) is placed and Done pressed
        drag(page(viewer), new float[][]{{100, 100}});
        idle(800);
        ListView fields = ShadowDialog.getLatestDialog().findViewById(R.id.lv_field);
        fields.performItemClick(fields.getAdapter().getView(0, null, fields), 0, 0);
        idle(500);
        pager.findViewById(R.id.btn_right_text).performClick();
        assertTrue("no field placed", waitFor(() -> signees().contains("\"elements_count\":1")));
        confirm(); // "Do you want to confirm?"
        assertTrue("not sent for signing", waitFor(() -> signatures().contains("\"status\":20")));

        // the viewer shows the document for signing; alice, the signer, starts signing
        org.robolectric.android.controller.ActivityController<PagerActivity> viewing = Robolectric.buildActivity(PagerActivity.class, shadowOf(pager).getNextStartedActivity()).setup();
        pager = viewing.get();
        assertTrue("not viewing the document", waitFor(() -> AnnotationDataMgr.getInstance().getSignStage() == 3));
        idle(500);
        pager.findViewById(R.id.btn_right_text).performClick();
        assertTrue("not signing", waitFor(() -> AnnotationDataMgr.getInstance().getSignStage() == 2));
        PagerFragmentImpl signing = (PagerFragmentImpl) pager.getSupportFragmentManager().findFragmentByTag("PageView");
        assertTrue(waitFor(() -> signing.getPrimaryFragment() != null && signing.getPrimaryFragment().getView() != null));
        pager.findViewById(R.id.btn_next_sign).performClick(); // "Next": alice's field
        idle(500);
        assertTrue("no field to sign", signing.getPrimaryFragment().getCurrentElementId() != null);

        // a tap on the field fills it with alice's signature, or (none kept yet) opens the signature pad for one
        drag(page(signing), new float[][]{{100, 100}});
        idle(300);
        drawOnPad(signing);
        assertTrue("field not filled", pager.findViewById(R.id.btn_right_text).getVisibility() == View.VISIBLE);

        pager.findViewById(R.id.btn_right_text).performClick(); // Finish
        idle(500);
        confirm(); // "Do you want to save and submit"
        assertTrue("not submitted", waitFor(() -> signatures().contains("\"status\":30")));
        // the viewer on top takes the signed file to view as its new intent: it leaves signing
        idle(500);
        Intent next = shadowOf(pager).getNextStartedActivity();
        while (next != null && !next.hasExtra("view_sign_file")) next = shadowOf(pager).getNextStartedActivity();
        assertTrue("not shown as signed", next != null && (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        viewing.newIntent(next);
        assertTrue("still signing", waitFor(() -> AnnotationDataMgr.getInstance().getSignStage() == 3));
        // the signed field keeps alice's signature, whose picture was uploaded against the page
        assertTrue("the signature has no file", waitFor(() -> !elements().isEmpty() && hasFile(elements().get(0))));
    }

    /** A signer given by email for a file not yet sent for signing becomes the new document's signee. */
    @Test
    public void aSignerGivenByEmailBecomesTheSignee() throws Exception {
        PagerFragmentImpl viewer = openPicture("Quote");
        PagerPresenter presenter = org.robolectric.util.ReflectionHelpers.getField(viewer, "presenter");
        presenter.createSignFile(viewer.getCurrentPage(), false, "alice@evrizo.test");
        assertTrue(waitFor(() -> signatures().contains("\"status\":10")));
        assertTrue("no signee", waitFor(() -> signees().contains("\"actor\"")));
    }

    /** With Select signer the page takes fields: a placed one is moved, the next placed beside it, one deleted. */
    @Test
    @Config(shadows = {DevicePdf.class, DevicePdf.Page.class})
    public void placedFieldsAreMovedAndDeleted() throws Exception {
        PagerFragmentImpl viewer = selectSigner("Deal");
        View page = page(viewer);
        String pageId = viewer.getPrimaryFragment().getPage().getId();
        placeField(page, 100, 100, 0); // a signature field, selected
        drag(page, new float[][]{{110, 110}, {130, 150}, {150, 190}}); // moved 40 px right and 80 down, to 140,121 on the page (it starts 59 px down)
        drag(page, new float[][]{{300, 70}}); // a tap beside it leaves it
        assertTrue("not moved", waitFor(() -> pageElements(binder.getObjectId(), pageId).contains("x=\\\"140\\\" y=\\\"121\\\"")));
        placeField(page, 40, 240, 1); // an initials field
        drag(page, new float[][]{{300, 70}});
        assertTrue("no second field", waitFor(() -> signees().contains("\"elements_count\":2")));
        drag(page, new float[][]{{160, 200}}); // the signature field, with its Delete menu
        idle(300);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.select_menu_delete));
        assertTrue("not deleted", waitFor(() -> !pageElements(binder.getObjectId(), pageId).contains("\"svg_tag_type\":60")));
        assertTrue(signees().contains("\"elements_count\":1"));
    }

    /** The page that comes to the front while fields are placed (the sign panel's next page) takes one too. */
    @Test
    @Config(shadows = {DevicePdf.class, DevicePdf.Page.class})
    public void theNextPageTakesAField() throws Exception {
        PagerFragmentImpl viewer = selectSigner("Terms");
        pager.findViewById(R.id.iv_next_page).performClick();
        assertTrue("no page 2", waitFor(() -> viewer.getPrimaryFragment().getPagePosition() == 1 && viewer.getPrimaryFragment().getView() != null));
        idle(300);
        assertTrue("Finish with no field", pager.findViewById(R.id.btn_right_text).getVisibility() != View.VISIBLE);
        String pageId = viewer.getPrimaryFragment().getPage().getId();
        placeField(page(viewer), 40, 100, 1); // an initials field
        drag(page(viewer), new float[][]{{300, 70}}); // a tap beside it leaves it
        assertTrue("not placed on page 2", waitFor(() -> pageElements(binder.getObjectId(), pageId).contains("\"svg_tag_type\":70")));
    }

    /** A completed document opened for viewing (as from its chat row) offers its More menu, not SIGN, on page 1 and on page 2. */
    @Test
    @Config(shadows = {DevicePdf.class, DevicePdf.Page.class})
    public void aCompletedDocumentShowsMore() throws Exception {
        openPdf("Lease", new PDRectangle(320, 240), new PDRectangle(320, 240));
        PageProfileInteractorImpl page = new PageProfileInteractorImpl();
        BinderSignatureElement field = sendForSigning(page);
        field.setLocalSigned(true);
        PagesTestBase.<Void>done(cb -> page.signElementOffline(field, "<image href=\"sign.png\"/>", null, null, cb));
        PagesTestBase.<Void>done(cb -> new BinderInteractorImpl(binder).submitSignatureFile(sig, cb));
        Navigator.navigateToViewSignAtFile(main, binder, sig, false);
        pager = Robolectric.buildActivity(PagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue("not viewing", waitFor(() -> AnnotationDataMgr.getInstance().getSignStage() == 3));
        idle(500);
        View more = pager.findViewById(R.id.btn_right_image), sign = pager.findViewById(R.id.btn_right_text);
        assertTrue("SIGN on page 1", more.getVisibility() == View.VISIBLE && sign.getVisibility() != View.VISIBLE);
        pager.findViewById(R.id.iv_next_page).performClick();
        PagerFragmentImpl viewer = (PagerFragmentImpl) pager.getSupportFragmentManager().findFragmentByTag("PageView");
        assertTrue("no page 2", waitFor(() -> viewer.getPrimaryFragment().getPagePosition() == 1));
        idle(300);
        assertTrue("SIGN on page 2", more.getVisibility() == View.VISIBLE && sign.getVisibility() != View.VISIBLE);
    }

    /** The viewer on a new chat's PDF of two pages, sent for signing with Select signer to alice: it places her fields. */
    private PagerFragmentImpl selectSigner(String topic) throws Exception {
        PagerFragmentImpl viewer = openPdf(topic, new PDRectangle(320, 240), new PDRectangle(320, 240));
        pager.findViewById(R.id.page_sign).performClick();
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Select signer
        idle(300);
        Activity signers = Robolectric.buildActivity(MXStackActivity.class, shadowOf(pager).getNextStartedActivity()).setup().get();
        ListView list = signers.findViewById(R.id.list);
        assertTrue("no signers listed", waitFor(() -> list.getAdapter().getCount() > 0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue("not placing fields", waitFor(() -> AnnotationDataMgr.getInstance().getSignStage() == 1));
        idle(500);
        return viewer;
    }

    /** A tap on the page, then the field of that row of the list offered (0 signature, 1 initials): it is placed there, selected. */
    private void placeField(View page, float x, float y, int row) {
        drag(page, new float[][]{{x, y}});
        idle(800);
        ListView fields = ShadowDialog.getLatestDialog().findViewById(R.id.lv_field);
        fields.performItemClick(fields.getAdapter().getView(row, null, fields), row, row);
        idle(500);
    }

    /** The signer's turn: unsigned fields cannot be submitted, a signed one completes the document, then no one declines it. */
    @Test
    public void onlySignedFieldsCompleteTheDocument() throws Exception {
        openPicture("Lease");
        PageProfileInteractorImpl page = new PageProfileInteractorImpl();
        BinderSignatureElement field = sendForSigning(page);
        BinderInteractorImpl files = new BinderInteractorImpl(binder);

        try {
            PagesTestBase.<Void>done(cb -> files.submitSignatureFile(sig, cb));
            fail("submitted with an unsigned field");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("error 400"));
        }
        field.setLocalSigned(true);
        PagesTestBase.<Void>done(cb -> page.signElementOffline(field, "<image href=\"sign.png\"/>", null, null, cb));
        PagesTestBase.<Void>done(cb -> files.submitSignatureFile(sig, cb));
        assertTrue(signatures().contains("\"status\":30"));
        try {
            PagesTestBase.<Void>done(cb -> files.declineSignatureFile(sig, "too late", cb));
            fail("declined a completed document");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("error 403"));
        }
    }

    /** A document waiting for alice shows in the chat's pending-documents header and in the Files tab, where she declines it with a reason. */
    @Test
    public void theSignerDeclinesTheDocument() throws Exception {
        openPicture("Offer");
        sendForSigning(new PageProfileInteractorImpl());
        manager().openChatById(binder.getObjectId(), main);
        assertTrue("no chat screen", waitFor(() -> find(main.getSupportFragmentManager()) != null));
        ChatFragment chat = find(main.getSupportFragmentManager());
        View header = chat.getView().findViewById(R.id.pending_documents_holder);
        assertTrue("no pending document", waitFor(() -> header.getVisibility() == View.VISIBLE));

        View files = showTab(chat, R.id.btn_files, FilesFragment.class).getView();
        assertTrue("no sign folder", waitFor(() -> files.findViewById(R.id.folder_layout) != null));
        files.findViewById(R.id.folder_layout).performClick();
        assertTrue("no Decline", waitFor(() -> files.findViewById(R.id.btn_decline) != null && files.findViewById(R.id.btn_decline).isShown()));
        files.findViewById(R.id.btn_decline).performClick();
        idle(300);
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        Activity reason = Robolectric.buildActivity(MXStackActivity.class, ask.intent).setup().get();
        ((EditText) reason.findViewById(R.id.et_reason)).setText("Wrong amount");
        reason.findViewById(R.id.btn_right_text).performClick(); // Decline
        shadowOf(main).receiveResult(ask.intent, shadowOf(reason).getResultCode(), shadowOf(reason).getResultIntent());
        assertTrue("not declined", waitFor(() -> signatures().contains("\"status\":40")));
        assertTrue(signees().contains("\"msg\":\"Wrong amount\""));
        assertTrue("header still shown", waitFor(() -> header.getVisibility() == View.GONE));
        assertTrue("not shown as void", waitFor(() -> files.findViewById(R.id.tv_file_status) != null && files.findViewById(R.id.tv_file_status).isShown()
                && ((TextView) files.findViewById(R.id.tv_file_status)).getText().toString().equals(main.getString(R.string.VOID))));
    }

    /** Sign now: alice places a signature field, signs it and submits; the document, never started, completes. */
    @Test
    public void signNowCompletesTheDocument() throws Exception {
        PagerFragmentImpl viewer = openPicture("Receipt");
        pager.findViewById(R.id.page_sign).performClick();
        idle(300);
        ListView sheet = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        sheet.performItemClick(null, 1, 1); // Sign now
        assertTrue("not signing now", waitFor(() -> AnnotationDataMgr.getInstance().getSignStage() == 4));
        idle(500);
        drag(page(viewer), new float[][]{{100, 100}});
        idle(800);
        ListView fields = ShadowDialog.getLatestDialog().findViewById(R.id.lv_field);
        fields.performItemClick(fields.getAdapter().getView(0, null, fields), 0, 0); // Signature: alice's kept one, or (none kept yet) its pad
        idle(500);
        if (drawOnPad(viewer)) {
            drag(page(viewer), new float[][]{{160, 290}}); // a tap beside the field (it covers the small picture's top) puts it on the page
        }
        assertTrue("no Finish", waitFor(() -> pager.findViewById(R.id.btn_right_text).getVisibility() == View.VISIBLE));
        pager.findViewById(R.id.btn_right_text).performClick(); // Finish
        idle(500);
        confirm(); // "Do you want to save and submit"
        assertTrue("not submitted", waitFor(() -> signatures().contains("\"status\":30")));
    }

    /** The chat's picture sent for signing with one signature field for alice, through the interactors; gives the field. */
    private BinderSignatureElement sendForSigning(PageProfileInteractorImpl page) throws Exception {
        BinderInteractorImpl files = new BinderInteractorImpl(binder);
        sig = done(cb -> files.createSignatureFile(file, false, cb));
        page.init(sig.getFirstPage(), null);
        UserObject me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        PagesTestBase.<BinderSignee>done(cb -> page.createSignee(me, cb));
        BinderSignatureElement field = (BinderSignatureElement) PagesTestBase.<BinderPageElement>done(
                cb -> page.createSignatureElement("<image x=\"0\" y=\"0\" width=\"20\" height=\"10\"/>", 60, cb));
        PagesTestBase.<Void>done(cb -> page.assignSignatureElementTo(field, me, cb));
        PagesTestBase.<Void>done(cb -> files.finalizeSignatureFile(sig, cb));
        return field;
    }

    /** Answers the app's confirmation (an alert activity) with its positive button. */
    private void confirm() {
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(com.belrazo.binder.ui.util.MXAlertDialog.class, alert).setup();
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    private String signatures() {
        return list(null, "signatures");
    }

    private String signees() {
        String all = signatures();
        int at = all.indexOf("\"id\":\"SG");
        return at < 0 ? "" : list(all.substring(at + 6, all.indexOf('"', at + 6)), "signee");
    }

    private String list(String itemId, String property) {
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setObjectId(binder.getObjectId());
        if (itemId != null) request.setItemId(itemId);
        request.addDataItem("property", property);
        AtomicReference<String> out = new AtomicReference<>("");
        SdkFactory.getBinderSdk().sendRequest(request, (response, id) -> out.set(response.toString()));
        return out.get();
    }
}
