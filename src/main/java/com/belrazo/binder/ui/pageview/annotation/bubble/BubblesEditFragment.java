/*
 * Edits a speech bubble's text and optional voice recording, then returns the edited bubble to the
 * calling activity. onCreate reads the BubbleTagData parcel from the arguments, and onCreateView
 * and onViewCreated build the editor from it. onResume focuses the text field and raises the
 * keyboard. While the keyboard is up, the text style panel replaces the voice/text area. Saving
 * builds a new BubbleTagData from the edited text, the recording path and the original style,
 * picks the bubble image by audio state and index, and sets it as the activity result before
 * finishing.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.sdk.R;

/**
 * The edit view fragment for Bubble and Voice edit
 */
public class BubblesEditFragment extends AbsVoiceEditFragment implements View.OnClickListener {
    /**
     * Column index into VOICE_BUBBLE_IMAGE_ARRAY, whose two rows (no audio, audio) each hold six
     * images, so valid values are 0 to 5. It is copied from the incoming tag in onCreate and used
     * on save to choose the final image.
     */
    private int resIndex = 0;
    private ResizeLinearLayout resizeLayout;
    /**
     * Holds the voice and text controls and is hidden while the keyboard shows. It may be absent
     * from the layout, hence the null checks.
     */
    private FrameLayout voiceTextLayout;
    // 0: without Sound
    // 1: Sound
    // Bubble resource array, change with voice state.
    public final static int[][] VOICE_BUBBLE_IMAGE_ARRAY = {{
            R.drawable.speech_bubble_1_noaudio,
            R.drawable.speech_bubble_2_noaudio,
            R.drawable.speech_bubble_3_noaudio,
            R.drawable.speech_bubble_4_noaudio,
            R.drawable.speech_bubble_5_noaudio,
            R.drawable.speech_bubble_6_noaudio,

    }, {
            R.drawable.speech_bubble_1,
            R.drawable.speech_bubble_2,
            R.drawable.speech_bubble_3,
            R.drawable.speech_bubble_4,
            R.drawable.speech_bubble_5,
            R.drawable.speech_bubble_6
    }};

    /**
     * Header buttons looked up in onViewCreated, where the left one starts selected; either may be
     * missing from the layout.
     */
    private ImageButton leftButton;
    private ImageButton rightButton;

    @Override
    protected int getTitle() {
        return R.string.Speech_Bubble;
    }

    @Override
    protected void onKeyboardShown() {
        // Keyboard up: show the style panel and hide the voice area. onKeyBoardHidden does the
        // reverse.
        mTextPanel.setVisibility(View.VISIBLE);
        if (voiceTextLayout != null) {
            voiceTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onKeyBoardHidden() {
        mTextPanel.setVisibility(View.GONE);
        if (voiceTextLayout != null) {
            voiceTextLayout.setVisibility(View.VISIBLE);
        }
    }

    private View rootView;

    public BubblesEditFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView and onViewCreated read mBubbleTagData without a null check, so this
        // fragment expects its arguments to carry the parcel under the "BubbleTagData" key.
        if (getArguments() != null) {
            mBubbleTagData = (BubbleTagData) getArguments().getParcelable("BubbleTagData");
            // Keep the starting image index and any existing recording path; a null path means the
            // bubble has no audio yet.
            resIndex = mBubbleTagData.mResIndex;
            String text = mBubbleTagData.mTextString;
            mAudioFilePath = mBubbleTagData.mVoicePath;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bubble_edit, container, false);
        resizeLayout = (ResizeLinearLayout) rootView.findViewById(R.id.rll_root);
        if (resizeLayout != null) {
            // Root size changes are delivered to this fragment, which implements
            // ResizeLinearLayout.OnResizeListener through its parent class.
            resizeLayout.setOnResizeListener(this);
        }
        voiceTextLayout = (FrameLayout) rootView.findViewById(R.id.fl_voice_text);

        mEdtText = (OutlinedEditText) rootView.findViewById(R.id.edt_bubble_text);
        mAudioRecPanel = (AudioRecorderPanel) rootView.findViewById(R.id.audio_rec_panel);
        if (mAudioRecPanel != null) {
            mAudioRecPanel.setOnEventListener(this);
            mAudioRecPanel.setVisibility(View.VISIBLE);
        }
        mEdtText.setText(mBubbleTagData.mTextString);
        // Restore the recording controls only when the bubble already has audio.
        if (mAudioFilePath != null) {
            initAudioStatus();
        }
        mTextPanel = (TextStyleSelectView) rootView.findViewById(R.id.textPanel);
        mTextPanel.setListener(this);
        refreshUI();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftButton = view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }
        rightButton = view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }

        // Audio status and text are applied again once onCreateView has returned. The text is
        // overwritten only when the stored text is not empty.
        if (mAudioFilePath != null) {
            initAudioStatus();
        }
        if (!TextUtils.isEmpty(mBubbleTagData.mTextString)) {
            mEdtText.setText(mBubbleTagData.mTextString);
        }

        // The editor always shows the no-audio row at the stored index; for example, mResIndex 2
        // gives speech_bubble_3_noaudio.
        mEdtText.setBackgroundResource(VOICE_BUBBLE_IMAGE_ARRAY[0][mBubbleTagData.mResIndex]);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEdtText != null) {
            mEdtText.requestFocus();
            // The keyboard is requested 500 ms after focusing. The activity check skips the
            // request if the fragment has been detached by then.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mEdtText, 0);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel: stop playback and finish without setting a result.
        if (id == R.id.btn_left_text) {
            releaseAudioPlayer();
            dismiss();
        } else if (id == R.id.btn_right_text) {
            releaseAudioPlayer();
            // Save: build a new tag from the current text and recording plus the unchanged style
            // fields of the original.
            BubbleTagData newTagData = new BubbleTagData(true);
            newTagData.mVoicePath = mAudioFilePath;
            // The bubble counts as voice exactly when a recording path exists.
            newTagData.mIsVoice = mAudioFilePath != null;
            newTagData.mTextString = mEdtText.getText().toString();
            // The row comes from the audio state and the column from resIndex. With a recording
            // and resIndex 2 this gives speech_bubble_3; without a recording it gives
            // speech_bubble_3_noaudio.
            newTagData.mResId = VOICE_BUBBLE_IMAGE_ARRAY[newTagData.mIsVoice ? 1 : 0][resIndex];
            newTagData.mIsFontBold = mBubbleTagData.mIsFontBold;
            newTagData.mIsFontItalic = mBubbleTagData.mIsFontItalic;
            newTagData.mFontSize = mBubbleTagData.mFontSize;
            newTagData.mFontColor = mBubbleTagData.mFontColor;
            newTagData.mOutlineColor = mBubbleTagData.mOutlineColor;
            newTagData.mFontName = mBubbleTagData.mFontName;
            newTagData.mAlign = mBubbleTagData.mAlign;
            newTagData.mResIndex = mBubbleTagData.mResIndex;

            // The original tag is passed in so the new one can be compared with it before it is
            // returned.
            newTagData.checkDataChangedWithOldData(mBubbleTagData);

            Intent intent = new Intent();
            // The result uses the same key that onCreate reads, so the caller gets the tag back
            // under that name.
            intent.putExtra("BubbleTagData", newTagData);
            getActivity().setResult(Activity.RESULT_OK, intent);
            dismiss();
        }
    }

    /**
     * Finishing the host activity also ends this editor, so the fragment relies on having an
     * activity of its own.
     */
    protected void dismiss() {
        getActivity().finish();
    }
}
