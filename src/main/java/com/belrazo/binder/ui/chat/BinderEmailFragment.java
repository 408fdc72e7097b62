package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.sdk.R;

/**
 * The email address of a chat: mail sent to it is posted in the chat. A tap copies it.
 */
public class BinderEmailFragment extends MXFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mx_binder_email, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String email = getArguments() != null ? getArguments().getString("binder_email") : null;
        TextView emailText = (TextView) view.findViewById(R.id.tv_binder_email);
        emailText.setText(email);
        emailText.setOnClickListener(v -> ClipboardUtil.copyToClipboard(getActivity(), email));
    }
}
