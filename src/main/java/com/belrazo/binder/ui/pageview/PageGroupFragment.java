/*
 * Fragment that shows the pages of one binder file in a MultiPagesContainer and closes its
 * adaptive UI on a preview tap or the close button. onCreate rebuilds the file from the parcelled
 * BinderFileVO under the "vo" argument, using a SignatureFile when the VO marks a sign file, and
 * hands it to a PageGroupPresenterImpl. Once the view exists, the presenter pushes the file's
 * pages back through setListItems. A preview tap posts the page on the event bus before closing.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.MultiPagesAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MultiPagesContainer;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class PageGroupFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory, MultiPagesAdapter.OnPreviewClickListener, PageGroupView {
    private MultiPagesContainer container2;
    private PageGroupPresenter presenter;
    private BinderFile file;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PageGroupPresenterImpl();
        BinderFileVO vo = getArguments() == null ? null : (BinderFileVO) Parcels.unwrap(getArguments().getParcelable("vo"));
        // Requires the "vo" argument; only the item id and object id are copied into the new
        // entity.
        if (vo.isSignFile()) {
            file = new SignatureFile();
        } else {
            file = new BinderFile();
        }
        file.setId(vo.getItemId());
        file.setObjectId(vo.getObjectId());
        presenter.initialize(file);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_page_group, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The container must be assigned before presenter.onViewCreate below, because the
        // presenter calls setListItems, which writes into it synchronously.
        container2 = (MultiPagesContainer) view.findViewById(R.id.multi_pages_container);
        container2.setOnPreviewClickListener(this);

        presenter.onViewCreate(this);

        view.findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isEmbedded) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(final ActionBarView actionBarView) {
                // isEmbedded is not used; the bar always shows the file's name, a left button and
                // a Close button.
                actionBarView.setTitle(file.getName());
                actionBarView.showLeftButton();
                actionBarView.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void setListItems(List<BinderPage> pages) {
        container2.setListItems(pages);
    }

    @Override
    public void onPreviewClick(BinderPage page) {
        // Carries the tapped page with action code 169 on the shared bus, posted before the
        // adaptive UI is torn down.
        ActionEvent ae = new ActionEvent(page, 169);
        BusProvider.getInstance().post(ae);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onPreviewSelected(BinderPage page, boolean select) {

    }

    @Override
    public void onClick(View v) {
        // Every click routed here closes the screen; the close button is the only view given this
        // listener.
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
