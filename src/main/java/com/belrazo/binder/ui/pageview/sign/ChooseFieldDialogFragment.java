/*
 * Shows a title-less dialog that lists five sign field kinds and passes the integer code of the
 * tapped row to a registered ChooseFieldListener, then dismisses itself. When the view is built,
 * the heading and message are chosen from AnnotationDataMgr's sign stage. The rows come from a
 * fixed list of codes, which the inner adapter turns into a label and an icon. The listener has to
 * be set through setChooseFieldListener before the user taps, because a tap with no listener does
 * nothing and leaves the dialog open.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.sdk.R;

import java.util.ArrayList;

public class ChooseFieldDialogFragment extends DialogFragment {

    private ListView fieldList;
    /**
     * Receives the chosen field code. It may be null, and taps are ignored until it is set.
     */
    private ChooseFieldListener listener;

    public interface ChooseFieldListener {
        void addSignField(int fieldType);
    }

    public void setChooseFieldListener(ChooseFieldListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the dialog's content view is set, which
        // happens after this method returns, so it cannot wait until onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_choose_field, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        // Only stages 1 and 4 replace the texts. For any other stage the title and message keep
        // whatever the layout defines.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            title.setText(R.string.ASSIGN);
            message.setText(R.string.Choose_the_field_you_want_to_assign);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
            title.setText(R.string.SIGN);
            message.setText(R.string.Choose_the_field_you_want_to_add);
        }
        fieldList = (ListView) view.findViewById(R.id.lv_field);
        // Field type codes: signature, initials, date, text, checkbox
        final ArrayList<Integer> fieldTypes = new ArrayList();
        fieldTypes.add(60);
        fieldTypes.add(70);
        fieldTypes.add(80);
        fieldTypes.add(90);
        fieldTypes.add(100);
        // The adapter is built on the same list, so a list position is also the index into
        // fieldTypes that the click handler reads.
        FieldAdapter adapter = new FieldAdapter(getContext(), fieldTypes);
        fieldList.setAdapter(adapter);
        fieldList.setDivider(new ColorDrawable(
                ContextCompat.getColor(getContext(), R.color.mxCommon7)));
        // The divider height is in pixels, which gives a one-pixel line tinted with mxCommon7
        // between the five rows.
        fieldList.setDividerHeight(1);
        fieldList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal follows only a delivered choice. dismissAllowingStateLoss lets the
                // dialog close even after the host has saved its state.
                if (listener != null) {
                    int fieldType = fieldTypes.get(position);
                    listener.addSignField(fieldType);
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Adapter over the field codes. It passes 0 as the row resource because getView inflates its
     * own item layout instead of using ArrayAdapter's default text row.
     */
    final class FieldAdapter extends ArrayAdapter<Integer> {

        public FieldAdapter(Context context, ArrayList<Integer> fieldTypes) {
            super(context, 0, fieldTypes);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int fieldType = getItem(position);
            // Rows are recycled: a reused convertView keeps its structure, and only its icon and
            // title are set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_choose_field_item, parent, false);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            TextView title = (TextView) convertView.findViewById(R.id.tv_title);
            // Each of the five codes placed in fieldTypes has a case here, and the switch does not
            // depend on their order in the list. For example, code 80 at position 2 gets the Date
            // label and the field_date icon.
            switch (fieldType) {
                case 100:
                    title.setText(R.string.Checkbox);
                    icon.setImageResource(R.drawable.field_checkbox);
                    break;
                case 80:
                    title.setText(R.string.Date);
                    icon.setImageResource(R.drawable.field_date);
                    break;
                case 70:
                    title.setText(R.string.Initials);
                    icon.setImageResource(R.drawable.field_initials);
                    break;
                case 60:
                    title.setText(R.string.Signature);
                    icon.setImageResource(R.drawable.field_signature);
                    break;
                case 90:
                    title.setText(R.string.Text);
                    icon.setImageResource(R.drawable.field_text);
                    break;
            }
            return convertView;
        }
    }
}
