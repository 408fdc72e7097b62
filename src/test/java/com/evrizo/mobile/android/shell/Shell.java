package com.evrizo.mobile.android.shell;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evrizo.mobile.android.comhistory.CommHistorySyncAdapter;
import com.evrizo.mobile.android.ui.SplashActivity;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's shell: boots EvrizoApplication from the manifest under Robolectric, launches the launcher
 * activity and takes a user's actions from standard input, one a line, printing the screen after each.
 * Run by the README's start command (mvn -q test-compile exec:java@shell); "help" lists the actions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {DeviceRecorder.class, DeviceRetriever.class, DeviceWebView.class, DeviceGpu.class, DeviceGpu.GlEs2.class, DeviceCamera.class, DeviceVideo.class, DevicePdf.class, DevicePdf.Page.class}, instrumentedPackages = "jp.co.cyberagent.android.gpuimage") // the device's recorder leaves its recording, its retriever reads it; its web view keeps a page; its GPU, camera, video view and PDF renderer
public class Shell {

    private static final String HELP = "actions: tap <id|text> | type <id|hint> <text> | hold <id|text> | done <id|hint> | pick <id> [text] | touch <id> x,y [x,y ...] | back | menu [item] | "
            + "leftmenu | intent <action|class> [type=<mime>] [data=<uri>] [key=value ...] | broadcast <action> [key=value ...] | "
            + "incoming <number> [name] | meetinvite <from> <to> [topic] | meetcall <from> <to> | meetjoin <who> [meet id] | message <from> <chat name> <text> | notification <text> | jobs | wait <ms> | shot <file.png> | screen | quit";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The request code that each screen on the stack was started with (-1: not for a result). */
    private final java.util.Map<Activity, Integer> requestCodes = new java.util.IdentityHashMap<>();
    private final java.util.Set<android.app.Notification> notified = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    public static void main(String[] args) {
        // the runtime's handler of uncaught exceptions, which the app chains to (on a device it reports the crash)
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("! uncaught in " + thread.getName() + ": " + e);
            e.printStackTrace(System.out);
        });
        Result result = JUnitCore.runClasses(Shell.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        StandIns.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // in the sandbox, with the app's classes: the phone server stand-in reaches the app's in-process collaboration server
        StandIns.start();
        // the device's storage holds a photo and a document of the user's (copies of the desktop agent's files)
        File storage = android.os.Environment.getExternalStorageDirectory();
        storage.mkdirs();
        System.out.println("device storage: " + storage);
        for (String name : new String[]{"photo.png", "readme.txt"}) {
            java.nio.file.Files.copy(new File("stubs/desktop-agent/data", name).toPath(), new File(storage, name).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // the device's time zone (the date pickers' zone list has no Etc/UTC, this machine's)
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        // Android makes the manifest's providers before the app starts; Robolectric only on first use.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app().getPackageName() + ".firebaseinitprovider");
        // The user allows every permission that the app asks for.
        shadowOf(app()).grantPermissions(app().getPackageManager().getPackageInfo(app().getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // The phone's download manager is there (the Files tab's file menu asks for its package).
        android.content.pm.PackageInfo downloads = new android.content.pm.PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new android.content.pm.ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(app().getPackageManager()).installPackage(downloads);
        // The app's sounds (call tones) can be played: the media player knows them.
        for (java.lang.reflect.Field raw : com.evrizo.mobile.android.R.raw.class.getFields()) {
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app(),
                    android.net.Uri.parse("android.resource://" + app().getPackageName() + "/" + raw.getInt(null))),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // so can streamed media (a voicemail from the phone server)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(Shell::streamed);
        // views animate as on the device (Robolectric's own animation runner loops for ever on an endless animation)
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        // the device's parts: its media store, cameras (back and front) and the app's screen recorder service
        Device.install(app());
        launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        idle(500);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println(HELP);
        for (String line; (line = prompt(in)) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit") || line.equals("exit")) break;
            try {
                act(line);
                idle(200);
            } catch (Throwable e) {
                System.out.println("! " + e);
            }
            print();
        }
    }

    /**
     * A URL played as the device's media player plays it: fetched (a refused fetch ends in the player's error), its length
     * read from the WAV header, and once playing it reports the whole clip buffered (it is small).
     */
    private static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo streamed(org.robolectric.shadows.util.DataSource source) {
        org.robolectric.shadows.ShadowMediaPlayer.MediaInfo info;
        try {
            java.lang.reflect.Field url = source.getClass().getDeclaredField("dataSource");
            url.setAccessible(true);
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL((String) url.get(source)).openConnection();
            if (http.getResponseCode() != 200) throw new java.io.IOException("HTTP " + http.getResponseCode());
            byte[] wav;
            try (java.io.InputStream body = http.getInputStream()) {
                wav = body.readAllBytes();
            }
            int bytesPerSecond = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(28);
            info = new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) ((wav.length - 44) * 1000L / bytesPerSecond), 0);
            info.scheduleEventAtOffset(1, (player, shadow) -> { // (events fire at offsets after the start)
                try {
                    java.lang.reflect.Field listener = android.media.MediaPlayer.class.getDeclaredField("mOnBufferingUpdateListener");
                    listener.setAccessible(true);
                    Object l = listener.get(player);
                    if (l != null) ((android.media.MediaPlayer.OnBufferingUpdateListener) l).onBufferingUpdate(player, 100);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (Exception e) {
            System.out.println("(media player: " + e + ")");
            info = new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0);
            info.scheduleErrorAtOffset(1, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
        }
        return info;
    }

    private static String prompt(BufferedReader in) throws Exception {
        System.out.print("> ");
        System.out.flush();
        return in.readLine();
    }

    private void act(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "tap": tap(find(rest)); break;
            case "type": {
                String[] p = rest.split("\\s+", 2);
                View view = find(p[0]);
                if (!(view instanceof TextView)) { // a view that takes the keyboard itself (a web page): the keyboard commits the text to it
                    view.requestFocus();
                    view.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText(p.length > 1 ? p[1] : "", 1);
                    break;
                }
                TextView field = (TextView) view;
                field.requestFocus();
                field.setText(p.length > 1 ? p[1] : "");
                if (field instanceof EditText) ((EditText) field).setSelection(field.length()); // the cursor after the typed text
                break;
            }
            case "pick": pick(rest); break;
            case "hold": hold(find(rest)); break;
            case "done": ((TextView) find(rest)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE); break; // the keyboard's Done key on a field
            case "touch": touch(rest); break;
            case "back": back(); break;
            case "menu": menu(rest); break;
            case "leftmenu": leftMenu(); break;
            case "intent": {
                Intent intent = intent(rest);
                if (intent.getComponent() == null) intent.setPackage(app().getPackageName());
                current().startActivity(intent);
                break;
            }
            case "broadcast": app().sendBroadcast(intent(rest)); break;
            case "incoming": incoming(rest); break;
            case "hangup": Device.hangup(app()); break; // the GSM call in progress ends
            case "meetinvite": meetInvite(rest, false); break;
            case "meetcall": meetInvite(rest, true); break;
            case "meetjoin": meetJoin(rest); break;
            case "message": message(rest); break;
            case "notification": openNotification(rest); break;
            case "wait": idle(Long.parseLong(rest)); break;
            case "jobs": runJobs(); break;
            case "shot": shot(rest); break;
            case "screen": break;
            case "help": System.out.println(HELP); break;
            default: System.out.println("? " + HELP);
        }
    }

    // ---- activities

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private Activity current() {
        return stack.peek().get();
    }

    private void launch(Intent intent) {
        // single-top: the screen on top (with clear-top: in the stack) gets onNewIntent, the screens above it finish
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            for (ActivityController<? extends Activity> shown : stack) {
                if (shown.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    for (ActivityController<? extends Activity> above : stack) if (above != shown) above.get().finish(); else break;
                    shown.newIntent(intent);
                    return;
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) break;
            }
        }
        stack.push(Robolectric.buildActivity(activityClass(intent), intent).setup());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's job scheduler: runs each job that the app scheduled, as when its time has come. */
    private void runJobs() throws Exception {
        for (android.app.job.JobInfo job : ((android.app.job.JobScheduler) app().getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            java.lang.reflect.Constructor<?> make = null;
            for (java.lang.reflect.Constructor<?> c : android.app.job.JobParameters.class.getConstructors()) if (c.getParameterCount() == 13) make = c;
            android.app.job.JobParameters params = (android.app.job.JobParameters) make.newInstance(null, null, job.getId(), null, null, null, 0, false, false, false, null, null, null);
            @SuppressWarnings("unchecked")
            android.app.job.JobService service = Robolectric.buildService((Class<? extends android.app.job.JobService>) Class.forName(job.getService().getClassName())).create().get();
            service.onStartJob(params);
            idle(200);
            System.out.println("(job " + job.getId() + ", " + job.getService().getShortClassName() + ": " + (shadowOf(service).getIsJobFinished() ? "finished" : "still running") + ")");
        }
    }

    /** The host's sync manager: runs the call history and contacts syncs that the app last asked for (Robolectric only records them). */
    private int syncsRun, contactSyncsRun;
    private void runRequestedSyncs() {
        String history = "com.evrizo.mobile.android.uno.communication_history";
        String contacts = "com.evrizo.mobile.android.uno.contact";
        for (Account a : AccountManager.get(app()).getAccountsByType("com.evrizo.mobile.android.uno")) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(a, history);
            if (status != null && status.syncRequests > syncsRun) {
                syncsRun = status.syncRequests;
                new CommHistorySyncAdapter(app(), true).onPerformSync(a, status.syncExtras, history, null, new SyncResult());
            }
            status = ShadowContentResolver.getStatus(a, contacts);
            if (status != null && status.syncRequests > contactSyncsRun) {
                contactSyncsRun = status.syncRequests;
                new com.evrizo.mobile.android.rx.services.contacts.ContactsSyncAdapter(app(), true).onPerformSync(a, status.syncExtras, contacts, null, new SyncResult());
            }
        }
        // what the syncs wrote to the phone's contacts (the shell has no contacts app to show it)
        int written = shadowOf(app().getContentResolver()).getContentProviderOperations(android.provider.ContactsContract.AUTHORITY).size();
        if (written > phoneContactOps) System.out.println("(phone contacts: " + (written - phoneContactOps) + " operations written under the app's account)");
        phoneContactOps = written;
    }
    private int phoneContactOps;

    /** Runs the main looper and background work for a while, then follows started and finished activities. */
    private void idle(long ms) throws InterruptedException {
        runRequestedSyncs();
        for (long t = 0; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            org.robolectric.shadows.ShadowActivity.IntentForResult asked = stack.isEmpty() ? null : shadowOf(stack.peek().get()).getNextStartedActivityForResult();
            int code = asked != null && asked.intent.filterEquals(next) ? asked.requestCode : -1; // the same start, in the list that keeps its request code
            ActivityController<? extends Activity> top = stack.peek();
            android.content.pm.ResolveInfo own = next.getComponent() == null ? app().getPackageManager().resolveActivity(next, 0) : null;
            if (own != null && app().getPackageName().equals(own.activityInfo.packageName)) {
                launch(new Intent(next).setClassName(own.activityInfo.packageName, own.activityInfo.name));
            } else if (next.getComponent() == null) {
                Intent result = Device.answer(next);
                if (result == null) System.out.println("(intent for another app: " + next + ")");
                else if (code >= 0) shadowOf(stack.peek().get()).callOnActivityResult(code, Activity.RESULT_OK, result);
            } else {
                launch(next);
            }
            if (stack.peek() != top) requestCodes.put(stack.peek().get(), code);
        }
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            Activity done = stack.pop().pause().stop().destroy().get();
            Integer code = requestCodes.remove(done);
            if ((done.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
                // a forwarded result goes past the finished screens to the one that asked for it
                while (stack.size() > 1 && stack.peek().get().isFinishing()) code = requestCodes.remove(stack.pop().pause().stop().destroy().get());
            }
            if (code != null && code >= 0) { // a screen started for a result hands it back (by its request code)
                shadowOf(stack.peek().get()).callOnActivityResult(code, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            stack.peek().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the suggestion of a showing autocomplete field's list whose text holds the given words. */
    private void pick(String spec) {
        String[] p = spec.split("\\s+", 2);
        android.widget.AutoCompleteTextView field = (android.widget.AutoCompleteTextView) find(p[0]);
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (p.length < 2 || String.valueOf(field.getAdapter().getItem(i)).toLowerCase().contains(p[1].toLowerCase())) {
                if (!field.isPopupShowing()) field.showDropDown(); // the list shows only in a focused window
                shadowOf(Looper.getMainLooper()).idle(); // lays the list out
                field.setListSelection(i);
                field.onCommitCompletion(new android.view.inputmethod.CompletionInfo(i, i, null)); // as a tap on the item
                return;
            }
        }
        throw new IllegalArgumentException("no suggestion " + spec);
    }

    /** Another user starts a meet (or an audio call) and invites one: the collaboration stand-in makes it, and its push reaches the app as Firebase's would. */
    private static void meetInvite(String spec, boolean audioCall) throws Exception {
        String[] p = spec.split("\\s+", 3);
        push(new com.google.firebase.messaging.RemoteMessage.Builder("collaboration@gcm")
                .setData(com.belrazo.isdk.impl.MxBinderSdkImpl.startMeetAndInvite(p[0], p.length > 2 ? p[2] : p[0], p[1], audioCall)).build());
    }

    /** A tap on the newest notification whose text holds the words: its content intent is sent. */
    private static void openNotification(String words) throws Exception {
        List<android.app.Notification> all = shadowOf((android.app.NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (String.valueOf(all.get(i).extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).toLowerCase().contains(words.toLowerCase())) {
                all.get(i).contentIntent.send();
                return;
            }
        }
        throw new IllegalArgumentException("no notification " + words);
    }

    /** Another user posts a message in a chat of theirs (by its name): the collaboration stand-in keeps it, and its push reaches the app as Firebase's would. */
    private static void message(String spec) throws Exception {
        String[] p = spec.split("\\s+", 3);
        push(new com.google.firebase.messaging.RemoteMessage.Builder("collaboration@gcm").setData(com.belrazo.isdk.impl.MxBinderSdkImpl.postMessageAs(p[0], p[1], p[2],
                com.evrizo.mobile.android.Preferences.getInstance().getUserIdentity())).build());
    }

    /** Another user joins a meet by its key (by default the one that the app is in), from the collaboration stand-in. */
    private static void meetJoin(String spec) throws Exception {
        String[] p = spec.split("\\s+", 2);
        com.belrazo.isdk.impl.MxBinderSdkImpl.joinMeetAs(p[0], p.length > 1 ? p[1].replace(" ", "") : com.belrazo.binder.ui.meet.LiveMeetManager.getInst().getMeetId());
    }

    /** A call to this user reaches the phone engine's network, and the server's push about it reaches the app. */
    private static void incoming(String spec) {
        String[] p = spec.split("\\s+", 2);
        com.evrizo.engine.enginesdk.receiveCall(p[0], p.length > 1 ? p[1] : "");
        android.os.Bundle push = new android.os.Bundle();
        push.putString("from", app().getString(com.evrizo.mobile.android.R.string.gcm_defaultSenderId));
        push.putString("callId", "push-" + System.currentTimeMillis());
        push(new com.google.firebase.messaging.RemoteMessage(push));
    }

    /** A push message reaches the app as Firebase delivers it. */
    private static void push(com.google.firebase.messaging.RemoteMessage message) {
        Robolectric.buildService(com.evrizo.mobile.android.firebase.FirebaseMessageReceiver.class).create().get().onMessageReceived(message);
    }

    private void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
    }

    private void menu(String item) {
        Activity activity = current();
        Menu menu = new RoboMenu(activity);
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        boolean popupShown = popup != null && shadowOf(popup).isShowing(); // a view's pop-up menu is picked from like the options menu
        if (popupShown) {
            menu = popup.getMenu();
        } else {
            activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            String name = "";
            try {
                if (mi.getItemId() > 0) name = activity.getResources().getResourceEntryName(mi.getItemId());
            } catch (android.content.res.Resources.NotFoundException plainNumber) {
                // a pop-up menu's items may have plain numbers
            }
            if (item.isEmpty()) {
                System.out.println("  menu: " + name + " \"" + mi.getTitle() + "\"" + (mi.isVisible() ? "" : " (hidden)"));
            } else if (item.equals(name) || item.equalsIgnoreCase(String.valueOf(mi.getTitle()))) {
                if (popupShown) {
                    popup.dismiss();
                    if (shadowOf(popup).getOnMenuItemClickListener() != null) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(mi);
                } else {
                    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, mi);
                }
                return;
            }
        }
        if (!item.isEmpty()) throw new IllegalArgumentException("no menu item " + item);
    }

    private void leftMenu() {
        DrawerLayout drawer = first(root(), DrawerLayout.class);
        if (drawer == null) throw new IllegalStateException("this screen has no left menu");
        drawer.openDrawer(Gravity.START, false);
    }

    private static Intent intent(String spec) {
        String[] p = spec.split("\\s+");
        Intent intent = new Intent();
        try {
            intent.setClass(app(), Class.forName(p[0]));
        } catch (ClassNotFoundException e) {
            intent.setAction(p[0]);
        }
        for (int i = 1; i < p.length; i++) {
            String[] kv = p[i].split("=", 2);
            if (kv[0].equals("type")) intent.setDataAndType(intent.getData(), kv[1]); // a MIME type, e.g. of a share
            else if (kv[0].equals("data")) intent.setDataAndType(android.net.Uri.parse(kv[1]), intent.getType()); // e.g. a file opened in the app
            else intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return intent;
    }

    // ---- views

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** The pop-up windows (PopupWindow) shown over the current screen, as the window manager holds them. */
    private List<View> popups() {
        List<View> popups = new ArrayList<>();
        for (View v : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            android.content.Context owner = v.getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) owner = ((android.content.ContextWrapper) owner).getBaseContext();
            if (v.getClass().getName().startsWith("android.widget.PopupWindow$") && v.isAttachedToWindow() && owner == current()) popups.add(v);
        }
        return popups;
    }

    /** A view by its id name, else by its text or hint (whole, then in part). */
    private View find(String key) {
        List<View> all = new ArrayList<>();
        collect(root(), all);
        for (View popup : popups()) collect(popup, all); // then a pop-up window's views
        for (View v : all) if (key.equals(idName(v))) return v;
        for (View v : all) if (v instanceof TextView && key.equalsIgnoreCase(label((TextView) v))) return v;
        for (View v : all) {
            if (v instanceof TextView && label((TextView) v).toLowerCase().contains(key.toLowerCase())) return v;
        }
        throw new IllegalArgumentException("nothing on the screen is called " + key);
    }

    private static String label(TextView v) {
        CharSequence text = v.getText();
        if ((text == null || text.length() == 0) && v.getHint() != null) text = v.getHint();
        return text == null ? "" : text.toString();
    }

    private static void tap(View v) {
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getParent() instanceof AdapterView && !at.hasOnClickListeners()) { // a row with its own click listener takes the touch itself
                AdapterView<?> list = (AdapterView<?>) at.getParent();
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                return;
            }
            if (at.isFocusableInTouchMode() && !at.hasFocus()) at.requestFocus(); // a touch focuses such a view
            // A switch or check box toggles on performClick even when no click listener answers true.
            if (at.isClickable() && (at.performClick() || at instanceof CompoundButton)) return;
        }
        v.performClick();
    }

    /** A finger on a view at x,y (its own pixels), moved through the further points and lifted: one point is a tap. */
    private void touch(String spec) throws InterruptedException {
        String[] p = spec.split("\\s+");
        View v = find(p[0]);
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 1; i < p.length; i++) {
            String[] xy = p[i].split(",");
            int action = i == 1 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
            if (i == p.length - 1) {
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20 + 40, android.view.MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
            }
        }
        idle(400); // a tap is confirmed once the double-tap time has passed
    }

    /** A long press: a list row's context menu (or its long-click listener), else the view's own long click. */
    private static void hold(View v) {
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getParent() instanceof android.widget.AbsListView) {
                ((android.widget.AbsListView) at.getParent()).showContextMenuForChild(at);
                return;
            }
            if (at.isLongClickable() && at.performLongClick()) return;
        }
    }

    private static void collect(View v, List<View> into) {
        if (v.getVisibility() != View.VISIBLE) return;
        into.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), into);
        }
    }

    private static <T> T first(View v, Class<T> type) {
        List<View> all = new ArrayList<>();
        collect(v, all);
        for (View view : all) if (type.isInstance(view)) return type.cast(view);
        return null;
    }

    private static String idName(View v) {
        int id = v.getId();
        if (id == View.NO_ID || (id >>> 24) == 0) return null;
        try {
            return v.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Prints the visible views that have an id name or a text, indented by depth. */
    private void print() {
        Activity activity = current();
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : "")
                + (dialog() != null ? " [dialog]" : ""));
        print(root(), 1);
        for (View popup : popups()) {
            List<View> shown = new ArrayList<>();
            collect(popup, shown);
            if (shown.stream().noneMatch(v -> idName(v) != null)) continue; // its content hidden
            System.out.println("  [pop-up]");
            print(popup, 2);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("  toast: " + toast);
        // notifications that the app posted since the last screen
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notified.add(n)) {
                System.out.println("  notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            }
        }
        ShadowToast.reset();
    }

    private static void print(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = v instanceof TextView ? label((TextView) v) : v instanceof android.webkit.WebView ? DeviceWebView.text((android.webkit.WebView) v) : null;
        boolean shown = id != null || (text != null && !text.isEmpty());
        if (shown) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < depth; i++) s.append("  ");
            s.append(v.getClass().getSimpleName());
            if (id != null) s.append(" #").append(id);
            if (text != null && !text.isEmpty()) s.append(" \"").append(text.replace('\n', ' ')).append('"');
            if (v instanceof EditText) s.append(" [field]");
            if (v instanceof CompoundButton) s.append(((CompoundButton) v).isChecked() ? " [on]" : " [off]");
            if (!v.isEnabled()) s.append(" [disabled]");
            System.out.println(s);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), shown ? depth + 1 : depth);
        }
    }

    private void shot(String file) throws Exception {
        View v = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(file).getAbsolutePath());
    }
}
