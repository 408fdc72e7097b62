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
@org.robolectric.annotation.Config(shadows = {DeviceRecorder.class, DeviceRetriever.class, DeviceWebView.class, DeviceGpu.class, DeviceGpu.GlEs2.class, DeviceCamera.class, DeviceVideo.class, DevicePdf.class, DevicePdf.Page.class, DeviceText.class, DeviceText.Button.class, DevicePendingIntents.class, DeviceDownloads.class}, instrumentedPackages = "jp.co.cyberagent.android.gpuimage") // the device's recorder leaves its recording, its retriever reads it; its web view keeps a page; its GPU, camera, video view and PDF renderer; texts drawn into pictures; pending intents that an update replaces the extras of; downloads fetched into its storage
public class Shell {

    private static final String HELP = "actions (a view: <id|text>, <id>#<n> the n-th of that id, field#<n> the n-th field): tap <view> | type <view> <text> | delete <view> [n] | hold <view> | done <view> | pick <id> [text] | touch <view> x,y [wait:<ms>] [x,y ...] | back | menu [item] | "
            + "leftmenu | intent <action|class> [type=<mime>] [data=<uri>] [key=value ...] | broadcast <action> [key=value ...] | "
            + "incoming <number> [name] | meetinvite <from> <to> [topic] | meetcall <from> <to> | meetjoin <who> [meet id] | meetend <host> [meet id] | message <from> <chat name> <text> | "
            + "im <from> <text> | transaction <chat name> <title>[|<button>...] | notification <text> [button] | network off|on | widget | hangup | jobs | wait <ms> | shot <file.png> | screen | quit";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The request code that each screen on the stack was started with (-1: not for a result). */
    private final java.util.Map<Activity, Integer> requestCodes = new java.util.IdentityHashMap<>();
    /** The activity starts that the app made, in order: each with its request code and the screens not finishing when it was made (top first). */
    private record Start(Intent intent, int requestCode, List<Activity> shown) {}
    private final Deque<Start> starts = new ArrayDeque<>();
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
        // the device's storage holds a photo and a document of the user's (copies of the desktop agent's files); its root holds the
        // apps' folders (Android/data/<package>), so the app's files lie in it, as its file provider's <external-path> expects
        File storage = app().getExternalFilesDir(null).getParentFile().getParentFile().getParentFile();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // (mounted, as the download manager needs it)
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
        // frames come as the shell's clock passes (idle), not each time one is asked for: a view that asks for every frame ends
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // the device's parts: its media store, cameras (back and front) and the app's screen recorder service
        Device.install(app());
        ServiceManager.start();
        // a start is taken as the system takes it, against the screens as they are when it is made (Robolectric only lists it)
        org.robolectric.util.ReflectionHelpers.setField(shadowOf(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()), "startedActivitiesForResults",
                new ArrayList<org.robolectric.shadows.ShadowActivity.IntentForResult>() {
                    @Override public boolean add(org.robolectric.shadows.ShadowActivity.IntentForResult start) {
                        List<Activity> shown = new ArrayList<>();
                        for (ActivityController<? extends Activity> s : stack) if (!s.get().isFinishing()) shown.add(s.get());
                        return starts.add(new Start(start.intent, start.requestCode, shown));
                    }
                });
        launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), List.of());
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
            } catch (Throwable e) {
                error(e);
            }
            try {
                idle(200); // a step takes time on a device, also one that fails
            } catch (Throwable e) {
                error(e);
            }
            print();
        }
    }

    /** An action's failure: its causes, each with the app's frame nearest to where it was thrown. */
    private static void error(Throwable e) {
        for (String by = "! "; e != null; e = e.getCause(), by = "  caused by ") {
            System.out.println(by + e);
            StackTraceElement at = e.getStackTrace().length > 0 && !e.getStackTrace()[0].getClassName().startsWith("com.evrizo.mobile.android.shell.")
                    ? e.getStackTrace()[0] : null; // where it was thrown, when no app frame is nearer (a layout pass of the framework's views)
            for (StackTraceElement f : e.getStackTrace()) {
                if (f.getClassName().startsWith("com.evrizo.mobile.android.shell.")) break;
                if (f.getClassName().matches("com\\.(evrizo|belrazo|am|annotation)\\..*")) {
                    at = f;
                    break;
                }
            }
            if (at != null) System.out.println("    at " + at);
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
            if (!((String) url.get(source)).contains("://")) { // a file on the device (a recording): its length as the device's retriever reads it
                android.media.MediaMetadataRetriever file = new android.media.MediaMetadataRetriever();
                file.setDataSource((String) url.get(source));
                return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(Integer.parseInt(file.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)), 0);
            }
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
                // the field: the most leading words that name a view (a hint of several words); the text: the words after them
                String[] p = rest.split("\\s+");
                View view = null;
                int n = Math.max(1, p.length - 1);
                for (; view == null; n--) {
                    try {
                        view = find(String.join(" ", java.util.Arrays.copyOf(p, n)));
                    } catch (IllegalArgumentException none) {
                        if (n == 1) throw none;
                    }
                }
                String text = rest.replaceFirst("^(\\S+\\s+){" + n + "}\\S+\\s?", ""); // all after the one space that ends the field's words (a leading space too)
                fingerOn(view);
                if (!(view instanceof TextView)) { // a view that takes the keyboard itself (a web page): the keyboard commits the text to it
                    view.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText(text, 1);
                    break;
                }
                TextView field = (TextView) view;
                if (field instanceof EditText && field.hasSelection()) { // text that the app selected (a name to rename) goes as the keys come
                    ((EditText) field).getText().replace(field.getSelectionStart(), field.getSelectionEnd(), text);
                } else if (field instanceof EditText) { // the keys' text goes in at the cursor, which moves on (a filter reads it)
                    ((EditText) field).append(text);
                } else field.setText(text);
                break;
            }
            case "delete": { // the keyboard's delete key, pressed n times (by default until nothing is left before the cursor)
                String[] p = rest.split("\\s+");
                boolean counted = p.length > 1 && p[p.length - 1].matches("\\d+");
                String name = counted ? rest.substring(0, rest.lastIndexOf(' ')) : rest;
                View view = find(name);
                if (!(view instanceof EditText)) throw new IllegalArgumentException(name + " is no text field");
                TextView field = (TextView) view;
                fingerOn(field);
                for (int i = 0; counted ? i < Integer.parseInt(p[p.length - 1]) : field.getSelectionEnd() > 0; i++) {
                    String was = field.getText().toString() + field.getSelectionStart() + "," + field.getSelectionEnd();
                    // as the keyboard does, through the field's input connection: a selection goes, else the character (code point) before the cursor
                    android.view.inputmethod.InputConnection keys = field.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
                    int at = field.getSelectionStart();
                    if (field.hasSelection()) keys.commitText("", 1);
                    else keys.deleteSurroundingText(at > 1 && Character.isSurrogatePair(field.getText().charAt(at - 2), field.getText().charAt(at - 1)) ? 2 : 1, 0); // (both halves of an emoji)
                    shadowOf(Looper.getMainLooper()).idle(); // (what the press posted runs before the next)
                    if (!counted && was.equals(field.getText().toString() + field.getSelectionStart() + "," + field.getSelectionEnd())) break; // the field keeps what is left
                }
                break;
            }
            case "pick": pick(rest); break;
            case "hold": hold(find(rest)); break;
            case "done": ((TextView) find(rest)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE); break; // the keyboard's Done key on a field
            case "touch": touch(find(rest.split("\\s+", 2)[0]), rest.split("\\s+", 2)[1]); break;
            case "back": back(); break;
            case "menu": menu(rest); break;
            case "leftmenu": leftMenu(); break;
            case "intent": {
                Intent intent = intent(rest);
                if (intent.getComponent() == null) intent.setPackage(app().getPackageName());
                stack.peek().get().startActivity(intent); // (from the home screen too, as its launcher starts it)
                break;
            }
            case "broadcast": app().sendBroadcast(intent(rest)); break;
            case "incoming": incoming(rest); break;
            case "hangup": Device.hangup(app()); break; // the GSM call in progress ends
            case "meetinvite": meetInvite(rest, false); break;
            case "meetcall": meetInvite(rest, true); break;
            case "meetjoin": meetJoin(rest); break;
            case "meetend": meetEnd(rest); break;
            case "message": message(rest); break;
            case "im": im(rest); break;
            case "transaction": transaction(rest); break;
            case "notification": if (!notificationAction(rest)) openNotification(rest); break;
            case "network": network(rest.equals("on")); break;
            case "widget": HomeScreen.place(app()); break;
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

    /** The app's screen in front: none once its last screen has closed (the device shows its home screen). */
    private Activity current() {
        if (home()) throw new IllegalStateException("no screen of the app is open: `intent`, `notification`, the widget or a window over other apps opens one");
        return stack.peek().get();
    }

    /** Whether the app's last screen has closed: the device shows its home screen. */
    private boolean home() {
        return stack.size() == 1 && stack.peek().get().isFinishing();
    }

    private void launch(Intent intent, List<Activity> shown) {
        // single-top (by the intent's flags or the manifest's launch mode): the screen on top (with clear-top or single-task: in the stack)
        // gets onNewIntent, the screens above it finish; a screen already finishing when the start was made (one of those not shown) is not the top
        int mode = android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException notInManifest) {
            // started as a standard screen
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
            for (ActivityController<? extends Activity> screen : stack) {
                boolean finishing = screen.get().isFinishing() && !shown.contains(screen.get());
                if (screen.get().getClass().getName().equals(intent.getComponent().getClassName()) && !finishing) {
                    for (ActivityController<? extends Activity> above : stack) if (above != screen) above.get().finish(); else break;
                    boolean resumed = screen.get().isResumed(); // a screen on top is paused while it takes the intent
                    if (resumed) screen.pause();
                    screen.newIntent(intent);
                    if (resumed) screen.resume();
                    return;
                }
                if (!finishing && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 && mode < android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) break;
            }
        }
        if (!stack.isEmpty() && stack.peek().get().isResumed()) stack.peek().pause(); // the screen that the new one covers
        stack.push(Robolectric.buildActivity(activityClass(intent), intent)); // on the stack while it is made (a start in its onCreate is made over it)
        stack.peek().setup();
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
    }

    private View focused; // the window that has the window focus
    /** Runs the main looper and background work for a while, then follows started and finished activities and gives the window in front the focus. */
    private void idle(long ms) throws InterruptedException {
        runRequestedSyncs();
        for (long t = 0, settling = 1; t <= ms || settling > 0; t += 50) { // (until a moving left menu has settled)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<View> drawn = new ArrayList<>();
            collect(stack.peek().get().getWindow().getDecorView(), drawn);
            scrolled(drawn); // as drawing a frame does: a settling view (a closing drawer) moves on
            if (drawn.get(0).isAttachedToWindow() && (drawn.stream().anyMatch(v -> v.getAnimation() != null) || drawn.get(0).isDirty())) draw(drawn.get(0)); // and a view's own animation (a pull to refresh's spinner) or a drawable's (a picture's fade-in), which moves on and ends only as it is drawn
            settling = drawn.stream().filter(v -> v instanceof DrawerLayout && org.robolectric.util.ReflectionHelpers.<Integer>getField(v, "mDrawerState") == DrawerLayout.STATE_SETTLING).count();
            Thread.sleep(10);
        }
        shadowOf(app()).clearNextStartedActivities(); // (the starts are taken from this shell's own list)
        for (Start start; (start = starts.poll()) != null; ) {
            Intent next = start.intent();
            // a forwarding start hands the screen that makes it the request code that it was started with (its result goes to that screen's asker)
            int code = (next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && !start.shown().isEmpty() ? requestCodes.getOrDefault(start.shown().get(0), -1) : start.requestCode();
            ActivityController<? extends Activity> top = stack.peek();
            android.content.pm.ResolveInfo own = next.getComponent() == null ? app().getPackageManager().resolveActivity(next, 0) : null;
            if (own != null && app().getPackageName().equals(own.activityInfo.packageName)) {
                launch(new Intent(next).setClassName(own.activityInfo.packageName, own.activityInfo.name), start.shown());
            } else if (next.getComponent() == null) {
                Intent result = Device.answer(next);
                if (result == null) System.out.println("(intent for another app: " + handed(next) + ")");
                else if (result.getComponent() != null) launch(result, start.shown()); // the device's app's screen, which answers it when it finishes
                else if (code >= 0) shadowOf(stack.peek().get()).callOnActivityResult(code, Activity.RESULT_OK, result);
            } else {
                launch(next, start.shown());
            }
            if (stack.peek() != top) requestCodes.put(stack.peek().get(), code);
        }
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            Activity done = end(stack.pop());
            Integer code = requestCodes.remove(done);
            if (code != null && code >= 0) { // a screen started for a result hands it back (by its request code)
                shadowOf(stack.peek().get()).callOnActivityResult(code, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            stack.peek().resume();
        }
        if (home() && !stack.peek().get().isDestroyed()) end(stack.peek()); // the last screen ends too (it stays for the home screen's starts)
        for (ActivityController<? extends Activity> under : new ArrayList<>(stack)) { // finished screens under the top end too
            if (under != stack.peek() && under.get().isFinishing()) {
                stack.remove(under);
                requestCodes.remove(end(under));
            }
        }
        View front = home() ? null : front();
        if (front != null && !front.hasWindowFocus() && front.getViewRootImpl() != null) { // the window in front has the window focus (a field's drop-down shows only there)
            if (focused != null && focused.getViewRootImpl() != null) org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowViewRootImpl>extract(focused.getViewRootImpl()).callWindowFocusChanged(false);
            org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowViewRootImpl>extract(front.getViewRootImpl()).callWindowFocusChanged(true);
            focused = front;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a few frames lay out the screens that changed
        for (int i = 0; i < 50 && !home() && (root().isLayoutRequested() | scrolled(null)); i++) { // and the frames after them, until the screen shows as laid out (a pager's new page) and what a frame's drawing moves has stopped (a pager's animated page change)
            shadowOf(Looper.getMainLooper()).idleFor(org.robolectric.shadows.ShadowChoreographer.getFrameDelay());
        }
    }

    /** What drawing a frame moves on, computeScroll down the screen's views (collected here when not given; a settling drawer or pager): whether a view scrolled. */
    private boolean scrolled(List<View> drawn) {
        if (drawn == null) collect(stack.peek().get().getWindow().getDecorView(), drawn = new ArrayList<>());
        boolean moved = false;
        for (View v : drawn) {
            int x = v.getScrollX(), y = v.getScrollY();
            v.computeScroll();
            moved |= x != v.getScrollX() || y != v.getScrollY();
        }
        return moved;
    }

    /** The screen drawn as a device's frame draws it, at the frame's time. */
    private static void draw(View screen) {
        org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", android.os.SystemClock.uptimeMillis());
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** An intent as the app hands it on: with its data in full, its extras, an intent among them (a chooser's) with its own. */
    private static String handed(Intent intent) {
        StringBuilder s = new StringBuilder(intent.toString());
        if (intent.getData() != null) s.append(" data=").append(intent.getData());
        if (intent.getExtras() != null) for (String key : intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            s.append(' ').append(key).append('=').append(value instanceof Intent ? "(" + handed((Intent) value) + ")" : value);
        }
        return s.toString();
    }

    /** A finished screen: paused (unless a screen over it paused it already), stopped and destroyed (unless it ended as the last screen). */
    private static Activity end(ActivityController<? extends Activity> screen) {
        if (screen.get().isResumed()) screen.pause();
        return screen.get().isDestroyed() ? screen.get() : screen.stop().destroy().get();
    }

    /** Chooses the suggestion of a showing autocomplete field's list whose row's text holds the given words. */
    private void pick(String spec) {
        String[] p = spec.split("\\s+", 2);
        android.widget.AutoCompleteTextView field = (android.widget.AutoCompleteTextView) find(p[0]);
        List<String> rows = rows(field);
        for (int i = 0; i < rows.size(); i++) {
            if (p.length < 2 || rows.get(i).toLowerCase().contains(p[1].toLowerCase())) {
                if (!field.isPopupShowing()) throw new IllegalStateException("no suggestions show (nothing to pick)");
                shadowOf(Looper.getMainLooper()).idleFor(org.robolectric.shadows.ShadowChoreographer.getFrameDelay()); // the next frame lays the list out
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
        // with no topic, the one that the caller's app gives a call or meet that it has no name for: "<first name>'s Meet" (AudioCallModel.startCall)
        push(new com.google.firebase.messaging.RemoteMessage.Builder("collaboration@gcm")
                .setData(com.belrazo.isdk.impl.MxBinderSdkImpl.startMeetAndInvite(p[0], p.length > 2 ? p[2]
                        : app().getString(com.evrizo.mobile.android.R.string._Meet, displayName(p[0]).split(" ")[0]), p[1], audioCall)).build());
    }

    /** A tap on the newest notification whose title or text holds the words: its content intent is sent, and one made to go when tapped (auto-cancel) goes. */
    private static void openNotification(String words) throws Exception {
        android.app.NotificationManager manager = (android.app.NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.service.notification.StatusBarNotification[] all = posted();
        for (int i = all.length - 1; i >= 0; i--) {
            if (notice(all[i].getNotification()).toLowerCase().contains(words.toLowerCase())) {
                all[i].getNotification().contentIntent.send();
                if ((all[i].getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(all[i].getTag(), all[i].getId());
                return;
            }
        }
        throw new IllegalArgumentException("no notification " + words);
    }

    /** A tap on a button (its whole title, at the end of the words) of the newest notification whose title and text hold the words before it: the button's intent is sent. */
    private static boolean notificationAction(String spec) throws Exception {
        String words = spec.toLowerCase();
        android.service.notification.StatusBarNotification[] all = posted();
        for (int i = all.length - 1; i >= 0; i--) {
            if (all[i].getNotification().actions == null) continue;
            for (android.app.Notification.Action action : all[i].getNotification().actions) {
                String button = String.valueOf(action.title).toLowerCase();
                if ((words.equals(button) || words.endsWith(" " + button))
                        && notice(all[i].getNotification()).toLowerCase().contains(words.substring(0, Math.max(0, words.length() - button.length() - 1)))) {
                    action.actionIntent.send();
                    return true;
                }
            }
        }
        return false;
    }

    /** The notifications that show, the one posted last last (the notification manager holds them in no order). */
    private static android.service.notification.StatusBarNotification[] posted() {
        android.service.notification.StatusBarNotification[] all = ((android.app.NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getActiveNotifications();
        java.util.Arrays.sort(all, java.util.Comparator.comparingLong(android.service.notification.StatusBarNotification::getPostTime));
        return all;
    }

    private static String notice(android.app.Notification n) {
        CharSequence title = n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE), text = n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
        return title == null ? String.valueOf(text) : text == null ? title.toString() : title + ": " + text;
    }

    /** A window that the app adds over other apps (the overlay permission's window type), while it shows. */
    private static boolean overApps(View v) {
        return v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams && v.isShown()
                && ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    /** The device's network: off (no active network) or back on, with the system's broadcast. */
    private android.net.NetworkInfo connected;
    private void network(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (connected == null) connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
        app().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Another user posts a message in a chat of theirs (by its name): the collaboration stand-in keeps it, and its push reaches the app as Firebase's would. */
    private static void message(String spec) throws Exception {
        String[] p = spec.split("\\s+", 3);
        push(new com.google.firebase.messaging.RemoteMessage.Builder("collaboration@gcm").setData(com.belrazo.isdk.impl.MxBinderSdkImpl.postMessageAs(p[0], p[1], p[2],
                com.evrizo.mobile.android.Preferences.getInstance().getUserIdentity())).build());
    }

    /** Another user's instant message to the user (the app's own chats): the phone server stand-in puts it on the user's event channel. */
    private static void im(String spec) throws Exception {
        String[] p = spec.split("\\s+", 2);
        String name = displayName(p[0]), to = com.evrizo.mobile.android.Preferences.getInstance().getUserIdentity();
        String message = "MESSAGE " + p[1].getBytes(java.nio.charset.StandardCharsets.UTF_8).length + " sip:" + to + "\r\nRequest: im-" + System.nanoTime()
                + "\r\nFrom: \"" + name + "\" <sip:" + p[0] + ">\r\n\r\n" + p[1];
        com.google.gson.JsonObject event = new com.google.gson.JsonObject();
        event.addProperty("userId", to.substring(0, to.indexOf('@')));
        event.addProperty("message", message);
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(stubs.phoneserver.PhoneServer.get().getBaseUrl() + "/stub/event").openConnection();
        http.setDoOutput(true);
        try (java.io.OutputStream out = http.getOutputStream()) {
            out.write(event.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        if (http.getResponseCode() != 200) throw new IllegalStateException("event channel: HTTP " + http.getResponseCode());
    }

    /** A user's name (users.json displayName) by their user id, else the id. */
    private static String displayName(String userId) throws Exception {
        String name = userId;
        for (com.google.gson.JsonElement u : new com.google.gson.JsonParser().parse(new java.io.FileReader(new File(stubs.phoneserver.PhoneServer.get().getDataDir(), "users.json"))).getAsJsonArray()) {
            com.google.gson.JsonObject user = u.getAsJsonObject();
            if (userId.equals(user.get("userId").getAsString() + "@" + user.get("domain").getAsString())) name = user.get("displayName").getAsString();
        }
        return name;
    }

    /** An outside integration posts a transaction (a title, a step per button) into one of the user's chats, by its name, through the collaboration stand-in. */
    private static void transaction(String spec) {
        String[] p = spec.split("\\s+", 2), steps = p[1].split("\\s*\\|\\s*");
        List<com.belrazo.binder.model.entity.UserBinder> chats = new ArrayList<>();
        com.belrazo.sdk.common.impl.InteractorFactory.getInstance().makeUserBindersInteractor().retrieveBinders(false, new com.belrazo.binder.model.interactor.Interactor.Callback<java.util.Collection<com.belrazo.binder.model.entity.UserBinder>>() {
            @Override public void onCompleted(java.util.Collection<com.belrazo.binder.model.entity.UserBinder> all) { chats.addAll(all); }
            @Override public void onError(int code, String message) { System.out.println("(chats: " + message + ")"); }
        });
        for (int i = 0; i < 20 && chats.isEmpty(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the answer comes on the main looper
        List<String> names = new ArrayList<>();
        for (com.belrazo.binder.model.entity.UserBinder chat : chats) {
            names.add(chat.getName());
            if (p[0].equals(chat.getName())) {
                com.belrazo.isdk.impl.MxBinderSdkImpl.postTransaction(chat.getBinderId(), steps[0], java.util.Arrays.copyOfRange(steps, 1, steps.length));
                return;
            }
        }
        throw new IllegalArgumentException("no chat " + p[0] + " (the user's chats: " + names + ")");
    }

    /**
     * The host ends a meet (by default the one that the app is in, else the one that last rang): the host's device sends
     * END_MEET to the collaboration stand-in.
     */
    private static void meetEnd(String spec) throws Exception {
        String[] p = spec.split("\\s+", 2);
        String key = p.length > 1 ? p[1].replace(" ", "") : com.belrazo.binder.ui.meet.LiveMeetManager.getInst().getMeetId();
        com.belrazo.binder.model.entity.UserBinder rang = com.belrazo.binder.ui.meet.ring.RingManager.getInstance().getLastRingCall();
        if (key == null || key.isEmpty()) {
            if (rang == null) throw new IllegalStateException("no meeting to end (the app is in none and none rings)");
            key = rang.getSessionKey();
        }
        com.belrazo.isdk.impl.MxBinderSdkImpl.endMeetAs(p[0], key);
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

    /** The device's back key, down and up, to the window in front: its focused view's onKeyPreIme first (a field's drop-down closes), then the window (an expanded search, say, collapses first). */
    private void back() {
        View front = front();
        for (int action : new int[]{android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            android.view.KeyEvent key = new android.view.KeyEvent(android.os.SystemClock.uptimeMillis(), android.os.SystemClock.uptimeMillis(), action, android.view.KeyEvent.KEYCODE_BACK, 0);
            if (!front.dispatchKeyEventPreIme(key)) front.dispatchKeyEvent(key);
        }
    }

    private void menu(String item) {
        Activity activity = current();
        Menu menu = new RoboMenu(activity);
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        boolean popupShown = popup != null && shadowOf(popup).isShowing() // a view's pop-up menu is picked from like the options menu, while its window shows (a tap on a row closes it)
                && org.robolectric.util.ReflectionHelpers.<Boolean>callInstanceMethod(org.robolectric.util.ReflectionHelpers.getField(popup, "mPopup"), "isShowing");
        if (popupShown) {
            menu = popup.getMenu();
        } else if (dialog() != null) {
            throw new IllegalStateException("no options menu in front: a dialog has the keys");
        } else if (shadowOf(activity).getOptionsMenu() != null) {
            menu = shadowOf(activity).getOptionsMenu(); // the activity's own options menu, with its action views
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
                } else if (menu instanceof android.support.v7.view.menu.MenuBuilder) {
                    ((android.support.v7.view.menu.MenuBuilder) menu).performItemAction(mi, 0); // as a tap on it: an item with an action view expands it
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
        if (!touchOutside(drawer)) drawer.openDrawer(Gravity.START, false); // (a tap on the screen's menu button)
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
            else if (kv[0].equals(Intent.EXTRA_STREAM)) intent.putExtra(kv[0], android.net.Uri.parse(kv[1])); // a shared file, as the Uri that apps send
            else intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return intent;
    }

    // ---- views

    /** The current screen's last dialog shown that is still showing (a context menu's sub-menu over the context menu, say). */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing() && owner(shown.get(i).getContext()) == current()) return shown.get(i);
        return null;
    }

    /** The screen (or the application) whose context this is (a window's own context, as of a context menu's dialog, stands for its screen). */
    private static android.content.Context owner(android.content.Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity) && c != app()) {
            c = c instanceof com.android.internal.policy.DecorContext ? org.robolectric.util.ReflectionHelpers.<java.lang.ref.WeakReference<android.content.Context>>getField(c, "mContext").get()
                    : ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** The window in front, which takes the keys: the last pop-up shown that takes them (not FLAG_NOT_FOCUSABLE), else the dialog or screen. */
    private View front() {
        View front = root();
        for (View popup : popups()) if (flags(popup) >= 0 && (flags(popup) & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) front = popup;
        return front;
    }

    /** The pop-up windows (PopupWindow) shown over the current screen (whose window their token names, whatever context made them), as the window manager holds them; the windows over other apps; the home screen's widgets. */
    private List<View> popups() {
        List<View> popups = new ArrayList<>();
        for (View v : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!home() && v.getClass().getName().startsWith("android.widget.PopupWindow$") && v.isAttachedToWindow()
                    && org.robolectric.util.ReflectionHelpers.<android.widget.PopupWindow>getField(v, "this$0").isShowing()) { // (one dismissed may still fade out)
                for (View w : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
                    if (w != v && w.getWindowToken() == ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).token && owner(w.getContext()) == current()) popups.add(v);
                }
            } else if (overApps(v)) popups.add(v); // a window that the app adds over others
        }
        popups.addAll(HomeScreen.widgets(app()));
        return popups;
    }

    /**
     * A view by its id name (<id>#<n>: the n-th with it; field#<n>: the n-th field), else by its text or hint (whole, then in part),
     * looked for in the window in front first: the pop-ups (the last shown on top), the screen (not once it has closed), the home screen's widgets.
     */
    private View find(String key) {
        List<View> windows = popups();
        windows.removeIf(w -> flags(w) < 0); // (the home screen's widgets, behind the app)
        java.util.Collections.reverse(windows);
        if (!home()) windows.add(root());
        windows.addAll(HomeScreen.widgets(app()));
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(key);
        for (View window : windows) {
            List<View> all = new ArrayList<>();
            collect(window, all);
            all.removeIf(Shell::covered);
            if (nth.matches()) { // by its place among the views with that id (or among the fields)
                int n = Integer.parseInt(nth.group(2));
                for (View v : all) if ((nth.group(1).equals(idName(v)) || nth.group(1).equals("field") && v instanceof EditText) && --n == 0) return v;
            }
            for (View v : all) if (key.equals(idName(v))) return v;
            String spaced = key.replaceAll("\\p{Zs}", " "); // any Unicode space (a time's narrow no-break space before PM) is typed as a space
            for (View v : all) if (v instanceof TextView && spaced.equalsIgnoreCase(label((TextView) v).replaceAll("\\p{Zs}", " "))) return v;
            for (View v : all) {
                if (v instanceof TextView && label((TextView) v).replaceAll("\\p{Zs}", " ").toLowerCase().contains(spaced.toLowerCase())) return v;
            }
        }
        throw new IllegalArgumentException(home() ? "no screen of the app is open, and the home screen shows no " + key : "nothing on the screen is called " + key);
    }

    /**
     * A finger on a field before the keys, as on the device: a pop-up that takes touches only closes (and the field gets no touch); one that a
     * touch outside closes closes; a field with its own tap handling gets the tap (the chat's input closes its attach panel); the field takes
     * the focus, and the cursor goes past its text (the app may have left it at 0), unless the app selected some (a name to rename).
     */
    private void fingerOn(View view) throws InterruptedException {
        if (touchOutside(view)) throw new IllegalStateException("the touch closed a pop-up, the field got none (again)");
        if (view.hasOnClickListeners()) tap(view);
        view.requestFocus();
        if (view instanceof EditText && !((EditText) view).hasSelection()) ((EditText) view).setSelection(((EditText) view).length());
    }

    /** Whether a view lies under an open left menu, which covers the screen's own views. */
    private static boolean covered(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof DrawerLayout && ((DrawerLayout) c.getParent()).isDrawerOpen(Gravity.START)
                    && ((DrawerLayout.LayoutParams) c.getLayoutParams()).gravity == Gravity.NO_GRAVITY) return true;
        }
        return false;
    }

    private static String label(TextView v) {
        CharSequence text = v.getText();
        if ((text == null || text.length() == 0) && v.getHint() != null) text = v.getHint();
        return text == null ? "" : DeviceText.shown(text);
    }

    private void tap(View v) throws InterruptedException {
        if (touchOutside(v)) return;
        if (!v.isEnabled()) { // a disabled view takes the touch and does nothing
            System.out.println("(disabled)");
            return;
        }
        if (v.getRootView().getClass().getName().startsWith("android.widget.PopupWindow$")) { // a pop-up's view: the touch goes through the pop-up (its touch interceptor first), at the middle of the view's part that shows (a list's row cut by its end)
            android.graphics.Rect shown = new android.graphics.Rect();
            for (int i = 0; !v.getGlobalVisibleRect(shown) && i < 20; i++) idle(50); // a pop-up still opening: the eye waits for the row
            if (!v.getGlobalVisibleRect(shown)) throw new IllegalStateException("the view does not show in its pop-up (a list's row, a bar's end): scroll it with touch");
            touch(v.getRootView(), shown.centerX() + "," + shown.centerY());
            return;
        }
        if (touchListened(v)) { // a view that acts on the touch itself takes it as the device gives it: down and up, at its middle
            touch(v, (v.getWidth() / 2) + "," + (v.getHeight() / 2));
            return;
        }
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

    /**
     * A finger down elsewhere than on a pop-up: the window manager hands a pop-up that takes touches (focusable and touch-modal) the touch,
     * outside its bounds, and an outside-touchable one the touch outside (either dismisses itself). Whether a pop-up took it (then the view under it gets none).
     */
    private boolean touchOutside(View v) {
        boolean taken = false;
        for (View popup : popups()) {
            int f = flags(popup);
            boolean modal = f >= 0 && (f & (android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
            if (popup != v.getRootView() && f >= 0 && (modal || (f & android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0)) {
                popup.dispatchTouchEvent(android.view.MotionEvent.obtain(android.os.SystemClock.uptimeMillis(), android.os.SystemClock.uptimeMillis(), modal ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_OUTSIDE, -1, -1, 0));
                taken |= modal;
            }
        }
        return taken;
    }

    /** A window's flags (WindowManager.LayoutParams), -1 for a view that is no window of its own (a widget on the home screen). */
    private static int flags(View window) {
        return window.getLayoutParams() instanceof android.view.WindowManager.LayoutParams ? ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).flags : -1;
    }

    /** Whether the view has a touch listener of its own (ListenerInfo.mOnTouchListener). */
    private static boolean touchListened(View v) {
        try {
            java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(v);
            if (listeners == null) return false;
            java.lang.reflect.Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
            touch.setAccessible(true);
            return touch.get(listeners) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A finger on a view at x,y (its own pixels), moved through the further points and lifted: one point is a tap.
     * wait:<ms> between points holds the finger still for that time (a long press), or before the lift (no fling).
     * A pop-up's view gets it through the pop-up, as a tap does (a drag from a row of a pop-up's list scrolls the list).
     */
    private void touch(View v, String points) throws InterruptedException {
        if (touchOutside(v)) return;
        int[] in = new int[2];
        if (v.getRootView().getClass().getName().startsWith("android.widget.PopupWindow$")) {
            v.getLocationInWindow(in);
            v = v.getRootView();
            in[0] = Math.min(in[0], v.getWidth()); // a view laid past the pop-up's end (a scrolling bar's Done): its points count from that end
            in[1] = Math.min(in[1], v.getHeight());
        }
        String[] p = points.split("\\s+");
        long t = android.os.SystemClock.uptimeMillis(), at = t;
        String[] xy = null;
        for (String point : p) {
            if (point.startsWith("wait:")) {
                idle(Long.parseLong(point.substring(5)));
                at = android.os.SystemClock.uptimeMillis();
                continue;
            }
            int action = xy == null ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            xy = point.split(",");
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, at += 20, action, Float.parseFloat(xy[0]) + in[0], Float.parseFloat(xy[1]) + in[1], 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, at + 40, android.view.MotionEvent.ACTION_UP, Float.parseFloat(xy[0]) + in[0], Float.parseFloat(xy[1]) + in[1], 0));
        idle(400); // a tap is confirmed once the double-tap time has passed
    }

    /** A long press: a list row's context menu (or its long-click listener), else the view's own long click. */
    private void hold(View v) {
        if (touchOutside(v)) return;
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getParent() instanceof android.widget.AbsListView) {
                ((android.widget.AbsListView) at.getParent()).showContextMenuForChild(at);
                return;
            }
            if (at.isLongClickable() && at.performLongClick()) return;
        }
    }

    /** The views that show, a view and what it holds: none that is hidden, laid wholly outside the part of its parent that shows (a pager's neighbour pages), or under a sibling's page. */
    private static void collect(View v, List<View> into) {
        if (!shows(v)) return;
        into.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), into);
        }
    }

    /** Whether a view shows (its parent's showing aside): visible, not laid outside its parent's shown part, not under a sibling's page. */
    private static boolean shows(View v) {
        return v.getVisibility() == View.VISIBLE && !offParent(v) && !underSibling(v);
    }

    /** Whether a laid-out view lies wholly outside its laid-out parent's bounds at its scroll, which the parent clips away (a pager's page beside the one in front). */
    private static boolean offParent(View v) {
        if (!(v.getParent() instanceof ViewGroup) || !((ViewGroup) v.getParent()).getClipChildren()) return false;
        ViewGroup p = (ViewGroup) v.getParent();
        android.graphics.Rect at = new android.graphics.Rect();
        v.getHitRect(at);
        return p.getWidth() > 0 && p.getHeight() > 0 && !at.isEmpty()
                && !at.intersects(p.getScrollX(), p.getScrollY(), p.getScrollX() + p.getWidth(), p.getScrollY() + p.getHeight());
    }

    /** Whether a later sibling, drawn over the view (not below it in Z), covers it wholly with an opaque background and takes its touches (a page pushed over another in a stack screen). */
    private static boolean underSibling(View v) {
        if (!(v.getParent() instanceof ViewGroup)) return false;
        ViewGroup p = (ViewGroup) v.getParent();
        android.graphics.Rect at = new android.graphics.Rect(), over = new android.graphics.Rect();
        v.getHitRect(at);
        for (int i = p.indexOfChild(v) + 1; i < p.getChildCount(); i++) {
            View s = p.getChildAt(i);
            if (s.getVisibility() != View.VISIBLE || !s.isClickable() || s.getBackground() == null || s.getZ() < v.getZ()
                    || s.getBackground().getOpacity() != android.graphics.PixelFormat.OPAQUE) continue;
            s.getHitRect(over);
            if (over.contains(at)) return true;
        }
        return false;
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
        if (home()) {
            System.out.println("== home screen (no screen of the app is open: `intent`, `notification`, the widget or a window over other apps opens one)");
        } else {
            Activity activity = current();
            System.out.println("== " + activity.getClass().getSimpleName()
                    + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : "")
                    + (dialog() != null ? " [dialog]" : ""));
            print(root(), 1);
        }
        for (View popup : popups()) {
            List<View> shown = new ArrayList<>();
            collect(popup, shown);
            if (shown.stream().noneMatch(v -> idName(v) != null || v instanceof TextView && !label((TextView) v).isEmpty())) continue; // its content hidden
            System.out.println(overApps(popup) ? "  [window]" : popup.getParent() == null ? "  [home screen]" : "  [pop-up]");
            print(popup, 2);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast == null && ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) { // a toast made with a view: its texts
            toast = texts(ShadowToast.getLatestToast().getView());
        }
        if (toast != null) System.out.println("  toast: " + toast);
        // notifications that the app posted since the last screen
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notified.add(n)) {
                StringBuilder buttons = new StringBuilder();
                if (n.actions != null) for (android.app.Notification.Action action : n.actions) buttons.append(" [").append(action.title).append(']');
                System.out.println("  notification: " + notice(n) + buttons);
            }
        }
        ShadowToast.reset();
    }

    /** The texts of a view's visible text views, as one line. */
    private static String texts(View view) {
        List<View> views = new ArrayList<>();
        collect(view, views);
        return views.stream().filter(v -> v instanceof TextView && !label((TextView) v).isEmpty()).map(v -> label((TextView) v)).collect(java.util.stream.Collectors.joining(" "));
    }

    /** An autocomplete field's suggestions, each as its row in the drop-down shows it. */
    private static List<String> rows(android.widget.AutoCompleteTextView field) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) rows.add(texts(field.getAdapter().getView(i, null, new android.widget.ListView(field.getContext()))));
        return rows;
    }

    private static void print(View v, int depth) {
        if (!shows(v)) return;
        String id = idName(v);
        String text = v instanceof TextView ? label((TextView) v) : v instanceof android.webkit.WebView ? DeviceWebView.text((android.webkit.WebView) v) : v instanceof ViewGroup ? null : drawn(v);
        boolean shown = id != null || (text != null && !text.isEmpty()) || v instanceof EditText;
        if (shown) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < depth; i++) s.append("  ");
            s.append(v.getClass().getSimpleName());
            if (id != null) s.append(" #").append(id);
            if (text != null && !text.isEmpty()) s.append(" \"").append(text.replace('\n', ' ')).append('"');
            if (v instanceof EditText) s.append(" [field]");
            if (v instanceof android.widget.AutoCompleteTextView && ((android.widget.AutoCompleteTextView) v).isPopupShowing()) { // the rows that its drop-down shows
                s.append(" [suggestions: ").append(String.join(" | ", rows((android.widget.AutoCompleteTextView) v))).append(']');
            }
            if (v instanceof CompoundButton || v instanceof android.widget.CheckedTextView && ((android.widget.CheckedTextView) v).getCheckMarkDrawable() != null) { // (a row with a check mark; a spinner's rows have none)
                s.append(((android.widget.Checkable) v).isChecked() ? " [on]" : " [off]");
            }
            if (!v.isEnabled()) s.append(" [disabled]");
            System.out.println(s);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), shown ? depth + 1 : depth);
        }
    }

    /** The words that a view that is no text view draws on its own (a chat row's sender and time), as it draws them. */
    private static String drawn(View v) {
        List<String> words = new ArrayList<>();
        v.draw(new Canvas() {
            @Override public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                if (!text.isEmpty()) words.add(text);
            }
        });
        return String.join(" ", words).replaceAll("\\s{2,}", " "); // (a time drawn with its own leading space)
    }

    private void shot(String file) throws Exception {
        View v = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        v.jumpDrawablesToCurrentState(); // (a check box just tapped shows its tick, not its animation's first frame)
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(file).getAbsolutePath());
    }
}
