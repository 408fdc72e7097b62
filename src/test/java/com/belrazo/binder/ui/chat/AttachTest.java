package com.belrazo.binder.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.shell.Device;
import com.evrizo.mobile.android.shell.DeviceContacts;
import com.evrizo.mobile.android.shell.DeviceContactsApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A file, a contact card, a photo or a video picked or taken for a chat (the pickers' results, as the chat screen receives them) is posted to it (a picked video as a video page); a photo shows at the chat's end; a picture inserted from the gallery is its own file. */
@RunWith(RobolectricTestRunner.class)
public class AttachTest extends ChatTestBase {

    private static boolean posted(ChatFragment chat, String name) {
        for (BinderFeed feed : feeds(chat)) {
            BinderFile file = feed.getFile();
            if (file != null && file.getName() != null && file.getName().startsWith(name)) return true;
        }
        return false;
    }

    @Test
    public void aPickedFileIsPosted() throws Exception {
        ChatFragment chat = openNewChat("Contracts");
        File file = new File(EvrizoApplication.getInstance().getCacheDir(), "terms.txt");
        Files.write(file.toPath(), "Terms and conditions".getBytes());
        Fragment binder = chat.getParentFragment();
        binder.onActivityResult(132, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file))); // the file picker's answer
        assertTrue(waitFor(() -> posted(chat, "terms")));
    }

    @Test
    public void aPickedVideoIsAVideoPage() throws Exception {
        ChatFragment chat = openNewChat("Clips");
        File clip = new File(EvrizoApplication.getInstance().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[64]);
        chat.getParentFragment().onActivityResult(132, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip))); // the file picker's answer
        assertTrue("no video page (the viewer's player)", waitFor(() -> {
            for (BinderFeed feed : feeds(chat)) if (feed.getFile() != null && feed.getFile().getFirstPage() != null && feed.getFile().getFirstPage().getType() == 30) return true;
            return false;
        }));
    }

    @Test
    public void aPickedContactCardShowsTheContact() throws Exception {
        ChatFragment chat = openNewChat("Cards");
        File card = new File(EvrizoApplication.getInstance().getCacheDir(), "anna.vcf");
        Files.write(card.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Anna Berg\r\nN:Berg;Anna;;;\r\nEND:VCARD\r\n".getBytes());
        chat.getParentFragment().onActivityResult(132, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card))); // the file picker's answer
        assertTrue("no contact card", waitFor(() -> shown(chat.getView(), R.id.vcf_name, "Anna Berg") != null));
    }

    @Test
    public void aContactCardThatCannotBeReadShowsAsAFile() throws Exception {
        ChatFragment chat = openNewChat("Cards");
        File card = new File(EvrizoApplication.getInstance().getCacheDir(), "broken.vcf");
        Files.write(card.toPath(), "no card here".getBytes());
        chat.getParentFragment().onActivityResult(132, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card))); // the file picker's answer
        assertTrue("not shown as a file", waitFor(() -> shown(chat.getView(), R.id.tv_title, "broken.vcf") != null));
    }

    @Test
    public void aContactPickedFromTheAddressBookShowsItsCard() throws Exception {
        Device.installContacts(EvrizoApplication.getInstance());
        DeviceContacts.add(EvrizoApplication.getInstance().getContentResolver(), "Dana", "Scott", "+15557000",
                android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "dana@example.com");
        DeviceContacts.add(EvrizoApplication.getInstance().getContentResolver(), "Erin", "Price", "+15557001",
                android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK, "erin@example.com");
        ChatFragment chat = openNewChat("Phone book");
        Intent ask = Device.answer(new Intent(Intent.ACTION_PICK, android.provider.ContactsContract.Contacts.CONTENT_URI)); // the contacts app opens
        Activity contacts = org.robolectric.Robolectric.buildActivity(DeviceContactsApp.class, ask).setup().get();
        View erin = shown(contacts.getWindow().getDecorView(), android.R.id.text1, "Erin Price");
        ((android.widget.ListView) erin.getParent()).performItemClick(erin, 1, 0); // the user taps Erin
        chat.getParentFragment().onActivityResult(135, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertTrue("no contact card", waitFor(() -> shown(chat.getView(), R.id.vcf_name, "Erin Price") != null));
    }

    @Test
    public void aVideoTakenWithTheCameraIsPosted() throws Exception {
        ChatFragment chat = openNewChat("Clips");
        android.os.Environment.getExternalStorageDirectory().mkdirs(); // the device's storage
        Intent video = Device.answer(new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE)); // the camera app's answer
        chat.getParentFragment().onActivityResult(6, Activity.RESULT_OK, video);
        assertTrue(waitFor(() -> posted(chat, "VID_")));
    }

    @Test
    public void aPhotoThatTheCameraDidNotWriteAddsNothingAndUnlocksTheScreen() throws Exception {
        ChatFragment chat = openNewChat("Snaps");
        new File(com.belrazo.binder.ui.app.ApplicationDelegate.getTempFolder(), "taken_picture.jpg").delete(); // the camera wrote no picture
        int before = main.getRequestedOrientation();
        int rows = feeds(chat).size();
        com.belrazo.binder.ui.util.AndroidUtils.lockScreenRotation(true, main); // as the chat does while the camera is open
        chat.getParentFragment().onActivityResult(3, Activity.RESULT_OK, null); // the camera app's answer
        assertTrue("the screen stays locked", waitFor(() -> main.getRequestedOrientation() == before));
        idle(500);
        assertEquals(rows, feeds(chat).size());
    }

    @Test
    public void aPhotoChosenInThePhotoPickerIsPosted() throws Exception {
        ChatFragment chat = openNewChat("Album");
        File photo = photo("dock.png");
        com.belrazo.binder.ui.imagepicker.ChoosePhotosActivityIntentWrapper picked =
                new com.belrazo.binder.ui.imagepicker.ChoosePhotosActivityIntentWrapper(new Intent());
        picked.setAssetPathList(java.util.Collections.singletonList(photo.getAbsolutePath())); // the picker's answer (Gallery -> photo)
        chat.getParentFragment().onActivityResult(7, Activity.RESULT_OK, picked.getIntent());
        assertTrue(waitFor(() -> {
            for (BinderFeed feed : feeds(chat)) if (feed.getFile() != null) return true;
            return false;
        }));
    }

    @Test
    public void aPhotoFromTheGalleryIsPosted() throws Exception {
        ChatFragment chat = openNewChat("Pictures");
        File photo = photo("beach.png");
        Fragment binder = chat.getParentFragment();
        binder.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))); // the gallery's answer
        assertTrue(waitFor(() -> {
            for (BinderFeed feed : feeds(chat)) if (feed.getFile() != null) return true;
            return false;
        }));
    }

    @Test
    public void aPictureInsertedFromTheGalleryIsItsFile() throws Exception {
        File photo = photo("sketch.png");
        AtomicReference<ImageProcessor.BitmapInfo> inserted = new AtomicReference<>();
        PageSourceHelper.onActivityResult(EvrizoApplication.getInstance(), m -> inserted.set((ImageProcessor.BitmapInfo) m.obj),
                8, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))); // the gallery's answer to an insert
        assertTrue(waitFor(() -> inserted.get() != null));
        assertEquals(photo.getPath(), inserted.get().path);
    }

    @Test
    public void aPhotoPostedUnderATallRowShowsAtTheEnd() throws Exception {
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger uses the screen: no row is selected
        ChatFragment chat = openNewChat("Orders");
        idle(1000); // the opened chat's own scroll to its end has run
        send(chat, "Hello Bob");
        send(chat, "The order is in");
        com.belrazo.isdk.impl.MxBinderSdkImpl.postTransaction(((BinderChatProvider) chat.mPresenter).getBinderId(), "Approve order 17", "Approve", "Reject");
        assertTrue(waitFor(() -> feeds(chat).size() == 3));
        chat.chatListView.requestLayout(); // a row's content changes (an avatar arrives): the list is laid out again where it is
        idle(100);
        chat.getView().findViewById(R.id.iv_addbutton).performClick(); // the attach panel opens under the list
        idle(500);
        chat.getParentFragment().onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("beach.png")))); // the gallery's answer
        assertTrue("the photo is not on screen", waitFor(() -> feeds(chat).size() == 4
                && chat.chatListView.getLastVisiblePosition() >= chat.chatAdapter.getCount() - 1));
    }

    @Test
    public void backClosesTheAttachPanelBeforeLeavingTheChat() throws Exception {
        ChatFragment chat = openNewChat("Plans");
        chat.getView().findViewById(R.id.iv_addbutton).performClick();
        idle(300);
        main.onBackPressed();
        idle(300);
        assertTrue("the chat left", chat.isAdded());
        assertEquals(View.GONE, chat.getView().findViewById(R.id.layout_chat_buttons).getVisibility());
    }

    /** A picture on the device's storage. */
    private static File photo(String name) throws Exception {
        File photo = new File(EvrizoApplication.getInstance().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }
}
