package com.belrazo.binder.ui.location;

import com.belrazo.binder.ui.base.MvpView;
import java.util.ArrayList;

public interface LocationView extends MvpView {

    void showList(boolean visible);

    void setPlace(MXPlace place, boolean animate, boolean isCurrentLocation);

    void setListItems(ArrayList<MXPlace> list);

    void setFilePath(String originalPath, String thumbnailPath);

    void closeForResult();

    void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter);

    void setSearchResultListItems(ArrayList<MXPlace> list);

    void setAddressText();

    void clearListItems();
}
