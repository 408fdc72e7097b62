package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.sdk.R;

/**
 * The action bar of the SDK's screens: a title between a left and a right button, each shown as
 * text or as an image. A tag given with a button is set on it, so the click listener can read it.
 */
public class ActionBarView extends LinearLayout {
    private Button leftTextButton;
    private ImageButton leftImageButton;
    private Button rightTextButton;
    private ImageButton rightImageButton;
    private TextView title;
    private boolean rightTextShown, rightImageShown;
    private boolean leftTextShown, leftImageShown;

    public ActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.mx_action_bar, this);
        leftTextButton = (Button) root.findViewById(R.id.btn_left_text);
        rightTextButton = (Button) root.findViewById(R.id.btn_right_text);
        leftImageButton = (ImageButton) root.findViewById(R.id.btn_left_image);
        rightImageButton = (ImageButton) root.findViewById(R.id.btn_right_image);
        title = (TextView) root.findViewById(R.id.tv_title);
    }

    public void setActionBarConfiguration(SimpleBarConfiguration configuration) {
        configuration.configure(this);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        leftTextButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightTextButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(VISIBLE);
    }

    public void setTitle(@StringRes int resId) {
        title.setText(resId);
        title.setVisibility(VISIBLE);
    }

    public void setHeaderbarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setRightButtonTextColor(int color) {
        rightTextButton.setTextColor(color);
    }

    public void setTitleTextColor(int color) {
        title.setTextColor(color);
    }

    public void showLeftButtonAsNormal(@StringRes int textId) {
        showLeftButtonAsNormal(textId, null);
    }

    public void showLeftButtonAsNormal(@StringRes int textId, Object tag) {
        leftTextShown = true;
        leftImageShown = false;
        leftTextButton.setText(textId);
        leftTextButton.setTag(tag);
        leftTextButton.setVisibility(VISIBLE);
        leftImageButton.setVisibility(GONE);
    }

    public void showLeftButtonAsImage(int imageId) {
        leftTextShown = false;
        leftImageShown = true;
        leftImageButton.setImageResource(imageId);
        leftImageButton.setVisibility(VISIBLE);
        leftTextButton.setVisibility(GONE);
    }

    /**
     * A back button: the text given, or with 0 the back arrow alone. Either is the left text button, which the
     * screens' click listeners take for back.
     */
    public void showDefaultBackButton(@StringRes int textId) {
        showDefaultBackButton(null, textId);
    }

    public void showDefaultBackButton(Object tag, @StringRes int textId) {
        showLeftButtonAsNormal(textId == 0 ? R.string.Back : textId, tag);
        if (textId == 0) {
            leftTextButton.setText(null);
        }
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(textId == 0 ? R.drawable.ic_chevron_left : 0, 0, 0, 0);
    }

    public void showLeftButton() {
        if (leftTextShown) {
            leftTextButton.setVisibility(VISIBLE);
        }
        if (leftImageShown) {
            leftImageButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Whether a left (back) button is shown.
     */
    public boolean isBackOnLeft() {
        return leftTextButton.getVisibility() == VISIBLE || leftImageButton.getVisibility() == VISIBLE;
    }

    public void hideLeftButton() {
        leftTextButton.setVisibility(GONE);
        leftImageButton.setVisibility(GONE);
    }

    public void showRightButtonAsNormal(@StringRes int textId) {
        showRightButtonAsNormal(textId, null);
    }

    public void showRightButtonAsNormal(@StringRes int textId, Object tag) {
        showRightText(textId, tag, Typeface.NORMAL);
    }

    public void showRightButtonAsBold(@StringRes int textId) {
        showRightText(textId, null, Typeface.BOLD);
    }

    private void showRightText(int textId, Object tag, int style) {
        rightTextShown = true;
        rightImageShown = false;
        rightTextButton.setTypeface(Typeface.DEFAULT, style);
        rightTextButton.setText(textId);
        rightTextButton.setTag(tag);
        rightTextButton.setVisibility(VISIBLE);
        rightImageButton.setVisibility(GONE);
    }

    public void showRightButtonAsImage(int imageId) {
        rightTextShown = false;
        rightImageShown = true;
        rightImageButton.setImageResource(imageId);
        rightImageButton.setVisibility(VISIBLE);
        rightTextButton.setVisibility(GONE);
    }

    public void setRightImageButtonPadding(int padding) {
        rightImageButton.setPadding(padding, padding, padding, padding);
    }

    public void setRightButtonTextEnable(boolean enabled) {
        rightTextButton.setEnabled(enabled);
    }

    public void enableRightButton(boolean enabled) {
        rightTextButton.setEnabled(enabled);
        rightImageButton.setEnabled(enabled);
    }

    public void showRightButton() {
        if (rightTextShown) {
            rightTextButton.setVisibility(VISIBLE);
        }
        if (rightImageShown) {
            rightImageButton.setVisibility(VISIBLE);
        }
    }

    public void hideRightButton() {
        rightTextButton.setVisibility(GONE);
        rightImageButton.setVisibility(GONE);
    }
}
