/*
 * Hosts a single in-place text editor over an SVG textarea element. startEditText replaces any
 * previous MovableEditText with a new one bound to the element and the draw callback, positions it
 * through refreshEditText, and raises the keyboard after a delay. The IME done action writes the
 * edited text back into the element and notifies the draw callback; doneEdit hides the keyboard,
 * removes the editor and hides the layer. setDrawCallback and setPageControl are expected before
 * startEditText, as both callbacks are dereferenced without null checks (pageControl unless the
 * sign stage is 2 or 4). The gesture, matrix and undo hooks do nothing or return false.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;
import com.belrazo.binder.ui.annotation.pageview.widget.MovableEditText;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.core.R;

import java.util.List;

public class MovableLayer extends FrameLayout implements ILayer, ILayer.MatrixListener, IMovableLayer, Undoable {

    /**
     * Current editor, or null before the first startEditText; doneEdit removes it from the layout
     * but keeps the reference, so refreshEditText still reaches it afterwards.
     */
    private MovableEditText editText;
    /**
     * Element under edit; refreshEditText reads its position and size, and the done action writes
     * the text back into it.
     */
    private SVGTextareaElement textareaElement;
    private IPageControl pageControl;
    private SelectCallback selectCallback;
    private DrawCallback drawCallback;

    public MovableLayer(Context context) {
        super(context);
    }

    public MovableLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovableLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public MovableLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setSelectCallback(SelectCallback callback) {
        this.selectCallback = callback;
    }

    @Override
    public void setDrawCallback(DrawCallback callback) {
        this.drawCallback = callback;
    }

    @Override
    public void startEditText(final SVGTextareaElement textareaElement) {
        // Makes the layer focusable and lets it take focus before its children, so the request
        // lands on the layer rather than on an old editor.
        setFocusableInTouchMode(true);
        setFocusable(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        requestFocus();

        // remove old EditText
        if (editText != null) {
            removeView(editText);
            editText = null;
        }

        this.textareaElement = textareaElement;

        editText = new MovableEditText(getContext(), textareaElement, drawCallback);
        editText.setBackgroundResource(android.R.color.transparent);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Sign elements, told apart by handle count, show whether their unique id is already
        // locally signed: amber when not, the signed-focus drawable when it is. They stay on one
        // line with a minimum width of 100 times the current scale, e.g. 250 px at scale 2.5.
        if (SignUtils.isSignElement(this.textareaElement.getHandleCount())) {
            if (!AnnotationDataMgr.getInstance().isLocalSignStatus(this.textareaElement.getUniqueId())) {
                editText.setBackgroundColor(Color.parseColor("#FFC107"));
            } else {
                editText.setBackgroundResource(R.drawable.sign_localsigned_focus);
            }
            editText.setSingleLine(true);
            editText.setMinimumWidth((int) (AnnotationDataMgr.getInstance().getScale() * 100f));
        }

        // Wrap-content params; refreshEditText later fills in the margins and, for sign elements,
        // the height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Other editor actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    MovableLayer.this.textareaElement.setText(editText.getText().toString());
                    drawCallback.onDrawFinished();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    // After a sign element is edited in sign stage 2, it is selected again by id
                    // through the select callback.
                    if (MovableLayer.this.textareaElement != null
                        && SignUtils.isSignElement(MovableLayer.this.textareaElement.getHandleCount())
                        && AnnotationDataMgr.getInstance().getSignStage() == 2) {
                        selectCallback.selectElementById(MovableLayer.this.textareaElement.getUniqueId());
                    }
                    return true;
                }
                return false;
            }
        });
        addView(editText, params);

        // refreshEditText reads the editor's layout params, which exist only once addView has set
        // them, so this call has to follow addView.
        refreshEditText();

        // clear focus; it is requested again after a delay
        editText.clearFocus();
        clearFocus();

        // show the Keyboard
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms after the focus was cleared above; the keyboard is requested
                // implicitly for the new editor.
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);

        // The text style picker appears at the element's x, except in sign stages 2 and 4.
        if (AnnotationDataMgr.getInstance().getSignStage() != 2 &&
                AnnotationDataMgr.getInstance().getSignStage() != 4) {
            pageControl.showTextStyleSelectView(this.textareaElement.toTextTagData(), this.textareaElement.getX(), 0);
        }

    }

    @Override
    public void refreshEditText() {
        if (editText != null) {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) editText.getLayoutParams();
            // Element coordinates become the margins directly, with fractions truncated.
            layoutParams.leftMargin = (int) textareaElement.getX();
            layoutParams.topMargin = (int) textareaElement.getY();
            // Sign elements get top-left text and the element's own height; other elements keep a
            // wrap-content height.
            if (SignUtils.isSignElement(textareaElement.getHandleCount())) {
                editText.setGravity(Gravity.TOP | Gravity.LEFT);
                layoutParams.height = (int) textareaElement.getHeight();
            }
            editText.refresh();
        }
    }

    @Override
    public void doneEdit() {
        // With no editor, only the visibility changes.
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            removeView(editText);
            pageControl.hideTextStyleSelectView();
        }
        // startEditText does not touch visibility, so the layer stays GONE until something else
        // shows it.
        this.setVisibility(GONE);
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
    }

    @Override
    public void setPageSize(float width, float height) {

    }

    @Override
    public void onDisplayMatrixChanged(Matrix displayMatrix) {

    }

    @Override
    public void onScaleBegin() {

    }

    @Override
    public void onScaleEnd() {

    }

    @Override
    public boolean scaleTo(float centerX, float centerY, float scaleDelta, float scale) {
        return false;
    }

    @Override
    public boolean doubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        return false;
    }

    @Override
    public boolean rotate(int rotate) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        return false;
    }

    /**
     * Undo and redo do nothing here; the edit is written into the element by the done action.
     */
    @Override
    public void undo(int position, SvgElement svgElement) {

    }

    @Override
    public void redo(int position, SvgElement svgElement) {

    }

    @Override
    public void undo(int position, List<SvgElement> svgElements) {

    }

    @Override
    public void redo(int position, List<SvgElement> svgElements) {

    }

}
