package com.belrazo.binder.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.belrazo.binder.ui.util.UserNameUtil;

/**
 * Shown until a user's picture arrives: a coloured circle with the initials of the name.
 */
public class AvatarPlaceholder extends Drawable {
    private static final int[] COLORS = {0xFF4A90E2, 0xFF7ED321, 0xFFF5A623, 0xFF9013FE, 0xFF50E3C2};
    private final String initials;
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarPlaceholder(String name) {
        initials = UserNameUtil.getInitials(name, "");
        int hash = name == null ? 0 : Math.abs(name.hashCode() % COLORS.length);
        background.setColor(COLORS[hash % COLORS.length]);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float r = Math.min(b.width(), b.height()) / 2f;
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, background);
        text.setTextSize(r * 0.8f);
        float y = b.exactCenterY() - (text.descent() + text.ascent()) / 2f;
        canvas.drawText(initials, b.exactCenterX(), y, text);
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
        text.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
        text.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
