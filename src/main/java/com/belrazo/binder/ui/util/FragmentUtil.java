/*
 * Wraps FragmentManager transactions that replace, add, show, hide and remove fragments in
 * R.id.layout_content_container or a caller-given container. Most methods log and return on a null
 * manager, commit with commitAllowingStateLoss and then call executePendingTransactions so the
 * change has run on return. navigateTo, addFragmentByTag and removeFragmentByTag use plain commit
 * instead. addFragmentByTag and both remove methods leave their transaction pending.
 */
package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class FragmentUtil {

    private static final String TAG = FragmentUtil.class.getSimpleName();
    public static final String NO_BACK_STACK = "noBackStack";

    public static final String ARGS_KEY_BACK_STACK_ENABLED = "backStackEnabled";

    private FragmentUtil() {
    }

    /**
     * Records the replacement on the back stack under backStack. fg must be non-null, and its
     * arguments are set to args even when args is null.
     */
    public static void navigateTo(FragmentManager fm, Fragment fg, String backStack, String tag,
            Bundle args) {
        if (fm == null) {
            Log.e(TAG, "navigateTo(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        fg.setArguments(args);
        ft.replace(R.id.layout_content_container, fg, tag);
        ft.addToBackStack(backStack);
        ft.commit();
        fm.executePendingTransactions();
    }

    /**
     * Like navigateTo but into container id, with no back-stack entry and allowing state loss;
     * args apply only when fg and args are both non-null.
     */
    public static void replaceFragmentById(FragmentManager fm, Fragment fg, Bundle args,
            String tag,
            int id) {
        if (fm == null) {
            Log.e(TAG, "replaceFragmentById(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        if (fg != null && args != null) {
            fg.setArguments(args);
        }
        ft.replace(id, fg, tag);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public static Fragment findFragmentByTag(FragmentManager fm, String tag) {
        if (fm != null && !TextUtils.isEmpty(tag)) {
            return fm.findFragmentByTag(tag);
        }
        return null;
    }

    /**
     * fm must be non-null here, unlike the tag lookup; removeFragmentById shares this
     * precondition.
     */
    public static Fragment findFragmentById(FragmentManager fm, int id) {
        return fm.findFragmentById(id);
    }

    public static void addFragment(FragmentManager fm, Fragment fg, Bundle args) {
        addFragment(fm, fg, args, null);
    }

    public static void addFragment(FragmentManager fm, Fragment fg, Bundle args, String tag) {
        addFragmentById(fm, fg, args, tag, R.id.layout_content_container);
    }

    /**
     * Adds fg with only a tag and no container view, and does not execute the commit, so a tag
     * lookup may miss it until pending transactions run.
     */
    public static void addFragmentByTag(FragmentManager fm, Fragment fg, String tag) {
        if (fm == null) {
            Log.e(TAG, "addFragmentByTag(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fg, tag);
        ft.commit();

    }

    public static void addFragmentById(FragmentManager fm, Fragment fg, Bundle args, String tag,
            int id) {
        addFragmentByIdWithAnimation(fm, fg, args, tag, id, 0);
    }

    public static void addFragmentById(FragmentManager fm, Fragment fg, Bundle args, int id) {
        addFragmentById(fm, fg, args, null, id);
    }

    public static void addFragmentById(FragmentManager fm, Fragment fg, int id) {
        addFragmentById(fm, fg, null, id);
    }

    public static void removeFragmentById(FragmentManager fm, int id) {
        Fragment fragment = findFragmentById(fm, id);
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * A null manager or empty tag finds nothing and returns.
     */
    public static void removeFragmentByTag(FragmentManager fm, String id) {
        Fragment fragment = findFragmentByTag(fm, id);
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
    }

    /**
     * A positive animation is used only as the enter animation. A null tag adds the fragment
     * untagged, and args replace its arguments only when non-null.
     */
    public static void addFragmentByIdWithAnimation(FragmentManager fm, Fragment fg, Bundle args,
            String tag,
            int id, int animation) {
        if (fm == null) {
            Log.e(TAG, "addFragmentById(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        if (animation > 0) {
            ft.setCustomAnimations(animation, 0);
        }

        if (args != null) {
            fg.setArguments(args);
        }

        if (tag == null) {
            ft.add(id, fg);
        } else {
            ft.add(id, fg, tag);
        }

        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public static void showFragmentWithAnimation(FragmentManager fm, Fragment fg, int animation) {
        if (fm == null) {
            Log.e(TAG, "showFragmentWithAnimation(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();

        if (animation > 0) {
            ft.setCustomAnimations(animation, 0);
        }

        ft.show(fg);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public static void hideFragmentWithAnimation(FragmentManager fm, Fragment fg, int animation) {
        if (fm == null) {
            Log.e(TAG, "hideFragmentWithAnimation(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();

        if (animation > 0) {
            // Here a positive animation is the exit animation, the mirror of
            // showFragmentWithAnimation.
            ft.setCustomAnimations(0, animation);
        }

        ft.hide(fg);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public static void addAndHideFragment(FragmentManager fm, Fragment fg, Bundle args,
            String tag, int id) {
        if (fm == null) {
            Log.e(TAG, "hideFragmentWithAnimation(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();

        if (args != null) {
            fg.setArguments(args);
        }

        if (tag == null) {
            ft.add(id, fg);
        } else {
            ft.add(id, fg, tag);
        }

        // Add and hide share one transaction, so the fragment is attached already hidden until
        // showFragmentWithAnimation reveals it.
        ft.hide(fg);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }
}
