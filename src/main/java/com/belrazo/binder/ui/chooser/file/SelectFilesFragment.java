/*
 * Lets the user browse a binder's folders and pick files, then hands the picked files to the
 * presenter. The presenter is told when the view is created and when the folder changes, and fills
 * the list through setListItems, which rebuilds the adapter rows and filters files by the optional
 * page-type white list. Folder taps navigate by updating currentFolder and the action bar's left
 * button. Check events go to the adapter, whose selected list decides whether the bold Select
 * button shows. Back steps up to the parent folder until the root, where control returns to the
 * activity.
 */
package com.belrazo.binder.ui.chooser.file;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectFilesFragment extends MvpFragment<SelectFilesPresenter> implements
        View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory,
        FilesAdapter.OnFileItemClickListener, SelectFilesView,
        DividerItemDecoration.OnDividerListener {

    /**
     * Argument key for an Integer list of allowed page types; when present, a file is listed only
     * if its first page's type is in the list, and without it every file is listed.
     */
    public final static String ARG_PAGE_TYPE_WHITE_LIST = "page_type_white_list";
    private BinderObject binderObject;
    /**
     * null means the binder root; navigation, the Back button and onBack all branch on this.
     */
    private BinderFolder currentFolder = null;
    private RecyclerView recyclerView;
    private SelectFilesAdapter adapter;
    /**
     * Set from the landscaped flag in the bar configuration; when true, navigateToFolder swaps the
     * left button between Back and Cancel.
     */
    private boolean selectMode;
    private RequestBuilder<Drawable> requestBuilder;
    private ActionBarView actionBar;
    private ArrayList<Integer> pageTypeWhiteList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without binder_id no BinderObject is made, the presenter is initialised with null, and
        // navigateToFolder later does nothing.
        String mBinderId = getArguments().getString("binder_id", null);
        pageTypeWhiteList = getArguments().getIntegerArrayList(ARG_PAGE_TYPE_WHITE_LIST);
        if (mBinderId != null) {
            binderObject = new BinderObject();
            binderObject.setObjectId(mBinderId);
        }
        // The presenter is created and initialised here, before the view exists; onViewCreated
        // attaches the view later.
        mPresenter = new SelectFilesPresenterImpl();
        mPresenter.initialize(binderObject);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getString("REQUEST_FROM");
        }
    }

    @Override
    public void onFileCellClick(View view, int position, long adapterViewId) {
        // Only folder rows react to a plain tap, by opening that folder; a tap on a file row does
        // nothing here.
        if (adapter == null) {
            return;
        }
        DecoratedFile decoratedFile = adapter.getItem(position);
        if (decoratedFile != null) {
            if (decoratedFile.isFolder()) {
                navigateToFolder((BinderFolder) decoratedFile.getSource());
                return;
            }
        }
    }

    @Override
    public void onFileCellSelected(View view, int position, long adapterViewId, boolean checked) {
        List<DecoratedFile> selectedFiles = null;
        if (adapter != null) {
            // The adapter returns its live selection; the Select button shows in bold while it
            // holds any file and hides once it is empty.
            selectedFiles = adapter.setSelectedFilesByPosition(position, checked);
        }
        if (actionBar != null) {
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                actionBar.showRightButtonAsBold(R.string.Select);
            } else {
                actionBar.hideRightButton();
            }
        }
    }

    @Override
    public void onFileInfoClick(View view, int position, long adapterViewId) {
        //Do nothing for select files.
    }

    @Override
    public void onViewModeClick(View view, int position, long adapterViewId) {
        //Do nothing for select files.
    }

    @Override
    public void onFileUploadCanceled(View view, int position, long adapterViewId) {
        //Do nothing for select files.
    }

    @Override
    public void declineSignFile(int position) {
        //Do nothing for select files.
    }

    @Override
    public void signFile(int position) {
        //Do nothing for select files.
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The left button's tag, set in the bar configuration or in navigateToFolder, tells Back
        // from Cancel.
        if (id == R.id.btn_left_text) {
            String tag =  (String)view.getTag();
            if ("back".equals(tag)) {
                // Back goes to the parent folder while inside a folder and pops the fragment at
                // the root; Cancel closes the UI with result code 0 and no data.
                if (currentFolder != null) {
                    navigateToFolder(currentFolder.getParent());
                } else {
                    UIDevice.popFragment(getActivity());
                }
            } else if ("cancel".equals(tag)) {
                UIDevice.destroyAdaptiveUIForResult(getActivity(), 0, null);
            }
        } else if (id == R.id.btn_right_text) {
            if (adapter != null) {
                // The selection and the original arguments go to the presenter before the UI is
                // closed.
                List<DecoratedFile> files = adapter.getSelectedFiles();
                mPresenter.onFilesSelected(files, getArguments());
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean landscaped) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView bar) {
                // A landscaped configuration turns on selectMode and starts with Cancel on the
                // left; otherwise a Back button is shown. The Select button stays hidden until a
                // file is checked.
                selectMode = landscaped;
                actionBar = bar;
                bar.setTitle(R.string.Select_Files);
                if (landscaped) {
                    bar.showLeftButtonAsNormal(R.string.Cancel, "cancel");
                } else {
                    bar.showDefaultBackButton("back", R.string.Back);
                }
                bar.hideRightButton();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialize the recyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Thumbnails skip Glide's disk cache, fit inside the view, cross-fade in and fall back to
        // the unknown-file drawable on error.
        requestBuilder = Glide.with(ApplicationDelegate.getContext())
                .asDrawable()
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                        .centerInside()
                        .error(R.drawable.file_unknownfile))
                .transition(DrawableTransitionOptions.withCrossFade());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ApplicationDelegate.getContext(), null);
        dividerItemDecoration.setOnDividerListener(this);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SelectFilesAdapter(this, requestBuilder);
        // Selection mode, single selection and uploading selectability are set before the adapter
        // is attached, and the presenter hears of the view only at the end, so setListItems finds
        // the adapter ready rather than returning early.
        adapter.setSelectable(true);
        adapter.setSingleSelection(isSingleSelect());
        adapter.setUploadingSelectable(getArguments().getBoolean("uploading_select", false));
        recyclerView.setAdapter(adapter);
        View bottomContainer = view.findViewById(R.id.bottom_container);
        bottomContainer.setVisibility(View.GONE);

        mPresenter.onViewCreate(this);
    }

    @Override
    public boolean isDividerEnabled(RecyclerView parent, int itemPos, long adapterViewId) {
        if (adapter == null) {
            return false;
        }
        DecoratedFile file = adapter.getItem(itemPos);
        if (file == null) {
            return false;
        }
        // Dividers are drawn only under file rows; headers, folders and positions outside the list
        // get none.
        return !file.isFolderHeader()
                && !file.isFileHeader()
                && !file.isFolder();
    }


    @Override
    public boolean onBack() {
        // Returning true consumes the back press while inside a folder; at the root, false lets
        // the activity handle it.
        if (currentFolder != null) {
            navigateToFolder(currentFolder.getParent());
            return true;
        }
        return false;
    }

    private void navigateToFolder(BinderFolder folder) {
        // Needs a binder; without one, taps and back never change currentFolder.
        if (binderObject == null) {
            return;
        }
        currentFolder = folder;
        // The left button changes only in selectMode: Back inside a folder, Cancel at the root,
        // where folder is null.
        if (selectMode && actionBar != null) {
            if (folder != null) {
                actionBar.showDefaultBackButton("back", R.string.Back);
            } else {
                actionBar.showLeftButtonAsNormal(R.string.Cancel, "cancel");
            }
        }
        mPresenter.openFolder(folder);
    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        if (adapter == null) {
            return;
        }
        // After clearing, selection mode and single selection are applied again from the
        // arguments.
        adapter.clear();
        adapter.setSelectable(true);
        adapter.setSingleSelection(isSingleSelect());
        // Folders are added as given; add inserts the Folders header before the first one.
        if (folders != null) {
            Iterator<BinderFolder> iterator = folders.iterator();
            while (iterator.hasNext()) {
                BinderFolder folder = iterator.next();
                adapter.add(folder);
            }
        }
        if (files != null) {
            for (BinderFile file : files) {
                boolean canAdd = false;
                if (file != null) {
                    // With a white list, a file needs a first page whose type equals a listed
                    // value, and a file with no first page is dropped. Example: list [3] keeps a
                    // file whose first page type is 3 and drops one of type 5. Null files are
                    // always skipped.
                    if (pageTypeWhiteList != null) {
                        BinderPage page = file.getFirstPage();
                        boolean matched = false;
                        if (page != null) {
                            for (Integer type : pageTypeWhiteList) {
                                if (type.intValue() == page.getType()) {
                                    matched = true;
                                    break;
                                }
                            }
                        }
                        if (matched) {
                            canAdd = true;
                        }
                    } else {
                        canAdd = true;
                    }
                }
                if (canAdd) {
                    adapter.add(file);
                }
            }
        }
        // Rows were appended unsorted; sort() orders them and also notifies the view of the
        // rebuilt list.
        adapter.sort();
    }

    @Override
    public void closeView() {
        // Closes without a result code, unlike Cancel in onClick.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private boolean isSingleSelect() {
        // Read from the arguments on each call; a missing key means multi selection.
        return getArguments().getBoolean("single_select", false);
    }
}
