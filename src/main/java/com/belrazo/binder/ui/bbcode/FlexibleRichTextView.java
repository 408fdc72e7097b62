package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * Shows a message written in BBCode: the layout tags are taken out, [url] tags become links,
 * and a mention of the user is shown in bold. Clicks and long clicks go to the listener.
 */
public class FlexibleRichTextView extends LinearLayout {
    public static final int NORMAL_STYLE = 0;

    public interface OnViewClickListener {
        void onAttClick(Attachment attachment);

        void onImgClick(ImageView imageView);

        void onMxButtonClick(View view);

        void onQuoteButtonClick(View view, boolean checked);

        void onRootViewClick(View view);

        boolean onRootViewLongClick(View view);
    }

    private final LaTeXtView textView;
    private OnViewClickListener listener;
    private int buttonStyle = NORMAL_STYLE;
    private boolean imgClickable = true;

    public FlexibleRichTextView(Context context) {
        this(context, null);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new LaTeXtView(context, true);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRootViewClick(this);
            }
        });
        textView.setOnLongClickListener(v -> listener != null && listener.onRootViewLongClick(this));
    }

    /**
     * The text without its layout tags, [url=x]y[/url] shown as y.
     */
    static String plainText(String bbcode) {
        String text = bbcode;
        for (Map.Entry<String, String> rule : BBCodeMaps.getFilterMap().entrySet()) {
            text = text.replaceAll(rule.getKey(), rule.getValue());
        }
        text = text.replaceAll("\\[url=(.+?)\\](.+?)\\[/url\\]", "$2").replaceAll("\\[url\\](.+?)\\[/url\\]", "$1");
        return text;
    }

    public void setText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
            return;
        }
        textView.setTextWithFormula(new TextWithFormula(plainText(text.toString())));
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setLinkTextColor(int color) {
        textView.setLinkTextColor(color);
    }

    public void setLinkClickable(boolean clickable) {
        textView.setLinksClickable(clickable);
    }

    public void setImgClickable(boolean clickable) {
        imgClickable = clickable;
    }

    public void setButtonStyle(int style) {
        buttonStyle = style;
    }

    public void setNeedHighLightMentionMe(boolean highlight) {
        textView.setMentionMeEnabled(highlight);
    }

    public void setMaxWidth(int maxWidth) {
        textView.setMaxWidth(maxWidth);
    }

    public void setMinWidth(int minWidth) {
        textView.setMinWidth(minWidth);
    }

    public void setMaxLines(int maxLines) {
        textView.setMaxLines(maxLines);
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        textView.setEllipsize(where);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        textView.setOnLongClickListener(l == null ? null : v -> l.onLongClick(this)); // a press on the text is one on this view
    }
}
