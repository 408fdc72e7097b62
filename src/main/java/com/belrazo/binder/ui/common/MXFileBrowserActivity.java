package com.belrazo.binder.ui.common;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.util.AndroidUtils;

public class MXFileBrowserActivity extends MXStackActivity {

    @Override
    public void onBackPressed() {
        // With more than one fragment stacked, Back moves up one folder level when the top
        // fragment is a browser that has a parent level, and otherwise pops the whole fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Fragment fragment = getTopFragment();
            if(fragment instanceof FileBrowserFragment && ((FileBrowserFragment)fragment).isOnTop()){
                ((FileBrowserFragment)fragment).onBack();
            }else{
                pop();
            }
        } else {
            finish();
            // On tablets the closing transition animation is turned off.
            if (AndroidUtils.isTablet(this)) {
                overridePendingTransition(0, 0);
            }
        }
    }
}
