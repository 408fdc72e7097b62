/*
 * Builds a custom action bar that inflates its own layout, tints its buttons from organization
 * branding, and lets callers switch each side between a text button and an image button. On each
 * side the text and image variants are shown one at a time. For the right side, two flags remember
 * the last choice, so showRightButton and hideRightButton toggle only the chosen variant. A plain
 * title and a separate sign-title container share the centre, and one click listener can be set on
 * every child at once.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.sdk.R;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SignActionBarView extends LinearLayout {
    private Button leftTextButton;
    private ImageButton leftImageButton;
    private Button rightTextButton;
    private ImageButton rightImageButton;
    private TextView title;
    private TextView signTitle;
    private View signTitleContainer;
    private View root;
    private BrandingStateImageView bookmarkButton;

    /**
     * Set only by the showRightButtonAs methods; both start false, so showRightButton and
     * hideRightButton change nothing until one of those methods has run.
     */
    private boolean rightTextShown, rightImageShown;

    public SignActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    public SignActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Called by both constructors. Inflating with this view as parent attaches the layout
     * directly, so root is this view and every lookup searches its children.
     */
    private void initViews(Context context) {
        root = LayoutInflater.from(context).inflate(R.layout.sign_action_bar, this);
        leftTextButton = (Button) root.findViewById(R.id.btn_left_text);
        rightTextButton = (Button) root.findViewById(R.id.btn_right_text);
        leftImageButton = (ImageButton) root.findViewById(R.id.btn_left_image);
        rightImageButton = (ImageButton) root.findViewById(R.id.btn_right_image);
        title = (TextView) root.findViewById(R.id.tv_signed_title);
        signTitle = (TextView) root.findViewById(R.id.tv_signing_title);
        title.setEllipsize(TextUtils.TruncateAt.END);
        bookmarkButton = (BrandingStateImageView) root.findViewById(R.id.iv_flow_book_mark);
        CalligraphyUtils.applyFontToTextView(context, title, "fonts/ProximaNova-Bold.otf");

        // Keeps the title on a single line; with the END ellipsize set above, overflowing text
        // ends in an ellipsis instead of wrapping.
        title.setHorizontallyScrolling(true);
        title.setLines(1);
        signTitleContainer = root.findViewById(R.id.sign_title_container);
        // With custom navigation colours on, all four buttons and the title take the nav
        // foreground colour. Otherwise the buttons use the branding colour and the title keeps the
        // colour from its layout.
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            leftTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            title.setTextColor(OrgBranding.getInstance().getNavFgColor());
        } else {
            leftTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        leftTextButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightTextButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
        bookmarkButton.setOnClickListener(l);
        title.setOnClickListener(l);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(VISIBLE);
    }

    public void setTitle(@StringRes int resId) {
        title.setText(resId);
        title.setVisibility(VISIBLE);
    }

    public void setTitleTextColor(@ColorInt int colorId) {
        title.setTextColor(colorId);
    }

    public void showLeftButtonAsNormal(@StringRes int textId) {
        // Text mode also clears compound drawables and the tag, so a reused button shows only the
        // new text.
        Typeface typeface = TypefaceUtils.load(getContext().getAssets(), "fonts/ProximaNova-Reg.otf");
        leftTextButton.setTypeface(typeface, Typeface.NORMAL);
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftTextButton.setText(textId);
        leftTextButton.setTag(null);
        leftTextButton.setVisibility(VISIBLE);
        leftImageButton.setVisibility(GONE);
    }

    /**
     * Only visibility is swapped; the hidden text button keeps its earlier text and typeface.
     */
    public void showLeftButtonAsImage(int imageId) {
        leftImageButton.setImageResource(imageId);
        leftImageButton.setVisibility(VISIBLE);
        leftTextButton.setVisibility(GONE);
    }

    /**
     * Points the flags at the image button, so later show and hide calls act on it.
     */
    public void showRightButtonAsImage(int imageId) {
        rightTextShown = false;
        rightImageShown = true;
        rightImageButton.setImageResource(imageId);
        rightImageButton.setVisibility(VISIBLE);
        rightTextButton.setVisibility(GONE);
    }

    /**
     * Regular typeface; setRightButtonText clears the tag, and the flags now point show and hide
     * calls at the text button.
     */
    public void showRightButtonAsNormal(@StringRes int textId) {
        this.rightTextShown = true;
        rightImageShown = false;
        this.rightTextShown = true;
        rightImageShown = false;
        Typeface typeface = TypefaceUtils.load(getContext().getAssets(), "fonts/ProximaNova-Reg.otf");
        rightTextButton.setTypeface(typeface, Typeface.NORMAL);
        setRightButtonText(textId, null);
        rightTextButton.setVisibility(VISIBLE);
        rightImageButton.setVisibility(GONE);
    }

    /**
     * Same as showRightButtonAsNormal, but with the bold font file and Typeface.BOLD style.
     */
    public void showRightButtonAsBold(@StringRes int textId) {
        this.rightTextShown = true;
        rightImageShown = false;
        this.rightTextShown = true;
        rightImageShown = false;
        Typeface typeface = TypefaceUtils.load(getContext().getAssets(), "fonts/ProximaNova-Bold.otf");
        rightTextButton.setTypeface(typeface, Typeface.BOLD);
        setRightButtonText(textId, null);
        rightTextButton.setVisibility(VISIBLE);
        rightImageButton.setVisibility(GONE);
    }

    /**
     * The title is hidden, not cleared, so a later setTitle makes it visible again; setTitle does
     * not hide the sign-title container, so both may then show.
     */
    public void setSignTitle(String signTitle) {
        this.title.setVisibility(GONE);
        this.signTitleContainer.setVisibility(VISIBLE);
        this.signTitle.setText(signTitle);
    }

    public void setSignTitleOnClickListener(OnClickListener listener) {
        if (this.signTitleContainer != null) {
            this.signTitleContainer.setOnClickListener(listener);
        }
    }

    public void setTitleOnClickListener(OnClickListener listener) {
        if (title != null) {
            title.setOnClickListener(listener);
        }
    }

    public void showSignContainer(boolean visiable) {
        this.signTitleContainer.setVisibility(visiable ? VISIBLE : GONE);
    }

    /**
     * Disabling sets the fixed mxCommon5 text colour, and enabling restores the same colour rule
     * used in initViews. Only the text button is affected, not the image variant.
     */
    public void enableRightButton(boolean enabled) {
        rightTextButton.setEnabled(enabled);
        if (!enabled) {
            rightTextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mxCommon5));
        } else {
            if (OrgBranding.getInstance().isNavCustomizeEnabled()){
                rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            }else {
                rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            }
        }
    }

    /**
     * Example: after showRightButtonAsImage, a call to hideRightButton and then showRightButton
     * hides and restores just the image button, while the text button stays gone.
     */
    public void showRightButton() {
        if (rightTextShown) {
            rightTextButton.setVisibility(VISIBLE);
        }
        if (rightImageShown) {
            rightImageButton.setVisibility(VISIBLE);
        }
    }

    public void hideRightButton() {
        if (rightTextShown) {
            rightTextButton.setVisibility(GONE);
        }
        if (rightImageShown) {
            rightImageButton.setVisibility(GONE);
        }
    }

    public void showLeftButton() {
    }

    public void hideLeftButton() {
    }

    /**
     * GONE removes the icon from the layout rather than leaving an empty gap.
     */
    public void showBookmarkButton(boolean show) {
        if (bookmarkButton != null) {
            bookmarkButton.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setBookmarkActivated(boolean activated) {
        if (bookmarkButton != null) {
            bookmarkButton.setActivated(activated);
        }
    }

    /**
     * Sets the tag together with the text; both callers pass null, which clears any earlier tag.
     */
    private void setRightButtonText(@StringRes int textId, Object tag) {
        rightTextButton.setText(textId);
        rightTextButton.setTag(tag);
    }
}
