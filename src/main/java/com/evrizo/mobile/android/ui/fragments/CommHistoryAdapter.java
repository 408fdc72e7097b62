package com.evrizo.mobile.android.ui.fragments;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.R;

/**
 * Fills a contact's details screen with one row per communication history entry (calls,
 * voicemails, recordings, faxes), newest as the cursor orders them.
 */
public class CommHistoryAdapter {
    private LinearLayout layout;

    public CommHistoryAdapter(LinearLayout layout) {
        this.layout = layout;
    }

    /** Replaces the rows with those of the cursor; a null cursor leaves the list empty. */
    public void populate(Cursor cursor) {
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        do {
            View row = inflater.inflate(rowLayout(cursor.getString(cursor.getColumnIndex("itemType"))), layout, false);
            ((TextView) row.findViewById(R.id.details_comhist_list_item_time)).setText(
                    CommonUtils.formatRelativeDateTime(cursor.getString(cursor.getColumnIndex("startTime")), layout.getContext()));
            ((TextView) row.findViewById(R.id.details_comhist_list_item_number)).setText(
                    cursor.getString(cursor.getColumnIndex("number")));
            layout.addView(row);
        } while (cursor.moveToNext());
    }

    private static int rowLayout(String itemType) {
        if ("OUTGOING_CALL".equals(itemType)) return R.layout.details_comhist_list_item_outgoing;
        if ("MISSED_CALL".equals(itemType)) return R.layout.details_comhist_list_item_missed;
        if ("VOICEMAIL".equals(itemType)) return R.layout.details_comhist_list_item_voicemail;
        if ("RECORDING".equals(itemType)) return R.layout.details_comhist_list_item_recording;
        if ("FAX".equals(itemType)) return R.layout.details_comhist_list_item_fax;
        return R.layout.details_comhist_list_item_incoming;
    }

    public void release() {
        if (layout != null) {
            layout.removeAllViews();
        }
        layout = null;
    }
}
