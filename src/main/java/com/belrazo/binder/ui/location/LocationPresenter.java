package com.belrazo.binder.ui.location;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import java.util.ArrayList;

public interface LocationPresenter extends MvpPresenter<LocationView, UserBinder> {

    void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter);

    void showList(boolean visible);

    void setListItems(ArrayList<MXPlace> list);

    void setAddressText();

    void setSearchResultListItems(ArrayList<MXPlace> list);

    void showProgress();

    void hideProgress();

    void setPlace(MXPlace place, boolean animate, boolean current);

    void clearListItems();

    void setFilePath(String originalPath, String thumbnailPath);

    void closeForResult();
}
