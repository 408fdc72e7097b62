package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface ExistChecklistView extends MvpView {

    void setListData(List<ChecklistTemplate> items);
}
