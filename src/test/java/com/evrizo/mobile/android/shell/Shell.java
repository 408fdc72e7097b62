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
public class Shell {

    private static final String HELP = "actions: tap <id|text> | type <id|hint> <text> | hold <id|text> | pick <id> [text] | touch <id> x,y [x,y ...] | back | menu [item] | "
            + "leftmenu | intent <action|class> [type=<mime>] [key=value ...] | broadcast <action> [key=value ...] | "
            + "incoming <number> [name] | wait <ms> | shot <file.png> | screen | quit";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Shell.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        StandIns.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // in the sandbox, with the app's classes: the phone server stand-in reaches the app's in-process collaboration server
        StandIns.start();
        // the device's time zone (the date pickers' zone list has no Etc/UTC, this machine's)
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        // Android makes the manifest's providers before the app starts; Robolectric only on first use.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app().getPackageName() + ".firebaseinitprovider");
        // The user allows every permission that the app asks for.
        shadowOf(app()).grantPermissions(app().getPackageManager().getPackageInfo(app().getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // The app's sounds (call tones) can be played: the media player knows them.
        for (java.lang.reflect.Field raw : com.evrizo.mobile.android.R.raw.class.getFields()) {
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app(),
                    android.net.Uri.parse("android.resource://" + app().getPackageName() + "/" + raw.getInt(null))),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // so can streamed media (a voicemail from the phone server)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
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
                TextView field = (TextView) find(p[0]);
                field.requestFocus();
                field.setText(p.length > 1 ? p[1] : "");
                if (field instanceof EditText) ((EditText) field).setSelection(field.length()); // the cursor after the typed text
                break;
            }
            case "pick": pick(rest); break;
            case "hold": hold(find(rest)); break;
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
            case "wait": idle(Long.parseLong(rest)); break;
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

    /** The host's sync manager: runs the call history sync that the app last asked for (Robolectric only records it). */
    private int syncsRun;
    private void runRequestedSyncs() {
        String history = "com.evrizo.mobile.android.uno.communication_history";
        for (Account a : AccountManager.get(app()).getAccountsByType("com.evrizo.mobile.android.uno")) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(a, history);
            if (status != null && status.syncRequests > syncsRun) {
                syncsRun = status.syncRequests;
                new CommHistorySyncAdapter(app(), true).onPerformSync(a, status.syncExtras, history, null, new SyncResult());
            }
        }
    }

    /** Runs the main looper and background work for a while, then follows started and finished activities. */
    private void idle(long ms) throws InterruptedException {
        runRequestedSyncs();
        for (long t = 0; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            android.content.pm.ResolveInfo own = next.getComponent() == null ? app().getPackageManager().resolveActivity(next, 0) : null;
            if (own != null && app().getPackageName().equals(own.activityInfo.packageName)) {
                launch(new Intent(next).setClassName(own.activityInfo.packageName, own.activityInfo.name));
            } else if (next.getComponent() == null) {
                System.out.println("(intent for another app: " + next + ")");
            } else {
                launch(next);
            }
        }
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            Activity done = stack.pop().pause().stop().destroy().get();
            try { // a screen started for a result hands it back
                shadowOf(stack.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException notForResult) {
                // it was not started for a result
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

    /** A call to this user reaches the phone engine's network, and the server's push about it reaches the app. */
    private static void incoming(String spec) {
        String[] p = spec.split("\\s+", 2);
        com.evrizo.engine.enginesdk.receiveCall(p[0], p.length > 1 ? p[1] : "");
        android.os.Bundle push = new android.os.Bundle();
        push.putString("from", app().getString(com.evrizo.mobile.android.R.string.gcm_defaultSenderId));
        push.putString("callId", "push-" + System.currentTimeMillis());
        Robolectric.buildService(com.evrizo.mobile.android.firebase.FirebaseMessageReceiver.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(push));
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
            if (kv[0].equals("type")) intent.setType(kv[1]); // a MIME type, e.g. of a share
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

    /** A view by its id name, else by its text or hint (whole, then in part). */
    private View find(String key) {
        List<View> all = new ArrayList<>();
        collect(root(), all);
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
            if (at.getParent() instanceof AdapterView) {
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
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("  toast: " + toast);
        ShadowToast.reset();
    }

    private static void print(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = v instanceof TextView ? label((TextView) v) : null;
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
