/*
 * Turns each space-separated token in a multi-token autocomplete field into a chip. A chip is an
 * ImageSpan drawn from an inflated TextView, plus a ClickableSpan that removes it. Typing a space
 * or picking a suggestion runs updateChips. It validates every token, rebuilds all spans and pairs
 * tokens with the participants list by position. Filtering is debounced through a delayed Handler
 * message, and a wrapped InputConnection turns a backspace onto a chip into a click on it. The
 * caret is kept at the end, and a CountListener hears every change in participant count.
 */
package com.evrizo.mobile.android.conference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DelayAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView
        implements AdapterView.OnItemClickListener {

  /**
   * Used with matches(), so the whole token has to fit; the last alternative also accepts a bare
   * run of two or three digits.
   */
  private static final Pattern PHONE_PATTERN = Pattern.compile(
          "((\\+[0-9]+[\\- \\.]*)?" // +<digits><sdd>*
                  + "(1?[ ]*\\([0-9]+\\)[\\- \\.]*)?" // optional 1, then (<digits>)<sdd>*
                  + "([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9]))|([0-9]{2,3})");

  private static final Pattern EMAIL_PATTERN = Pattern.compile(
          "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

  /**
   * Matches any token holding the _SPACE_ placeholder that Participant.toString puts in place of
   * spaces, so a multi-word name stays one token when the text is split on spaces.
   */
  public static final Pattern SPACE_PATTERN = Pattern.compile(
          "([\\s\\S]*_SPACE_[\\s\\S]*)");

  /**
   * Delay in milliseconds between the latest filter request and the actual filtering.
   */
  private int autoCompleteDelay = 600;
  private ProgressBar loadingIndicator;
  /**
   * Handles the delayed message 100, whose obj is the constraint. obtainMessage(what, obj) leaves
   * arg1 at 0, so keyCode 0 is passed on. Calling super skips the override, so tokens are not
   * checked again and no new message is queued.
   */
  private final Handler filterHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (loadingIndicator != null && !TextUtils.isEmpty((CharSequence) msg.obj)) {
        loadingIndicator.setVisibility(View.VISIBLE);
      }
      DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
    }
  };

  /**
   * Kept in token order: updateChips reads participants.get(index) for the token at that index, so
   * entries must line up with the chips.
   */
  private ArrayList<Participant> participants = new ArrayList<>();

  /**
   * While false, isValidToken rejects phone and email tokens, so only _SPACE_ name tokens and
   * empty tokens can become chips.
   */
  private boolean acceptExternals = false;

  private CountListener countListener = null;

  public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public DelayAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public void init(Context context) {
    setOnItemClickListener(this);
    addTextChangedListener(textWatcher);
  }

  public void setAcceptExternals(boolean acceptExternals) {
    this.acceptExternals = acceptExternals;
  }

  public boolean containsParticipant(Participant participant) {
    return participants.contains(participant);
  }

  /**
   * A participant already present (same id and display name under equals) is ignored. One with no
   * first or last name is appended by display name only and not stored; updateChips may later
   * build a Participant from that token if it is a phone or email.
   */
  public void addParticipant(Participant participant) {
    if (!containsParticipant(participant)) {
      if (TextUtils.isEmpty(participant.getFirstName()) && TextUtils
              .isEmpty(participant.getLastName())) {
        setText(getText().toString() + participant.getDisplayName() + " ");
      } else {
        participants.add(participant);
        setText(getText().toString() + participant.toString() + " ");
      }
      updateChips();
    }
  }

  public void clearParticipants(){
    participants.clear();
    setText("");
    notifyCountChanged();
  }

  public void setLoadingIndicator(ProgressBar progressBar) {
    loadingIndicator = progressBar;
  }

  /**
   * Needs setLoadingIndicator to have been called first.
   */
  public void setLoadingVisible(boolean visible){
    loadingIndicator.setVisibility(visible? View.VISIBLE:View.GONE);
  }

  public void setAutoCompleteDelay(int delay) {
    autoCompleteDelay = delay;
  }

  /**
   * Skips filtering when any token before the last fails isValidToken, so suggestions are only
   * requested while all earlier text forms chips. For example, with acceptExternals false,
   * "Ann_SPACE_Lee jo" passes its first token, so "jo" is filtered after the delay. Removing
   * message 100 first means only the latest request runs.
   */
  @Override
  protected void performFiltering(CharSequence text, int keyCode) {
    String[] tokens = getText().toString().trim().split(" ");
    for (int index = 0; index < tokens.length; index++) {
      String token = tokens[index];
      if (index != tokens.length - 1 && !isValidToken(token.trim())) {
        return;
      }
    }
    filterHandler.removeMessages(100);
    filterHandler
            .sendMessageDelayed(filterHandler.obtainMessage(100, text), autoCompleteDelay);
  }

  @Override
  public void onFilterComplete(int count) {
    if (loadingIndicator != null) {
      loadingIndicator.setVisibility(View.GONE);
    }
    super.onFilterComplete(count);
  }

  private TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if ((s.length() < 2 || TextUtils.isEmpty(s)) && loadingIndicator != null) {
        loadingIndicator.setVisibility(View.GONE);
      }
      // Setting the trimmed text fires this watcher again with the cleaned text, so this pass
      // stops here.
      if (s.toString().startsWith(" ")){
        setText(s.toString().trim());
        return;
      }
      // Only a single inserted space triggers the rebuild; a multi-character paste that contains
      // spaces does not.
      if(count == 1 && s.charAt(start) == ' '){
        updateChips();
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
      if ((s.length() < 2 || TextUtils.isEmpty(s)) && loadingIndicator != null) {
        loadingIndicator.setVisibility(View.GONE);
      }
    }
  };

  /**
   * Does nothing when there is no space, or when any token is invalid; in both cases the text and
   * participants are left unchanged. Double spaces are collapsed the same way for ssb and tokens
   * so that span offsets line up.
   */
  public void updateChips() {
    if (getText().toString().contains(" ")) {
      SpannableStringBuilder ssb = new SpannableStringBuilder(
              getText().toString().replace("  ", " "));
      final String[] tokens = getText().toString().replace("  ", " ").trim().split(" ");
      for (String token : tokens) {
        if (!isValidToken(token.trim())) {
          return;
        }
      }
      Spannable spannable = getText();
      // ImageSpan and ClickableSpan are both CharacterStyle subclasses, so this clears the old
      // chips before the rebuild.
      Object[] ss = spannable.getSpans(0, spannable.length() - 1, Object.class);
      for (Object span : ss) {
        if (span instanceof CharacterStyle) {
          spannable.removeSpan(span);
        }
      }
      // Start offset of the current token in ssb. It advances by the token length plus one
      // separator: for "Ann_SPACE_Lee x ", the spans are 0–13 and 14–15.
      int spanPosition = 0;
      for (int index = 0; index < tokens.length; index++) {
        String token = tokens[index];
        LayoutInflater lf = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView textView = (TextView) lf.inflate(R.layout.chips_edittext, null);
        textView.setText(token.replace("_SPACE_", " "));
        // An UNSPECIFIED spec lets the detached view size itself to its text; layout is then
        // needed to give it a width and height.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(spec, spec);
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        Bitmap bitmap = Bitmap
                .createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-textView.getScrollX(), -textView.getScrollY());
        textView.draw(canvas);
        // The drawing cache is copied as a mutable ARGB_8888 bitmap before it is destroyed, so the
        // drawable keeps its pixels.
        textView.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = textView.getDrawingCache();
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        textView.destroyDrawingCache();
        BitmapDrawable bmpDrawable = new BitmapDrawable(viewBmp);
        bmpDrawable
                .setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());
        // The image span covers the token's characters, so the chip image shows in place of the
        // raw token.
        ssb.setSpan(new ImageSpan(bmpDrawable), spanPosition, token.length() + spanPosition,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Matcher phoneMatcher = PHONE_PATTERN.matcher(token);
        Matcher emailMatcher = EMAIL_PATTERN.matcher(token);
        Matcher spaceMatcher = SPACE_PATTERN.matcher(token);
        Participant participantForToken;
        // Phone and email tokens reuse the participant at the same index if the list is long
        // enough; otherwise a new one is built from the token and appended. For example, with one
        // stored participant and tokens "Ann_SPACE_Lee 12345", index 1 gets a new phone
        // participant. Placeholder participants for other tokens are not added to the list.
        if(phoneMatcher.matches()){
          if(participants.size()-1 >= index){
            participantForToken = participants.get(index);
          } else{
            participantForToken = new Participant();
            // The stored number has its formatting stripped, while the first name keeps the token
            // as typed, for display.
            participantForToken.mobilePhone = CommonUtils.stripPhoneFormatting(token);
            participantForToken.setFirstName(token);
            participants.add(participantForToken);
          }
        } else if(emailMatcher.matches()){
          if(participants.size()-1 >= index) {
            participantForToken = participants.get(index);
          } else{
            participantForToken = new Participant();
            participantForToken.email = token;
            participantForToken.firstName = token;
            participants.add(participantForToken);
          }
        } else if(spaceMatcher.matches()){
          if(participants.size()-1 >= index){
            participantForToken = participants.get(index);
          } else{
            participantForToken = new Participant();
            participantForToken.firstName = "error";
          }
        } else {
          participantForToken = new Participant();
          participantForToken.firstName = "error";
        }
        final Participant chipParticipant = participantForToken;
        // A click, or a backspace through ChipInputConnection, removes the participant using
        // equals. It then deletes the text under each ImageSpan in this span's range, along with
        // the separator after it.
        ssb.setSpan(new ClickableSpan() {
          @Override
          public void onClick(View widget) {
              participants.remove(chipParticipant);
              notifyCountChanged();
            int start = getSpannable().getSpanStart(this);
            int end = getSpannable().getSpanEnd(this);
            ImageSpan[] imageSpans = getSpannable().getSpans(start, end, ImageSpan.class);
            for (ImageSpan span : imageSpans) {
              start = getSpannable().getSpanStart(span);
              end = getSpannable().getSpanEnd(span);
              getSpannable().removeSpan(span);
              // getSpanStart returns -1 for a span that is no longer attached, so no text is
              // removed in that case.
              if (start > -1) {
                try {
                  getText().replace(start, end + 1, "");
                } catch (Exception e) {
                  // failures while removing the chip text are ignored
                }
              }
            }
            getSpannable().removeSpan(this);
          }
        }, spanPosition, token.length() + spanPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanPosition += token.length() + 1;
      }
      // Replacing the whole text fires the text watcher again; the caret is then moved to the end,
      // where onSelectionChanged expects it.
      setText(ssb);
      setSelection(getText().length());
      notifyCountChanged();
    }
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    Participant participant = (Participant) parent.getItemAtPosition(position);
    // Appended before the rebuild so that updateChips finds it at the index of its newly added
    // token.
    participants.add(participant);
    updateChips();
  }

  @Override
  public void onSelectionChanged(int selStart, int selEnd) {
    CharSequence text = getText();
    if (text != null) {
      // Any selection, or any caret not at the end, is forced back to the end, so editing only
      // happens at the tail. The setSelection call re-enters this method with end positions, which
      // then reach super.
      if (selStart != text.length() || selEnd != text.length()) {
        setSelection(text.length(), text.length());
        return;
      }
    }
    super.onSelectionChanged(selStart, selEnd);
  }

  /**
   * Phone tokens need acceptExternals and at most 18 characters when they start with "+", or 17
   * otherwise. A phone token that matches but is too long returns false without checking the email
   * or _SPACE_ patterns. Empty tokens, which can come from splitting doubled spaces, are valid.
   */
  private boolean isValidToken(String token) {
    Matcher phoneMatcher = PHONE_PATTERN.matcher(token);
    Matcher emailMatcher = EMAIL_PATTERN.matcher(token);
    Matcher spaceMatcher = SPACE_PATTERN.matcher(token);
    if (phoneMatcher.matches() && acceptExternals) {
      if (token.startsWith("+")) {
        if (token.length() <= 18) {
          return true;
        }
      } else {
        if (token.length() <= 17) {
          return true;
        }
      }
    } else if (emailMatcher.matches() && acceptExternals) {
      return true;
    } else if (spaceMatcher.matches()){
      return true;
    } else if (TextUtils.isEmpty(token)) {
        return true;
    }
    return false;
  }

  private Spannable getSpannable() {
    return getText();
  }

  public List<Participant> getParticipants() {
    return participants;
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    // Wrapping the IME connection lets backspace from soft keyboards reach the chip check below.
    return new ChipInputConnection(super.onCreateInputConnection(outAttrs), true);
  }

  private class ChipInputConnection extends InputConnectionWrapper {

    public ChipInputConnection(InputConnection target, boolean mutable) {
      super(target, mutable);
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
          // Because the caret is kept at the end, the character before it belongs to the last chip
          // whenever one is there. Clicking it removes that chip, and returning false skips the
          // default deletion.
          ClickableSpan[] ss = getSpannable()
                  .getSpans(getSelectionStart() - 1, getSelectionStart() - 1, ClickableSpan.class);
          if (ss.length > 0) {
            ss[0].onClick(null);
            return false;
          }
        }
      }
      return super.sendKeyEvent(event);
    }

    @Override
    public boolean deleteSurroundingText(int before, int after) {
      // A single-character backspace from the IME becomes a DEL down and up pair so the chip check
      // applies. When a chip is removed, the down event returns false and the up event is not
      // sent.
      if (before == 1 && after == 0) {
        return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                && sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
      }
      return super.deleteSurroundingText(before, after);
    }
  }

  public void setCountListener(CountListener listener){
    this.countListener = listener;
  }

  private void notifyCountChanged(){
    if(countListener != null && participants !=null){
      countListener.onCountChanged(participants.size());
    }
  }

  public interface CountListener{
    void onCountChanged(int count);
  }
}
