package com.belrazo.binder.ui.meet.telephony;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.belrazo.meetsdk.MxSession;

/** The meet's dial-in numbers, one row each, the chosen one checked. */
class DialInListAdapter extends ArrayAdapter<MxSession.PhoneNumberInfo> {
    private final String selectedLocation;
    private final String selectedNumber;

    DialInListAdapter(Context context, String location, String number) {
        super(context, android.R.layout.simple_list_item_single_choice);
        selectedLocation = location;
        selectedNumber = number;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        MxSession.PhoneNumberInfo info = getItem(position);
        view.setText(info.location + "\n" + info.number);
        view.setChecked(TextUtils.equals(info.location, selectedLocation) && TextUtils.equals(info.number, selectedNumber));
        return view;
    }
}
