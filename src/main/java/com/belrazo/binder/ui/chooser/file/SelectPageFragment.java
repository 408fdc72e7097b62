/*
 * Shows a binder's folders and files in a grid for picking one item, lets the user step into
 * folders and back out, and hands the picked item's thumbnail back when the flow closes. onCreate
 * builds the adapter and presenter from the binder_id argument. onViewCreated wires the grid and
 * then starts the presenter, which answers through setListItems, and that call refills and sorts
 * the adapter. Folder moves go through navigateToFolder, which keeps currentFolder in step with
 * the presenter; the left bar button climbs to the parent or pops the fragment, and the right one
 * closes the flow.
 */
package com.belrazo.binder.ui.chooser.file;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.List;

public class SelectPageFragment extends MvpFragment<SelectPagePresenter> implements
        View.OnClickListener,
        SimpleBarConfigurationFactory,
        FilesAdapter.OnFileItemClickListener,
        SelectPageAdapter.OnPreviewClickListener,
        SelectPageView {
    private final static String TAG = SelectPageFragment.class.getSimpleName();

    private BinderObject binder;
    private BinderFolder currentFolder = null;
    private RecyclerView recyclerView;
    private SelectPageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null; without a binder_id the binder stays null, and
        // navigateToFolder then ignores every folder.
        String binderId = getArguments().getString("binder_id", null);
        if (binderId != null) {
            binder = new BinderObject();
            binder.setObjectId(binderId);
        }

        // The fragment serves as both listeners; the adapter is built here so it exists before
        // onViewCreated attaches it.
        adapter = new SelectPageAdapter(this, this);

        mPresenter = new SelectPagePresenterImpl();
        mPresenter.initialize(binder);
    }

    @Override
    public void onPreviewClick(DecoratedFile item) {
        Log.d(TAG, "onPreviewClick()");
        // The intent is always passed on. It carries the thumbnail path as data and the item's
        // name under binder_cover_image only when the path is non-empty, so a null item or a
        // missing thumbnail closes with an empty intent.
        Intent data = new Intent();
        if (item != null) {
            String cover = item.getThumbnailPath();
            if (!TextUtils.isEmpty(cover)) {
                data.setData(Uri.parse(cover));
                data.putExtra("binder_cover_image", item.getName());
            }
        }
        UIDevice.destroyAdaptiveUI(getActivity(), -1, data);
    }

    @Override
    public void onFileCellClick(View view, int position, long id) {
        Log.d(TAG, "onFileCellClick() begin");
        if (adapter == null) {
            return;
        }
        // getItem returns null out of range. Only folder rows react, and their source is cast to
        // BinderFolder; file rows do nothing here.
        final DecoratedFile item = adapter.getItem(position);

        if (item != null) {
            if (item.isFolder()) {
                navigateToFolder((BinderFolder) item.getSource());
            }
        }
        Log.d(TAG, "onFileCellClick() end");
    }

    @Override
    public void onFileInfoClick(View view, int position, long id) {

    }

    @Override
    public void onViewModeClick(View view, int position, long id) {

    }

    @Override
    public void onFileUploadCanceled(View view, int position, long id) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_page, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.pages_thumb_grid_columns));
        // Header rows span the full width and every other row takes one column; with no adapter,
        // every row spans the full width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                return (adapter != null && !adapter.isHeader(pos)) ? 1 : layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Started after the adapter is attached, so the first setListItems fills a list that is
        // already on screen.
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {

        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView barView) {
                barView.setTitle(R.string.Select_Page);
                barView.showDefaultBackButton(R.string.Back);
                barView.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Left button inside a folder: go to its parent. That parent may be null, which clears
        // currentFolder so the next press pops this fragment. Left button at the top: pop. Right
        // button: close the flow.
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            if (currentFolder != null) {
                navigateToFolder(currentFolder.getParent());
            } else {
                UIDevice.popFragment(getActivity());
            }
        } else if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Does nothing without a binder; otherwise records the folder before asking the presenter to
     * list it, so onClick's back logic sees the new folder.
     */
    private void navigateToFolder(final BinderFolder folder) {
        if (binder == null) {
            return; //ignore
        }

        currentFolder = folder;
        mPresenter.openFolder(folder);
    }


    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        if (folders != null) {
            for (BinderFolder folder: folders) {
                adapter.add(folder);
            }
        }
        if (files != null) {
            for (BinderFile file: files) {
                adapter.add(file);
            }
        }
        adapter.sort();
    }

    @Override
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void declineSignFile(int position) {
    }

    @Override
    public void signFile(int position) {
    }

    @Override
    public void onFileCellSelected(View view, int position, long id, boolean selected) {
    }
}
