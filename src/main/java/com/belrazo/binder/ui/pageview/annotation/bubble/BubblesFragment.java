/*
 * Lets the user pick a text tag, a voice tag or one of six speech bubbles, then opens the matching
 * editor and closes itself. onCreate takes the BubbleTagData parcel from the arguments, and
 * onCreateView routes every picker button to onClick. onClick maps the pressed button to an image
 * index, an image resource and the editor class to show. onSelected writes the choice into the tag
 * data, hands it to that editor and forwards the editor's result to this activity's caller. The
 * action bar shows a title and a Cancel button.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class BubblesFragment extends Fragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    /**
     * This is the tag received on creation; onSelected updates it in place before passing it on.
     */
    private BubbleTagData tagData;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no null check, so the fragment must be created with arguments holding
        // BubbleTagData.
        tagData = (BubbleTagData) getArguments().getParcelable("BubbleTagData");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bubble, container, false);

        // All sixteen picker buttons share this listener, and onClick tells them apart by view id.
        rootView.findViewById(R.id.imgb_text_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_good_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_warning_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_question_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_like_tag_text).setOnClickListener(this);

        rootView.findViewById(R.id.imgb_voice_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_good_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_warning_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_questions_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_like_tag_voice).setOnClickListener(this);

        rootView.findViewById(R.id.imgb_bubble1).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble2).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble3).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble4).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble5).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble6).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click on btn_right_text is treated as Cancel.
        if (id == R.id.btn_right_text) {
            // Cancel
            dismiss();
        } else {
            // These defaults mean index 0 for the first choice of each group. className stays
            // empty when the id matches no picker.
            boolean isBubble = false;
            boolean isAudio = false;
            int resId = 0;
            int resIndex = 0;
            String className = "";
            if (id == R.id.imgb_text_tag_text || id == R.id.imgb_good_tag_text || id == R.id.imgb_like_tag_text || id == R.id.imgb_warning_tag_text || id == R.id.imgb_question_tag_text) {
                // Text Tag
                if (id == R.id.imgb_good_tag_text) {
                    // The plain text tag keeps index 0, and the other four take 1 to 4.
                    resIndex = 1;
                } else if (id == R.id.imgb_warning_tag_text) {
                    resIndex = 2;
                } else if (id == R.id.imgb_question_tag_text) {
                    resIndex = 3;
                } else if (id == R.id.imgb_like_tag_text) {
                    resIndex = 4;
                }
                // The image comes from row 0 of the text tag table, at the chosen index.
                resId = TagsEditFragment.TEXT_TAG_RES_ARRAY[0][resIndex];
                className = TagsEditFragment.class.getName();
            } else if (id == R.id.imgb_voice_tag_voice || id == R.id.imgb_good_tag_voice || id == R.id.imgb_like_tag_voice || id == R.id.imgb_warning_tag_voice || id == R.id.imgb_questions_tag_voice) {
                // Voice Tag
                isAudio = true;
                if (id == R.id.imgb_good_tag_voice) {
                    // The same index scheme applies to voice tags: the plain voice tag is 0, and
                    // good, warning, question and like are 1 to 4.
                    resIndex = 1;
                } else if (id == R.id.imgb_warning_tag_voice) {
                    resIndex = 2;
                } else if (id == R.id.imgb_questions_tag_voice) {
                    resIndex = 3;
                } else if (id == R.id.imgb_like_tag_voice) {
                    resIndex = 4;
                }
                // The voice tag image also comes from row 0 of its table.
                resId = TagsEditFragment.VOICE_TAG_RES_ARRAY[0][resIndex];
                className = TagsEditFragment.class.getName();
            } else if (id == R.id.imgb_bubble1 || id == R.id.imgb_bubble2 || id == R.id.imgb_bubble3 || id == R.id.imgb_bubble4 || id == R.id.imgb_bubble5 || id == R.id.imgb_bubble6) {
                // Bubble
                isBubble = true;
                // Bubble n maps to index n - 1 (0 to 5), matching the columns of
                // BubblesEditFragment.VOICE_BUBBLE_IMAGE_ARRAY.
                if (id == R.id.imgb_bubble2) {
                    resIndex = 1;
                } else if (id == R.id.imgb_bubble3) {
                    resIndex = 2;
                } else if (id == R.id.imgb_bubble4) {
                    resIndex = 3;
                } else if (id == R.id.imgb_bubble5) {
                    resIndex = 4;
                } else if (id == R.id.imgb_bubble6) {
                    resIndex = 5;
                }
                // For example, imgb_bubble4 gives resIndex 3 and speech_bubble_4_noaudio. The
                // editor chooses the audio row itself on save.
                resId = BubblesEditFragment.VOICE_BUBBLE_IMAGE_ARRAY[0][resIndex];
                className = BubblesEditFragment.class.getName();
            }
            // Open Edit View, only when a tag or bubble was picked
            if (!className.isEmpty()) {
                onSelected(isBubble, isAudio, resId, resIndex, className);
            }
        }
        // This runs for every click, whether picked, cancelled or unmatched, so the screen always
        // closes.
        dismiss();
    }

    protected void dismiss() {
        getActivity().finish();
    }

    protected void onSelected(boolean isBubble, boolean isAudio, int resId, int resIndex, String className) {
        // The received tag is changed in place and sent on, so any other fields the caller set
        // carry over to the editor.
        tagData.mIsVoice = isAudio;
        tagData.mResId = resId;
        tagData.mResIndex = resIndex;
        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", tagData);
        // Intent.FLAG_ACTIVITY_FORWARD_RESULT is passed along. In Android this flag returns the
        // started activity's result to this activity's own caller, so this picker can finish at
        // once.
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), className, args, className, false, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.getTargetRequestCode();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean rootFragment) {
        // The configuration defers to setActionBar, so a subclass can change the bar by overriding
        // that method.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                BubblesFragment.this.setActionBar(actionBarView);
            }
        };
    }

    protected void setActionBar(ActionBarView actionBarView) {
        // The bar shows the title and a Cancel button on the right, with the left button hidden.
        actionBarView.setTitle(R.string.Bubbles_and_Tags);
        actionBarView.showRightButtonAsNormal(R.string.Cancel);
        actionBarView.hideLeftButton();
    }
}
