/*
 * Lays out one horizontal row: a presenter icon followed by a single-line white name. Both the
 * icon's square size and the text size come from the same pixel dimension. setName toggles the
 * icon, and the colour method sets the name's colour from a numeric code.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.MeetImageView;
import com.belrazo.sdk.R;

public class MXRosterNameView extends LinearLayout {

    private MeetImageView presenterIndicator;
    private TextView nameText;

    /**
     * Read once, when the class loads, through the application context. The same value sets the
     * icon size and the text size and is returned by getNameHeight, so other views can use the
     * row's height.
     */
    private static final int nameHeightPx = ApplicationDelegate.getContext().getResources().getDimensionPixelSize(R.dimen.video_text_name);

    public MXRosterNameView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        presenterIndicator = new MeetImageView(getContext());
        presenterIndicator.setImageResource(R.drawable.liveshare_presenter_indicator);
        presenterIndicator.setLayoutParams(new LayoutParams(nameHeightPx, nameHeightPx));
        presenterIndicator.setScaleType(ImageView.ScaleType.CENTER);
        addView(presenterIndicator);
        // Zero width with weight 1 gives the text only the width left after the icon, so long
        // names end in an ellipsis and never push the icon out.
        LayoutParams textParam = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParam.weight = 1;
        nameText = new TextView(getContext());
        addView(nameText);
        nameText.setLayoutParams(textParam);
        nameText.setTextColor(Color.WHITE);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setIncludeFontPadding(false);
        // Text size is set in pixels equal to the icon's height, and with font padding turned off
        // the line stays close to that height.
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameHeightPx);
    }

    /**
     * A hidden icon is GONE rather than INVISIBLE, so the name moves to the start of the row.
     */
    public void setName(String name, boolean isPresenter) {
        nameText.setText(name);
        if (isPresenter) {
            presenterIndicator.setVisibility(VISIBLE);
        } else {
            presenterIndicator.setVisibility(GONE);
        }
    }

    /**
     * 2 sets green, 1 sets white, and any other value sets red.
     */
    public void updateNameColorForVideoSizie(int sizie) {
        Log.w("MXRosterNameView", "updateNameColorForVideoSizie videoSize=" + sizie);
        if (sizie == 2) {
            nameText.setTextColor(Color.GREEN);
        } else if (sizie == 1) {
            nameText.setTextColor(Color.WHITE);
        } else {
            nameText.setTextColor(Color.RED);
        }
    }

    public static int getNameHeight() {
        return nameHeightPx;
    }
}
