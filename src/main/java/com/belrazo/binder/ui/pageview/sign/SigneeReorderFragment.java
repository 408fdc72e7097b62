/*
 * Shows a dialog listing signees in a drag-sort list so the signing order can be changed. The
 * caller must call setData before the view is created, and setReorderListener before confirm. Each
 * drop rebuilds the shared signee list in place and refills the adapter. Confirm hands that same
 * list to the listener and dismisses. Cancel only dismisses, but since drops edit the list given
 * to setData, that list already holds any dragged order.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.drawable.CircleCrop;
import com.belrazo.binder.ui.drawable.CirclePlaceholder;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SigneeReorderFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "SigneeReorderFragment";

    private DragSortListView listView;
    private ArrayAdapter<BinderSignee> adapter;
    private List<BinderSignee> signees;

    private ReorderListener reorderListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is set, which is why the title bar is
        // removed here, ahead of the view being attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_reorder_signee, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (DragSortListView) view.findViewById(R.id.list_signee);
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                Log.i(TAG, "drop() called with: from = {}, to = {}", from, to);
                if (from == to) return;

                // The snapshot is needed because signees is cleared and refilled from it.
                List<BinderSignee> tmpList = new ArrayList<>(signees);
                signees.clear();
                for (int i = 0; i < tmpList.size(); ++i) {
                    if (i == from) {
                        continue;
                    }

                    if (i == to && from > to) {
                        BinderSignee signee = tmpList.get(from);
                        signees.add(signee);
                    }

                    BinderSignee signee = tmpList.get(i);
                    signees.add(signee);

                    if (i == to && from < to) {
                        signee = tmpList.get(from);
                        signees.add(signee);
                    }
                }
                // The adapter holds its own entries, so it is cleared and refilled to show the new
                // order and renumber the rows.
                adapter.clear();
                adapter.addAll(signees);

                adapter.notifyDataSetChanged();
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);

        adapter = new SigneeAdapter(getContext());
        // The adapter is filled once here from the list given to setData.
        adapter.addAll(signees);
        listView.setAdapter(adapter);
    }

    public void setData(List<BinderSignee> signees) {
        // The list is kept by reference and later reordered in place.
        this.signees = signees;
    }

    public void setReorderListener(ReorderListener listener) {
        this.reorderListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_confirm) {
            // Without a listener, confirm does nothing and the dialog stays open.
            if (reorderListener != null) {
                reorderListener.onReorderDone(signees);
                dismiss();
            }
        }
    }

    public interface ReorderListener {
        void onReorderDone(List<BinderSignee> signees);
    }

    /**
     * Renders each row with its 1-based position, the actor's avatar and full name.
     */
    final static class SigneeAdapter extends ArrayAdapter<BinderSignee> {

        public SigneeAdapter(Context context) {
            super(context, R.layout.layout_signee_reorder_item);
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            BinderSignee signee = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_signee_reorder_item, parent, false);
            }
            TextView posView = (TextView) convertView.findViewById(R.id.tv_pos);
            // Numbering from position follows the current order after every drop.
            posView.setText(String.valueOf(position + 1));
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
            // Assumes every signee has an actor. The initials placeholder shows both while the
            // picture loads and if it fails. The image is circle-cropped with a border of width 2.
            MXImageLoader.load(signee.getActor().getPicture2x(),
                    new CirclePlaceholder(ContactInfo.getInitials(signee.getActor())),
                    new CirclePlaceholder(ContactInfo.getInitials(signee.getActor())),
                    ivIcon,
                    false,
                    new CircleCrop(2, ApplicationDelegate.getColor(R.color.mxCommon5)),
                    ImageView.ScaleType.CENTER_INSIDE);
            nameView.setText(UserNameUtil.getActorFullName(signee.getActor()));

            return convertView;
        }
    }
}
