package com.evrizo.mobile.android.ui.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.ContactsManager.PresenceAccesRight;
import com.evrizo.mobile.android.ContactException;
import com.evrizo.mobile.android.DirectoryField;
import com.evrizo.mobile.android.IntentListener;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.SessionException;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.TransferManager2;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.ContactVcardSharer;
import com.evrizo.mobile.android.MenuSettingsLoader;
import com.evrizo.mobile.android.comhistory.CommunicationHistorySync;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.ContactLoader;
import com.evrizo.mobile.android.rx.services.contacts.ContactService;
import com.evrizo.mobile.android.rx.services.contacts.ContactsManager2;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO.ContactCategory;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactInfo2;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactWithVcard;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.selfie.util.BitmapUtils;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.presence.ContactCallback;
import com.evrizo.mobile.android.presence.ContactPresenceManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Collection;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Implements the raw LoaderCallbacks type, so the loader result arrives as Object and is cast to
 * Cursor; OnRefreshListener serves the swipe-to-refresh gesture and IntentListener reloads the
 * contact when the application reports intent changes.
 */
public class ContactDetailsFragment3 extends BaseFragment implements LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener, IntentListener {
	/**
	 * Set by newInstance to the fragment it most recently created.
	 */
	private static ContactDetailsFragment3 instance;
	private SwipeRefreshLayout swipeRefresh;
	private CommHistoryAdapter logAdapter;
	private ImageView photoView;
	private String displayName;
	/**
	 * Boxed flag taken from supportsMessaging in bindHeader; the chat row click unboxes it, which
	 * works because the row and its listener are only created after this assignment.
	 */
	private Boolean chatEnabled;
	private Spinner roleSpinner;
	private Spinner activitySpinner;
	private ProgressBar activityProgress;
	private ProgressBar roleProgress;
	private ImageButton customActivityButton;
	private ExpiryTimeDialogFragment endTimeFragment;
	/**
	 * Presence activity id of the contact; the activity spinner matches it against
	 * UserActivity.getName() and skips updates when the picked entry equals it.
	 */
	private String currentActivityId;
	private String currentRoleId;
	private String noteText;
	/**
	 * Request code given to the expiry-time dialog as its target; onActivityResult ignores any
	 * other code.
	 */
	final int REQUEST_CODE = 1000;
	/**
	 * Starts with null contact, vcard and photo; onCreateView fills it from arguments and every
	 * loadContact result overwrites contact and vcard, while the photo only changes through
	 * loadAvatar or the profilePicture argument.
	 */
	private ContactInfo2 contactInfo = new ContactInfo2(null, null, null);
	/**
	 * The four rights stay null until bindHeader sees a contact with presence; a missing right
	 * string in that presence becomes NONE, and bindFutureEvents maps a still-null presenceRight
	 * to NONE.
	 */
	private ContactsManager.PresenceAccesRight presenceRight = null;
	private ContactsManager.PresenceAccesRight activityRight = null;
	private ContactsManager.PresenceAccesRight roleRight = null;
	private ContactsManager.PresenceAccesRight noteRight = null;
	/**
	 * Created once on the first bindFutureEvents that shows the schedule and reused, cleared and
	 * reattached on every later bind.
	 */
	private PresenceScheduleRenderer futureEvents = null;
	/**
	 * Raw expiration string of the contact's current activity, copied in bindPresence and passed
	 * unchanged to the expiry dialog.
	 */
	private String expiryTime = "";
	/**
	 * Availability of the contact's current activity, recorded in bindPresence and passed to the
	 * expiry dialog as "availability".
	 */
	private boolean available = false;
	/**
	 * Spinners call onItemSelected when an adapter is set or setSelection runs, so these flags,
	 * raised by the first touch and never cleared, keep those programmatic selections from sending
	 * presence updates.
	 */
	private boolean activityTouched = false;
	private boolean roleTouched = false;
	/**
	 * Transfer row from the layout, looked up in bindTransfer and toggled by setTransferEnabled
	 * and the transfer listener.
	 */
	private View transferLayout = null;

	// Telephone service listener
	private PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing changes nothing here; off-hook and idle both reload, so the rows whose text
			// or icon depend on isInCall are rebuilt when a call starts or ends.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				loadContact();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				loadContact();
				break;
			}
		}
	};

	// Raw loader callback, delegates to the typed handler
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// onCreateLoader only creates a CursorLoader on the history URI, so the object delivered
		// here is always that query's Cursor.
		bindLoadedData(loader, (Cursor) data);
	}

	/**
	 * Sets no arguments; callers must supply at least "contact.id" because onCreateView,
	 * loadContact and the menu read getArguments() without a null check, and optionally
	 * "contactDTO", "vcardDTO" and "profilePicture" for an immediate first bind.
	 */
	public static ContactDetailsFragment3 newInstance() {
		instance = new ContactDetailsFragment3();
		return instance;
	}

	public ContactDetailsFragment3() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu and onPrepareOptionsMenu run for this fragment.
		setHasOptionsMenu(true);
	}

		@Override
		public void onResume() {
			super.onResume();
			// onPause released the history adapter, so the rows it added are cleared here and
			// showLogs builds a new adapter over the emptied container.
			LinearLayout logLayout = getActivity().findViewById(R.id.logs);
			logLayout.removeAllViews();
			// Register telephone service listener, unless the screen was left before the delay ran out
			EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null && isResumed()) {
						TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
						if (telephonyManager != null)
							telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
					}
				}
			}, getResources().getInteger(R.integer.fragment_transition_duration));

			// Both registrations are undone in onPause; the transfer listener greys out or
			// restores the transfer row while a transfer runs.
			EvrizoApplication.getInstance().addListener(this);
			TransferManager2.addListener(presenceListener);
		}




	/**
	 * Fetches contact and presence for "contact.id" on an io thread and delivers each
	 * ContactWithVcard on the main thread. Every emission rebinds header, vcard, future events and
	 * transfer row, then reloads history; when the fragment is not visible the data is still
	 * stored in contactInfo but nothing is drawn.
	 */
	private void loadContact(){
		final String contactId = getArguments().getString("contact.id");
		ContactLoader.loadContactAndPresence(getActivity(), contactId, true)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer() {
					@Override
					public void onSubscribe(Disposable d) {
						if (isVisible()) {
							getActivity().setProgressBarIndeterminateVisibility(true);
						}
					}

					@Override
					public void onNext(Object o) {
						handleContact((ContactWithVcard) o);
					}

					public void handleContact(ContactWithVcard data) {
						// Computed before contactInfo.contact is replaced, since it compares old
						// and new image versions. Example: argument contact with version 3 and
						// fresh contact with version 4 gives true and loadAvatar(4, id); with no
						// earlier contact it is false and no photo is fetched.
						boolean shouldReloadPresenceFacets = contactInfo.contact != null &&  data.contact != null && (data.contact.getImageVersion() != contactInfo.contact.getImageVersion());
						contactInfo.contact = data.contact;
						contactInfo.vcard = data.vcard;
						if (isVisible()) {
							getActivity().setProgressBarIndeterminateVisibility(false);
							// getView can be null when the view was destroyed, so only the
							// view-independent steps run then.
							if (getView() != null) {
								bindHeader(getView());
								bindVcard(getView());
								bindEmpty(getView());
								bindFutureEvents(getView());
								bindTransfer(getView());
							}
							loadLogs();
							// The image version is passed as loadAvatar's size parameter, and the
							// photo request sends it as a string.
							if (shouldReloadPresenceFacets && contactInfo.contact != null) {
								loadAvatar(contactInfo.contact.getImageVersion(), contactId);
							}
						}
					}

					@Override
					public void onError(Throwable e) {
						// Clears only the progress indicator and logs the error; views keep
						// whatever the previous bind drew.
						if (isVisible()) {
							getActivity().setProgressBarIndeterminateVisibility(false);
						}
						Logger2.error("error", e.toString());
					}

					@Override
					public void onComplete() {
						 if (isVisible()) {
							 getActivity().setProgressBarIndeterminateVisibility(false);
						 }
						Logger2.error("complete", "f");
					}

				});

	}

	/**
	 * The first parameter receives the contact's image version; a value of zero or below skips the
	 * request and shows the default avatar. A fetch error also resets the photo to null, so
	 * bindPhoto falls back to the default avatar instead of keeping a stale one.
	 */
	private void loadAvatar(int photoSize, String contactId) {
		if (photoSize > 0) {
			ContactService.getInstance(getActivity()).getContactPhoto(contactId, photoSize + "")
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer() {
						@Override
						public void onNext(Object value) {
							handlePhoto((Bitmap) value);
						}

						public void handlePhoto(Bitmap photo) {
							contactInfo.photo = photo;
							bindPhoto(photoView);
						}

						@Override
						public void onError(Throwable e) {
							contactInfo.photo = null;
							bindPhoto(photoView);

						}

						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onComplete() {

						}
					});
		} else {
			contactInfo.photo = null;
			bindPhoto(photoView);
		}
	}

	/**
	 * Sends the new category for "contact.id" and ignores the JSON reply; only onComplete reloads
	 * the contact, so the menu icon changes after bindHeader reads the new status, while an error
	 * just prints the stack trace and leaves the screen unchanged.
	 */
	private void updateContactStatus(ContactCategory type) {
		ContactsManager2.getInstance(getActivity())
				.updateContactStatus(
						getArguments().getString("contact.id"),
						type
				)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer() {
					@Override
					public void onNext(Object value) {
						handleStatusResponse((JSONObject) value);
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onComplete() {
					  loadContact();
					}

					@Override
					public void onSubscribe(Disposable d) {

					}

					public void handleStatusResponse(JSONObject object) {
					}
				});
	}



	@Override
	public void onPause() {
		// Undoes everything onResume registered; the history adapter is released and nulled so the
		// next showLogs creates a fresh one.
		getActivity().setProgressBarIndeterminateVisibility(false);
		TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null)
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		EvrizoApplication.getInstance().removeListener(this);
		TransferManager2.removeListener(presenceListener);
		if (logAdapter != null) {
			logAdapter.release();
			logAdapter = null;
		}
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_details_fragment_v2, container, false);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
		photoView = view.findViewById(R.id.detail_header_photo);
		if (getArguments().containsKey("contactDTO")) {
			contactInfo.contact = getArguments().getParcelable("contactDTO");
			bindHeader(view);
			bindEmpty(view);
		}
		if (getArguments().containsKey("vcardDTO")) {
			contactInfo.vcard = getArguments().getParcelable("vcardDTO");
			bindVcard(view);
			bindTransfer(view);
		}
		if (getArguments().containsKey("profilePicture")){
		    byte [] photoData = getArguments().getByteArray("profilePicture");
		    contactInfo.photo = BitmapUtils.decode(photoData);
		    bindPhoto(photoView);
        }
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contact_details_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	 @Override
	    public void onPrepareOptionsMenu(Menu menu) {
		// Delete is offered only when the id contains "internal" and bindHeader marked the entry
		// as a contact. isContact and contactStatus come from the last bindHeader, which
		// invalidates the menu, so before the first bind the status icon item stays hidden.
		if(getArguments().getString("contact.id").contains("internal")&& isContact){
		 	// show delete contact on internal contacts
            menu.findItem(R.id.delete).setVisible(true);
        }else
			 menu.findItem(R.id.delete).setVisible(false);
		 if(isContact){
			 // Without a status string the star reflects isInList; otherwise the status picks the
			 // icon, e.g. "BLOCKED" gives the block icon and "VIP" the heart.
			 if(TextUtils.isEmpty(contactStatus)){
					if(isFavorite){
						menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_star);
					}else{
						menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_star_hollow);
					}
			 }else{
				 if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.BLOCKED.name())) {
					 // if contact is blocked show blocked icon
					 menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_block);
				 } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
					 // if contact is VIP show VIP icon
					 menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_heart);
				 } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.CONTACT.name())) {
					 // if contact is Contact or removed from favorites
					 menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_star_hollow);
				 } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.FAVORITE.name())) {

					 // if contact is favorite show star icon
					 menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_star);
				 }
			 }

		 }else
			 menu.findItem(R.id.actionbar_menu).setVisible(false);


		 // Offline, add and remove are disabled and their icons drawn at half opacity (128 of
		 // 255); online both return to full opacity.
		 if (!CommonUtils.isNetworkConnected(getActivity())) {
			 menu.findItem(R.id.menu_add_contact).setEnabled(false);
			 menu.findItem(R.id.menu_remove_contact).setEnabled(false);
			 menu.findItem(R.id.menu_add_contact).getIcon().setAlpha(128);
			 menu.findItem(R.id.menu_remove_contact).getIcon().setAlpha(128);
		 } else {
			 menu.findItem(R.id.menu_add_contact).setEnabled(true);
			 menu.findItem(R.id.menu_remove_contact).setEnabled(true);
			 menu.findItem(R.id.menu_add_contact).getIcon().setAlpha(255);
			 menu.findItem(R.id.menu_remove_contact).getIcon().setAlpha(255);
		 }

		 // Block and VIP entries only appear when the contact-status feature preference is on; it
		 // defaults to off.
		 if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureContactStatus, false)) {
            menu.findItem(R.id.menu_block_contact).setVisible(false);
            menu.findItem(R.id.menu_vip_contact).setVisible(false);
        } else {
            menu.findItem(R.id.menu_block_contact).setVisible(true);
            menu.findItem(R.id.menu_vip_contact).setVisible(true);
        }
		 super.onPrepareOptionsMenu(menu);
	 }

	/**
	 * called when actionbar menu item pressed
	 * call add and remove / block / favorite functions
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Does nothing when the contact is already FAVORITE. With the status feature the server
		// category changes; without it the code falls back to buddy-list calls in ContactsManager
		// chosen by whether the id contains "internal", then reloads.
		if (item.getItemId() == R.id.menu_add_contact) {
			if (!TextUtils.equals(contactStatus,ContactsManager.ContactStatus2.FAVORITE.name())) {
				if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureContactStatus, false)) {
				updateContactStatus(ContactCategory.FAVORITE);
				} else {
					if (getArguments().getString("contact.id").contains("internal")) {
						ContactsManager.removeBuddy(getArguments().getString("contact.id"));
						loadContact();
					} else {
						ContactsManager.getInstance().addContact(getArguments().getString("contact.id"));
						loadContact();
					}
				}
			}
			return true;
		} else if (item.getItemId() == R.id.menu_remove_contact) {
			removeContact();
			return true;
		} else if (item.getItemId() == R.id.delete) {
			deleteContact();
		} else if (item.getItemId() == R.id.menu_block_contact) {
			blockContact();
			return true;
		} else if (item.getItemId() == R.id.menu_vip_contact) {
			// Skips the request when the contact is already VIP.
			if (!TextUtils.equals(contactStatus,ContactsManager.ContactStatus2.VIP.name())) {
				updateContactStatus(ContactCategory.VIP);
			}
			return true;
		} else if (item.getItemId() == R.id.share) {
			// Shares the contact's vcard through ContactVcardSharer using only the id from the
			// arguments.
			String contactId = getArguments().getString("contact.id");
			ContactVcardSharer.getInstance(getActivity()).shareContactById(contactId);
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Written by bindHeader and read by the options menu, removeContact and blockContact;
	 * contactStatus null means the contact carried no status.
	 */
	boolean isFavorite = false;
	boolean isContact = false;
	String contactStatus = null;


	// contact details
	private void bindHeader(final View view) {
		View header = view.findViewById(R.id.header);
		View layoutPresence = view.findViewById(R.id.presence);
		isFavorite = contactInfo.contact.isInList();
		String type = contactInfo.contact.getType();
		// Types "INHERITED" and "local" are treated as non-contacts, which hides the status menu
		// item and the delete entry.
		if (TextUtils.equals(type, "INHERITED") || "local".equals(type)) {
			isContact = false;
		}else{
			isContact = true;
		}

		// Each right is parsed on its own, so one missing string becomes NONE without affecting
		// the others; when presence is null all four keep their previous values.
		if (contactInfo.contact.getPresence() != null) {
			String presenceRightStr = contactInfo.contact.getPresence().getFuturePresenceAccess();
			if (presenceRightStr != null) {
				presenceRight = ContactsManager.PresenceAccesRight.fromString(presenceRightStr);
			} else {
				presenceRight = ContactsManager.PresenceAccesRight.NONE;
			}
			String activityRightStr = contactInfo.contact.getPresence().getActivityAccess();
			if (activityRightStr != null) {
				activityRight = ContactsManager.PresenceAccesRight.fromString(activityRightStr);
			} else {
				activityRight = ContactsManager.PresenceAccesRight.NONE;
			}
			String noteRightStr = contactInfo.contact.getPresence().getNoteAccess();
			if (noteRightStr != null) {
				noteRight = ContactsManager.PresenceAccesRight.fromString(noteRightStr);
			} else {
				noteRight = ContactsManager.PresenceAccesRight.NONE;
			}
			String roleRightStr = contactInfo.contact.getPresence().getRoleAccess();
			if (roleRightStr != null) {
				roleRight = ContactsManager.PresenceAccesRight.fromString(roleRightStr);
			} else {
				roleRight = ContactsManager.PresenceAccesRight.NONE;
			}
		}
		chatEnabled = contactInfo.contact.supportsMessaging();
		if (contactInfo.contact.getPresence() != null) {
			bindPresence(layoutPresence);
		}
		// Invalidating the menu makes onPrepareOptionsMenu run again with the status and flags
		// just assigned.
		contactStatus = contactInfo.contact.getContactStatus();
		if(getActivity() != null)
			getActivity().invalidateOptionsMenu();
		displayName = contactInfo.contact.getDisplayName();
		TextView displayNameText = header.findViewById(R.id.detail_header_name);
		displayNameText.setText(displayName);

        if (contactInfo.contact.supportsMessaging() &&
                MenuSettingsLoader.getInstance().isItemVisible("menu_chats", EvrizoApplication.getInstance())) {
			Drawable itemIcon;
			if (contactInfo.contact.getPresence().isIdle())
				itemIcon = getResources().getDrawable(R.drawable.ic_content_chat_idle);
			else
				itemIcon = getResources().getDrawable(R.drawable.ic_content_chat_normal);
        }
		if (contactInfo.contact.supportsMessaging()) {
			LinearLayout vcard = view.findViewById(R.id.vcard);
			View row;
			// The chat row is found by tag and reused, so repeated binds update one row instead of
			// appending another.
			row = vcard.findViewWithTag("DATA_TYPE_CHAT");
			if (row == null) {
				row = LayoutInflater.from(view.getContext()).inflate(R.layout.detail_row, null);
				row.setTag("DATA_TYPE_CHAT");
				vcard.addView(row);
			}
			row.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
			((TextView) row.findViewById(R.id.text1)).setText(getResources().getString(R.string.detail_start_chat_title));
			((TextView) row.findViewById(R.id.text2)).setVisibility(View.GONE);
			((ImageView) row.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_chat_normal);
			row.findViewById(R.id.second_action_button).setClickable(false);
			final String contactId = contactInfo.contact.getId();
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle args = new Bundle();
					args.putString("id", contactId);
					args.putString("displayname", displayName);
					// The linked chat manager opens an individual chat only when messaging is
					// supported, the collaboration preference is on and the manager reports a
					// link; otherwise the host activity, used as a ChatListFragment.ChatListener,
					// shows chat info from the id and display name bundle.
					boolean belrazoStatus = BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).isLinked();
					if (getActivity() != null) {
						if (chatEnabled && Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureCollaboration, false) && belrazoStatus)
							BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).openIndividualChat(contactId, (MainFragmentActivity) getActivity());
						else
							((ChatListFragment.ChatListener) getActivity()).showChatInfo(args);
					}
				}
			});
			Drawable itemIconNormal = getResources().getDrawable(R.drawable.ic_content_chat_normal);
		}
		contactInfo.contact.supportsMessaging();
		// Presence is hidden for ids containing "internal", when note, role and activity rights
		// are all NONE, or when there is no presence; future-presence access plays no part.
		// Example: note READ with the other two NONE keeps it visible.
		if (getArguments()!= null && getArguments().getString("contact.id").contains("internal") || (noteRight == PresenceAccesRight.NONE && roleRight == PresenceAccesRight.NONE && activityRight == PresenceAccesRight.NONE) || contactInfo.contact.getPresence() == null) {
			// Hide presence for internal contacts or when no presence rights are granted
			layoutPresence.setVisibility(View.GONE);
		} else
			layoutPresence.setVisibility(View.VISIBLE);
	}

	/**
	 * Tags the image with the contact id, so contactInfo.contact must be set. The fade-in is
	 * attached only while the view has no drawable yet, which limits it to the first image shown;
	 * a null photo shows the default avatar.
	 */
	private void bindPhoto(ImageView imageView){
		if (imageView != null) {
			imageView.setTag(contactInfo.contact.getId());
			if (imageView.getDrawable() == null) {
				Animation fadeInAnimation = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.fadein);
				imageView.setAnimation(fadeInAnimation);
			}
			if (contactInfo.photo != null) {
				imageView.setImageBitmap(contactInfo.photo);
			} else{
				Drawable drawable = imageView.getContext().getDrawable(R.drawable.ic_avatar);
				imageView.setImageDrawable(drawable);
			}
		}
	}


	/**
	 * Called only when the contact has presence, so the presence getters below are never reached
	 * with a null presence. Note, activity and role are each shown as editable controls when the
	 * matching right is WRITE and as plain text otherwise.
	 */
	private void bindPresence(View layoutPresence) {
		// Hide the presence section for personal contacts
		if ("PERSONAL".equals(contactInfo.contact.getType())) {
			layoutPresence.setVisibility(View.GONE);
		}
		// If everything is set to NONE, hide the presence layout
		if (ContactsManager.PresenceAccesRight.NONE.name().equals(contactInfo.contact.getPresence().getNoteAccess()) &&
				ContactsManager.PresenceAccesRight.NONE.name().equals(contactInfo.contact.getPresence().getRoleAccess()) &&
				ContactsManager.PresenceAccesRight.NONE.name().equals(contactInfo.contact.getPresence().getActivityAccess())) {
			layoutPresence.setVisibility(View.GONE);
		}
		// Note
		TextView noteView = layoutPresence.findViewById(R.id.noteTextField);
		noteText = contactInfo.contact.getPresence().getNote();
		noteView.setText(noteText);
		// With WRITE access the note gets an edit icon and opens a dialog prefilled with the
		// current note, including a clear button.
		if (noteRight == PresenceAccesRight.WRITE) {
			noteView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_content_edit, 0);
			noteView.setClickable(true);
			noteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					// Get the layout inflater
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					View view = inflater.inflate(R.layout.edittext_with_clear_button, null);
					final EditText noteEdit = view.findViewById(R.id.NoteEditText);
					noteEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					noteEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
					// Set dialog title
					TextView title = view.findViewById(R.id.title);
					title.setText(getResources().getString(R.string.presence_note_tile));
					ImageView clearButton = view.findViewById(R.id.clearButtonImageView);
					clearButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							noteEdit.setText("");
						}
					});
					if (noteText != null) {
						noteEdit.setText(noteText);
					}
					// Set the layout for the dialog
					builder.setView(view);
					builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// An unchanged note closes the dialog without a request; with no
							// previous note even an empty entry is sent. Success and failure both
							// reload so the field shows the server's value.
							String note = noteEdit.getText().toString();
							// Leave if the note is unchanged
							if (noteText != null) {
								if (noteText.equals(note)) {
									return;
								}
							}
							String assetId = getArguments().getString("contact.id");
							// Update the note
							ContactPresenceManager.getInstance().updateNote(assetId, note, getActivity(), new ContactCallback() {
								@Override
								public void onSuccess() {
									loadContact();
								}

								@Override
								public void onFailure() {
									loadContact();
									Toast.makeText(getActivity(), R.string.failed_to_update_presence, Toast.LENGTH_SHORT).show();

								}

							});
						}
					});
					builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					builder.show();
				}

			});
		} else {
			noteView.setCompoundDrawables(null, null, null, null);
		}

		TextView activityView = layoutPresence.findViewById(R.id.activity_textview);
		currentActivityId = contactInfo.contact.getPresence().getActivity().getId();

        String activityName = "";
		String activityExpiry = "";
			// Activity text is the description from the user configuration; an unknown id, a null
			// description or a SessionException all leave it empty.
			try {
            	if (UserConfigManager.getInstance().getActivity(currentActivityId) != null) {
					String description = UserConfigManager.getInstance().getActivity(currentActivityId).getDescription();
					if (description != null)
						activityName = description;
				}
			} catch (SessionException e) {
			}

			expiryTime = contactInfo.contact.getPresence().getActivity().getExpiration();
		// Empty or "never" expirations show no end time; any other value is parsed as UTC and
		// formatted for the device, and that text feeds both the spinner status and the read-only
		// label.
		if (!TextUtils.isEmpty(expiryTime) && expiryTime.length() > 0  && !expiryTime.equals("never")) {
            activityExpiry = CommonUtils.formatDateTime(CommonUtils.parseUtcDateTime(contactInfo.contact.getPresence().getActivity().getExpiration()), getActivity().getApplicationContext());
        }
		// Green or red follows the activity's availability, and an active call replaces either
		// with the line-state icon.
		Drawable itemIcon = null;
		if (contactInfo.contact.getPresence().getActivity().getAvailable()) {
			itemIcon = getResources().getDrawable(R.drawable.ic_presence_green);
			available = true;
		} else if (!contactInfo.contact.getPresence().getActivity().getAvailable()) {
			itemIcon = getResources().getDrawable(R.drawable.ic_presence_red);
			available = false;
		}
		if (contactInfo.contact.isInCall())
			itemIcon =  getResources().getDrawable(R.drawable.ic_line_state);

		activitySpinner = (Spinner) layoutPresence.findViewById(R.id.activity_spinner);
		customActivityButton = layoutPresence.findViewById(R.id.custom_activity_button);
		// With WRITE access the read-only label is hidden and a spinner of all configured
		// activities is shown. setStatus makes the closed spinner draw the contact's current
		// activity with the presence text, icon and end time computed above.
		if (activityRight == PresenceAccesRight.WRITE) {
			activityProgress = layoutPresence.findViewById(R.id.progress_bar_activity);
			activityView.setVisibility(View.GONE);
			layoutPresence.findViewById(R.id.activity_spinner_layout).setVisibility(View.VISIBLE);

			final ActivityAdapter activityAdapter = new ActivityAdapter(getActivity(), android.R.layout.simple_spinner_item, UserConfigManager.getInstance().getActivities());
			activityAdapter.setStatus(itemIcon, activityName, activityExpiry,currentActivityId);
			activityAdapter.setDropDownViewResource(R.layout.spinner_activity_layout);
			activitySpinner.setAdapter(activityAdapter);
			int selection = findActivityPosition(currentActivityId);
			// Selection happens without animation and only when the current id is found among the
			// loaded activities.
			if (selection > -1 && activitySpinner.getAdapter().getCount() > 0) {
				activitySpinner.setSelection(selection, false);
			}
			activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					ActivityAdapter adapter = (ActivityAdapter) activitySpinner.getAdapter();
					UserActivity selectedActivity = activityAdapter.getActivityAt(position);
					// Fires only after a real touch and only for an activity different from the
					// current one. The status override is cleared so the closed spinner shows the
					// new entry's own description, and the update is sent with no availability and
					// expiry "never".
					if (activityTouched && selectedActivity != null && !TextUtils.equals(currentActivityId, selectedActivity.getName())) {
						adapter.setStatus(null, null, null,selectedActivity.getName());
						activitySpinner.setSelection(position);
						String assetId = getArguments().getString("contact.id");
						updatePresence(contactInfo.contact.getId(), selectedActivity.getName(), null, "never");
					}
				}

				public void onNothingSelected(AdapterView parent) {
				}

			});

			activitySpinner.setOnTouchListener(new OnTouchListener() {


				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					activityTouched = true;
					// Returning false lets the spinner still open normally; the touch only records
					// user intent.
					return false;
				}

			});
			customActivityButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the current expiry, the selected activity's name, availability and a
					// contacts_presence flag. The target fragment with REQUEST_CODE is what routes
					// the dialog's result back to onActivityResult.
					endTimeFragment = new ExpiryTimeDialogFragment();
					Bundle bundle = new Bundle();
					bundle.putString("expiry_time", expiryTime);
					UserActivity selectedActivity = selectedActivity();
					if (selectedActivity != null) {
						bundle.putString("activity_id", selectedActivity.getName());
					}
					bundle.putBoolean("availability", available);
					bundle.putBoolean("contacts_presence", true);
					endTimeFragment.setArguments(bundle);
					endTimeFragment.show(getFragmentManager().beginTransaction(), "endtimefragment");
					endTimeFragment.setTargetFragment(ContactDetailsFragment3.this, REQUEST_CODE);
				}
			});

			customActivityButton.setOnTouchListener(new View.OnTouchListener() {


				@Override
				public boolean onTouch(View view, MotionEvent event) {

					// Pressed feedback only: half opacity on down, full on up or cancel, and
					// returning false keeps the click listener working.
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							customActivityButton.setAlpha((float) 0.5);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							customActivityButton.setAlpha((float) 1);
							break;
					}


					return false;
				}

			});


		} else {
			// Read-only activity: icon and description in one label, plus a bold end time when one
			// was formatted.
			activityView.setVisibility(View.VISIBLE);
			layoutPresence.findViewById(R.id.activity_spinner_layout).setVisibility(View.GONE);

			activityView.setCompoundDrawablesWithIntrinsicBounds(itemIcon, null, null, null);
			activityView.setText(activityName);
			if (!TextUtils.isEmpty(activityExpiry)) {
				TextView expiryView = layoutPresence.findViewById(R.id.activity_expiry_textview);
				expiryView.setText(Html.fromHtml(getString(R.string.presence_activity_ends) + " <b>" + activityExpiry + "</b>"));
				expiryView.setVisibility(View.VISIBLE);
			}
		}

		// Role
		TextView roleView = layoutPresence.findViewById(R.id.roleTextField);
		roleSpinner = (Spinner) layoutPresence.findViewById(R.id.role_spinner);
		String notificationType = contactInfo.contact.getPresence().getRole();
		currentRoleId = notificationType;
		// With WRITE access roles are chosen from a spinner of configured roles; otherwise the
		// role's description is shown as text.
		if (roleRight == PresenceAccesRight.WRITE) {
			roleView.setVisibility(View.GONE);
			roleSpinner.setVisibility(View.VISIBLE);
			roleProgress = layoutPresence.findViewById(R.id.progress_bar_role);
			final RoleAdapter roleAdapter = new RoleAdapter(getActivity(), android.R.layout.simple_spinner_item, UserConfigManager.getInstance().getRoles());
			roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			roleSpinner.setAdapter(roleAdapter);
			int selection = findRolePosition(notificationType);
			if (selection > -1) {
				roleSpinner.setSelection(selection);
			}
			roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					if (roleTouched) {
						RoleAdapter adapter = (RoleAdapter) roleSpinner.getAdapter();
						Role selectedRole = roleAdapter.getItem(position);
						// Sends an update only for a touched spinner and a role different from the
						// current one; the progress bar stays until the callback.
						if (selectedRole != null && !TextUtils.equals(currentRoleId, selectedRole.getName())) {
							String assetId = getArguments().getString("contact.id");

							roleProgress.setVisibility(View.VISIBLE);
							ContactPresenceManager.getInstance().updateRole(assetId, selectedRole.getName(), getActivity(), new ContactCallback() {

								@Override
								public void onSuccess() {
									// The reload is posted to a Handler created here, so it runs
									// on a later pass of the looper of the callback's thread,
									// which therefore needs a Looper.
									new Handler().post(new Runnable() {

										@Override
										public void run() {
											loadContact();
										}
									});
									roleProgress.setVisibility(View.GONE);
								}

								@Override
								public void onFailure() {
									new Handler().post(new Runnable() {

										@Override
										public void run() {
											loadContact();
										}
									});
									roleProgress.setVisibility(View.GONE);

									Toast.makeText(getActivity(), R.string.failed_to_update_presence, Toast.LENGTH_SHORT).show();

								}

							});
						}
					}
				}

				public void onNothingSelected(AdapterView parent) {
				}

			});

			roleSpinner.setOnTouchListener(new OnTouchListener() {


				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					roleTouched = true;
					return false;
				}

			});

		} else {
			String notificationTypeName = "";
			try {
            	// Unknown roles or null descriptions leave the label empty; a ContactException is
            	// printed and also leaves it empty.
            	if (UserConfigManager.getInstance().getRole(notificationType) != null) {
					String description = UserConfigManager.getInstance().getRole(notificationType).getDescription();
					if (description != null)
						notificationTypeName = description;
				}
			} catch (ContactException e) {
				e.printStackTrace();
			}
			roleView.setText(notificationTypeName);
			roleView.setVisibility(View.VISIBLE);
			roleSpinner.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the activity progress bar, which is only looked up when the activity right is WRITE,
	 * so this must only be reached from the editable activity controls. Both outcomes reload the
	 * contact; a failure also shows a toast.
	 */
	private void updatePresence(String contactId, String activity, Boolean availability, String expiry) {
		activityProgress.setVisibility(View.VISIBLE);
		ContactPresenceManager.getInstance().updatePresence(contactId, activity, availability, expiry, getActivity(), new ContactCallback() {
			@Override
			public void onSuccess() {
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						loadContact();
					}
				});
				activityProgress.setVisibility(View.GONE);

			}

			@Override
			public void onFailure() {
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						loadContact();
					}
				});
				activityProgress.setVisibility(View.GONE);

				Toast.makeText(getActivity(), R.string.failed_to_update_presence, Toast.LENGTH_SHORT).show();

			}

		});
	}

	/**
	 * Returns null when there is no spinner or it has no entries; otherwise the selected entry,
	 * which the adapter resolves through getActivityAt.
	 */
	private UserActivity selectedActivity() {
		if (activitySpinner != null && activitySpinner.getCount() > 0) {
			return (UserActivity) activitySpinner.getSelectedItem();
		} else {
			return null;
		}
	}

	/**
	 * Linear scan comparing names with the given id; returns -1 for an empty id, no spinner or no
	 * match. Example: entries A, B, C and id "B" give 1.
	 */
	private int findActivityPosition(String actualActivity) {
		int position = -1;
		if (!TextUtils.isEmpty(actualActivity) && activitySpinner != null) {
			for (int i = 0; i < activitySpinner.getAdapter().getCount(); i++) {
				UserActivity item = (UserActivity) activitySpinner.getAdapter().getItem(i);
				if (item.getName().equals(actualActivity)) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	/**
	 * Same search over the role spinner; bindPresence assigns roleSpinner just before calling it.
	 */
	private int findRolePosition(String actualRole) {
		int position = -1;
		if (!TextUtils.isEmpty(actualRole) && roleSpinner != null) {
			for (int i = 0; i < roleSpinner.getAdapter().getCount(); i++) {
				Role item = (Role) roleSpinner.getAdapter().getItem(i);
				if (item.getName().equals(actualRole)) {
					position = i;
					break;
				}
			}
		}
		return position;
	}
	/**
	 * Phone and custom-field rows are appended fresh on every bind, so all of them are removed
	 * first; the loops repeat because findViewWithTag returns only the first match. Single rows
	 * such as preferred number, email and address are reused by tag instead.
	 */
	private void bindVcard(final View view) {
		LinearLayout vcard = view.findViewById(R.id.vcard);

		View row;
		String organization = "";
		View checkView;
		while ((checkView = vcard.findViewWithTag("DATA_TYPE_PHONENUMBER")) != null)
			vcard.removeView(checkView);

		while ((checkView = vcard.findViewWithTag("DATA_TYPE_FIELD")) != null)
			vcard.removeView(checkView);


		final String preferredNumber = contactInfo.contact.getPreferredNumber();
		// The preferred-number row's action button places a call through CallTransferManager with
		// the contact attached.
		if (!TextUtils.isEmpty(preferredNumber)) {
			View preferredRow = vcard.findViewWithTag("DATA_TYPE_PREFERRED_NUMBER");
			if (preferredRow == null) {
				preferredRow = LayoutInflater.from(view.getContext()).inflate(R.layout.detail_row, null);
				preferredRow.setTag("DATA_TYPE_PREFERRED_NUMBER");
				vcard.addView(preferredRow);
			}

			View itemView = preferredRow;
			itemView.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
			((TextView) itemView.findViewById(R.id.text1)).setText(getResources().getString(R.string.detail_call_title));
			((ImageView) itemView.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_call);
			((ImageView) itemView.findViewById(R.id.second_action_button)).setClickable(true);
			// During a call the subtitle tells the user the call is active; otherwise the subtitle
			// is hidden.
			if (contactInfo.contact.isInCall()) {
				((TextView) itemView.findViewById(R.id.text2)).setText(getResources().getString(R.string.detail_start_call_incall));
			} else {
				((TextView) itemView.findViewById(R.id.text2)).setVisibility(View.GONE);
			}
			itemView.findViewById(R.id.second_action_button).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (preferredNumber != null)
						CallTransferManager.getInstance().placeCall2(preferredNumber, getActivity(), contactInfo.contact.getId(), contactInfo.contact);

				}

			});
			// When transfer is available the row gets a third action that starts a transfer to the
			// preferred number; success shows a toast only for a blind transfer over HTTP, and
			// failure goes to the alerts manager.
			if (TransferManager2.isTransferAvailable(EvrizoApplication.getInstance())) {
				View callView = itemView.findViewById(R.id.action_icon_three);
				callView.setVisibility(View.VISIBLE);
				callView.setClickable(true);
				callView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TransferManager2.startTransfer((AppCompatActivity) ContactDetailsFragment3.this.getActivity(), preferredNumber, displayName, new TransferManager2.TransferCallback() {
							@Override
							public void onTransferSucceeded(TransferManager2.TransferMethod method, Preferences.TransferType transferType, String transferText) {
								if (transferType == Preferences.TransferType.BLIND_TRANSFER && method == TransferManager2.TransferMethod.HTTP)
									Toast.makeText(getActivity(), R.string.transfer_done, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onTransferFailed(TransferManager2.TransferMethod method, int errorCode, String errorText) {
								EvrizoAlertsManager.getInstance().addError("transferfailed", errorText, true);
							}
						});
					}
				});
				itemView.findViewById(R.id.action_icon_three_divider).setVisibility(View.VISIBLE);

				itemView.setVisibility(View.GONE);
			} else {
				itemView.findViewById(R.id.action_icon_three).setVisibility(View.GONE);
				itemView.findViewById(R.id.action_icon_three_divider).setVisibility(View.GONE);
				itemView.setVisibility(View.VISIBLE);
			}

		}

		// The whole email row is the click target; it opens a mailto intent for the address.
		if (contactInfo.vcard != null && contactInfo.vcard.getDescription().getEmail() != null) {
			row = vcard.findViewWithTag("DATA_TYPE_EMAIL");
			if (row == null) {
				row = LayoutInflater.from(view.getContext()).inflate(R.layout.detail_row, null);
				row.setTag("DATA_TYPE_EMAIL");
				vcard.addView(row);
			}
			row.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
			((TextView) row.findViewById(R.id.text1)).setText(R.string.detail_email_title);
			((TextView) row.findViewById(R.id.text2)).setText(contactInfo.vcard.getDescription().getEmail().getAddress());
			((ImageView) row.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_email);
			row.findViewById(R.id.second_action_button).setClickable(false);
			final String emailAddress = contactInfo.vcard.getDescription().getEmail().getAddress();
			row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
							Uri.fromParts("mailto", emailAddress, null));
					startActivity(emailIntent);
				}

			});
		}


		if (contactInfo.vcard.getDescription().getAdr() != null) {
			row = vcard.findViewWithTag("DATA_TYPE_ADDRESS");
			if (row == null) {
				row = LayoutInflater.from(view.getContext()).inflate(R.layout.detail_row, null);
				row.setTag("DATA_TYPE_ADDRESS");
				vcard.addView(row);
			}

			View itemView = row;
			itemView.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
			((TextView) itemView.findViewById(R.id.text1)).setText(R.string.add_local_contact_section_header_address);
			// Non-empty parts are joined in order, each followed by a newline. Example: street
			// "S", empty locality, region "R", postcode "P" give "S\nR\nP\n".
			String text2 = "";
			String street = contactInfo.vcard.getDescription().getAdr().getStreet();
			String locality = contactInfo.vcard.getDescription().getAdr().getLocality();
			String region = contactInfo.vcard.getDescription().getAdr().getRegion();
			String postCode = contactInfo.vcard.getDescription().getAdr().getPostalCode();
			if (!TextUtils.isEmpty(street)) {
				text2 += (street + "\n");
			}
			if (!TextUtils.isEmpty(locality)) {
				text2 += (locality + "\n");
			}
			if (!TextUtils.isEmpty(region)) {
				text2 += (region + "\n");
			}
			if (!TextUtils.isEmpty(postCode)) {
				text2 += (postCode + "\n");
			}
			((TextView) itemView.findViewById(R.id.text2)).setText(text2);
		}
		if (contactInfo.vcard.getDescription().getOrg() != null) {
			// Organization and unit combine as "Org, Unit"; with only one present, that one is
			// used alone, and with neither the header text stays empty.
			String organizationUnit = contactInfo.vcard.getDescription().getOrg().getDisplayName();
			String organizationName = contactInfo.vcard.getDescription().getOrg().getOrganization();
			if (!TextUtils.isEmpty(organizationName))
				organization = organizationName;
			if (!TextUtils.isEmpty(organizationUnit)) {
				if (!TextUtils.isEmpty(organizationName))
					organization += ", ";
				organization += organizationUnit;
			}
		}

		if (contactInfo.vcard.getDescription() != null) {
			if (contactInfo.vcard.getDescription().getTels() != null) {
				// Each number gets its own row: the second button sends SMS through an smsto
				// intent, the action icon calls, and a transfer action is added when transfers are
				// available.
				for (final VcardDTO.Description.Tel tel : contactInfo.vcard.getDescription().getTels()) {
					row = LayoutInflater.from(view.getContext()).inflate(R.layout.detail_row, null);
					row.setTag("DATA_TYPE_PHONENUMBER");
					vcard.addView(row);

					View itemView = row;
					final String contactId = contactInfo.contact.getId();
					final String number = tel.getNumber();
					itemView.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
					((ImageView) itemView.findViewById(R.id.second_action_button)).setVisibility(View.VISIBLE);
					((ImageView) itemView.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_sms);
					((ImageView) itemView.findViewById(R.id.second_action_button)).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Send Messages to the contact
							Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
									Uri.fromParts("smsto", number, null));
							startActivity(smsIntent);
						}

					});

					((ImageView) itemView.findViewById(R.id.second_action_button)).setClickable(true);

					((TextView) itemView.findViewById(R.id.text1)).setText(R.string.detail_call_title);

					((TextView) itemView.findViewById(R.id.text2)).setText(tel.getNumber());
					View callView = itemView.findViewById(R.id.action_icon);
					callView.setVisibility(View.VISIBLE);
					callView.setClickable(true);
					((ImageView) itemView.findViewById(R.id.action_icon)).setImageResource(R.drawable.ic_content_call);
					callView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							CallTransferManager.getInstance().placeCall2(number, getActivity(), contactId, contactInfo.contact);
						}
					});
					if (TransferManager2.isTransferAvailable(EvrizoApplication.getInstance())) {
						callView = itemView.findViewById(R.id.action_icon_three);
						callView.setVisibility(View.VISIBLE);
						callView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								TransferManager2.startTransfer((AppCompatActivity) ContactDetailsFragment3.this.getActivity(), number, displayName, new TransferManager2.TransferCallback() {
									@Override
									public void onTransferSucceeded(TransferManager2.TransferMethod method, Preferences.TransferType transferType, String transferText) {
										if (transferType == Preferences.TransferType.BLIND_TRANSFER && method == TransferManager2.TransferMethod.HTTP)
											Toast.makeText(getActivity(), R.string.transfer_done, Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onTransferFailed(TransferManager2.TransferMethod method, int errorCode, String errorText) {
										EvrizoAlertsManager.getInstance().addError("transferfailed", errorText, true);
									}
								});
							}
						});
						callView.setClickable(true);

						callView = itemView.findViewById(R.id.action_icon_three_divider);
						callView.setVisibility(View.VISIBLE);

					} else {
						callView = itemView.findViewById(R.id.action_icon_three);
						callView.setVisibility(View.GONE);

						callView = itemView.findViewById(R.id.action_icon_three_divider);
						callView.setVisibility(View.GONE);
					}
				}
			}


			// A row is created for every field but attached only when the field has a name that is
			// neither empty nor the literal "null". The label is a generic title unless directory
			// fields are enabled, in which case the configured field's value, its name, or the raw
			// key is used, in that order of preference.
			for (VcardDTO.Description.Field field : contactInfo.vcard.getDescription().getFields()) {
				row = LayoutInflater.from(view.getContext()).inflate(R.layout.detail_row, null);
				row.setTag("DATA_TYPE_FIELD");
				if (!TextUtils.isEmpty(field.getName()) && !"null".equals(field.getName()))
					vcard.addView(row);
				View itemView = row;
				itemView.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
				if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureDirectoryFields, false)) {
					((TextView) itemView.findViewById(R.id.text1)).setText(getString(R.string.detail_field_title));
				} else {
					String fieldKey = field.getKey();
					DirectoryField directoryField = UserConfigManager.getInstance().getDirectoryField(fieldKey);
					if (directoryField != null) {
						if (TextUtils.isEmpty(directoryField.getValue())) {
							((TextView) itemView.findViewById(R.id.text1)).setText(directoryField.getName());
						} else {
							((TextView) itemView.findViewById(R.id.text1)).setText(directoryField.getValue());
						}
					} else {
						((TextView) itemView.findViewById(R.id.text1)).setText(fieldKey);
					}
				}
				if (!TextUtils.isEmpty(field.getName()) && !"null".equals(field.getName()))
					((TextView) itemView.findViewById(R.id.text2)).setText(field.getName());
			}


		}

			// Writes the organization text built above into the header.
			TextView text = (TextView) (view.findViewById(R.id.header)).findViewById(R.id.detail_header_info);
			text.setText("" + organization);
        }


	/**
	 * The row appears only when transfers are available and a preferred number exists; otherwise
	 * the transfer-in-progress state is cleared and the row hidden. The click reads the preferred
	 * number at click time, so it follows the latest loaded contact.
	 */
	private void bindTransfer(final View view) {
		String preferredNumber = contactInfo.contact != null? contactInfo.contact.getPreferredNumber() : null;
		transferLayout = view.findViewById(R.id.transferLayout);
		if (TransferManager2.isTransferAvailable(EvrizoApplication.getInstance()) && !TextUtils.isEmpty(preferredNumber)) {
			transferLayout.setVisibility(View.VISIBLE);
			transferLayout.setClickable(true);
			transferLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							transferLayout.setAlpha(0.7f);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							transferLayout.setAlpha(1.0f);
							break;
					}
					return false;
				}
			});
			transferLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TransferManager2.startTransfer((AppCompatActivity) ContactDetailsFragment3.this.getActivity(), contactInfo.contact.getPreferredNumber(), displayName, new TransferManager2.TransferCallback() {
						@Override
						public void onTransferSucceeded(TransferManager2.TransferMethod method, Preferences.TransferType transferType, String transferText) {
							if (transferType == Preferences.TransferType.BLIND_TRANSFER && method == TransferManager2.TransferMethod.HTTP)
								Toast.makeText(getActivity(), R.string.transfer_done, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onTransferFailed(TransferManager2.TransferMethod method, int errorCode, String errorText) {
							EvrizoAlertsManager.getInstance().addError("transferfailed", errorText, true);
						}
					});
				}
			});
			// Starts disabled when a transfer is already running, matching what the transfer
			// listener would set.
			if (TransferManager2.isTransferInProgress())
				setTransferEnabled(false);
			else
				setTransferEnabled(true);
		} else {
			TransferManager2.clearTransferInProgress(false);
			transferLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Disabled rows use the same 0.7 opacity as the pressed state, and enabled rows return to full
	 * opacity.
	 */
	private void setTransferEnabled(boolean enabled) {
		transferLayout.setEnabled(enabled);
		if (enabled)
			transferLayout.setAlpha(1.0f);
		else
			transferLayout.setAlpha(0.7f);
	}

	/**
	 * Despite its name this is a transfer listener; it disables the transfer row while a transfer
	 * runs and enables it when idle.
	 */
	TransferManager2.TransferListener presenceListener = new TransferManager2.TransferListener() {
		@Override
		public void onTransferInProgress() {
			setTransferEnabled(false);
		}

		@Override
		public void onTransferIdle() {
			setTransferEnabled(true);
		}
	};

	private void bindEmpty(View view){}

	private void bindFutureEvents(View view) {
		if (presenceRight == null)
			presenceRight = PresenceAccesRight.NONE;
		LinearLayout futureLayout = view.findViewById(R.id.future_events_layout);
        final String assetId = getArguments().getString("contact.id");
		if (assetId != null && assetId.trim().endsWith("@fnr") || presenceRight == PresenceAccesRight.NONE)
			view.findViewById(R.id.future).setVisibility(View.GONE);
		else {
            view.findViewById(R.id.future).setVisibility(View.VISIBLE);
            view.findViewById(R.id.futuretitle).setVisibility(View.VISIBLE);
			view.findViewById(R.id.futuretitle).setTag(R.id.TAG_STICKY, "sticky");
			((TextView)view.findViewById(R.id.future_title)).setText(getString(R.string.schedule_presence_title) + " - " + getString(R.string.today));
			if (futureEvents == null) {
				futureEvents = new PresenceScheduleRenderer(assetId);
			}
			futureEvents.clearEvents();
			futureEvents.attach(view.getContext(), futureLayout);
			view.findViewById(R.id.future_more).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainFragmentActivity)getActivity()).showPresenceAccessRights(assetId, presenceRight, activityRight, roleRight, noteRight);
				}
			});
		}
	}

	/**
	 * Marks the history title sticky and lazily creates one adapter over the logs container, then
	 * fills it from the cursor.
	 */
	private void showLogs(Cursor cursor) {
		getActivity().findViewById(R.id.logtitle).setTag(R.id.TAG_STICKY, "sticky");
		if (logAdapter == null) {
			LinearLayout logs = getActivity().findViewById(R.id.logs);
			logAdapter = new CommHistoryAdapter(logs);
		}
		logAdapter.populate(cursor);
	}
	
	private void removeContact(){

		// FAVORITE and VIP need confirmation, with a VIP-specific title; BLOCKED is unblocked
		// directly; any other status, including none, does nothing.
		if (TextUtils.equals(contactStatus,ContactsManager.ContactStatus2.FAVORITE.name()) || TextUtils.equals(contactStatus,ContactsManager.ContactStatus2.VIP.name())) {
			String message = getString(R.string.un_favorite_contact_confirmation_message);
			String removeTitle = getString(R.string.remove_from_favorites);
			String title = TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name()) ? getString(R.string.remove_from_vip) : removeTitle;
			new AlertDialog.Builder(getActivity())
					.setMessage(message)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// With the status feature, setting the category to CONTACT removes the
							// favorite or VIP mark; otherwise the buddy list is updated with a
							// flag telling whether the id contains "internal", and the contact is
							// reloaded.
							if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureContactStatus, false)) {
								// setting status to contact will remove from favorites
								updateContactStatus(ContactCategory.CONTACT);
							} else {
								ContactsManager.getInstance().updateBuddyList(getArguments().getString("contact.id"), getArguments().getString("contact.id").contains("internal"));
								loadContact();
							}
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setTitle(title)
					.create()
					.show();
		} else if (TextUtils.equals(contactStatus,ContactsManager.ContactStatus2.BLOCKED.name())) {
			if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureContactStatus, false)) {
				updateContactStatus(ContactCategory.CONTACT);
			} else {
				ContactsManager.getInstance().updateBuddyList(getArguments().getString("contact.id"), getArguments().getString("contact.id").contains("internal"));
				loadContact();
			}
		}
	}

	/*
	 * Show the confirmation dialog to remove user from favourite or vip if needed
	 * then block the contact if status is appropriate
	 * */
	private void blockContact() {
		// Only FAVORITE, VIP or CONTACT produce a confirmation message; with any other status,
		// including BLOCKED or none, the message stays empty and no dialog is shown.
		String message = "";
		String title = getString(R.string.block_contact, displayName);

		// remove favourite
		if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.FAVORITE.name()) || TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.VIP.name())) {
			message = getString(R.string.block_and_unfavorite_contact_confirmation_message);
		} else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus2.CONTACT.name())) {
			// display block contact
			message = getString(R.string.block_contact_confirmation_message);
		}
		if (!TextUtils.isEmpty(message)) {
			new AlertDialog.Builder(getActivity())
					.setMessage(message)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							updateContactStatus(ContactCategory.BLOCKED);
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setTitle(title)
					.create()
					.show();
		}
	}

	private void deleteContact() {
		String message = getString(R.string.delete_contact_confirmation_message);
		new AlertDialog.Builder(getActivity())
			.setMessage(message)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The raw contact row is deleted, while history rows are kept but lose their
					// contactId and display name. Each URI is notified so observers requery, and
					// the back stack is popped last because the earlier steps still need the
					// activity and arguments.
					getActivity().getContentResolver().delete(ContactsProvider.rawContactsUri, "id = ?", new String[] { getArguments().getString("contact.id") });
					getActivity().getContentResolver().notifyChange(ContactsProvider.rawContactsUri, null);
					ContentValues values = new ContentValues();
					values.put("contactId", "");
					values.put("displayName", "");
					getActivity().getContentResolver().update(ContactsProvider.historyUri, values, "contactId = ?", new String[] { getArguments().getString("contact.id") });
					getActivity().getContentResolver().notifyChange(ContactsProvider.historyUri, null);
					ContactsManager.deletePrivateContact(getArguments().getString("contact.id")); 
					ContactDetailsFragment3.this.getFragmentManager().popBackStack();
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setTitle(R.string.delete_contact)
			.create()
			.show();
	}
	
	@Override
    public void onRefresh() {
        refreshContact();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 2000);
	}

	private void refreshContact() {
		// History is synced first; with a known display name a sync query for that name runs and
		// the reload waits 300 ms, while without a name the contact reloads at once.
		CommunicationHistorySync.syncAll(getActivity());
		if (!TextUtils.isEmpty(displayName)) {
            String displayNameCopy = displayName;
			if (!TextUtils.isEmpty(displayNameCopy))
				ContactsManager.getInstance().requestSyncQuery(displayNameCopy);
			else 
				ContactsManager.getInstance().requestSync(true);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadContact();
				}
			}, 300);
		} else
			loadContact();
	}

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Rows from the history provider for the contact id in the loader arguments, newest first
        // by startTime; loadLogs passes getArguments() as those arguments.
        return new CursorLoader(getActivity(), ContactsProvider.historyUri, null, "contactId = ?", new String[] { arg1.getString("contact.id") }, "startTime desc");
    }

    public void bindLoadedData(Loader<Cursor> loader, Cursor cursor){
		showLogs(cursor);
	}


    private void loadLogs() {
        // Skipped when the fragment is detached, since getLoaderManager needs an attached
        // fragment. Loader 1 is initialised once and restarted afterwards so each contact reload
        // also requeries history.
        if (!isAdded())
            return;
        Loader<Cursor> loader = getLoaderManager().getLoader(1);
         if (loader == null) {
            getLoaderManager().initLoader(1, getArguments(), this);
        } else {
            getLoaderManager().restartLoader(1, getArguments(), this);
        }     
   }

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			// Only handles the expiry dialog's request code with result code 1. The activity comes
			// from the dialog or else the spinner, and availability stays null unless returned.
			// "never" and "until_next" send "never" or "nextworkingday" only when an activity is
			// known; "set_end_time" sends the new time only when it changed, otherwise an empty
			// expiry. Example: "until_next" with activity "X" sends ("X", availability,
			// "nextworkingday").
			if (requestCode == REQUEST_CODE && resultCode == 1) {
				Bundle result = intent.getExtras();
				if (result != null) {
					String endOption = result.getString("selected_option", null);
					if (!TextUtils.isEmpty(endOption)) {
						String activity = null;
						if (result.containsKey("activity_id")) {
							activity = result.getString("activity_id");
						} else if (selectedActivity() != null) {
							activity = selectedActivity().getName();
						}
						Boolean availability = null;
						if (result.containsKey("availability")) {
							availability = result.getBoolean("availability");
						}
						String expiry = "";
						if (endOption.equals("never")) {
							if (activity != null)
								expiry = "never";
						} else if (endOption.equals("set_end_time")) {
							if (result.getBoolean("expiry_time_changed", false)) {
								expiry = result.getString("expiry_time", null);
							}
						} else if (endOption.equals("until_next")) {
							if (activity != null)
								expiry = "nextworkingday";
						}
						updatePresence(contactInfo.contact.getId(), activity, availability, expiry);
					}
				}
			}
		}

    @Override
    public void onLoaderReset(Loader arg0) {
    }

	@Override
	public void onIntentActive(Intent intent) {
		loadContact();
	}

	@Override
	public void onIntentInactive(Intent intent) {
        loadContact();
	}
	
	/**
	 * Keeps its own copy of the activities and also adds them to the ArrayAdapter store, so
	 * positions match; the status fields override how the contact's current activity is drawn in
	 * the closed spinner.
	 */
	public static class ActivityAdapter extends ArrayAdapter {
		LinkedList<UserActivity> activities = null;
		private Drawable statusIcon = null;
		private String statusText = null;
		private String expiryText = null;
        private String currentActivityId = null;


		@Override
		public Object getItem(int position) {
				// Items are read from the adapter's own list, so getSelectedItem and
				// findActivityPosition get UserActivity objects.
				return getActivityAt(position);
		}

		public ActivityAdapter( Context context,  int resource,  Collection<UserActivity> objects) {
			super(context, resource);
			activities = new LinkedList<>(objects);
		    addAll(activities);
		}

		/**
		 * Passing nulls for icon and text makes the current activity's row fall back to its own
		 * description and active-state icon.
		 */
		public void setStatus(Drawable statusIcon, String statusText, String expiryText, String currentActivity) {
			this.statusIcon = statusIcon;
			this.statusText = statusText;
			this.expiryText = expiryText;
            this.currentActivityId = currentActivity;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			UserActivity activity = (UserActivity) super.getItem(position);
			// The "NO_ACTIVITY_SET" entry always gets a freshly inflated view and no presence dot;
			// other entries show green or red by isActive.
			if (convertView == null || "NO_ACTIVITY_SET".equals(activity.getName()))
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_activity_layout, null);

			TextView text1 = (TextView) convertView.findViewById(R.id.text1);
			TextView text2 = (TextView) convertView.findViewById(R.id.text2);

			text1.setText(activity.getDescription());

			if (!"NO_ACTIVITY_SET".equals(activity.getName())) {
				if (activity.isActive())
					text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
				else
					text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
				text1.setCompoundDrawablePadding(8);
			}

			text1.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));
			// Vertical padding of 10 dp converted to pixels; at density 2.0 that is 20 px above
			// and below.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
			convertView.setPadding(convertView.getPaddingLeft(), padding, convertView.getPaddingRight(), padding);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_activity_layout, null);

			TextView text1 = (TextView) convertView.findViewById(R.id.text1);
			TextView text2 = (TextView) convertView.findViewById(R.id.text2);
			// The end-time area is hidden by default and shown only for the current activity when
			// an expiry text is set.
			convertView.findViewById(R.id.time_layout).setVisibility(View.GONE);

			UserActivity activity = (UserActivity) super.getItem(position);
            // For the contact's current activity the presence status text, end time and icon
            // override the entry's own description; example: statusText "Meeting" and expiry
            // "14:00" show "Meeting" with an "ends 14:00" line.
            if (currentActivityId != null && TextUtils.equals(currentActivityId, activity.getName())) {
                if (statusText != null) {
                    text1.setText(statusText);
                    if (!TextUtils.isEmpty(expiryText)) {
                        text2.setText(Html.fromHtml(getContext().getString(R.string.presence_activity_ends) + " <b>" + expiryText + "</b>"));
                        convertView.findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
                    }
                } else {
                    text1.setText(activity.getDescription());
                }
                if (statusIcon != null)
                    text1.setCompoundDrawablesWithIntrinsicBounds(statusIcon, null, null, null);
                else {
                    if (activity.isActive())
                        text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                    else if (!activity.isActive())
                        text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                }
            } else {
                text1.setText(activity.getDescription());
                if (activity.isActive())
                    text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                else if (!activity.isActive())
                    text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red,0,0,0);
            }
			text1.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));
			text2.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));
			return convertView;
		}

		/**
		 * Returns null only for an empty list; a position outside the list throws from
		 * LinkedList.get.
		 */
		public UserActivity getActivityAt(int position) {
			if (activities != null && activities.size() > 0) {
				return activities.get(position);
			} else {
				return null;
			}
		}
	}

	/**
	 * Role spinner adapter that shows each role's description in gray, with 10 dp vertical padding
	 * in the drop-down list.
	 */
	public static class RoleAdapter extends ArrayAdapter<Role> {
		public RoleAdapter(Context context, int resource, Collection<Role> objects) {
			super(context, resource);
			addAll(new LinkedList(objects));
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, null);

			Role item = super.getItem(position);

			TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);

			text1.setText(item.getDescription());
			text1.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
			convertView.setPadding(convertView.getPaddingLeft(), padding, convertView.getPaddingRight(), padding);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, null);

			Role item = super.getItem(position);
			TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);

			text1.setText(item.getDescription());
			text1.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_evrizo_gray));
			return convertView;
		}
	}
	
}
