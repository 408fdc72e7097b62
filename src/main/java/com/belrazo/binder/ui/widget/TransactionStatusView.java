package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import org.json.JSONObject;

/**
 * A transaction's status as the server words it: its "text", in its "color" when one is given.
 */
public class TransactionStatusView extends AppCompatTextView {

    public TransactionStatusView(Context context) {
        super(context);
    }

    public TransactionStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(JSONObject status) {
        String text = status == null ? "" : status.optString("text");
        setText(text);
        setVisibility(text.isEmpty() ? GONE : VISIBLE);
        String color = status == null ? "" : status.optString("color");
        if (!color.isEmpty()) {
            try {
                setTextColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                // an unknown colour keeps the default one
            }
        }
    }
}
