/*
 * Hosts a stack of fragments in one container, starting from a primary fragment whose class name
 * and arguments come from the launching Intent. On first creation that fragment is instantiated
 * and pushed under a fixed tag; after a restore it is found by that tag instead, and in either
 * case the action bar is hidden unless the fragment implements SimpleBarConfigurationFactory. Back
 * presses go to the top fragment first, then pop one entry, or finish the activity when at most
 * one remains. When the primary arguments ask for it, touch dispatch also hides the soft keyboard
 * on taps outside the focused view.
 */
package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearFocusInterface;
import com.belrazo.sdk.R;

/**
 * <p/>
 * An Activity class for supporting fragment stack management
 */
public class MXStackActivity extends MXActivity {

    /**
     * Intent extras read at creation: the fragment class name, its argument Bundle, and a flag
     * that selects the full-screen theme on tablets.
     */
    public static final String EXTRA_PRIMARY_FRAGMENT_CLAZZ = "primary_fragment_clazz";
    public static final String EXTRA_PRIMARY_FRAGMENT_ARGS = "primary_fragment_args";
    public static final String EXTRA_FORCE_FULLSCREEN = "force_fullscreen";

    /**
     * Tag under which the primary fragment is pushed and later found again after a restore.
     */
    public static final String TAG_PRIMARY_FRAGMENT = "fragment_tag_primary";
    /**
     * Read from the primary fragment's argument Bundle, not from the Intent extras directly, to
     * turn on keyboard hiding for outside taps.
     */
    public static final String EXTRA_NEED_CLEAR_FOCUS_FOR_EDITTEXT = "extra_need_clear_focus_for_edittext";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme runs before super.onCreate so the theme applies to the views created there;
        // both the Intent flag and a tablet are required.
        if (isFullScreen() && AndroidUtils.isTablet(this)) {
            setTheme(R.style.MXTheme);
        }

        super.onCreate(savedInstanceState);

        setFinishOnTouchOutside(false);

        mRootView = getLayoutInflater().inflate(R.layout.activity_stack, null);

        setContentView(mRootView);
        mActionBar = (ActionBarView) findViewById(R.id.action_bar);
        mViewStub = (ViewStub) findViewById(R.id.view_stub);

        // Runs after the action bar is looked up because it may hide it.
        addPrimaryFragmentToStack(savedInstanceState);

    }

    protected Fragment getTopFragment() {
        return findFragmentById(R.id.layout_stack);
    }

    /**
     * Calls pop() entryCount minus 1 times to leave the bottom entry; for example with 4 entries
     * pop() is called 3 times. The count is read once up front, so the loop bound stays fixed
     * while entries are popped.
     */
    public void showRootView() {
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (entryCount > 1) {
            for (int i = 1; i < entryCount; i++) {
                pop();
            }
        }
    }

    protected boolean isFullScreen() {
        Intent baseIntent = getIntent();
        return baseIntent != null && baseIntent.getBooleanExtra(EXTRA_FORCE_FULLSCREEN, false);
    }

    @Override
    protected boolean isNeedSetStatusBarColor() {
        if (AndroidUtils.isTablet(this)) {
            return false;
        } else {
            return super.isNeedSetStatusBarColor();
        }
    }

    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        Fragment fragment = null;
        // A null savedInstanceState means a fresh start. On restore the fragment manager has
        // already recreated the stack, so the tag lookup is used instead of pushing again.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                String fragmentClazz = intent.getStringExtra(EXTRA_PRIMARY_FRAGMENT_CLAZZ);
                Bundle fragmentArgs = intent.getBundleExtra(EXTRA_PRIMARY_FRAGMENT_ARGS);
                // With no class name nothing is pushed and fragment stays null, which then hides
                // the action bar.
                if (!TextUtils.isEmpty(fragmentClazz)) {
                    fragment = Fragment.instantiate(this, fragmentClazz, fragmentArgs);
                    push(fragment, TAG_PRIMARY_FRAGMENT);
                }
            }
        } else {
            fragment = FragmentUtil.findFragmentByTag(getSupportFragmentManager(), TAG_PRIMARY_FRAGMENT);
        }

        if (!(fragment instanceof SimpleBarConfigurationFactory)) {
            mActionBar.setVisibility(View.GONE);
        }
    }

    public ActionBarView getActionBarView() {
        return mActionBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachConfiguration();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (null != mRootView) {
            AndroidUtils.hideSoftKeyboard(this, mRootView);
        }
    }


    @Override
    protected void onSystemBackStackChanged() {
        // Reapplies configuration whenever the stack changes, then tells the new top fragment if
        // it implements the listener interface.
        super.attachConfiguration();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        if (fragment instanceof MXActivity.IBackStackChangedListener) {
            ((MXActivity.IBackStackChangedListener) fragment).onBackStackChanged();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getTopFragment();
        // Starts true so fragments without the interface get the default handling; an onBack that
        // returns true means the fragment consumed the press.
        boolean intercept = true;
        if (fragment instanceof IBackPressedListener) {
            intercept = !((IBackPressedListener) fragment).onBack();
        }
        if (intercept) {
            FragmentManager fm = super.getSupportFragmentManager();
            if (null != fm) {
                int entryCount = fm.getBackStackEntryCount();
                // With more than one entry the top is popped synchronously; with one or zero the
                // activity finishes, and on tablets the exit animation is suppressed by passing 0,
                // 0.
                if (entryCount > 1) {
                    fm.popBackStackImmediate();
                } else {
                    // only 1 entry is on stack, not the popup fragment
                    super.finish();
                    if (AndroidUtils.isTablet(this)) {
                        super.overridePendingTransition(0, 0);
                    }
                }
            }
        }
    }

    public boolean isBackOnLeft() {
        return mActionBar != null ? mActionBar.isBackOnLeft() : false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        //close soft keyboard when touch the blank view
        boolean needClearFocus = false;
        // The flag is looked up again from the Intent's primary argument Bundle on every touch
        // event.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(EXTRA_PRIMARY_FRAGMENT_ARGS);
            if (bundle != null) {
                needClearFocus = bundle.getBoolean(EXTRA_NEED_CLEAR_FOCUS_FOR_EDITTEXT, false);
            }
        }

        if (needClearFocus) {
            // On ACTION_DOWN the keyboard may be hidden before normal dispatch. Other actions go
            // to the window first and fall back to onTouchEvent when the window does not handle
            // them.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (isShouldHideInput(v, ev)) {
                    AndroidUtils.hideSoftKeyboard(this, v);
                }
                return super.dispatchTouchEvent(ev);
            }
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            return onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断点击的区域是否是关闭键盘的区域，点击到输入键盘不关闭
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a non-null focused view implementing ClearFocusInterface can qualify; anything else
        // returns false.
        if (v != null && (v instanceof ClearFocusInterface)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Bounds come from the view's position in the window plus its size; for example a view
            // at (10, 20) sized 100 by 40 spans x 10 to 110 and y 20 to 60. The strict comparisons
            // count a touch exactly on an edge as outside.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                // For a touch outside, the view's focusability is switched off and then back on in
                // touch mode, and true tells dispatchTouchEvent to hide the keyboard.
                v.setFocusable(false);
                v.setFocusableInTouchMode(true);
                return true;
            }
        }
        return false;
    }
}
