/*
 * Supplies the list-item view for the device contacts source. onCreateView inflates the item
 * layout and keeps it in contentView, and onViewCreated then sets its logo and title, so
 * onCreateView must run first. initialize and onViewDestroyed do nothing.
 */
package com.belrazo.binder.ui.provider;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.sdk.R;

/**
 * Device contacts provider implementation.
 */
public class DeviceContactsProviderImpl implements ContactServiceProvider {

    private View contentView;

    @Override
    public void initialize(MvpPresenter presenter) {
    }

    @Override
    public View onCreateView(Fragment fragment, LayoutInflater inflater) {
        // With a null parent the root's layout params are not applied against any container. The
        // view is kept so onViewCreated can fill it.
        contentView = inflater.inflate(R.layout.item_other_contact_list, null);
        return contentView;
    }

    @Override
    public void onViewCreated() {
        // The logo is set as a background resource rather than an image source.
        RoundedImageView logoIV = (RoundedImageView) contentView.findViewById(R.id.iv_logo);
        logoIV.setBackgroundResource(R.drawable.contacts_cell_phone);
        TextView titleTV = (TextView) contentView.findViewById( R.id.tv_title);
        titleTV.setText(R.string.Mobile_Contacts);
    }

    @Override
    public void onViewDestroyed() {

    }
}
