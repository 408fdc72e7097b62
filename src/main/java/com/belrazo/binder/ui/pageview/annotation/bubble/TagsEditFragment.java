/*
 * Runs the editor screen for a text or voice bubble tag. It reads a BubbleTagData from the
 * arguments and lets the user pick one of five bubble shapes in a ViewPager and a side, either
 * normal or flipped. On confirm it returns a new BubbleTagData to the hosting activity as its
 * result and finishes the activity. The inner adapter keeps a shared list of five items whose
 * selected flag holds the side, and changing that flag makes the pager rebuild its page fragments.
 * Each page fragment reads its index, side and voice flag from its arguments to pick its drawable,
 * and the keyboard swaps the text style panel with the shape pager.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TagsEditFragment extends AbsVoiceEditFragment implements View.OnClickListener {
    private final static String logTag = TagsEditFragment.class.getSimpleName();

    /**
     * Drawables for voice tags, indexed [row][shape]: row 0 is the unflipped side, row 1 the
     * flipped side, and the five columns match pager items 0 to 4. onClick and the page fragment
     * index this array and TEXT_TAG_RES_ARRAY the same way, so both must keep this layout.
     */
    public final static int[][] VOICE_TAG_RES_ARRAY = new int[][] {
            new int[] { R.drawable.voice_tag_voice, R.drawable.good_tag_voice, R.drawable.warning_tag_voice, R.drawable.question_tag_voice, R.drawable.like_tag_voice },
            new int[] { R.drawable.voice_tag_voice_right, R.drawable.good_tag_voice_right, R.drawable.warning_tag_voice_right, R.drawable.question_tag_voice_right, R.drawable.like_tag_voice_right }
    };
    /**
     * Text-tag counterpart of VOICE_TAG_RES_ARRAY with the same [side][shape] layout, so one shape
     * index and side select matching pictures in either mode.
     */
    public final static int[][] TEXT_TAG_RES_ARRAY = new int[][] {
            new int[] { R.drawable.text_tag_text, R.drawable.good_tag_text, R.drawable.warning_tag_text, R.drawable.question_tag_text, R.drawable.like_tag_text },
            new int[] { R.drawable.text_tag_text_right, R.drawable.good_tag_text_right, R.drawable.warning_tag_text_right, R.drawable.question_tag_text_right, R.drawable.like_tag_text_right }
    };

    private BubbleTypesPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ResizeLinearLayout rootLayout;
    private View rootView;
    /**
     * Set from the arguments in onCreate; true hides the text field, shows the recorder panel and
     * selects the voice drawable array.
     */
    private boolean voice = false;
    /**
     * Shape index from the arguments, used only to open the pager on that page; onClick writes
     * back the index of the pager's current page instead.
     */
    private int resIndex = 0;
    private String initialText;
    private FrameLayout bubbleTypesLayout;
	/**
	 * True when the bubble uses row 1 of the drawable arrays; applyBubbleSide sets it to the
	 * opposite of the items' selected flag.
	 */
	private boolean flipped = false;

    @Override
    protected int getTitle() {
        if(!voice) {
            return R.string.Text_Tag;
        } else {
            return R.string.Voice_Tag;
        }
    }

    /**
     * While the keyboard is up the text style panel replaces the shape pager, and onKeyBoardHidden
     * swaps them back.
     */
    @Override
    protected void onKeyboardShown() {
        mTextPanel.setVisibility(View.VISIBLE);
        if(bubbleTypesLayout!=null) {
            bubbleTypesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onKeyBoardHidden() {
        mTextPanel.setVisibility(View.GONE);
        if(bubbleTypesLayout!=null) {
            bubbleTypesLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the incoming tag's mode, shape index and side into fields before any view exists, so
     * onCreateView and onViewCreated can use them. Only the audio path or the text is kept,
     * depending on the mode. Without arguments the fields keep their defaults: text mode, shape 0,
     * not flipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null) {
            mBubbleTagData = getArguments().getParcelable("BubbleTagData");
            voice = mBubbleTagData.mIsVoice;
            resIndex = mBubbleTagData.mResIndex;
			flipped = mBubbleTagData.mIsFlip;
            if(voice) {
                mAudioFilePath = mBubbleTagData.mVoicePath;
            } else {
                initialText = mBubbleTagData.mTextString;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tag_edit, container, false);
        rootLayout = (ResizeLinearLayout)rootView.findViewById(R.id.rll_root);
        if(rootLayout!=null) {
            rootLayout.setOnResizeListener(this);
        }
        bubbleTypesLayout = (FrameLayout) rootView.findViewById(R.id.fl_bubble_types);
        mAudioRecPanel = (AudioRecorderPanel)rootView.findViewById(R.id.audio_rec_panel);
        if(mAudioRecPanel!=null) {
            mAudioRecPanel.setOnEventListener(this);
            mAudioRecPanel.setVisibility(voice?View.VISIBLE:View.GONE);
        }
        viewPager = (ViewPager)rootView.findViewById(R.id.pager);
        mEdtText = (OutlinedEditText) this.rootView.findViewById(R.id.edt_tag_text);
        if(mEdtText!=null) {
            if(this.voice) {
                mEdtText.setVisibility(View.GONE);
            }
        }
        mTextPanel = (TextStyleSelectView)rootView.findViewById(R.id.textPanel);
        // Unlike the other views the text panel is not null-checked, so the layout must contain
        // R.id.textPanel.
        mTextPanel.setListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        leftButton = (ImageButton)v.findViewById(R.id.btn_left);
        if(leftButton!=null) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }
        rightButton = (ImageButton)v.findViewById(R.id.btn_right);
        if(rightButton!=null) {
            rightButton.setOnClickListener(this);
        }
        // One item per shape column of the drawable arrays, indices 0 to 4 in list order, all
        // starting unselected. The tab call below sets their side and notifies the adapter, so a
        // page already built with the other side is replaced.
        List<BubbleTypeItem> items = new ArrayList<BubbleTypeItem>();
        items.add( new BubbleTypeItem(0, false) );
        items.add(new BubbleTypeItem(1, false));
        items.add(new BubbleTypeItem(2, false));
        items.add(new BubbleTypeItem(3, false));
        items.add(new BubbleTypeItem(4, false));
        pagerAdapter = new BubbleTypesPagerAdapter(getFragmentManager());
        pagerAdapter.setItems(items);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(resIndex);
		// A true flipped calls selectLeftTab, whose applyBubbleSide(false) sets flipped back to
		// true and marks the items unselected. A false one calls selectRightTab, which keeps it
		// false and marks them selected, so the stored side survives the round trip.
		if(flipped) {
			selectLeftTab();
		}else {
			selectRightTab();
		}
        if(voice) {
            initAudioStatus();
        } else {
            if(initialText!=null) {
                mEdtText.setText(initialText);
            }
        }
        refreshUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mEdtText!=null) {
            mEdtText.requestFocus();
            {
                final TagsEditFragment fragment = this;
                // The keyboard is requested 500 ms later on a Handler for this thread's looper.
                // getActivity() is read when the runnable runs, and the request is skipped if the
                // fragment is no longer attached then.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        FragmentActivity activity = fragment.getActivity();
                        if(activity == null) {
                            return;
                        }
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mEdtText, 0);
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left text button cancels: the activity finishes without a result being set here.
        if(id==R.id.btn_left_text) {
            dismiss();
            releaseAudioPlayer();
        } else if(id==R.id.btn_right_text) {
            // Text mode always confirms, while voice mode confirms only once a recording path
            // exists; otherwise it just logs a warning and the screen stays open.
            if(!voice||(voice&&mAudioFilePath!=null)) {
                releaseAudioPlayer();
                BubbleTagData data = new BubbleTagData(false);
                // The shape index comes from the page the pager currently shows, so a swipe after
                // opening changes it; this local shadows the resIndex field.
                MXBubbleTypeFragment typeFragment = (MXBubbleTypeFragment)pagerAdapter.getPrimaryItem();
				int resIndex = typeFragment.getTypeIndex();
				data.mIsFlip = flipped;
				data.mIsVoice = this.voice;
                data.mResIndex = resIndex;
                data.mIsFontBold = this.mBubbleTagData.mIsFontBold;
                data.mIsFontItalic = this.mBubbleTagData.mIsFontItalic;
                data.mFontSize = this.mBubbleTagData.mFontSize;
                data.mFontColor = this.mBubbleTagData.mFontColor;
                data.mOutlineColor = this.mBubbleTagData.mOutlineColor;
                data.mFontName = this.mBubbleTagData.mFontName;
                data.mAlign = this.mBubbleTagData.mAlign;
                if(!voice) {
                    data.mTextString = mEdtText.getText().toString();
                    // Example: flipped true with shape 2 gives TEXT_TAG_RES_ARRAY[1][2], and
                    // flipped false with shape 0 gives [0][0].
                    data.mResId = TEXT_TAG_RES_ARRAY[flipped?1:0][resIndex];
                } else {
                    data.mResId = VOICE_TAG_RES_ARRAY[flipped?1:0][resIndex];
                    data.mVoicePath = mAudioFilePath;
                }
                Intent intent = new Intent();
                intent.putExtra("BubbleTagData", data);
                final FragmentActivity activity = this.getActivity();
                // The result is set before dismiss finishes the activity, so the caller receives
                // it under the same key it passed in.
                activity.setResult(FragmentActivity.RESULT_OK, intent);

                dismiss();
            } else {
                Log.w(logTag, "onTextEditDone, don't have voice");
            }
        } else if(id== R.id.btn_left ) {
			selectRightTab();
		} else if(id== R.id.btn_right ) {
			selectLeftTab();
		}
    }

    protected void dismiss() {
        final FragmentActivity activity = this.getActivity();
        activity.finish();
    }

	private void selectRightTab() {
		leftButton.setSelected(false);
		rightButton.setSelected(true);
		applyBubbleSide(true);
	}
	private void selectLeftTab() {
		leftButton.setSelected(true);
		rightButton.setSelected(false);
		applyBubbleSide(false);
	}

	/**
	 * Marks every item with the given side, sets flipped to its opposite, then notifies the
	 * adapter. getItemPosition then reports POSITION_NONE for each page whose side differs, so the
	 * pager rebuilds those pages through getItem. Does nothing if the adapter has no list yet.
	 */
	private void applyBubbleSide(boolean left) {
		if(pagerAdapter.getItems() == null){
			return;
		}
		flipped = !left;
		for (BubbleTypeItem item:pagerAdapter.getItems()){
			item.selected = left;
		}
		pagerAdapter.updateItems();
	}

    /**
     * Pager adapter over the shared item list. It reads the outer fragment's voice flag when it
     * creates pages and keeps the page the pager reports as primary for onClick.
     */
    public class BubbleTypesPagerAdapter extends FragmentStatePagerAdapter {
        private List<BubbleTypeItem> items = null;
        private Fragment primaryItem;
        private TagsEditFragment owner;

        public BubbleTypesPagerAdapter(FragmentManager fm) {
            super(fm);
            owner = TagsEditFragment.this;
        }

        public void setItems(List<BubbleTypeItem> items) {
            this.items = items;
        }

        public void updateItems() {
            notifyDataSetChanged();
        }

        public List<BubbleTypeItem> getItems() {
            return items;
        }

        @Override
        public Fragment getItem(int position) {
            BubbleTypeItem item = items.get(position);
            return newFragment(item.index, item.selected, owner.voice);
        }

        /**
         * Returns POSITION_NONE when a page's side no longer matches its item, so
         * notifyDataSetChanged replaces it, and POSITION_UNCHANGED otherwise; with no list every
         * page is dropped. The page's own type index is used as the list position, which matches
         * because the items are built in index order 0 to 4.
         */
        @Override
        public int getItemPosition(Object object) {
            if(items==null) {
                return POSITION_NONE;
            } else {
                MXBubbleTypeFragment f = (MXBubbleTypeFragment) object;
                BubbleTypeItem item = items.get(f.getTypeIndex());
                if (f.isLeft() != item.selected) {
                    return POSITION_NONE;
                } else {
                    return POSITION_UNCHANGED;
                }
            }
        }

        @Override
        public int getCount() {
            return items==null?0:items.size();
        }

        /**
         * onClick reads this to get the chosen shape, so it stays null until the pager has set a
         * primary page.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            primaryItem = (Fragment) object;
        }

        public Fragment getPrimaryItem()
        {
            return primaryItem;
        }

        /**
         * Packs side, shape index and voice flag into the arguments so that a page the state
         * adapter recreates can rebuild itself from them.
         */
        public MXBubbleTypeFragment newFragment(int index, boolean left, boolean voice) {
            Log.d(logTag, "newInstance mIndex="+index+" mIsLeft="+left);
            MXBubbleTypeFragment fragment = new MXBubbleTypeFragment();
            // Supply index input as an argument.
            Bundle args = new Bundle();
            args.putBoolean("BUBBLE_TYPE_IS_LEFT", left);
            args.putInt("BUBBLE_TYPE_INDEX", index);
            args.putBoolean("FRAGMENT_TYPE", voice);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Single page of the shape pager: an ImageView showing one bubble drawable. Its fields are
     * filled from the arguments in onViewCreated, so getTypeIndex and isLeft return 0 and false
     * until the view exists.
     */
    public static class MXBubbleTypeFragment extends Fragment {
        private int typeIndex;
        private boolean left;
        private boolean textType;
        private ImageView imageView = null;

        public boolean isLeft() {
            return left;
        }
        public int getTypeIndex() {
            return typeIndex;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            imageView = new ImageView(getActivity());
            return imageView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            if(imageView!=null) {
                Bundle bundle = super.getArguments();
                if (bundle != null) {
                    typeIndex = bundle.getInt("BUBBLE_TYPE_INDEX");
                    left = bundle.getBoolean("BUBBLE_TYPE_IS_LEFT");
                    textType = bundle.getBoolean("FRAGMENT_TYPE");
                }
                int resId = 0;
                // Row 0 when left, row 1 otherwise, which matches flipped being the opposite of
                // left in the outer fragment. FRAGMENT_TYPE holds the voice flag, so true picks
                // the voice array. Example: left false, index 3 and voice false give
                // TEXT_TAG_RES_ARRAY[1][3].
                int voiceRes = VOICE_TAG_RES_ARRAY[left?0:1][typeIndex];
                resId = textType?voiceRes:TEXT_TAG_RES_ARRAY[left?0:1][typeIndex];
                imageView.setImageResource(resId);
            }
        }
    }
}
