package com.belrazo.binder.ui.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrazo.binder.ui.base.MXFragment;
import com.bumptech.glide.Glide;

/**
 * Shows a picture of a message (its "img_url") on a screen of its own.
 */
public class BBCodePreviewFragment extends MXFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String url = getArguments() != null ? getArguments().getString("img_url") : null;
        if (url != null) {
            Glide.with(this).load(url).into(imageView);
        }
        return imageView;
    }
}
