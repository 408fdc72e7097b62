/*
 * Stand-in for mehdi.sakout.fancybuttons.FancyButton (a styled button from a library that no
 * registry serves): a clickable row that shows an icon.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FancyButton extends LinearLayout {
    private final ImageView icon;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        icon = new ImageView(context);
        addView(icon);
    }

    public void setIconResource(int resId) {
        icon.setImageResource(resId);
    }

    public void setIconResource(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }
}
