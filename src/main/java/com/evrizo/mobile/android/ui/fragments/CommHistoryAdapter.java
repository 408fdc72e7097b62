package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.R;

import java.util.concurrent.TimeUnit;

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
            int rowLayout = rowLayout(cursor.getString(cursor.getColumnIndex("itemType")));
            View row = inflater.inflate(rowLayout, layout, false);
            ((TextView) row.findViewById(R.id.details_comhist_list_item_time)).setText(
                    CommonUtils.formatRelativeDateTime(cursor.getString(cursor.getColumnIndex("startTime")), layout.getContext()));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            ((TextView) row.findViewById(R.id.details_comhist_list_item_number)).setText(number);
            ((TextView) row.findViewById(R.id.details_comhist_list_item_duration)).setText(
                    duration(cursor.getString(cursor.getColumnIndex("data1")), layout.getContext()));
            // Call rows call their number back, as ExternalNumberDetailsFragment's rows do.
            if (rowLayout == R.layout.details_comhist_list_item_incoming || rowLayout == R.layout.details_comhist_list_item_outgoing
                    || rowLayout == R.layout.details_comhist_list_item_missed) {
                if (!TextUtils.isEmpty(number)) {
                    CallHistoryFragment.CallLogItemInfo info = new CallHistoryFragment.CallLogItemInfo();
                    info.number = number;
                    row.setTag(R.id.TAG_INFO, info);
                    row.setOnClickListener(new ExternalNumberDetailsFragment.CallItemClickListener());
                } else {
                    row.findViewById(R.id.second_action_button).setVisibility(View.INVISIBLE);
                }
            }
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

    /** data1 holds the length in seconds: "1 h 2 min 5 s", "1 min 2 s", "7 s"; empty for 0 or no number. */
    private static String duration(String data1, Context context) {
        try {
            long total = Long.parseLong(data1);
            long hours = TimeUnit.SECONDS.toHours(total);
            long minutes = TimeUnit.SECONDS.toMinutes(total) - hours * 60;
            long seconds = total - hours * 3600 - minutes * 60;
            if (hours > 0) return context.getString(R.string.call_duration_hour_min_sec, hours, minutes, seconds);
            if (minutes > 0) return context.getString(R.string.call_duration_min_sec, minutes, seconds);
            if (seconds > 0) return context.getString(R.string.call_duration_sec, seconds);
        } catch (NumberFormatException e) {
            // no length logged
        }
        return "";
    }

    public void release() {
        if (layout != null) {
            layout.removeAllViews();
        }
        layout = null;
    }
}
