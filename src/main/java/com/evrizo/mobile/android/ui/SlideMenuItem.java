/*
 * A slide-menu row that shows a name, an icon, a badge count and a glow marker. Most setters only
 * store values. onDraw copies them into the child views menu_item_name, menu_item_badges and
 * badge_glow_view, leaving the badge or glow alone while its animation flag is set. A click fades
 * any glow out and animates this row's background between two selected colors over 200 ms. Only
 * when that animation ends does it report the item id to the ItemSelectionCallback and set the
 * final selected color. Order, a visibility flag and a URL are kept as plain data and do not
 * affect drawing here.
 */
package com.evrizo.mobile.android.ui;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrizo.mobile.android.R;

public class SlideMenuItem extends LinearLayout implements View.OnClickListener{


    /**
     * Called with the item id once the click color animation has ended.
     */
    public static interface ItemSelectionCallback {
        public void onItemSelected(int itemId);
    }

    /**
     * Drawn as text when above zero. Otherwise the badge view is hidden but keeps its space.
     */
    private int badgesCount = 0;
    private boolean badgeGlow = false;
    /**
     * -1 until set. Passed unchanged to the callback on selection.
     */
    private int itemId = -1;
    private String itemName = null;
    /**
     * -1 means no resource icon, so onDraw falls back to iconDrawable.
     */
    private int iconResourceId = -1;
    private Drawable iconDrawable = null;
    /**
     * These three flags are raised by animation listeners while an animation runs, so onDraw does
     * not overwrite the animated views' visibility mid-animation.
     */
    boolean glowShowing = false;
    boolean glowHiding = false;
    boolean badgeAnimating = false;
    boolean checked;
    /**
     * Read only through isVisible. It does not change the view's own visibility.
     */
    private boolean visible = false;
    private String webViewURL = null;
    private int order = -1;
    private AsyncTask<Void, Cursor, Cursor> task = null;

    private ItemSelectionCallback callback;

    public SlideMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The item listens to its own clicks, so the view passed to onClick is this item.
        setOnClickListener(this);
    }


    /**
     * Checked rows get a solid selected color. Unchecked rows get the selector drawable back,
     * replacing any solid color a click left behind.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if(checked) {
            applySelectedColor();
        } else {
            super.setBackgroundResource(R.drawable.slide_menu_item_selector);
        }
    }

    public void setCallback(ItemSelectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Animates from slide_menu_left_selected_upper_value to slide_menu_left_selected,
     * interpolating each frame with ArgbEvaluator and applying it as the view's background color.
     */
    private void animateBackgroundColor(final View view) {
        Integer colorFrom = ContextCompat.getColor(getContext(), R.color.slide_menu_left_selected_upper_value);
        Integer colorTo = ContextCompat.getColor(getContext(), R.color.slide_menu_left_selected);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Selection is reported after the 200 ms animation, not at the moment of the
                // click.
                callback.onItemSelected(itemId);
                // Sets the final selected color explicitly once the animated color has reached its
                // end value.
                applySelectedColor();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        colorAnimation.setDuration(200);
        colorAnimation.start();
    }

    public void applySelectedColor() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.slide_menu_left_selected));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While the badge fades in, its visibility and text are left as they are. For example, a
        // count of 3 shows "3" once the animation is over.
        if(!badgeAnimating) {
            if(this.badgesCount > 0) {
                findViewById(R.id.menu_item_badges).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.menu_item_badges)).setText(this.badgesCount + "");
            } else {
                findViewById(R.id.menu_item_badges).setVisibility(View.INVISIBLE);
            }
        }
        // Glow visibility follows the stored flag only when neither the show nor the hide
        // animation is running.
        if(!glowShowing && !glowHiding) {
            if(this.badgeGlow) {
                findViewById(R.id.badge_glow_view).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.badge_glow_view).setVisibility(View.INVISIBLE);
            }
        }
        // Name and icon are reapplied on every draw. A resource icon wins. iconDrawable is used
        // only when the id is -1 and the drawable is non-null, and with neither the text view
        // keeps its current compound drawable.
        TextView textView = ((TextView) findViewById(R.id.menu_item_name));
        textView.setText(this.itemName);
        if(this.iconResourceId == -1) {
            if(this.iconDrawable != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
            }
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(this.iconResourceId, 0, 0, 0);
        }
    }

    public int getBadgesCount() {
        return badgesCount;
    }

    /**
     * The count is stored first, so the next draw shows the new number. fadeInGlow may animate the
     * badge view with a 90 ms start offset.
     */
    public void setBadgesCount(int badgesCount, boolean shouldAnimate) {
        this.badgesCount = badgesCount;

        fadeInGlow(findViewById(R.id.menu_item_badges), 90, shouldAnimate);
    }

    /**
     * Stores the flag, then starts the grow-fade-in or shrink-fade-out animation on the glow view,
     * both delayed by 90 ms.
     */
    public void setBadgeGlow(boolean badgeGlow, boolean shouldAnimate) {
        this.badgeGlow = badgeGlow;
        if(badgeGlow) {
            showGlow(findViewById(R.id.badge_glow_view), 90, shouldAnimate);
        } else {
            hideGlow(findViewById(R.id.badge_glow_view), 90, shouldAnimate);
        }
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
    /**
     * Skips when shouldAnimate is false or a badge animation is already running. The flag is
     * raised only when the animation actually starts.
     */
    private void fadeInGlow(View view, int offset, boolean shouldAnimate) {
        if(view != null && !badgeAnimating && shouldAnimate) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.grow_fadein_glow);
            fadeInAnimation.setStartOffset(offset);
            view.startAnimation(fadeInAnimation);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    badgeAnimating = true;
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    badgeAnimating = false;
                }
            });
        }
    }
    /**
     * Animates only when shouldAnimate is true and no show animation is running. Without animation
     * this method changes nothing, and onDraw shows the glow from the stored flag.
     */
    private void showGlow(View view, int offset, boolean shouldAnimate) {
        if(view != null && !glowShowing && shouldAnimate) {
            if(shouldAnimate) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.grow_fadein_glow);
                fadeInAnimation.setStartOffset(offset);
                view.startAnimation(fadeInAnimation);
                fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        glowShowing = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        glowShowing = false;
                    }
                });
            } else {
                findViewById(R.id.badge_glow_view).setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Skipped while a hide is running. With animation, the view becomes invisible only when the
     * fade-out ends. Without animation, badge_glow_view is hidden at once.
     */
    private void hideGlow(final View view, int offset, boolean shouldAnimate) {
        if(view != null && !glowHiding) {
            if(shouldAnimate) {
                Animation fadeOutGlowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_fadeout_glow);
                fadeOutGlowAnimation.setStartOffset(offset);
                view.startAnimation(fadeOutGlowAnimation);
                fadeOutGlowAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        glowHiding = true;
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.INVISIBLE);
                        glowHiding = false;
                    }
                });
            } else {
                findViewById(R.id.badge_glow_view).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A click clears the glow flag and fades the glow out before the selection animation
        // starts.
        if(badgeGlow) {
            this.badgeGlow = false;
            hideGlow(findViewById(R.id.badge_glow_view), 90, true);
        }
        animateBackgroundColor(v);
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public String getWebViewURL() {
        return webViewURL;
    }

    public void setWebViewURL(String webViewURL) {
        this.webViewURL = webViewURL;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setVisible(boolean isVisible) {
        this.visible = isVisible;
    }

    public boolean isVisible() {
        return visible;
    }
}
