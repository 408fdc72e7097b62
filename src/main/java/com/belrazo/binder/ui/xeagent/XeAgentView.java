package com.belrazo.binder.ui.xeagent;

import android.view.View;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface XeAgentView extends MvpView {

    void setListItems(List<XeAgent> agents);

    void onShareDownloadLink(String downloadLink);

    void notifyItemsAdded(List<XeAgent> agents);

    void notifyItemsUpdated(List<XeAgent> agents);

    void notifyItemsDeleted(List<XeAgent> agents);

    void onCellClick(View view, IndexPath indexPath);
}
