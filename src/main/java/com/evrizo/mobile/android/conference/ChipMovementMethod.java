/*
 * Turns taps on clickable spans into selection and click actions. On a touch down or up, it
 * converts the touch point to a text offset and looks for a ClickableSpan there. If one is found,
 * down selects that span's range, up fires its onClick, and the event is consumed. Other touches
 * fall through to the normal arrow-key movement handling.
 */
package com.evrizo.mobile.android.conference;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ChipMovementMethod extends ArrowKeyMovementMethod {
  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    int action = event.getAction();
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
      int x = (int) event.getX();
      int y = (int) event.getY();
      // Touch coordinates are relative to the view, so padding is removed and scroll is added to
      // get layout coordinates that still match text that has been scrolled.
      x -= widget.getTotalPaddingLeft();
      y -= widget.getTotalPaddingTop();
      x += widget.getScrollX();
      y += widget.getScrollY();
      Layout layout = widget.getLayout();
      int line = layout.getLineForVertical(y);
      int off = layout.getOffsetForHorizontal(line, x);
      // Only the first span returned at this offset is acted on.
      ClickableSpan[] totalLink = buffer.getSpans(off, off, ClickableSpan.class);
      if (totalLink.length != 0) {
        if (action == MotionEvent.ACTION_UP) {
          totalLink[0].onClick(widget);
        } else if (action == MotionEvent.ACTION_DOWN) {
          Selection.setSelection(buffer,
                  buffer.getSpanStart(totalLink[0]),
                  buffer.getSpanEnd(totalLink[0]));
        }
        return true;
      }
    }
    return super.onTouchEvent(widget, buffer, event);
  }

  private static ChipMovementMethod instance;

  public static ChipMovementMethod getInstance() {
    // Created lazily on the first call and reused after that.
    if(instance == null){
      instance = new ChipMovementMethod();
    }
    return instance;
  }
}
