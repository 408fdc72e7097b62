package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.widget.RoundImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter that binds each DecoratedFeed to a chat row by its feed type. It also shapes the bubble
 * corners so consecutive messages from one sender read as a group.
 */
public class ChatListViewAdapter extends
		FilterableDynamicArrayAdapter<DecoratedFeed> implements
		View.OnClickListener, View.OnLongClickListener {
	private static final String TAG;
	private static final ForegroundColorSpan COMMON_COLOR_SPAN;
	private Context context2;
	protected BinderChatProvider mDataProvider;
	private ColorFilter colorFilter;
	private int mFeedBackgroundColor = 0;
	private int highlightColor = 0;
	private int myTextColor = 0;
	private int mOutgoingTimeTextColor = 0;
	private int mOutgoingNameTextColor = 0;
	private int mOutgoingLinkTextColor = 0;
	private int mOutgoingDateTextColor = 0;
	private int mOutgoingAttachmentTextColor = 0;
	private int bubbleColor = 0;
	private int otherTextColor = 0;
	private int otherTitleColor = 0;
	private int mIncomingNameTextColor = 0;
	private int otherDeletedColor = 0;
	private int infoTextColor = 0;
	private int mActorNameTextColor = 0;
	private List<Boolean> checkedStates;
	ChatListViewAdapterNotification notificationListener;
	HashMap<String, AsyncTask> pendingTasks = new HashMap<>();

	// Icon kinds for the inline feed icon span, numbered from 1
	static final class SpanKind {
		public static final int ATTACHMENT = 1;
		public static final int BOLD = 2;
		public static final int MEET = 3;
		public static final int TODO = 4;
		public static final int FILE_ALT = 5;
		/**
		 * Holds the five span kind constants in declaration order.
		 */
		private static final int[] VALUES = new int[] { 1, 2, 3, 4, 5 };

		public static int[] values() {
			// Returns a copy so callers cannot change the shared array.
			return (int[]) VALUES.clone();
		}

		protected SpanKind() {
		}
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		// The view must carry the ViewHolder under tag_key_2, and any bubble GradientDrawable
		// under tag_key_1. The holder is dereferenced without a check.
		final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_key_2);
		GradientDrawable background = (GradientDrawable) view
				.getTag(R.id.tag_key_1);
		final DecoratedFeed item = getItem(position);
		if (item == null) {
			return;
		}

		// Each child view is tagged with the current item so its click handlers read the feed this
		// row is bound to now, not one left from a recycled row.
		if (holder.pic != null) {
			holder.pic.setTag(item);
		}
		if (holder.ivPlay != null) {
			holder.ivPlay.setTag(item);
		}
		if (holder.layoutInfoHolder != null) {
			holder.layoutInfoHolder.setTag(item);
		}
		if (holder.cancelButton != null) {
			holder.cancelButton.setTag(item);
		}
		if (holder.text != null) {
			holder.text.setTag(item);
		}
		if (holder.contentContainer != null) {
			holder.contentContainer.setTag(item);
		}
		if (holder.replyTitle != null) {
			holder.replyTitle.setTag(item);
		}
		if (holder.flexibleRichTextView != null) {
			holder.flexibleRichTextView.setTag(item);
		}
		if (holder.attachmentContainer != null) {
			holder.attachmentContainer.setTag(item);
		}
		if (holder.pageIndicator != null) {
			holder.pageIndicator.setTag(item);
		}
		if (holder.tvAddMembers != null) {
			holder.tvAddMembers.setTag(item);
		}
		if (holder.pbUploading != null) {
			holder.pbUploading.setTag(item);
		}
		if (holder.ivReadStatus != null) {
			holder.ivReadStatus.setTag(item);
		}
		if (holder.missedCallContainer != null) {
			holder.missedCallContainer.setTag(item);
		}

		BinderFeed feed = item.getOriginalFeed();
		// The timestamp line appears only for selected rows. Positions past the end of
		// checkedStates leave the view as it was.
		if (holder.timestamp != null && position < checkedStates.size()) {
			if (infoTextColor != 0) {
				holder.timestamp.setTextColor(infoTextColor);
			}
			boolean selected = checkedStates.get(position).booleanValue();
			if (selected) {
				long feedTimeStamp = feed.getTimestamp();
				holder.timestamp.setText(DateFormatUtil
						.formatDate(feedTimeStamp));
				holder.timestamp.setVisibility(View.VISIBLE);
			} else {
				holder.timestamp.setVisibility(View.GONE);
			}
		}
		updateAvatar(holder, item);
		if (holder.externalIndicator != null) {
			if (item.isMyself() || item.getFeedType() == 10) {
				holder.externalIndicator.setVisibility(View.GONE);
			} else {
				BinderMember actor = item.getOriginalFeed().getActor();
				// The external badge appears only on the last message of a group, and only when
				// the flag is on, the current user is an org member and the actor's org id differs
				// from the user's.
				if (isLastInGroup(getPosition(item))
						&& Flaggr.getInstance().isEnabled(
								R.bool.enable_chat_external_indicator)
						&& MyProfileInteractorImpl.getInstance().isOrgMember()
						&& !actor.getOrgId().equals(
								MyProfileInteractorImpl.getInstance()
										.getOrgId())) {
					holder.externalIndicator.setVisibility(View.VISIBLE);
				} else {
					holder.externalIndicator.setVisibility(View.GONE);
				}
			}
		}

		BinderFeed binderFeed = item.getOriginalFeed();
		long feedTime = binderFeed.getTimestamp();
		String fullName;
		// Type 10 feeds take the sender name and fall back to the sender email when the name is
		// empty. All other types use the actor's full name.
		if (item.getFeedType() == 10) {
			fullName = item.getOriginalFeed().getSenderName();
			if (TextUtils.isEmpty(fullName)) {
				fullName = item.getOriginalFeed().getSenderEmail();
			}
		} else {
			fullName = BinderFeedUtil.getActorFullName(binderFeed);
		}
		if (holder.mNameAndTimeTextView != null) {
			ViewGroup.LayoutParams lp = holder.mNameAndTimeTextView.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.mNameAndTimeTextView.setLayoutParams(lp);
			if (infoTextColor != 0) {
				holder.mNameAndTimeTextView.setTimeTextColor(infoTextColor);
			}
			// Own messages and later messages in a group show only the time. The first message
			// from someone else shows the name with " - " and the time.
			if (item.isMyself() || !isFirstInGroup(getPosition(item))) {
				holder.mNameAndTimeTextView.setVisibility(View.VISIBLE);
				holder.mNameAndTimeTextView.setValues("",
						DateFormatUtil.formatOnlyTime(feedTime));
			} else {
				if (mActorNameTextColor != 0) {
					holder.mNameAndTimeTextView
							.setNameTextColor(mActorNameTextColor);
				}
				holder.mNameAndTimeTextView.setVisibility(View.VISIBLE);
				holder.mNameAndTimeTextView.setValues(fullName,
						" - " + DateFormatUtil.formatOnlyTime(feedTime));
			}
		}
		updateReadStatus(holder, item);
		if (item != null) {
			int textColor = 0;
			if (item.isMyself()) {
				textColor = myTextColor;
			} else {
				textColor = otherTextColor;
			}
			if (holder.favorite != null) {
				holder.favorite
						.setVisibility(item.getOriginalFeed().isFavorite() ? View.VISIBLE
								: View.GONE);
				// The favorite icon takes the text colour for the sender's side; a 0 colour leaves
				// the default tint.
				if (textColor != 0) {
					((BrandingStateImageView) (holder.favorite))
							.setDefaultColor(textColor);
				}
			}
		}

		// Every case below must set this flag. A new case that forgets it inherits true and gets
		// its picture corners rewritten.
		boolean installCornerForImage = true;

		int feedType = item.getFeedType();
		switch (feedType) {
		case 0: {
			BinderFlow flow = item.getOriginalFeed().getFlow();
			if (flow != null && flow.hasTodoFlag()) {
				if (holder.contentContainer != null) {
					int minWidth = holder.mNameAndTimeTextView.getRealWidth()
							+ UIDevice.dip2px(context2, 40.0F);
					holder.contentContainer.setMinimumWidth(minWidth);
				}
			} else {
				holder.contentContainer.setMinimumWidth(0);
			}
			if (holder.voiceCommentHolder != null) {
				holder.voiceCommentHolder.updateAudioState(item);
			}
			updateIconStates(holder, item);
			installCornerForImage = false;
		}
			break;

		case 1:
			if (holder.flexibleRichTextView != null) {
				BinderFeed commentFeed = item.getOriginalFeed();
				BinderFlow flow = commentFeed.getFlow();
				if (flow != null && flow.hasTodoFlag()) {
					if (holder.mNameAndTimeTextView != null) {
						int minWidth = holder.mNameAndTimeTextView.getRealWidth()
								+ UIDevice.dip2px(context2, 20.0F);
						holder.flexibleRichTextView.setMinWidth(minWidth);
					}
				} else {
					holder.flexibleRichTextView.setMinWidth(0);
				}
				BinderComment binderComment = commentFeed.getBinderComment();
				if (binderComment != null) {
					String richText;
					if (!TextUtils.isEmpty(binderComment.getRichText())) {
						richText = binderComment.getRichText();
					} else {
						richText = binderComment.getText();
					}
					// Rich text is preferred over plain text. Modified comments get the edit
					// marker appended to the string passed to the view.
					String commentText = binderComment.isModified() ? richText
							+ "~!@#_EDIT_TAG_~!@#" : richText;
					holder.flexibleRichTextView.setText(commentText);
				} else {
					holder.flexibleRichTextView.setText("");
				}
				holder.flexibleRichTextView.setTag(item);
				if (holder.pbSending != null) {
					holder.pbSending.setVisibility(commentFeed.isServerFeed() ? View.GONE
							: View.VISIBLE);
				}
				updateIconStates(holder, item);
			}
			installCornerForImage = false;
			break;

		case 2: {
			if (holder.pbSending != null) {
				if (item.getOriginalFeed().isServerFeed()) {
					holder.pbSending.setVisibility(View.GONE);
				} else {
					holder.pbSending.setVisibility(View.VISIBLE);
				}
			}
			if (holder.audioContainer != null) {
				holder.audioContainer.setVisibility(View.GONE);
			}
			if (holder.attachmentContainer != null) {
				holder.attachmentContainer.setVisibility(View.GONE);
			}
			if (holder.replyComment != null) {
				holder.replyComment.setVisibility(View.GONE);
			}
			if (holder.picContainer != null) {
				holder.picContainer.setVisibility(View.GONE);
			}
			if (holder.objectOwner != null) {
				holder.objectOwner.setVisibility(View.GONE);
			}
			if (holder.replyTitle != null) {
				holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
			}
			BinderComment comment = item.getOriginalFeed().getPageComment();
			BinderPage page = item.getOriginalFeed().getFirstPage();
			// A page of type 60 with no thumbnail gets no picture. Every other page is bound
			// through setFeedPicture.
			if (page.getType() != 60 || page.hasThumbnail()) {
				setFeedPicture(holder, item, true);
			}
			setReplyTitle(holder,
					BinderFeedUtil.getFileName(item.getOriginalFeed()));
			bindComment(holder, item, comment);
			installCornerForImage = false;
		}
			break;

		case 3:
		case 20:
		case 21:
		case 23:
			setFeedText(holder, item);
			installCornerForImage = false;
			break;

		case 5: {
			bindPicture(holder, item);
			setFileTitle(holder, item);
			if (holder.playButton != null) {
				holder.playButton.setVisibility(item.isFileUploading() ? View.GONE
						: View.VISIBLE);
				holder.playButton.setTag(item);
			}

			Object tag = item.getTag();
			// Audio state is carried in the item's tag. Only PLAYING shows the stop image; any
			// other state, or no state, shows play.
			if (tag instanceof AudioFeedState) {
				AudioFeedState audioState = (AudioFeedState) tag;
				if (holder.playButton != null) {
					if (audioState == AudioFeedState.PLAYING) {
						holder.playButton
								.setImageResource(R.drawable.stop_button);
					} else {
						holder.playButton
								.setImageResource(R.drawable.play_button);
					}
				}
			}

			if (holder.pbSending != null) {
				BinderPage firstPage = item.getOriginalFeed().getFirstPage();
				// A missing first page counts as local. The sending spinner stays visible and play
				// stays disabled until the page exists on the server.
				final boolean isLocalPage = (firstPage == null || !firstPage
						.isServerPage());
				holder.pbSending.setVisibility(isLocalPage ? View.VISIBLE
						: View.GONE);
				if (holder.playButton != null) {
					holder.playButton.setEnabled(!isLocalPage);
				}
			}
			if (holder.cancelButton != null) {
				holder.cancelButton
						.setVisibility(item.isFileUploading() ? View.VISIBLE
								: View.GONE);
			}
			if (holder.pbUploading != null) {
				holder.pbUploading
						.setVisibility(item.isFileUploading() ? View.VISIBLE
								: View.GONE);
				holder.pbUploading.setProgress((int) item.getOriginalFeed()
						.getTotalProgress());
			}
			updateIconStates(holder, item);
			installCornerForImage = true;
		}
			break;

		case 6:
			setFeedPicture(holder, item, true);
			if (holder.title != null) {
				holder.title.setTag(item);
				String fileName = BinderFeedUtil.getFileName(item
						.getOriginalFeed());
				if (!TextUtils.isEmpty(fileName)) {
					holder.title.setText(fileName);
				} else {
					holder.title.setText("");
				}
			}
			installCornerForImage = false;
			break;

		case 7:
			if (item != null && holder != null) {
				BinderPage page = item.getOriginalFeed().getFirstPage();
				if (page == null) {
					Log.w(TAG,
							"setFeedBookMark, BinderPage is null, SHOULD NOT BE HERE!");
				} else if (page.getType() != 60) {
					Log.w(TAG,
							"setFeedBookMark, page type({}) is not expected, SHOULD NOT BE HERE!",
							Integer.valueOf(page.getType()));
				} else {
					BinderFile file = page.getFile();
					String pageName = file != null ? file.getName() : page
							.getName();
					String description = page.getDescription();
					String url = page.getUrl();
					Log.d(TAG,
							"setFeedBookMark, hasCover={}, title={}, description={}, url={}",
							Boolean.valueOf(page.hasThumbnail()), pageName,
							description, url);
					// true while only the url is shown for this bookmark
					boolean urlOnly;
					// urlOnly stays true only while there is no thumbnail, no name and no
					// description. In that case the url is the whole card, so it wraps and is
					// auto-linked. Otherwise it is a single ellipsized line with no links.
					if (!page.hasThumbnail()) {
						holder.picContainer.setVisibility(View.GONE);
						urlOnly = true;
					} else {
						holder.picContainer.setVisibility(View.VISIBLE);
						holder.pic.setVisibility(View.VISIBLE);
						// Both dimensions are scaled by the same ratio, so the thumbnail keeps the
						// page's aspect ratio. The same width and height go to both the layout
						// params and the loader.
						float ratio = ImageUtil.getImageRatioForWebLinkPage(
								(int) page.getWidth(), (int) page.getHeight());
						int width = (int) (page.getWidth() * ratio);
						int height = (int) (page.getHeight() * ratio);
						if (holder.pic != null) {
							RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams) holder.pic
									.getLayoutParams();
							picParams.width = width;
							picParams.height = height;
							holder.pic.setLayoutParams(picParams);
						}
						MXImageLoader.loadPageThumbnail(page, holder.pic,
								width, height);
						urlOnly = false;
					}
					if (TextUtils.isEmpty(pageName)) {
						holder.title.setVisibility(View.GONE);
					} else {
						holder.title.setVisibility(View.VISIBLE);
						holder.title.setText(pageName);
						urlOnly = false;
					}
					if (TextUtils.isEmpty(description)) {
						holder.subtext.setVisibility(View.GONE);
					} else {
						holder.subtext.setVisibility(View.VISIBLE);
						holder.subtext.setText(description);
						urlOnly = false;
					}
					if (TextUtils.isEmpty(url)) {
						Log.w(TAG,
								"setFeedBookMark, url is empty, SHOULD NOT BE HERE!");
						holder.weblinkUrl.setVisibility(View.GONE);
					} else {
						holder.weblinkUrl.setVisibility(View.VISIBLE);
						if (urlOnly) {
							holder.weblinkUrl.setSingleLine(false);
							holder.weblinkUrl.setEllipsize(null);
							holder.weblinkUrl.setAutoLinkMask(Linkify.ALL);
						} else {
							holder.weblinkUrl.setSingleLine();
							holder.weblinkUrl
									.setEllipsize(TextUtils.TruncateAt.END);
							holder.weblinkUrl.setAutoLinkMask(0);
						}
						holder.weblinkUrl.setText(url);
					}
				}
				updateIconStates(holder, item);
			}
			installCornerForImage = true;
			break;

		case 8:
		case 12: {
			BinderFeed fileFeed = item.getOriginalFeed();
			if (BinderFeedUtil.isVCFFeed(fileFeed)) {
				// For VCF feeds the refresh is posted to the view's queue instead of being called
				// from inside bindView. This re-runs binding after the current pass has finished.
				holder.pbUploading.post(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			} else {
				boolean progressDone = item.isProgressDone();
				if (holder.pbSending != null) {
					holder.pbSending.setVisibility(progressDone ? View.GONE
							: View.VISIBLE);
				}
				if (holder.cancelButton != null) {
					holder.cancelButton
							.setVisibility(item.isFileUploading() ? View.VISIBLE
									: View.GONE);
				}
				if (holder.pbUploading != null) {
					holder.pbUploading
							.setVisibility(item.isFileUploading() ? View.VISIBLE
									: View.GONE);
					holder.pbUploading.setProgress((int) fileFeed
							.getTotalProgress());
				}
				bindFileThumbnail(holder, item, true);
				setFileTitle(holder, item);
				updateIconStates(holder, item);
				if (holder.pageIndicator != null && fileFeed != null) {
					boolean showIndicator;
					if (fileFeed == null) {
						showIndicator = false;
					} else {
						int type = fileFeed.getType();
						// Type 200 shows the indicator unless its page-create subtype is 5 or 6.
						// The listed types never show it, and every other type does, but in every
						// case only when the first page has type 20.
						switch (type) {
						case 200: {
							int subType = BinderFeedUtil
									.getFeedPageCreateSubType(fileFeed);
							showIndicator = 5 != subType && 6 != subType;
						}
							break;
						case 250:
						case 100:
						case 101:
						case 102:
						case 270:
						case 271:
						case 272:
						case 500:
						case 501:
						case 502:
						case 503:
						case 504:
						case 505:
						case 506:
						case 700:
						case 701:
						case 702:
						case 703:
							showIndicator = false;
							break;
						default:
							showIndicator = true;
							break;
						}
					}
					if (showIndicator) {
						BinderPage firstPage = fileFeed.getFirstPage();
						if (firstPage != null && firstPage.getType() == 20) {
							holder.pageIndicator.setVisibility(View.VISIBLE);
						} else {
							holder.pageIndicator.setVisibility(View.GONE);
						}
					} else {
						holder.pageIndicator.setVisibility(View.GONE);
					}
				}
			}
			installCornerForImage = true;
		}
			break;

		case 9:
			// Rows are recycled, so every meet sub-view is reset to its default state first. The
			// branches below then only switch on what they need.
			if (item != null) {
				if (holder.meetRepeat != null) {
					holder.meetRepeat.setVisibility(View.GONE);
				}
				if (holder.text != null) {
					holder.text.setVisibility(View.GONE);
					holder.text.setMaxLines(1);
					holder.text.setTypeface(holder.text.getTypeface(),
							Typeface.ITALIC);
				}
				if (holder.title != null) {
					holder.title.setVisibility(View.GONE);
					holder.title.setTextColor(ApplicationDelegate
							.getColor(R.color.chat_text_color));
				}
				if (holder.playContainer != null) {
					holder.playContainer.setVisibility(View.GONE);
				}
				if (holder.meetContainer != null) {
					holder.meetContainer.setVisibility(View.VISIBLE);
				}
				if (holder.joinContainer != null) {
					holder.joinContainer.setVisibility(View.GONE);
				}
				if (holder.meetSubInfoContainer != null) {
					holder.meetSubInfoContainer.setVisibility(View.VISIBLE);
				}
				if (holder.meetCancelInfo != null) {
					holder.meetCancelInfo.setVisibility(View.GONE);
				}
				if (holder.meetScheduledTime != null) {
					holder.meetScheduledTime.setVisibility(View.GONE);
				}
				if (holder.space != null) {
					holder.space.setVisibility(View.VISIBLE);
				}
				if (holder.picSmall != null) {
					holder.picSmall.clearColorFilter();
				}

				BinderFeed meetFeed = item.getOriginalFeed();
				String actorName = BinderFeedUtil.getActorFullName(meetFeed);
				UserBinder meet = meetFeed.getMeet();
				String title = null;
				if (meet != null) {
					title = meet.getName();
				}
				if (TextUtils.isEmpty(title)) {
					title = meetFeed.getMeetTopic();
				}
				boolean deleted = meetFeed.isMeetDeleted();
				// Deleted meets show only the cancel info and a title in mxCommon5. The small icon
				// is hidden and no feed content is shown, and the case exits here before any
				// type-specific layout.
				if (deleted) {
					if (holder.meetCancelInfo != null) {
						holder.meetCancelInfo.setVisibility(View.VISIBLE);
					}
					if (holder.title != null) {
						holder.title.setText(title);
						holder.title
								.setTextColor(ApplicationDelegate
										.getColor(R.color.mxCommon5));
						holder.title.setVisibility(View.VISIBLE);
					}
					holder.picSmall.setImageResource(R.drawable.ic_meet_cancel_badge);
					holder.picSmall.setVisibility(View.GONE);
					if (holder.space != null) {
						holder.space.setVisibility(View.GONE);
					}
					updateIconStates(holder, null);
					installCornerForImage = false;
					break;
				}
				holder.meetCancelInfo.setVisibility(View.GONE);

				int textColor;
				int textColor2;
				int textColor3;
				if (item.isMyself()) {
					textColor = myTextColor;
					textColor2 = mOutgoingNameTextColor;
					textColor3 = mOutgoingTimeTextColor;
				} else {
					textColor = otherTextColor;
					textColor2 = mIncomingNameTextColor;
					textColor3 = otherTitleColor;
				}
				// These flags form a per-type table. showActionText puts the icon and title in
				// text, otherwise the plain title is shown. showScheduleInfo shows the time and
				// repeat lines. meetTodoDateIcon picks the due-date icon over the meet icon.
				// needShowFeedContent decides whether the icon states get the item or null.
				boolean needShowFeedContent = false;
				boolean showActionText = false;
				boolean showScheduleInfo = false;
				boolean meetTodoDateIcon = false;
				int localId = 0;
				if (meetFeed != null) {
					int feedType2 = meetFeed.getType();
					if (feedType2 == 802) {
						// A started-meet feed becomes a join prompt only when the last status is
						// 20 and it started at or after the meet's start time. Otherwise it
						// renders as a normal "started" line with the due-date icon.
						boolean meetStart = meetFeed.getLastMeetStatus() == 20;
						if (meetStart
								&& meetFeed.getMeetStartedTime() >= meet
										.getMeetStartTime()) {
							if (holder.meetContainer != null) {
								holder.meetContainer.setVisibility(View.GONE);
							}
							if (holder.joinContainer != null) {
								holder.joinContainer.setVisibility(View.VISIBLE);
							}
							if (holder.actionButton != null) {
								holder.actionButton.setMeetStyle();
								holder.actionButton.setTag(item);
							}
							if (holder.subtext != null) {
								holder.subtext.setText(ApplicationDelegate
										.getString(R.string.x_is_calling_to_meet,
												actorName));
							}
							showActionText = false;
							localId = 0;
							showScheduleInfo = true;
							meetTodoDateIcon = false;
							needShowFeedContent = false;
						} else {
							if (holder.meetContainer != null) {
								holder.meetContainer.setVisibility(View.VISIBLE);
							}
							if (holder.joinContainer != null) {
								holder.joinContainer.setVisibility(View.GONE);
							}
							localId = R.string.Stared_x;
							showActionText = true;
							showScheduleInfo = true;
							meetTodoDateIcon = true;
							needShowFeedContent = true;
						}
					} else if (feedType2 == 803) {
						localId = R.string.Ended_x;
						showActionText = true;
						showScheduleInfo = true;
						meetTodoDateIcon = true;
						needShowFeedContent = false;
					} else if (feedType2 == 800) {
						showActionText = false;
						localId = 0;
						showScheduleInfo = true;
						meetTodoDateIcon = false;
						needShowFeedContent = true;
					} else if (feedType2 == 804) {
						localId = R.string.flow_available_recording_for;
						if (holder.meetSubInfoContainer != null) {
							holder.meetSubInfoContainer.setVisibility(View.GONE);
						}
						if (holder.playContainer != null) {
							holder.playContainer.setVisibility(View.VISIBLE);
							holder.playContainer.setTag(item);
						}
						if (holder.meetRecordTv != null
								&& meetFeed.getMeetRecordName() != null) {
							holder.meetRecordTv.setText(meetFeed.getMeetRecordName());
						}
						if (holder.text != null) {
							holder.text.setMaxLines(2);
						}
						showActionText = true;
						showScheduleInfo = false;
						meetTodoDateIcon = true;
						needShowFeedContent = false;
					} else if (feedType2 == 805) {
						localId = R.string.Removed_x;
						showActionText = true;
						showScheduleInfo = true;
						meetTodoDateIcon = true;
						needShowFeedContent = false;
					} else if (feedType2 == 806) {
						localId = R.string.Renamed_x;
						showActionText = true;
						showScheduleInfo = true;
						meetTodoDateIcon = true;
						needShowFeedContent = false;
					} else if (feedType2 == 801) {
						localId = R.string.Rescheduled_x;
						showActionText = true;
						showScheduleInfo = true;
						meetTodoDateIcon = true;
						needShowFeedContent = false;
					} else {
						showActionText = false;
						localId = 0;
						showScheduleInfo = true;
						meetTodoDateIcon = true;
						needShowFeedContent = false;
					}
					if (holder.title != null && textColor != 0) {
						holder.title.setTextColor(textColor);
					}
					if (holder.text != null && textColor2 != 0) {
						holder.text.setTextColor(textColor2);
					}
					if (showActionText && holder.text != null) {
						boolean isTitleEmpty = TextUtils.isEmpty(title);
						// The placeholder is found with indexOf inside the formatted string
						// because the localized template decides where it lands. If a template
						// yields "Ended  [ICONTAG] Sync", the icon span covers [7,16) and the
						// title colour covers [16,21).
						String itemTitle = " [ICONTAG] " + title;
						String titleText = ApplicationDelegate.getString(localId,
								itemTitle);
						SpannableString content = new SpannableString(titleText);
						content.setSpan(createFeedIconSpan(item, SpanKind.MEET),
								titleText.indexOf("[ICONTAG]"),
								titleText.indexOf("[ICONTAG]")
										+ "[ICONTAG]".length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The colour span runs from the end of the placeholder to the end of the
						// text, which covers the space and the title. It is skipped when the title
						// is empty. If no side colour is set, only types 804 and 801 fall back to
						// the shared common colour.
						if (!isTitleEmpty) {
							if (textColor3 != 0) {
								content.setSpan(new ForegroundColorSpan(textColor3),
										titleText.indexOf("[ICONTAG]")
												+ "[ICONTAG]".length(),
										titleText.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else {
								if (feedType2 == 804 || feedType2 == 801) {
									content.setSpan(COMMON_COLOR_SPAN,
											titleText.indexOf("[ICONTAG]")
													+ "[ICONTAG]".length(),
											titleText.length(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}
						}
						holder.text.setText(content);
						holder.text.setVisibility(View.VISIBLE);
					} else if (holder.title != null) {
						holder.title.setText(title);
						holder.title.setVisibility(View.VISIBLE);
					}
					if (showScheduleInfo) {
						if (holder.meetScheduledTime != null) {
							holder.meetScheduledTime.setVisibility(View.VISIBLE);
							// For types other than 802/803 the line shows the scheduled start
							// followed by " - " and the duration, which is real or scheduled end
							// minus start. The meet's own times are used when present, otherwise
							// the feed's.
							if (feedType2 != 802 && feedType2 != 803) {
								String s = null;
								long startScheduledTime = 0;
								long endScheduledTime = 0;
								if (meet != null) {
									s = DateUtils.formatDateTime(getContext(),
											meet.getScheduledStartTime(),
											AndroidUtils
													.getSystemHourFormat(getContext())
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_SHOW_YEAR
													| DateUtils.FORMAT_SHOW_TIME);
									startScheduledTime = BinderUtil
											.getMeetRealStartTime(meet);
									endScheduledTime = BinderUtil
											.getMeetRealEndTime(meet);
								} else {
									s = DateUtils.formatDateTime(getContext(),
											meetFeed.getMeetScheduledStartTime(),
											AndroidUtils
													.getSystemHourFormat(getContext())
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_SHOW_YEAR
													| DateUtils.FORMAT_SHOW_TIME);
									startScheduledTime = meetFeed
											.getMeetScheduledStartTime();
									endScheduledTime = meetFeed
											.getMeetScheduledEndTime();
								}
								long duration = endScheduledTime
										- startScheduledTime;
								s = String.format(
										"%s - %s",
										s,
										DurationUtils.format(getContext(), duration));

								holder.meetScheduledTime.setText(s);
							} else {
								String s = DateUtils.formatDateTime(getContext(),
										meetFeed.getMeetStartedTime(),
										AndroidUtils
												.getSystemHourFormat(getContext())
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_SHOW_YEAR
												| DateUtils.FORMAT_SHOW_TIME);
								long startScheduledTime = meetFeed
										.getMeetStartedTime();
								long endScheduledTime = meetFeed
										.getMeetEndedTime();
								// Type 802 shows only the start moment. 803 adds the duration,
								// computed as ended time minus started time.
								if (feedType2 == 802) {
									holder.meetScheduledTime.setText(s);
								} else {
									long duration = endScheduledTime
											- startScheduledTime;
									s = String.format(
											"%s - %s",
											s,
											DurationUtils.format(getContext(),
													duration));
									holder.meetScheduledTime.setText(s);
								}
							}
						}
					} else {
						if (holder.meetScheduledTime != null) {
							holder.meetScheduledTime.setVisibility(View.GONE);
						}
					}
					if (showScheduleInfo) {
						if (holder.meetRepeat != null) {
							holder.meetRepeat.setVisibility(View.GONE);
							// The repeat line stays hidden unless the rule has a frequency other
							// than never. Its text is still set, with the end date or "Never",
							// whenever a repeat entity parses.
							if (feedType2 != 802 && feedType2 != 803) {
								IcalFactory factory = ApplicationDelegate
										.getInstance().getIcalFactory();
								if (factory != null) {
									if (meet != null) {
										String rrule = meet.getRRule();
										RepeatEntity repeatEntity = factory
												.getProvider().fromRRule(rrule);
										if (repeatEntity != null) {
											String repat = ApplicationDelegate
													.getString(R.string.Repeat)
													+ " ";
											if (repeatEntity.getFreqType() != RepeatEntity.FREQUENCY_TYPE_NEVER) {
												String frequency = BinderUtil
														.getRepeatMeetFrequencyDescription(repeatEntity);
												repat += frequency;
												holder.meetRepeat
														.setVisibility(View.VISIBLE);
											}
											String endDate = null;
											if (repeatEntity.getEndType() != RepeatEntity.END_TYPE_NEVER) {
												endDate = DateUtils.formatDateTime(
														context2,
														repeatEntity.getEndDate()
																.getTime(),
														DateUtils.FORMAT_SHOW_WEEKDAY
																| DateUtils.FORMAT_SHOW_YEAR
																| DateUtils.FORMAT_SHOW_DATE
																| DateUtils.FORMAT_ABBREV_WEEKDAY
																| DateUtils.FORMAT_ABBREV_MONTH);
											} else {
												endDate = context2
														.getString(R.string.Never);
											}
											repat = repat
													+ " \n"
													+ context2
															.getString(R.string.End_Repeat)
													+ ": " + endDate;
											holder.meetRepeat.setText(repat);
										}
									}
								}
							}
						}
					} else {
						if (holder.meetRepeat != null) {
							holder.meetRepeat.setVisibility(View.GONE);
						}
					}
				} else {
					meetTodoDateIcon = true;
					needShowFeedContent = false;
				}
				if (holder.picSmall != null) {
					int color = 0;
					RelativeLayout.LayoutParams meetImageParams = null;
					meetImageParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// The due-date icon is pinned to the top with the primary text colour. The
					// meet icon is centred vertically with the title colour, and mxCommon3 is the
					// fallback.
					if (meetTodoDateIcon) {
						holder.picSmall.setImageResource(R.drawable.ic_flow_due_date);
						holder.picSmall.setColorFilter(ApplicationDelegate
								.getColor(R.color.mxCommon4));
						meetImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						color = textColor != 0 ? textColor : ApplicationDelegate
								.getColor(R.color.chat_text_color);
					} else {
						holder.picSmall.setImageResource(R.drawable.ic_meet);
						meetImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
						color = textColor3 != 0 ? textColor3 : ApplicationDelegate
								.getColor(R.color.mxCommon3);
					}
					holder.picSmall.setLayoutParams(meetImageParams);
					holder.picSmall.setVisibility(View.VISIBLE);
					if (textColor2 != 0) {
						// A multiplier of 0xFF000000 zeroes the RGB channels (alpha is not
						// affected by the multiplier). Adding textColor2 then paints every pixel
						// in that colour with its alpha kept. This replaces the mxCommon4 filter
						// set above.
						holder.picSmall.setColorFilter(new LightingColorFilter(
								0xFF000000, textColor2));
					}
					if (holder.meetScheduledTime != null) {
						holder.meetScheduledTime.setTextColor(color);
					}
					if (holder.meetRepeat != null) {
						holder.meetRepeat.setTextColor(color);
					}
				}

				// this meet feed need show content on bottom.
				if (needShowFeedContent) {
					updateIconStates(holder, item);
					installCornerForImage = false;
					break;
				}
				// this meet feed need NOT show content on bottom.
				updateIconStates(holder, null);
			}
			installCornerForImage = false;
			break;

		case 10:
			if (item != null && holder != null) {
				if (holder.text != null) {
					holder.text.setText(item.getOriginalFeed().getEmailSubject());
				}
				bindPicture(holder, item);
				updateAvatar(holder, item);
				List<BinderResource> attachments = item.getOriginalFeed()
						.getEmailAttachments();
				if (attachments == null || attachments.isEmpty()) {
					clearAttachments(holder);
				} else {
					showAttachments(item, holder);
				}
				updateIconStates(holder, item);
				applyFeedColors(item, holder);
			}
			installCornerForImage = true;
			break;

		case 11: {
			BinderTodo todo = item.getOriginalFeed().getTodo();
			if (todo != null) {
				setFeedTodo(holder, item, todo.getName(), todo.isCompleted());
			}
			installCornerForImage = false;
		}
			break;

		case 14:
			if (holder != null && item != null) {
				BinderObject binder = item.getOriginalFeed().getBinderObject();
				// A pin feed with no binder object hides the whole row instead of showing empty
				// fields.
				if (binder == null) {
					if (holder.itemView != null) {
						holder.itemView.setVisibility(View.GONE);
					}
				} else {
					if (holder.itemView != null) {
						holder.itemView.setVisibility(View.VISIBLE);
					}
					if (holder.tvBinderTopic != null) {
						holder.tvBinderTopic.setText(BinderUtil
								.getDisplayTitle(item.getOriginalFeed()));
					}

					String description = item.getOriginalFeed().getBinderObject()
							.getDescription();
					if (holder.tvDescription != null) {
						// An empty description falls back to the one the data provider builds from
						// the feed.
						if (TextUtils.isEmpty(description)) {
							if (item == null) {
								description = null;
							} else {
								description = mDataProvider
										.getBinderDescription(item
												.getOriginalFeed());
							}
						}
						holder.tvDescription.setText(description);
					}

					if (holder.tvMembersCount != null) {
						holder.tvMembersCount.setText(context2.getResources()
								.getQuantityString(R.plurals.members,
										binder.getMemberCount(),
										binder.getMemberCount()));
						// Member counts are hidden in public conversations.
						holder.tvMembersCount
								.setVisibility(mDataProvider
										.isPublicConversation() ? View.GONE
										: View.VISIBLE);
					}

					if (holder.tvAddMembers != null) {
						holder.tvAddMembers.setText("+ "
								+ context2.getString(R.string.Invite)
										.toUpperCase());
					}
					if (holder.tvAddMembers != null) {
						// Public conversations never show Invite. With the invite-for-all flag on,
						// any binder the user can write to shows it. Otherwise only conversations
						// do.
						if (mDataProvider.isPublicConversation()) {
							holder.tvAddMembers.setVisibility(View.GONE);
						} else {
							if (Flaggr.getInstance().isEnabled(
									R.bool.enable_invite_members_for_all)) {
								holder.tvAddMembers
										.setVisibility(binder.canWrite() ? View.VISIBLE
												: View.GONE);
							} else {
								holder.tvAddMembers
										.setVisibility((binder != null && binder
												.isConversation()) ? View.VISIBLE
												: View.GONE);
							}
						}
					}
				}
				installCornerForImage = false;
				break;
			}
			Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + item);
			installCornerForImage = false;
			break;

		case 15: {
			BinderPositionComment positionComment = item.getOriginalFeed()
					.getPositionComment();
			// A position-comment feed with no position comment is logged and left unbound.
			if (positionComment == null) {
				Log.w(TAG, "setFeedPositionComment: no position comment!");
				installCornerForImage = false;
				break;
			}
			BinderPage page = positionComment.getPage();
			if (holder.pbSending != null) {
				if (item.getOriginalFeed().isServerFeed()) {
					holder.pbSending.setVisibility(View.GONE);
				} else {
					holder.pbSending.setVisibility(View.VISIBLE);
				}
			}
			holder.positionCommentPreview.setVisibility(View.VISIBLE);
			holder.positionCommentPreview.setTag(item);
			bindPositionCommentPreview(holder, page, positionComment);
			String comment = BinderCommentUtil.getComment(positionComment);
			if (holder.replyComment != null) {
				holder.replyComment.setVisibility(View.VISIBLE);
				// Modified comments get the edit tag added to the text.
				if (positionComment.isModified()) {
					holder.replyComment.setText(EditTagUtil
							.getEditTagString(new SpannableStringBuilder(comment)));
				} else {
					holder.replyComment.setText(comment);
				}
			}
			updateIconStates(holder, item);
			installCornerForImage = false;
		}
			break;

		case 17:
			setFeedEvent(holder, item);
			installCornerForImage = false;
			break;

		case 18: {
			BinderFeed activityFeed = item.getOriginalFeed();
			int activityType = activityFeed.getType();
			if (activityType != 610 && activityType != 623) {
				String contentText = mDataProvider.getFeedContentText(activityFeed);
				if (holder.text != null) {
					holder.text.setMaxLines(Integer.MAX_VALUE);
					holder.text.setText(contentText);
				}
				installCornerForImage = false;
				break;
			}
			BinderFeed feed2 = item.getOriginalFeed();
			int feedType3 = feed2.getType();
			String titleString = "";
			boolean isDone;
			int spanKind;
			int nameLength;
			if (feedType3 == 610) {
				spanKind = SpanKind.TODO;
				String text2 = feed2.getActivityTodo().getName();
				titleString = " [ICONTAG] " + text2;
				feed2.getTodoDueDate();
				isDone = feed2.getActivityTodo().isCompleted();
				nameLength = text2.length();
			} else {
				BinderFlow flow2 = feed2.getFlow();
				if (flow2 != null) {
					feed2.getDueDate();
					spanKind = SpanKind.TODO;
					String text2 = flow2.getName();
					isDone = flow2.isCompleted();
					nameLength = text2.length();
					titleString = " [ICONTAG] " + text2;
				} else {
					spanKind = 0;
					isDone = false;
					nameLength = 0;
				}
			}

			String titleString2 = ApplicationDelegate
					.getString(R.string.feed_todo_due_today) + titleString;
			SpannableString content2 = new SpannableString(titleString2);
			if (spanKind != 0) {
				content2.setSpan(createFeedIconSpan(item, SpanKind.TODO),
						titleString2.indexOf("[ICONTAG]"),
						titleString2.indexOf("[ICONTAG]")
								+ "[ICONTAG]".length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The end offset is the prefix length, taken as total length minus the appended part.
			// This stays correct whatever the localized prefix length is.
			content2.setSpan(new ForegroundColorSpan(ApplicationDelegate
					.getColor(R.color.mxCommon4)), 0, titleString2.length()
					- titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (isDone) {
				content2.setSpan(new StrikethroughSpan(),
						titleString2.length() - nameLength,
						titleString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (holder.text != null) {
				holder.text.setMaxLines(2);
				holder.text.setText(content2);
			}
			installCornerForImage = false;
		}
			break;

		case 19:
			item.getOriginalFeed();
			installCornerForImage = false;
			break;

		case 22:
			bindSignatureTitle(holder, item);
			installCornerForImage = false;
			break;

		case 24:
			bindSignatureFeed(holder, item, context);
			installCornerForImage = false;
			break;

		case 25:
			bindSignatureRequest(holder, item, context);
			installCornerForImage = false;
			break;

		case 26:
			bindAddMemberFeed(holder, item);
			installCornerForImage = false;
			break;

		case 27: {
			BinderFlow flow = item.getOriginalFeed().getFlow();
			if (flow != null) {
				setFeedTodo(holder, item, flow.getName(), flow.isCompleted());
			}
			installCornerForImage = false;
		}
			break;

		case 28:
			bindTransaction(holder, item);
			break;

		case 29:
			bindTransactionFeed(holder, item);
			installCornerForImage = false;
			break;

		case 30: {
			if (holder.missedCallText != null) {
				String showText = ApplicationDelegate.getString(
						R.string.Miss_Call_AT_TIME,
						DateFormatUtil.formatOnlyTime(item.getOriginalFeed()
								.getMeetEndedTime()));
				holder.missedCallText.setText(showText);
			}
			// Only one-to-one meets make the missed-call row clickable.
			if (holder.missedCallContainer != null
					&& isOneToOneMeet(item)) {
				holder.missedCallContainer.setOnClickListener(this);
			}
			installCornerForImage = false;
		}
			break;

		case 31:
			bindTransactionFlow(holder, item);
			installCornerForImage = false;
			break;

		default:
			installCornerForImage = false;
			break;
		}

		float smallRadius = context2.getResources().getDimension(
				R.dimen.chat_bubble_radius);
		float bigRadius = 0;
		// Each array holds eight values, one x/y pair per corner in the order top-left, top-right,
		// bottom-right, bottom-left. The corner nearest the sender's side is squared off so the
		// bubbles in a group join up. smallRadius and bigRadius end up holding the radii that the
		// image corners will reuse below.
		float radiusArray[];
		if (background != null) {
			if (item.isMyself()) {
				background.setColor(mFeedBackgroundColor);
				if (isFirstInGroup(position) && !isLastInGroup(position)) {
					bigRadius = smallRadius;
					radiusArray = new float[] { smallRadius, smallRadius,
							smallRadius, smallRadius, 0, 0, smallRadius,
							smallRadius };
				} else if (!isFirstInGroup(position)
						&& !isLastInGroup(position)) {
					bigRadius = 0;
					radiusArray = new float[] { smallRadius, smallRadius, 0, 0,
							0, 0, smallRadius, smallRadius };
				} else if (!isFirstInGroup(position) && isLastInGroup(position)) {
					bigRadius = 0;
					radiusArray = new float[] { smallRadius, smallRadius, 0, 0,
							smallRadius, smallRadius, smallRadius, smallRadius };
				} else {
					bigRadius = smallRadius;
					radiusArray = new float[] { smallRadius, smallRadius,
							smallRadius, smallRadius, 0, 0, smallRadius,
							smallRadius };
				}
			} else {
				bigRadius = smallRadius;
				if (highlightColor != 0) {
					background.setColor(highlightColor);
				}
				if (isFirstInGroup(position) && !isLastInGroup(position)) {
					radiusArray = new float[] { smallRadius, smallRadius,
							smallRadius, smallRadius, smallRadius, smallRadius,
							0, 0 };
				} else if (!isFirstInGroup(position)
						&& !isLastInGroup(position)) {
					radiusArray = new float[] { 0, 0, smallRadius, smallRadius,
							smallRadius, smallRadius, 0, 0 };
					// This runs after radiusArray is built, so the bubble keeps its rounded
					// corners while the image's top-left corner turns square to match the squared
					// top-left of this middle bubble. Moving the assignment above the array would
					// flatten the bubble as well.
					smallRadius = 0;
				} else if (!isFirstInGroup(position) && isLastInGroup(position)) {
					radiusArray = new float[] { 0, 0, smallRadius, smallRadius,
							smallRadius, smallRadius, smallRadius, smallRadius };
					// This has the same order dependence as the middle case. The last bubble of an
					// incoming group has a square top-left corner, so the image at its top has one
					// too.
					smallRadius = 0;
				} else {
					radiusArray = new float[] { smallRadius, smallRadius,
							smallRadius, smallRadius, smallRadius, smallRadius,
							0, 0 };
				}
			}

			background.setCornerRadii(radiusArray);
		} else {
			// Rows with no bubble background give the image square corners.
			smallRadius = 0;
			bigRadius = 0;
		}

		// Only cases 5, 7, 8/12, 10 and 28 leave this true. Case 28 never touches the flag, so it
		// keeps the initial true.
		if (installCornerForImage) {
			if (holder.picContainer != null
					&& holder.picContainer.getBackground() != null) {
				GradientDrawable gd = (GradientDrawable) holder.picContainer
						.getBackground();
				// Only the top corners of the image are rounded: top-left takes smallRadius and
				// top-right takes bigRadius, so they follow the bubble corners above. The bottom
				// corners stay square.
				gd.setCornerRadii(new float[] { smallRadius, smallRadius,
						bigRadius, bigRadius, 0, 0, 0, 0 });
			}
			// The picture view must be a RoundImageView; the corner order here is top-left,
			// top-right, then the square bottom corners.
			if (holder.pic != null) {
				((RoundImageView) holder.pic).setRadius(smallRadius, bigRadius,
						0.0F, 0.0F);
			}
		}

		// Type 29 titles get a new branding-coloured background with the same top corners as the
		// image. This happens only when the title already has a background.
		if (item.getFeedType() == 29 && holder.title != null
				&& holder.title.getBackground() != null) {
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(OrgBranding.getInstance().getBrandingColor());
			gd.setCornerRadii(new float[] { smallRadius, smallRadius,
					bigRadius, bigRadius, 0, 0, 0, 0 });
			holder.title.setBackgroundDrawable(gd);
		}
	}

}
