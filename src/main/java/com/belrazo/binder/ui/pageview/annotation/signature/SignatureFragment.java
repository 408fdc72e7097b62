/*
 * Lets the user draw, keep or clear a signature, or initials when the KEY_IS_INITIAL_EDIT argument
 * is true, and returns the chosen image path to the host activity under KEY_SIGN_FILE_PATH.
 * onCreate reads the flag and builds the presenter, and onCreateView wires the views.
 * onViewCreated then attaches this view to the presenter and initializes it with the flag. A
 * ViewFlipper switches between the stored image (child 0) and the drawing canvas (child 1). On
 * Done, onSave stores a newly drawn file, returns the existing path, or removes the stored one
 * when a clear was requested, and then finishes the activity.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.SignatureView;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.io.File;

public class SignatureFragment extends MvpFragment<SignatureEditPresenter>
        implements View.OnClickListener, View.OnTouchListener, SimpleBarConfigurationFactory,
        ColorPenPanel.OnPanelListener, SignatureEditView {
    private static final String TAG = SignatureFragment.class.getSimpleName();

    private View rootView;
    private ColorPenPanel colorPenPanel;
    private ViewFlipper flipper;
    private ImageView signatureImage;
    private TextView signHereText;
    private SignatureView signatureView;

    private int[] penColors = ColorPenPanel.MXCOLORS;
    /**
     * Stroke width shared by the pen panel and the canvas. It starts at 12, and onPenSizeChanged
     * updates it so that showCanvas can reapply it after a clear.
     */
    private int penWidth = 12;

    /**
     * True when editing initials instead of a full signature. It chooses which stored path,
     * presenter call and title are used.
     */
    private boolean initialEdit = false;
    /**
     * Set by the clear button. A later Done with nothing drawn then deletes the stored signature
     * or initials instead of returning them.
     */
    private boolean clearRequested = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaches the view before initialize. onCreate has already run, so initialEdit holds the
        // argument value by the time it is passed on.
        mPresenter.onViewCreate(this);
        mPresenter.initialize(initialEdit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            initialEdit = getArguments().getBoolean("KEY_IS_INITIAL_EDIT", false);
        }
        // Created before any view exists, so onViewCreated can use it straight away.
        mPresenter = new SignatureEditPresenterImpl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signature, container, false);
        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);

        flipper = (ViewFlipper) rootView.findViewById(R.id.signature_flipper);
        signatureImage = (ImageView) rootView.findViewById(R.id.iv_signature);
        signHereText = (TextView) rootView.findViewById(R.id.tv_sign_here);
        signatureView = (SignatureView) rootView.findViewById(R.id.mxv_draw);
        signatureView.setOnTouchListener(this);

        colorPenPanel = (ColorPenPanel) rootView.findViewById(R.id.mx_colorpanel);
        colorPenPanel.setOnPanelListener(this);
        colorPenPanel.setStrokeWidth(penWidth);

        // Hides the sign-here hint when the canvas already holds points.
        if (!signatureView.getAllPoints().isEmpty()) {
            signHereText.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);
        rootView.findViewById(R.id.btn_clear).setOnClickListener(this);

        return rootView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only down, move and up are forwarded to the canvas, and any other action returns false.
        // The first touch also hides the hint.
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                signHereText.setVisibility(View.GONE);
                handled = signatureView.onTouchBegin(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handled = signatureView.onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                handled = signatureView.onTouchEnd(event);
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            dismiss();
        } else if (id == R.id.btn_right_text) {
            onSave();
        } else if (id == R.id.btn_reset) {
            if (signatureView != null) {
                signatureView.clear();
            }
            signHereText.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_clear) {
            clearRequested = true;
            signatureView.clear();
            showCanvas();
        }
    }

    protected void dismiss() {
        // If the activity finishes without setResult, its result stays RESULT_CANCELED, and the
        // cancel path depends on this.
        getActivity().finish();
    }

    protected void onSave() {
        Intent newResult = null;
        // A true result from save() means a new drawing was written. Its file path is checked
        // before it is stored or returned.
        if (signatureView.save()) {
            String path = signatureView.getSignatureImageFile();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                // If the file is missing, no result is set, but the activity still finishes below.
                if (file.isFile() && file.exists()) {
                    // Anonymous signers keep the path only in AnnotationDataMgr, while other users
                    // have it saved through the presenter.
                    if (!initialEdit) {
                        if (AnnotationDataMgr.getInstance().isAnonymousSign()) {
                            AnnotationDataMgr.getInstance().setMySignaturePath(path);
                        } else {
                            mPresenter.saveSignature(path);
                        }
                    } else {
                        if (AnnotationDataMgr.getInstance().isAnonymousSign()) {
                            AnnotationDataMgr.getInstance().setMyInitialPath(path);
                        } else {
                            mPresenter.saveInitials(path);
                        }
                    }
                    newResult = new Intent();
                    newResult.putExtra("KEY_SIGN_FILE_PATH", path);
                    getActivity().setResult(Activity.RESULT_OK, newResult);
                }
            }

            dismiss();
        } else {
            // Nothing new was drawn, so this returns the previously stored path, or removes it
            // when clear was pressed.
            final Intent storedResult = new Intent();
            if (!clearRequested) {
                String path = initialEdit
                        ? AnnotationDataMgr.getInstance().getMyInitialPath()
                        : AnnotationDataMgr.getInstance().getMySignaturePath();
                storedResult.putExtra("KEY_SIGN_FILE_PATH", path);
                getActivity().setResult(Activity.RESULT_OK, storedResult);
                dismiss();
            } else {
                // For a signed-in user, the stored item is deleted through the presenter, and the
                // result is set and the activity finished only in onCompleted. Anonymous users
                // just have the local path set to null.
                if (!AnnotationDataMgr.getInstance().isAnonymousSign()) {
                    Interactor.Callback callback = new Interactor.Callback() {

                        @Override
                        public void onCompleted(Object obj) {
                            if (!initialEdit) {
                                AnnotationDataMgr.getInstance().setMySignaturePath(null);
                            } else {
                                AnnotationDataMgr.getInstance().setMyInitialPath(null);
                            }

                            // An empty path together with RESULT_OK tells the caller that the
                            // signature or initials were removed.
                            storedResult.putExtra("KEY_SIGN_FILE_PATH", "");
                            getActivity().setResult(Activity.RESULT_OK, storedResult);
                            dismiss();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    };

                    if (!initialEdit) {
                        mPresenter.deleteSignature(callback);
                    } else {
                        mPresenter.deleteInitials(callback);
                    }
                } else {
                    if (!initialEdit) {
                        AnnotationDataMgr.getInstance().setMySignaturePath(null);
                    } else {
                        AnnotationDataMgr.getInstance().setMyInitialPath(null);
                    }

                    storedResult.putExtra("KEY_SIGN_FILE_PATH", "");
                    getActivity().setResult(Activity.RESULT_OK, storedResult);
                    dismiss();
                }
            }
        }
    }

    @Override
    public void onColorChanged(int color) {

    }

    @Override
    public void onPenSizeChanged(int penSize) {
        // The size is kept so that showCanvas can reapply it after a clear. The canvas itself is
        // updated only if it already exists.
        penWidth = penSize;
        if (signatureView != null) {
            signatureView.setStrokeWidth(penSize);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean showEdit) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionbarView) {
                setActionBar(actionbarView);
            }
        };
    }

    /**
     * The title follows initialEdit. The left button is labelled Cancel and the right one Done.
     */
    protected void setActionBar(ActionBarView abv) {
        if (initialEdit) {
            abv.setTitle(R.string.Initials);
        } else {
            abv.setTitle(R.string.Signature);
        }
        abv.showLeftButtonAsNormal(R.string.Cancel);
        abv.showRightButtonAsBold(R.string.Done);
    }

    /**
     * Shows the canvas child, resets the pen to the current width and black, and initializes the
     * canvas with the temp folder, the current user id and the initials flag.
     */
    private void showCanvas() {
        flipper.setDisplayedChild(1);
        signatureView.setStrokeWidth(penWidth);
        signatureView.setStrokeColor(Color.BLACK);
        signatureView.init(ApplicationDelegate.getTempFolder(),
                SdkFactory.getBinderSdk().getUserId(), initialEdit);
    }

    @Override
    public void showSignature(String path) {
        if (path == null) {
            showCanvas();
        } else {
            flipper.setDisplayedChild(0);
            signatureImage.setImageURI(Uri.parse(path));
        }
    }
}
