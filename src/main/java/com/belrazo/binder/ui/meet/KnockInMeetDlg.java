/*
 * Shows a bottom-anchored dialog telling the host that someone is waiting to join a meeting, in
 * one of two layouts: deny and approve buttons, or a tappable bottom bar. The Builder gathers the
 * text, a second name, a count and an approve flag into the arguments bundle and hands the click
 * and cancel listeners to the new instance. onViewCreated reads those arguments to pick one of the
 * three setMsg variants and attaches the shared click listener. The listeners are held only in
 * fields, not in the arguments bundle, so only the bundle's content is restored with the fragment.
 */
package com.belrazo.binder.ui.meet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class KnockInMeetDlg extends DialogFragment {

    /**
     * These views stay null until onViewCreated runs, which is why each setMsg variant does
     * nothing before the view exists.
     */
    private TextView messageView;
    private Button denyButton;
    private Button approveButton;
    private LinearLayout bottomLayout;
    private LinearLayout buttonLayout;
    /**
     * One listener serves the deny button, the approve button and the bottom bar, so the caller
     * tells them apart by the clicked view; it is attached only in onViewCreated, so it must be
     * set before the view is created.
     */
    private View.OnClickListener clickListener;
    private OnCancelListener cancelListener;

    /**
     * The instance has no arguments and no listeners, so onViewCreated sets no message and
     * attaches a null click listener.
     */
    public static DialogFragment newInstance() {
        return new KnockInMeetDlg();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog title bar and applies the Holo light dialog theme.
        super.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.knock_in_meet_dlg, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) view.findViewById(R.id.tv_msg);
        denyButton = (Button) view.findViewById(R.id.btn_deny);
        approveButton = (Button) view.findViewById(R.id.btn_approve);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom);
        buttonLayout = (LinearLayout) view.findViewById(R.id.btn_layout);

        // Example: showApprove false, message "Ann", no message2, count 3 takes the count variant;
        // TextUtils.isEmpty is true for null, so a missing message2 also leads there, and a
        // missing count reads as 0.
        Bundle args = getArguments();
        if (args != null) {
            if (args.getBoolean("showApprove")) {
                setMsg(args.getString("message"));
            } else {
                if (TextUtils.isEmpty(args.getString("message2"))) {
                    setMsg(args.getString("message"), args.getInt("count"));
                } else {
                    setMsg(args.getString("message"), args.getString("message2"));
                }
            }
        }

        denyButton.setOnClickListener(clickListener);
        approveButton.setOnClickListener(clickListener);
        bottomLayout.setOnClickListener(clickListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pins the window to the bottom at full width, with a height computed by UIDevice.dip2px
        // from 144; this runs in onStart because the dialog window exists only by then.
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, UIDevice.dip2px(getContext(), 144));
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Approve layout: puts msg into the waiting-to-join-your-meet string, shows the button row and
     * hides the bottom bar.
     */
    public void setMsg(final String msg) {
        if (messageView != null) {
            messageView.setText(getString(R.string.Msg_waiting_join_your_meet, msg));
            buttonLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Count layout: hides the buttons, shows the tappable bottom bar, and formats msg and count
     * into the waiting-to-join string.
     */
    public void setMsg(final String msg, final int count) {
        if (messageView != null) {
            buttonLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            messageView.setText(ApplicationDelegate.getString(R.string.Msg_waiting_join, msg, count));
        }
    }

    /**
     * Two-name layout: same visibility as the count layout, with msg and name as the two format
     * arguments.
     */
    public void setMsg(String msg, String name) {
        if (messageView != null) {
            buttonLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            messageView.setText(ApplicationDelegate.getString(R.string.x_and_x_want_to_join_your_meet, msg, name));
        }
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the host saved its state, but
     * that add can then be lost on restore; any exception is printed and swallowed, so the caller
     * gets no sign of failure.
     */
    public void showDialog(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the dialog is cancelled, such as by back press, not when it is dismissed in code.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public static class Builder {
        private Bundle args = new Bundle();

        public Builder setOnClickListener(View.OnClickListener clickListener) {
            return this;
        }

        public Builder message(String message) {
            args.putString("message", message);
            return this;
        }

        public Builder message2(String message) {
            args.putString("message2", message);
            return this;
        }

        /**
         * Passing null here throws a NullPointerException when the Boolean is unboxed.
         */
        public Builder showApprove(Boolean showApprove) {
            args.putBoolean("showApprove", showApprove);
            return this;
        }

        public Builder count(int count) {
            args.putInt("count", count);
            return this;
        }

        /**
         * Each call makes a new dialog but shares this builder's bundle, so later builder calls
         * also change arguments already given out.
         */
        public KnockInMeetDlg build(View.OnClickListener clickListener, OnCancelListener cancelListener) {
            KnockInMeetDlg instance = new KnockInMeetDlg();
            instance.setOnClickListener(clickListener);
            instance.setOnCancelListener(cancelListener);
            instance.setArguments(args);
            return instance;
        }

    }

    public interface OnCancelListener {
        void onCancel();
    }
}
