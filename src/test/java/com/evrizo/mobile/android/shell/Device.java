package com.evrizo.mobile.android.shell;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** The phone's own parts that the shell's device has: set up at its start, and the other apps that answer the app's intents. */
public final class Device {

    private static final ComponentName CONTACTS_APP = new ComponentName("com.android.contacts", DeviceContactsApp.class.getName());
    private static final ComponentName GALLERY_APP = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
    private static final ComponentName CAMERA_APP = new ComponentName("com.android.camera", "com.android.camera.CaptureActivity");
    private static final ComponentName PHONE_APP = new ComponentName("com.android.phone", "com.android.phone.OutgoingCall");

    private Device() {
    }

    /** Sets up the device's parts: its media store, address book, Wi-Fi, phone app, gallery app, cameras and camera app, video player, PDF renderer and the app's screen recorder service. */
    static void install(Application app) {
        Robolectric.setupContentProvider(DeviceMedia.class, "media"); // its pictures, as the gallery lists them
        DeviceRecorder.install(app);
        DeviceVideo.install();
        DevicePdf.document(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "report.pdf"), "Quarterly report", "Page 2"); // a document of the user's, of two pages
        video(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "clip.mp4")); // and a video
        installContacts(app);
        // the user's own contacts on the phone
        DeviceContacts.add(app.getContentResolver(), "Dana", "Scott", "+15557000", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "dana@example.com");
        DeviceContacts.add(app.getContentResolver(), "Erin", "Price", "+15557001", ContactsContract.CommonDataKinds.Phone.TYPE_WORK, "erin@example.com");
        installPhone(app);
        // the gallery app, which opens or hands over a picture (ACTION_OPEN_DOCUMENT, ACTION_GET_CONTENT of images)
        IntentFilter open = IntentFilter.create(Intent.ACTION_OPEN_DOCUMENT, "image/*");
        open.addAction(Intent.ACTION_GET_CONTENT);
        open.addCategory(Intent.CATEGORY_OPENABLE);
        installApp(app, GALLERY_APP, open);
        // and picks a video (ACTION_PICK of videos)
        installApp(app, GALLERY_APP, IntentFilter.create(Intent.ACTION_PICK, "video/*"));
        // the camera app, which takes a photo or a video (IMAGE_CAPTURE, VIDEO_CAPTURE)
        installApp(app, CAMERA_APP, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        installApp(app, CAMERA_APP, new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE));
    }

    /** A video that the camera records: 3 seconds at 30 frames a second, 640 by 480, as the device's recorder leaves it. */
    private static void video(java.io.File file) {
        try {
            DeviceRecorder.write(file.getPath(), 640, 480, 30, 90);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Another app of the device, which takes the intents of the filter (of the default category). */
    private static void installApp(Application app, ComponentName activity, IntentFilter filter) {
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** The phone: on Wi-Fi, with its phone app, which dials a number (ACTION_CALL tel:). */
    public static void installPhone(Application app) {
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));
        IntentFilter call = new IntentFilter(Intent.ACTION_CALL);
        call.addDataScheme("tel");
        installApp(app, PHONE_APP, call);
    }

    /** The address book and the contacts app that picks from it (ACTION_PICK on its contacts). */
    public static void installContacts(Application app) {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataScheme("content");
        pick.addDataAuthority(ContactsContract.AUTHORITY, null);
        installApp(app, CONTACTS_APP, pick);
    }

    /** An intent for another app, answered as the device's app for it would: its result, or null when no app here takes it. */
    public static Intent answer(Intent intent) {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        if (Intent.ACTION_PICK.equals(intent.getAction()) && ContactsContract.Contacts.CONTENT_URI.equals(intent.getData())) {
            return new Intent(intent).setComponent(CONTACTS_APP); // the contacts app lists the contacts by name: the user taps one
        }
        if (Intent.ACTION_PICK.equals(intent.getAction()) && String.valueOf(intent.getType()).startsWith("video/")) {
            // the gallery lists the videos (newest first); the user picks the first
            try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA}, null, null, null)) {
                return c.moveToFirst() ? new Intent().setData(android.net.Uri.fromFile(new java.io.File(c.getString(1)))) : null;
            }
        }
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            // the camera app takes a photo and writes it where the app asks (its EXTRA_OUTPUT)
            try (java.io.OutputStream out = app.getContentResolver().openOutputStream(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(DeviceCamera.picture());
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return new Intent();
        }
        if (MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction())) {
            // the camera app records a video into the storage and answers with it
            java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "VID_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date()) + ".mp4");
            video(file);
            return new Intent().setData(android.net.Uri.fromFile(file));
        }
        if ((Intent.ACTION_OPEN_DOCUMENT.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction())) && String.valueOf(intent.getType()).startsWith("image/")) {
            // the gallery lists the pictures (newest first); the user picks the first, which the resolver then opens
            try (Cursor c = app.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{android.provider.MediaStore.Images.Media._ID, android.provider.MediaStore.Images.Media.DATA}, null, null, null)) {
                if (!c.moveToFirst()) return null;
                android.net.Uri picture = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
                java.nio.file.Path file = java.nio.file.Paths.get(c.getString(1));
                shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> {
                    try {
                        return new java.io.ByteArrayInputStream(java.nio.file.Files.readAllBytes(file));
                    } catch (java.io.IOException e) {
                        throw new java.io.UncheckedIOException(e);
                    }
                });
                return new Intent().setData(picture);
            }
        }
        if (Intent.ACTION_CALL.equals(intent.getAction()) && "tel".equals(intent.getScheme())) {
            callState(app, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, intent.getData().getSchemeSpecificPart());
            return new Intent(); // the phone app dials: no result
        }
        return null;
    }

    /** The GSM call in progress ends (the other party or the user hangs up). */
    public static void hangup(Application app) {
        callState(app, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** The telephony call state changes: its listeners are told, and the PHONE_STATE broadcast goes out. */
    private static void callState(Application app, int state, String name, String number) {
        shadowOf((TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, name)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        System.out.println("(phone: " + (number == null ? "call ended" : "calling " + number + ", off-hook") + ")");
    }
}
