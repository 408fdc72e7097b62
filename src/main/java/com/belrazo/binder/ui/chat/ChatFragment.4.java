package com.belrazo.binder.ui.chat;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.AudioRecordProgressDialog;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat screen. It binds the chat list, one of two input-bar layouts, emoji and file-import child
 * fragments, voice recording by hold or long press, the typing indicator, and the unread and
 * new-message badges.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener, ChatListViewAdapter.ChatListViewAdapterNotification, ChatView,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        VoiceFeedHelper.OnVoiceCommentListener {

    /**
     * Used as the uiHandler message code that hides the typing indicator and clears
     * memberLastSeen, handled as case 2.
     */
    private static final int REQUEST_MENTIONED_OVERTIME = 2;

    /**
     * Branding watermark shown below the chat list.
     */
    private ImageView micImage;

    private View headerView;
    private View headerView2;
    TextView saveText;

    ListView chatListView;
    LinearLayout inputContainer;
    BrandingImageButton actionButton;

    boolean isRecording;
    DecoratedFeed recordingFeed;
    boolean holdRecording;

    LinearLayout replyLayout;
    private TextView countText;
    private LinearLayout composeLayout;
    private TextView subjectText;
    private SwipeRefreshLayout swipeRefreshLayout;

    ChatAdapter chatAdapter;
    /**
     * Maps each typing member to the time of their last input. It is changed only inside
     * synchronized (ChatFragment.this).
     */
    private Map<BinderMember, Long> memberLastSeen = new HashMap<BinderMember, Long>();
    private Handler uiHandler;
    private View editChatLayout;
    private View pendingInvitesHolder;
    private View docNotificationView;
    private TextView pendingInvitesText;
    private TextView nameText;
    private LinearLayout checkLayout;
    private LinearLayout attachLayout;
    private TextView typingIndicatorText;
    private ChatConfig chatConfig;
    private EmojiconsFragment emojiconsFragment;

    BrandingImageButton addButton;
    private LinearLayout attachPanel;

    private TextView pendingDocumentsText;

    private AudioRecordProgressDialog recordProgressDialog;
    private Button holdTalkButton;
    private TextView headerTextView;
    private TextView subtitleText;
    /**
     * A typing member not reported again within this window (7000 ms) may be pruned from
     * memberLastSeen.
     */
    private static final long MAX_MEMBER_STALL_MILLIS = 7 * 1000; // 7 seconds
    private static final long TYPING_INDICATOR_VISIBILITY_MILLIS = MAX_MEMBER_STALL_MILLIS;
    private LinearLayout chatFragmentLayout;

    EmojiconAutoMentionedTextView inputEditText;
    MentionedPeopleAdapter mentionedPeopleAdapter;

    RelativeLayout bottomLayout;
    private RelativeLayout recordLayout;
    ImageView floatingImageView;

    private CheckableImageButton checkButton;

    private ImageView avatarView;

    private TextView counterText;


    private View inputTextContainer;
    ImageButton actionButton2;
    private LinearLayout editTextLayout;

    private View footerView;

    private FileImportFragment fileImportFragment;

    private View chatControlLayout;

    Handler delayHandler;

    private View.OnCreateContextMenuListener contextMenuListener;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chatFragmentLayout = (LinearLayout) view.findViewById(R.id.layout_chat_fragment);
        // A color of 0 counts as not set, so a fully transparent background cannot be configured
        // this way.
        if (chatConfig != null && chatConfig.getChatBackgroundColor() != 0) {
            chatFragmentLayout.setBackgroundColor(chatConfig.getChatBackgroundColor());
        }

        ViewStub inputStyleViewStub = (ViewStub) view.findViewById(R.id.chat_input_style_view);
        final int layoutRes = R.layout.layout_chat_input_default_style;
        final int styleClassicRes = R.layout.layout_chat_input_style_classic;
        // The stub can be inflated only once. All input-bar views must then be looked up in
        // inputLayoutView, since the classic and default layouts carry different children.
        inputStyleViewStub.setLayoutResource(getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC ? styleClassicRes : layoutRes);
        View inputLayoutView = inputStyleViewStub.inflate();

        recordLayout = (RelativeLayout) inputLayoutView.findViewById(R.id.layout_voice_record_root);
        inputContainer = (LinearLayout) inputLayoutView.findViewById(R.id.layout_send_text);

        chatControlLayout = inputLayoutView.findViewById(R.id.layout_chat_control);
        chatControlLayout.setVisibility(View.GONE);
        editChatLayout = inputLayoutView.findViewById(R.id.layout_edit_chat);
        editChatLayout.setVisibility(View.GONE);
        View cancelText = inputLayoutView.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(this);
        saveText = (TextView) inputLayoutView.findViewById(R.id.tv_save);
        saveText.setOnClickListener(this);

        chatListView = (ListView) view.findViewById(R.id.lv_chat_content_list);
        chatListView.setOnTouchListener(this);
        // Clearing the Glide request on a recycled row stops a slow image load from landing in the
        // row after it is reused for another feed.
        chatListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public final void onMovedToScrapHeap(View view) {
                ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder) view.getTag();
                if (holder != null && holder.pic != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(holder.pic);
                }
            }
        });

        // The footer is added before setAdapter(). Older ListView versions reject addFooterView()
        // once an adapter is set.
        chatListView.addFooterView(footerView);
        headerView.setVisibility(View.GONE);

        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                // Positions are read before the branches below, which collapse panels and may
                // change the layout.
                final int firstVisiblePosition = chatListView.getFirstVisiblePosition();
                final int lastVisiblePosition = chatListView.getLastVisiblePosition();

                // For a user drag, open panels are closed with performClick() so their own toggle
                // logic runs, and the date overlay is shown.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideKeyboard();
                    if (addButton != null && addButton.isSelected())
                        addButton.performClick();
                    counterText.setVisibility(View.VISIBLE);
                    if (checkButton != null && checkButton.isChecked())
                        checkButton.performClick();
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (chatAdapter != null) {
                        int pos = chatAdapter.getNewMessagesDisplayPosition();
                        // The new-messages marker counts as on screen only when its position lies
                        // in [firstVisiblePosition, lastVisiblePosition].
                        boolean visible = (chatListView == null || pos < firstVisiblePosition || pos > lastVisiblePosition) ? false : true;
                        // hide the new message tip once it is on screen
                        if (visible && replyLayout != null) {
                            replyLayout.setVisibility(View.GONE);
                        }
                    }
                    counterText.setVisibility(View.GONE);
                    // The footer added above takes the position just past the last feed. With 20
                    // feeds the footer sits at position 20, so lastVisiblePosition == getCount()
                    // means the bottom has been reached. That triggers loadMoreFeeds(false) and
                    // clears the unread badge.
                    if (lastVisiblePosition == chatAdapter.getCount()) {
                        if (mPresenter != null) {
                            mPresenter.loadMoreFeeds(false);
                        }
                        showNewMessageBadge(false, 0);
                    }
                }

                // The date overlay always follows the first visible row, on every scroll-state
                // change.
                DecoratedFeed feed = (DecoratedFeed) chatAdapter.getItem(firstVisiblePosition);
                counterText.setText(DateFormatUtil.formatDate(feed.getOriginalFeed().getCreatedTime()));
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        chatListView.setDivider(null);

        // The presenter must also implement BinderChatProvider, and it must exist by now, because
        // isPublicConversation() below is called without a null check.
        chatAdapter = new ChatAdapter(ApplicationDelegate.getInstance().getApplication(), (BinderChatProvider) mPresenter);
        chatAdapter.registerNotification(this);
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnCreateContextMenuListener(contextMenuListener);

        attachPanel = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);
        checkLayout = (LinearLayout) view.findViewById(R.id.layout_emojicon);
        checkButton = (CheckableImageButton) inputLayoutView.findViewById(R.id.iv_emoji);

        // A ChatConfig, when present, overrides the feature flag either way.
        boolean enableEmoji = Flaggr.getInstance().isEnabled(R.bool.enable_emoji);
        if (chatConfig != null) {
            enableEmoji = chatConfig.isEmojiEnabled();
        }
        if (enableEmoji)
            checkButton.setVisibility(View.VISIBLE);

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                toggleEmojiPanel();
            }
        });
        // On a fresh start the child fragments are added. After recreation the child
        // FragmentManager has already restored them, so they are found by container id. The import
        // fragment gets the current parent fragment as its listener again.
        if (savedInstanceState == null && fileImportFragment == null) {
            fileImportFragment = FileImportFragment.newInstance(
                    (FileImportFragment.OnFileImportEntryListener) getParentFragment(), getUserBinderId(), false);
            Bundle args = fileImportFragment.getArguments();
            args.putString("REQUEST_FROM", "CHAT");
            FragmentUtil.addFragmentById(getChildFragmentManager(), fileImportFragment, args, R.id.layout_chat_buttons);

        } else {
            fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (fileImportFragment != null) {
                fileImportFragment.setOnFileImportEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
            }
        }
        if (savedInstanceState == null && emojiconsFragment == null) {
            emojiconsFragment = EmojiconsFragment.newInstance(false);
            FragmentUtil.addFragmentById(getChildFragmentManager(), emojiconsFragment, null, R.id.layout_emojicon);
        } else {
            emojiconsFragment = (EmojiconsFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_emojicon);
        }
        editTextLayout = (LinearLayout) inputLayoutView.findViewById(R.id.layour_et_input);
        inputEditText = (EmojiconAutoMentionedTextView) inputLayoutView.findViewById(R.id.et_input);
        // Public conversations get no mention suggestions, so the adapter is never set and
        // filtering is skipped.
        final boolean isPublicBinder = mPresenter.isPublicConversation();

        if (!isPublicBinder) {
            inputEditText.setAdapter(mentionedPeopleAdapter);
        }

        inputEditText.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {

            @Override
            public void onInsertAutoMentionedText(CharSequence text, Spannable span, Object... args) {
            }

            @Override
            public void onCancelAutoMentionedText(CharSequence text, String startSymbol, String endSymbol) {
            }

            @Override
            public void onMentionedQueryChanged(CharSequence query) {
                if (!isPublicBinder && mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.getFilter().filter(query);
                }
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The input mode is recomputed after every edit.
                applyInputMode();
            }
        });
        inputEditText.setOnFocusChangeListener(this);
        inputEditText.setOnClickListener(this);
        inputEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isPublicBinder) {
                    checkButton.setChecked(false);
                }
                // Returning false lets the default long-press handling of the text field go ahead.
                return false;
            }
        });

        inputEditText.setDelKeyEventListener(new EmojiconAutoMentionedTextView.DelKeyEventListener() {
            @Override
            public void onKeyDown(CharSequence cursorBeforeString) {
            }
        });

        // "ToolbarState" carries the add button's checked state across recreation. It defaults to
        // unchecked.
        if (savedInstanceState != null) {
            boolean checked = savedInstanceState.getBoolean("ToolbarState");
            initAddButton(inputLayoutView, checked);
        } else
            initAddButton(inputLayoutView, false);

        isRecording = false;
        recordingFeed = null;

        if (AndroidUtils.isPhone(getActivity())) {
            view.findViewById(R.id.pb_binder_loading);
        }

        final CheckBox box = (CheckBox) view.findViewById(R.id.show_chat);
        box.setVisibility(View.GONE);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                if (box.isChecked()) {
                    ChatFragment.this.lockToButton();
                } else {
                    ChatFragment.this.unlockToButton();
                }
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                delayHandler.sendEmptyMessage(2);
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_purple);

        actionButton = (BrandingImageButton) inputLayoutView.findViewById(R.id.btn_send);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ChatFragment.this.sendTextMessage(false);
            }
        });
        // Without voice messages the send button is shown, except in the classic layout when
        // add-file is enabled. The input container also loses its margins.
        if (!isVoiceMessageEnabled()) {
            if (getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC
                    || (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !isAddFileEnabled())) // show send button out of edit text
                actionButton.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) inputContainer.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        actionButton2 = (ImageButton) inputLayoutView.findViewById(R.id.iv_voice);
        if (!isVoiceMessageEnabled()) {
            actionButton2.setVisibility(View.GONE);
        }
        // Outside the default layout, the voice button acts as a send button and does nothing when
        // the text is empty.
        if (!isDefaultInputLayout()) {
            actionButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = inputEditText.getText() != null ? inputEditText.getText().toString() : "";
                    if (!TextUtils.isEmpty(content)) {
                        sendTextMessage(false);
                    }
                }
            });
        } else {
            final TextView slideToCancelView = (TextView) inputLayoutView.findViewById(R.id.tv_slide_to_cancel);
            onTextOrVoiceClicked(false);
            if (slideToCancelView != null) {
                slideToCancelView.setOnTouchListener(new View.OnTouchListener() {
                    // initialX is the x of the latest ACTION_DOWN. directSliding is 2 at
                    // touch-down and 0 once a move has been seen.
                    float initialX = -1;
                    int directSliding = 2;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN) {
                            initialX = event.getX();
                            directSliding = 2;
                        } else if (action == MotionEvent.ACTION_MOVE) {
                            if (directSliding == 2) {
                                directSliding = 0;
                            } else {
                                if (directSliding != 0)
                                    return false;
                            }
                            // Any leftward move from the touch-down point discards the recording,
                            // even a fraction of a pixel. For example, down at x = 120 and move to
                            // 119.5 gives deltaX = -0.5.
                            float deltaX = event.getX() - initialX;
                            if (deltaX < 0) {
                                discardRecording();
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }

            if (actionButton2 != null) {
                // A long press starts recording only if none is running and canStartRecording()
                // allows it.
                final GestureDetectorCompat detector = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (!isRecording && canStartRecording()) {
                            startRecording();
                            floatingImageView.setVisibility(View.VISIBLE);
                        }
                    }
                });

                detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Double taps are consumed only while recording.
                        return isRecording;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }
                });

                actionButton2.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        // Every event is still passed to the detector so the long press can be
                        // recognised. Releasing anywhere ends and keeps the recording; only the
                        // slide-to-cancel view discards it.
                        if (isRecording) {
                            if (action == MotionEvent.ACTION_MOVE) {
                                // the floating record icon follows the finger
                                floatingImageView.setX(event.getRawX() - floatingImageView.getWidth() / 2);
                                floatingImageView.setY(event.getRawY() - floatingImageView.getHeight());
                            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                                floatingImageView.setVisibility(View.GONE);
                                endRecording();
                            }
                        }
                        return detector.onTouchEvent(event);
                    }
                });
            } else {
                Log.d("chat_fragment", "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
            }

            floatingImageView = new ImageView(getContext());
            floatingImageView.setImageResource(R.drawable.chat_action_record);
            floatingImageView.setScaleType(ImageView.ScaleType.CENTER);
            Drawable drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
            drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            floatingImageView.setBackgroundDrawable(drawable);
            floatingImageView.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());

            // The icon is added to the window's decor view so it can float over every other view.
            // It is an 88 dp square and stays hidden until a long press.
            ViewGroup parentArea = (ViewGroup) getActivity().getWindow().getDecorView();
            parentArea.addView(floatingImageView, UIDevice.dip2px(getActivity(), 88.0F), UIDevice.dip2px(getActivity(), 88.0F));
            floatingImageView.setVisibility(View.GONE);
        }

        applyInputMode();

        // The draft is stored under "C_" plus the binder id. It is read only on a fresh start and
        // then deleted, so it is restored at most once. After recreation the text field keeps its
        // own text.
        if (savedInstanceState == null) {
            // read previous draft message
            String binderId = getUserBinderId();
            if (!TextUtils.isEmpty(binderId)) {
                String key = String.format("C_%s", binderId);
                String draft = GlobalSettings.read(key, null);
                if (inputEditText != null && !TextUtils.isEmpty(draft)) {
                    inputEditText.setText(draft);
                }
                GlobalSettings.delete(key);
            }
        }
        replyLayout = (LinearLayout) view.findViewById(R.id.unread_badge_layout);
        GradientDrawable replyDrawable = (GradientDrawable) replyLayout.getBackground();
        replyDrawable.setColor(Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ?
                OrgBranding.getInstance().getBrandingColor() : ApplicationDelegate.getColor(R.color.def_primary_color));
        countText = (TextView) view.findViewById(R.id.unread_badge);
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                replyLayout.setVisibility(View.GONE);
                if (mPresenter != null) {
                    mPresenter.setEntityBase(null, null);
                    mPresenter.preScrollToNewMessage();
                }
                showNewMessageBadge(false, 0);
            }
        });
        composeLayout = (LinearLayout) view.findViewById(R.id.new_message_badge_layout);
        GradientDrawable composeDrawable = (GradientDrawable) composeLayout.getBackground();
        composeDrawable.setColor(Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ?
                OrgBranding.getInstance().getBrandingColor() : ApplicationDelegate.getColor(R.color.def_primary_color));
        subjectText = (TextView) view.findViewById(R.id.new_message_badge);
        composeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                scrollToBottom(true);
                if (mPresenter != null) {
                    mPresenter.setEntityBase(null, null);
                    mPresenter.preScrollToNewMessage();
                }
                showNewMessageBadge(false, 0);
            }
        });

        // A bottom padding of 48 raw pixels, not dp. It is replaced when the watermark is shown.
        chatListView.setPadding(0, 0,0, 48);

        // The watermark appears only for this exact user-agent string and when branding does not
        // hide the logo.
        if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())
                && !Branding.getInstance().shouldHideBelrazoLogo()) {
            BitmapDrawable waterDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.powered_by_belrazo_chat_water_mark);
            Bitmap waterBmp = waterDrawable.getBitmap();
            int waterMarkHeight = waterBmp.getHeight();
            int padding = getResources().getDimensionPixelSize(R.dimen.list_item_margin);

            micImage = (ImageView) view.findViewById(R.id.iv_water_mark_icon);
            micImage.setVisibility(View.VISIBLE);
            // Bottom padding is the watermark height plus the item margin, for example 40 + 16 =
            // 56 px, so the last row is not covered.
            chatListView.setPadding(0, 0, 0, waterMarkHeight + padding);
        }


        chatListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a taller list counts, such as the keyboard closing. Shrinking, unchanged
                // heights and landscape are ignored. At most one panel is closed per change, the
                // attach panel first.
                if((bottom == oldBottom) || (bottom < oldBottom) ) {
                    return;
                }

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return;
                }

                if (attachPanel.getVisibility() == View.VISIBLE) {
                    attachPanel.setVisibility(View.GONE);
                    return;
                }
                if (checkLayout.getVisibility() == View.VISIBLE) {
                    checkLayout.setVisibility(View.GONE);
                }
            }
        });

        attachLayout = (LinearLayout) view.findViewById(R.id.typing_indicator_layout);
        typingIndicatorText = (TextView) view.findViewById(R.id.typing_indicator_text);

        // A no-argument Handler binds to the looper of the creating thread, the main thread here,
        // so views can be touched directly. In case 1, msg.obj holds the members, arg1 == 2 marks
        // an input event, and "chat_feed_timestamp" may override the time. Case 2 hides the
        // indicator and clears memberLastSeen.
        uiHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1:
                        List<BinderMember> membersTyping = (ArrayList<BinderMember>) msg.obj;
                        long lastInputTimeMillis = System.currentTimeMillis();

                        Bundle bundle = msg.getData();
                        if (bundle != null && bundle.containsKey("chat_feed_timestamp")) {
                            lastInputTimeMillis = bundle.getLong("chat_feed_timestamp", System.currentTimeMillis());
                        }
                        boolean isInput = msg.arg1 == 2 ? true : false;
                        for (BinderMember member : membersTyping) {
                            if (member == null || member.isTeam()) {
                                continue;
                            }

                            synchronized (ChatFragment.this) {
                                if (isInput) {
                                    // Cancel the pending hide so the indicator stays up while
                                    // input keeps arriving.
                                    removeMessages(REQUEST_MENTIONED_OVERTIME);
                                }
                                // At most one entry is removed per typing member: either that
                                // member's own entry or the first one idle for more than
                                // MAX_MEMBER_STALL_MILLIS. The break right after remove() also
                                // stops the keySet iteration at once, so it never continues over a
                                // modified HashMap.
                                for (BinderMember m : memberLastSeen.keySet()) {
                                    if (member.equals(m) || (System.currentTimeMillis() - memberLastSeen.get(m) > MAX_MEMBER_STALL_MILLIS)) {
                                        memberLastSeen.remove(m);
                                        break;
                                    }
                                }
                                if (isInput) {
                                    // Only an input event re-adds the member, stamped with the
                                    // feed timestamp when one came with the message. For any other
                                    // event the member stays out if the loop above removed it.
                                    memberLastSeen.put(member, lastInputTimeMillis);
                                }
                            }
                        }
                        // Up to two names are joined with ", " in the HashMap's iteration order,
                        // not arrival order. With three members typing this gives "A, B",
                        // formatted with and_others_are_typing.
                        String text = "";
                        int size = memberLastSeen.keySet().size();
                        Object[] keys = memberLastSeen.keySet().toArray();
                        if (size == 1) {
                            BinderMember xMember = (BinderMember) keys[0];
                            String memberNameText = UserNameUtil.getActorFullName(xMember);
                            if (!TextUtils.isEmpty(memberNameText)) {
                                text += memberNameText;
                            }
                        } else if (size >= 2) {
                            for (int i = 0; i < 2; ++i) {
                                BinderMember xMember = (BinderMember) keys[i];
                                if (i != 0) {
                                    text += ", ";
                                }
                                String memberNameText = UserNameUtil.getActorFullName(xMember);
                                if (!TextUtils.isEmpty(memberNameText)) {
                                    text += memberNameText;
                                }
                            }
                        }
                        // When no one is left, or no name resolved, the same hide message is sent
                        // right away instead of after the delay. The return skips
                        // super.handleMessage().
                        if (size == 0 || TextUtils.isEmpty(text)) {
                            removeMessages(REQUEST_MENTIONED_OVERTIME);
                            sendEmptyMessage(REQUEST_MENTIONED_OVERTIME);
                            return;
                        }
                        switch (size) {
                            case 1:
                                text = ApplicationDelegate.getString(R.string.is_typing, text);
                                break;
                            case 2:
                                text = ApplicationDelegate.getString(R.string.are_typing, text);
                                break;
                            default:
                                text = ApplicationDelegate.getString(R.string.and_others_are_typing, text);
                                break;
                        }
                        if (typingIndicatorText != null) {
                            typingIndicatorText.setText(text);
                        }
                        if (attachLayout != null) {
                            attachLayout.setVisibility(View.VISIBLE);
                        }
                        if (isInput) {
                            // The indicator hides TYPING_INDICATOR_VISIBILITY_MILLIS (7000 ms)
                            // after the last input event. Each later input event cancels the
                            // pending hide above and schedules a new one.
                            sendEmptyMessageDelayed(REQUEST_MENTIONED_OVERTIME, TYPING_INDICATOR_VISIBILITY_MILLIS); // hide the indicator view
                        }
                        break;
                    case 2:
                        if (attachLayout != null) {
                            attachLayout.setVisibility(View.GONE);
                        }
                        if (memberLastSeen != null) {
                            synchronized (ChatFragment.this) {
                                memberLastSeen.clear();
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

        pendingInvitesHolder = view.findViewById(R.id.pending_invites_holder);
        pendingInvitesHolder.setOnClickListener(this);
        headerView2 = view.findViewById(R.id.pending_documents_holder);
        headerView2.setOnClickListener(this);
        docNotificationView = view.findViewById(R.id.transaction_holder);
        docNotificationView.setOnClickListener(this);
        pendingInvitesText = (TextView) view.findViewById(R.id.tv_pending_invites);
        pendingDocumentsText = (TextView) view.findViewById(R.id.tv_pending_documents);
        nameText = (TextView) view.findViewById(R.id.tv_transaction);
        View editClose = view.findViewById(R.id.btn_close_notification);
        editClose.setOnClickListener(this);
        View docClose = view.findViewById(R.id.btn_close_doc_notification);
        docClose.setOnClickListener(this);
        View transClose = view.findViewById(R.id.btn_close_transaction);
        transClose.setOnClickListener(this);
        headerTextView = (TextView) inputLayoutView.findViewById(R.id.tv_voice_record_hold_info);
        subtitleText = (TextView) inputLayoutView.findViewById(R.id.tv_record_timer);
        bottomLayout = (RelativeLayout) inputLayoutView.findViewById(R.id.layout_voice_record);
        avatarView = (ImageView) inputLayoutView.findViewById(R.id.iv_record_indicator);
        counterText = (TextView) view.findViewById(R.id.tv_date);
        counterText.setVisibility(View.GONE);

        inputTextContainer = inputLayoutView.findViewById(R.id.input_text_layout);

        // initialize the record handler
        holdTalkButton = (Button) inputLayoutView.findViewById(R.id.btn_hold_talk);
        recordProgressDialog = AudioRecordProgressDialog.build(getActivity());
        if (holdTalkButton != null) {
            holdTalkButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // On touch-down the recording starts only if none is running and
                    // canStartRecording() allows it. The button then switches to its pressed look
                    // and sets holdRecording.
                    if (action == MotionEvent.ACTION_DOWN && !isRecording) {
                        if (!canStartRecording()) {
                            return false;
                        }

                        recordProgressDialog.show();
                        holdTalkButton.setText(R.string.Slide_up_to_cancel);
                        holdTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk_highlighted);
                        holdTalkButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_press_text_color));
                        holdRecording = true;
                        startRecording();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // The button look is reset on every release or cancel, even if no
                        // recording started.
                        recordProgressDialog.dismiss();
                        holdTalkButton.setText(R.string.Hold_to_Talk);
                        holdTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk);
                        holdTalkButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_normal_text_color));

                        if (isRecording) {
                            holdRecording = false;
                            // releasing above the button cancels the recording
                            if (event.getY() < 0) {
                                discardRecording();
                            } else {
                                endRecording();
                            }
                        }
                    }
                    return false;
                }
            });
        }

        // The presenter is told last, so any callback into this view finds every field already
        // set.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

}
