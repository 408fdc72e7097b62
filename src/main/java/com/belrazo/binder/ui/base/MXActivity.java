/*
 * Base activity for MvpView screens. In onCreate it stops early when the application delegate is
 * not initialized, and otherwise applies screenshot blocking, a portrait lock on phones and a
 * branded status bar colour. It keeps a fragment stack in R.id.layout_stack through push and pop.
 * Its paused flag lets showDialog and pop be put off while paused and replayed in onResume.
 * attachConfiguration reads the top fragment of the stack to set up the action bar and the bottom
 * bar. attachBaseContext routes resources and inflation through MXContextWrapper so they pick up
 * branding.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.LocaleManager;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.radaee.pdf.Global;

import java.util.LinkedHashMap;

/**
 * All the activity which use MvpView should extend from this class
 */
public abstract class MXActivity
        extends AppCompatActivity
        implements MvpView, AlertDialogFragment.OnClickListener {

    /**
     * Activity state codes with the consecutive values 1000, 1001 and 1002.
     */
    public final static int RUNNING = 1000;
    public final static int PAUSED = 1001;
    public final static int DESTROYED = 1002;

    public static final String EXTRA_TITLE_RES_ID = "titleResId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_RAW_DATA = "data";
    public static final String EXTRA_HIDE_NEGIATIVE = "negativeHidden";
    public static final String EXTRA_FINISH_ACTIVITY = "finishActivity";

    /**
     * Dialog IDs are offsets from this base: 100 for the alert dialog, 101 for the alert-action
     * dialog and 102 for the input dialog.
     */
    public static final int FRAMEWORK_DLG_BASE = 100;
    public static final int ALERT_DLG_ID = FRAMEWORK_DLG_BASE + 0;
    public static final int ALERT_ACTION_DLG_ID = FRAMEWORK_DLG_BASE + 1;
    public static final int INPUT_DLG_ID = FRAMEWORK_DLG_BASE + 2;

    private final static String logTag = MXActivity.class.getSimpleName();

    public interface IMenuPressedListener {
        public boolean onMenu();
    }

    public interface IBackPressedListener {
        public boolean onBack();
    }

    public interface IBackStackChangedListener {
        public void onBackStackChanged();
    }

    /**
     * Set by subclasses; onDestroy passes it to AndroidUtils.unbindDrawables.
     */
    protected View mRootView;

    /**
     * True between onPause and the next onResume; showDialog and pop read it to choose between
     * acting now and waiting.
     */
    protected boolean mIsPaused;

    /**
     * Records a pop requested while paused. onResume performs it and clears the flag, so several
     * pops requested while paused collapse into one.
     */
    protected boolean mIsPop;

    protected ViewStub mViewStub;
    protected ActionBarView mActionBar;
    /**
     * Dialogs requested while paused, keyed by tag. Insertion order is kept so onResume shows them
     * in request order. A second request with the same tag replaces the queued dialog and keeps
     * its place.
     */
    private LinkedHashMap<String, DialogFragment> pendingDialogs = new LinkedHashMap<String, DialogFragment>();    

    static {
        // load required resources
        final ApplicationDelegate app = ApplicationDelegate.getInstance();

        // init internal SDK
        app.initInternalSDK();
    }

    /**
     * Forwards fragment back-stack changes to the overridable onSystemBackStackChanged hook. It is
     * registered in onCreate and removed in onDestroy.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public final void onBackStackChanged() {
            onSystemBackStackChanged();
        }
    };

    protected void onSystemBackStackChanged() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no initialized application delegate the activity finishes and returns before all
        // the setup below, including registering the back-stack listener.
        if (!ApplicationDelegate.isInitialized() && !isFinishing()) {
            // crash case
            finish();
            return;
        }

        // The PDF library's Global is set up with this activity only when the enable_native_pdf
        // flag is on.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf)) {
        	Global.Init(this);
        }

        /*
         * FLAG_SECURE to prohibit screenshots and to block the content from appearing in non-secure
         * displays (such as USB port) or to block the content from showing up in the overview
         */
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_screenshot)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        super.getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        // Phones are locked to portrait unless a subclass returns true from isAutoRotate; other
        // devices keep their default orientation.
        if (AndroidUtils.isPhone(this) && !isAutoRotate()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Change the statusbar color base on the branding color on L and higher version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(isNeedSetStatusBarColor()) {
                Window window = getWindow();
                // The window must draw the system bar backgrounds for setStatusBarColor to take
                // effect, so this flag is added first.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int statusColor = OrgBranding.getInstance().getBrandingColor();
                // The status bar shows a darkened form of the branding colour, with 0.15 as the
                // amount passed to ColorUtils.darker.
                int lessBrighterColor = ColorUtils.darker(statusColor, 0.15f);
                window.setStatusBarColor(lessBrighterColor);
            }
        }
    }

    protected boolean isAutoRotate() {
        return false;
    }

    protected boolean isNeedSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume so that dialogs or pops requested while the fragments
        // resume run at once.
        mIsPaused = false;
        super.onResume();

        // pop/push dialogs
        for (String key : pendingDialogs.keySet()) {
            DialogFragment dialog = pendingDialogs.get(key);
            dialog.show(getSupportFragmentManager(), key);
        }

        pendingDialogs.clear();

        if (mIsPop) {
            mIsPop = false;
            getSupportFragmentManager().popBackStack();
        }

        // Marks this as the top activity; onDestroy clears the mark only if it still points here.
        ApplicationDelegate.setTopActivity(this);
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so that requests made while pausing are already put off.
        mIsPaused = true;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(this);
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void showError(final String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("static-access")
    protected void attachConfiguration() {
        // The fragment now in R.id.layout_stack drives both bars. It becomes the action bar's
        // click listener if it handles clicks. As a SimpleBarConfigurationFactory it supplies the
        // action bar setup. As a SimpleBottomBarConfigurationFactory it configures the bottom bar
        // stub.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        if (mActionBar != null) {
            if (fragment instanceof View.OnClickListener) {
                mActionBar.setOnClickListener((View.OnClickListener) fragment);
            }
        }
        if (fragment instanceof SimpleBarConfigurationFactory) {
            SimpleBarConfiguration config = ((SimpleBarConfigurationFactory) fragment)
                    .getBarConfiguration(isRootView());
            // A null configuration leaves the action bar as it was, while a fragment that is not a
            // factory hides it.
            if (config != null) {
                if (mActionBar != null) {
                    mActionBar.setActionBarConfiguration(config);
                    mActionBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (null != mActionBar) {
                mActionBar.setVisibility(View.GONE);
            }
        }

        if (fragment instanceof SimpleBottomBarConfigurationFactory) {
            SimpleBottomBarConfiguration config = ((SimpleBottomBarConfigurationFactory) fragment)
                    .getBottomBarConfiguration(isRootView());
            if (config != null) {
                config.configure(mViewStub);
            }
        }
    }

    /**
     * Check whether the top page is root view or not
     *
     * @return true, the top view as root view; false, the top view is not root view.
     */
    public boolean isRootView() {
        // With 0 or 1 back-stack entries, for example after a single push, the top page counts as
        // root. After a second push the count is 2 and this returns false.
        return getSupportFragmentManager().getBackStackEntryCount() <= 1;
    }

    public void push(Class<? extends Fragment> clz) {
        push(clz, null);
    }

    public void push(Class<? extends Fragment> clz, Bundle args) {
        Fragment fragment = Fragment.instantiate(this, clz.getName(), args);
        push(fragment);
    }

    public void push(Fragment fragment) {
        push(fragment, null);
    }

    public void push(Fragment fragment, String tag) {
        // Pushes go into R.id.layout_stack unless a container ID is passed.
        addFragment(fragment, tag, R.id.layout_stack);
    }

    public void push(final Class<? extends Fragment> clz, int containerId) {
        push(clz, null, containerId);
    }

    public void push(final Class<? extends Fragment> clz, Bundle args, int containerId) {
        Fragment fragment = Fragment.instantiate(this, clz.getName(), args);
        push(fragment, containerId);
    }

    public void push(Fragment fragment,int containerId) {
        addFragment(fragment, null, containerId);
    }

    private void addFragment(Fragment fragment, String tag, final int layoutId) {
        // A null fragment is ignored, so nothing reaches the back stack.
        if (fragment == null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added over the previous one rather than replacing it, and the
        // transaction goes on the back stack under the same tag so a pop removes it.
        transaction.add(layoutId, fragment, tag);

        int transition = FragmentTransaction.TRANSIT_NONE;

        transaction.setTransition(transition);
        transaction.addToBackStack(tag);
        // commit() schedules the transaction instead of running it at once, so the new fragment is
        // not yet in the manager when push returns.
        transaction.commit();
    }

    public boolean isTopView(Class<? extends Fragment> clz) {
        // True only when a fragment fills R.id.layout_stack and is an instance of clz or of a
        // subclass of it.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        if ((top != null) && clz.isInstance(top)) {
            return true;
        } else {
            return false;
        }

    }

    public void pop() {
        // Pops at once while running; while paused it only sets mIsPop, and onResume pops later.
        if (!mIsPaused) {
            mIsPop = false;
            getSupportFragmentManager().popBackStack();
        } else {
            mIsPop = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AndroidUtils.unbindDrawables(mRootView);

        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        // Another activity may already have set itself as top in its onResume, so the mark is
        // cleared only if it is still this one.
        if (ApplicationDelegate.getTopActivity() == this) {
            ApplicationDelegate.setTopActivity(null);
        }

        MXProgressHUD.destory(this);
    }

    /**
     * Empty alert dialog callbacks for subclasses to override.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {

    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialogFragment) {

    }

    @Override
    public void onClickNegative(AlertDialogFragment dialogFragment) {

    }

    /**
     * Shows the dialog at once while running; while paused it is queued under its tag until
     * onResume.
     */
    public void showDialog(DialogFragment dialogFragment, String tag) {
        Log.i(logTag, "showDialog(), tag={}, mIsPaused={}",tag,mIsPaused);
        if (mIsPaused) {
            pendingDialogs.put(tag, dialogFragment);
        } else {
            dialogFragment.show(super.getSupportFragmentManager(), tag);
        }
    }
    
    protected Fragment findFragmentById(int resId) {
    	Fragment fragment = getSupportFragmentManager().findFragmentById(resId);
    	return fragment;
    }

	protected Fragment findFragmentByTag(String tag){
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		return fragment;
	}

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context first. The result is then wrapped so that this
        // activity's resources and layout inflation go through MXContextWrapper.
        super.attachBaseContext(MXContextWrapper.wrap(LocaleManager.setLocale(newBase), this));
    }
}
