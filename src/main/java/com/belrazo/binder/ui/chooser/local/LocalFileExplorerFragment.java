package com.belrazo.binder.ui.chooser.local;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.explorer.files.FileExplorerBaseFragment;
import net.explorer.files.FileExplorerUtil;
import net.explorer.files.FileInfo;

import org.parceler.Parcels;

/**
 * Local file chooser screen. The bar's right button reads Cancel while nothing is selected and
 * Import once files are selected; its tag decides what a click does.
 */
public class LocalFileExplorerFragment extends FileExplorerBaseFragment
        implements View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory, FileExplorerBaseFragment.OnFilesSelectedListener {
    private ActionBarView actionBarView;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Local);
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be an MXStackActivity. Until this runs, updateRightButton returns without
        // changing anything.
        actionBarView = ((MXStackActivity) getActivity()).getActionBarView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment as the selection listener, so later selection changes reach
        // selected().
        super.startSelectFiles(this);
        if (mFileViewInteractionHub != null) {
            // Sets the button from the current selection, e.g. one that survived a recreation,
            // instead of waiting for the next change.
            updateRightButton(mFileViewInteractionHub.getSelectedFiles());
        }
    }

    @Override
    public boolean onBack() {
        // True only when the hub handled back itself. Any false condition lets the activity
        // continue its own back handling.
        return !mBackspaceExit && FileExplorerUtil.isStorageReady() && mFileViewInteractionHub != null && mFileViewInteractionHub.onBackPressed();
    }

    @Override
    public void selected(ArrayList<FileInfo> files) {
        updateRightButton(files);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            // The tag was set by updateRightButton and is always a RightButtonTag.
            RightButtonTag tag = (RightButtonTag) v.getTag();
            if (tag == RightButtonTag.CANCEL) {
                UIDevice.destroyAdaptiveUI(getActivity());
            } else if (tag == RightButtonTag.UPLOAD) {
                if (mFileViewInteractionHub != null) {
                    BinderFolderVO selectedBinderFolderVO = Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
                    // When no folder was passed, the event carries a null folder.
                    ActionEvent event = new ActionEvent(selectedBinderFolderVO != null ? selectedBinderFolderVO.toBinderFolder() : null, 123);
                    Bundle bundle = new Bundle();
                    // REQUEST_FROM is null when the arguments lack that key.
                    bundle.putString("REQUEST_FROM", super.getArguments() != null && super.getArguments().containsKey("REQUEST_FROM") ? super.getArguments().getString("REQUEST_FROM") : null);
                    event.setArguments(bundle);
                    List files = mFileViewInteractionHub.getSelectedFiles();
                    // Only path strings are posted, not FileInfo objects. An empty or null
                    // selection posts an empty list.
                    List paths = new ArrayList();
                    if (files != null) {
                        Iterator<FileInfo> iterator = files.iterator();
                        while (iterator.hasNext()) {
                            FileInfo fileInfo = iterator.next();
                            paths.add(fileInfo.path);
                        }
                    }
                    event.setTag(paths);
                    BusProvider.getInstance().post(event);
                }

                // Closes the UI after an upload click, whether or not an event was posted.
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        }
    }

    private void updateRightButton(List<FileInfo> selectedFiles) {
        if (actionBarView == null) {
            return;
        }

        // An empty selection is treated like null, so the button falls back to Cancel.
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            actionBarView.showRightButtonAsNormal(R.string.Cancel, RightButtonTag.CANCEL);
            return;
        }

        actionBarView.showRightButtonAsNormal(R.string.Import, RightButtonTag.UPLOAD);
    }

    enum RightButtonTag {
        CANCEL, UPLOAD
    }

}
