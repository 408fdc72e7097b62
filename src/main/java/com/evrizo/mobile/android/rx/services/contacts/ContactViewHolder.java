/*
 * Shows one contact row through a data binding and builds that row's long-press menu. The binding
 * keeps the last bound ContactDTO. bind compares the incoming contact's id, image version and
 * vcard version with it to decide what to reload. Avatar and vcard are fetched on the io scheduler
 * and delivered on the main thread: from ContactService for non-LOCAL contacts, and from
 * ContactsLoader for LOCAL ones. Each subscription joins one shared CompositeDisposable so a
 * rebind to another contact can cancel it. The holder is passed to the binding as its view model,
 * and the context menu is built from the contact and from whatever vcard has arrived so far.
 */
package com.evrizo.mobile.android.rx.services.contacts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.MenuSettingsLoader;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionException;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.TransferManager2;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.binding.ContactsListItemBinding;
import com.evrizo.mobile.android.contacts.ContactIntents;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Row holder for one contact. It is also the row's context-menu listener, so a long press builds
 * the menu from the contact and vcard bound at that moment, not at bind time.
 */
public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

    /**
     * In-flight avatar and vcard subscriptions. They are cleared when the holder is rebound to a
     * different contact, so results for the previous contact stop being delivered into the reused
     * row.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Only the binding constructor sets this. Holders made with the View-only constructor leave it
     * null, so they must not call bind, the getters or openContact.
     */
    private ContactsListItemBinding contactItem;

    /**
     * Used for rows that carry no ContactsListItemBinding; such holders have no contact to show.
     */
    public ContactViewHolder(View itemView) {
        super(itemView);
    }

    public ContactViewHolder(@NonNull ContactsListItemBinding contactItem) {
        super(contactItem.getRoot());
        this.contactItem = contactItem;
    }

    public void bind(ContactDTO contactDTO) {

        // All three flags are computed against the contact still held by the binding, so they must
        // come before setContact below; afterwards they would compare the contact with itself. On
        // a first bind the held contact is null and all three count as changed.
        boolean bindedContactChanged = (contactItem.getContact() == null || !TextUtils.equals(contactDTO.getId(), contactItem.getContact().getId()));
        // Example: same id, image version 3 held and 4 incoming gives avatarChanged true, so only
        // loadAvatar runs and the loaded vcard stays.
        boolean avatarChanged = (contactItem.getContact() == null || contactDTO.getImageVersion() != contactItem.getContact().getImageVersion());
        boolean vcardChanged = (contactItem.getContact() == null || contactDTO.getVcardVersion() != contactItem.getContact().getVcardVersion());
        // Later steps read the contact back from the binding, so the loaders and menu always see
        // this new contact.
        contactItem.setContact(contactDTO);
        if (bindedContactChanged) { //only when new binded object
            // Disposes pending loads for the old contact before new ones start, so a slow old
            // result cannot land on this row.
            disposables.clear(); //stop if currently load vcard or avatar
            contactItem.setViewModel(this);
            // Drops the old contact's vcard at once; until the new one arrives, vcard-based menu
            // entries stay hidden and openContact passes a null vcard.
            contactItem.setVcard(null);
            loadAvatar();
            loadVcard();
            // Registered only when the bound contact changes. The listener reads the binding at
            // menu time, so same-id updates are still reflected.
            itemView.setOnCreateContextMenuListener(this);
        } else {
            if (avatarChanged) {
                loadAvatar();
            }
            if (vcardChanged) {
                loadVcard();
            }
        }
        // Applies the binding changes now rather than on the next frame, so a recycled row does
        // not briefly show the previous contact's data.
        contactItem.executePendingBindings();
    }

    /**
     * Does nothing when the contact has no id, leaving the vcard as it is. Non-LOCAL contacts are
     * fetched by id and vcard version; LOCAL ones are read through ContactsLoader by their syncId.
     */
    private void loadVcard() {
        if (contactItem.getContact().getId() != null) {
            if (!"LOCAL".equals(contactItem.getContact().getType())) {
                // The version is sent as text, e.g. vcard version 5 becomes "5".
                ContactService.getInstance(itemView.getContext()).getVcard(contactItem.getContact().getId(), contactItem.getContact().getVcardVersion() + "")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<VcardDTO>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Registering the subscription lets bind cancel it when the holder
                                // moves to another contact.
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(VcardDTO t) {
                                bindVcard(t);
                            }

                            private void bindVcard(VcardDTO vcard) {
                                contactItem.setVcard(vcard);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed fetch clears the vcard, so menu entries that list vcard
                                // numbers or email stay hidden.
                                contactItem.setVcard(null);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else {
                // LOCAL contacts are looked up by syncId rather than by the contact id used for
                // the service call.
                new ContactsLoader().loadVcard(itemView.getContext(), contactItem.getContact().syncId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<VcardDTO>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(VcardDTO t) {
                                bindVcard(t);
                            }

                            private void bindVcard(VcardDTO vcard) {
                                contactItem.setVcard(vcard);
                            }

                            @Override
                            public void onError(Throwable e) {
                                contactItem.setVcard(null);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            }
        }
    }

    /**
     * Picks one of three sources in order. A remote photo is used when the id is present, does not
     * contain "internal" and the image version is above 0; this test does not check the type.
     * Example: a LOCAL contact with image version 2 and an ordinary id takes this first branch.
     * Failing that, LOCAL contacts load a photo by preferred number. Anything else shows the
     * default avatar.
     */
    private void loadAvatar() {
        if (contactItem.getContact().getId() != null && !contactItem.getContact().getId().contains("internal")
                && contactItem.getContact().getImageVersion() > 0) {
            // The image version goes out as text with the id, e.g. version 4 becomes "4".
            ContactService.getInstance(itemView.getContext()).getContactPhoto(contactItem.getContact().getId(), contactItem.getContact().getImageVersion() + "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bitmap>() {
                        private void bindBitmap(Bitmap bitmap) {
                            contactItem.badgeView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                            // The placeholder is set as soon as the load starts, so a recycled row
                            // does not keep the previous contact's photo while waiting.
                            contactItem.badgeView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_avatar));
                        }

                        @Override
                        public void onNext(Bitmap t) {
                            bindBitmap(t);
                        }

                        // On failure the placeholder set in onSubscribe stays in place.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else if ("LOCAL".equals(contactItem.getContact().getType())) {
            // Device photos are found by the contact's preferred number, not by its id.
            new ContactsLoader().loadPhoto(itemView.getContext(), contactItem.getContact().getPreferredNumber())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bitmap>() {
                        private void bindBitmap(Bitmap bitmap) {
                            contactItem.badgeView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                            contactItem.badgeView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_avatar));
                        }

                        @Override
                        public void onNext(Bitmap t) {
                            bindBitmap(t);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Puts the default avatar back if the device lookup fails.
                            contactItem.badgeView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_avatar));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // No id, an "internal" id or no image version on a non-LOCAL contact: only the default
            // avatar is shown.
            contactItem.badgeView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_avatar));
        }
    }

    /**
     * Returns null when the contact cannot message. Otherwise the idle icon is used only when
     * presence exists, requires collaboration and the collaboration feature setting is off
     * (default false). Example: collaboration required and setting off gives idle; setting on
     * gives normal.
     */
    public Drawable getChatIcon() {
        if (contactItem.getContact().supportsMessaging()) {
            boolean unavailable = contactItem.getContact().getPresence() != null
                    && contactItem.getContact().getPresence().requiresCollaboration()
                    && !Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureCollaboration, false);
            return !unavailable
                    ? ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_content_chat_normal)
                    : ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_content_chat_idle);
        }
        return null;
    }

    /**
     * No icon for PERSONAL contacts or when hasPresence is false. Being in a call wins over
     * availability. Otherwise the activity's available flag picks green or red. With no presence
     * or no activity the result is null.
     */
    public Drawable getPresenceIcon() {
        if (!"PERSONAL".equals(contactItem.getContact().getType()) && hasPresence()) {
            if (contactItem.getContact().isInCall()) {
                return ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_line_state);
            } else if (contactItem.getContact().getPresence() != null && contactItem.getContact().getPresence().getActivity() != null) {
                if (contactItem.getContact().getPresence().getActivity().getAvailable()) {
                    return ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_presence_green);
                } else if (!contactItem.getContact().getPresence().getActivity().getAvailable()) {
                    return ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_presence_red);
                }
            }
        }
        return null;
    }

    /**
     * False when the contact has no presence. Otherwise true unless activity access is exactly
     * "NONE".
     */
    public boolean hasPresence() {
        return contactItem.getContact().getPresence() != null
                ? !"NONE".equals(contactItem.getContact().getPresence().getActivityAccess()) : false;
    }

    /**
     * Same rule as hasPresence, applied to future presence access.
     */
    public boolean hasSyncStatus() {
        return contactItem.getContact().getPresence() != null
                ? !"NONE".equals(contactItem.getContact().getPresence().getFuturePresenceAccess()) : false;
    }

    /**
     * With an activity, its display name is looked up by activity id in the user configuration,
     * and a SessionException yields an empty string. Without presence or activity, the contact's
     * own status text is returned.
     */
    public String getStatusText() {
        if (contactItem.getContact().getPresence() != null && contactItem.getContact().getPresence().getActivity() != null) {
            try {
                return UserConfigManager.getInstance().getActivity(contactItem.getContact().getPresence().getActivity().getId()).getName();
            } catch (SessionException e) {
                return "";
            }
        } else {
            return contactItem.getContact().getContactStatus();
        }
    }

    /**
     * Only shown for a non-empty expiration other than "never". The result starts with a space,
     * giving " <ends label> <time>", so it can follow the status text directly; otherwise it is
     * "".
     */
    public String getPresenceEndsText() {
        if (contactItem.getContact().getPresence() != null && contactItem.getContact().getPresence().getActivity() != null &&
                contactItem.getContact().getPresence().getActivity().getExpiration() != null && contactItem.getContact().getPresence().getActivity().getExpiration().length() > 0 &&
                !contactItem.getContact().getPresence().getActivity().getExpiration().equals("never")) {

            // The expiration is parsed as a UTC date-time and then shown as a time or a date-time
            // by CommonUtils.
            String t = CommonUtils.formatTimeOrDateTime(CommonUtils.parseUtcDateTime(contactItem.getContact().getPresence().getActivity().getExpiration()),
                    itemView.getContext().getApplicationContext());

            return " " + itemView.getResources().getString(R.string.presence_activity_ends) + " " + t;
        }

        return "";
    }

    /**
     * Non-LOCAL contacts open the in-app details screen with the contact, its vcard (null if not
     * yet loaded) and the badge bitmap. LOCAL contacts open through the view intent built from id
     * and syncId.
     */
    public void openContact() {
        if (!"LOCAL".equals(contactItem.getContact().getType())) {
            BitmapDrawable draw = (BitmapDrawable) contactItem.badgeView.getDrawable();
            // setting image null check
            Bitmap bmp = null;
            // The bitmap is passed only when the contact has an image version above 0; otherwise
            // null goes to the details screen.
            if (contactItem.getContact().getImageVersion() > 0 && draw != null) {
                bmp = draw.getBitmap();
            }
            ((MainFragmentActivity)itemView.getContext()).openContactDetails(contactItem.getContact().getId(), contactItem.getContact().getDisplayName(), false, contactItem.getContact(), contactItem.getVcard(), bmp);
        } else {
            itemView.getContext().startActivity(ContactIntents.getInstance().buildViewIntent(contactItem.getContact().getId(), contactItem.getContact().syncId));
        }
    }

    /**
     * The first matching flag wins, in the order cell, work, home, fax. A number flagged both work
     * and home is labeled work; a number with no flag gets the "other" title.
     */
    private String telLabel(VcardDTO.Description.Tel tel) {
        String label;
        if (tel.isCell()) {
            label = itemView.getResources().getString(R.string.detail_cell_title);
        } else if (tel.isWork()) {
            label = itemView.getResources().getString(R.string.detail_work_title);
        } else if (tel.isHome()) {
            label = itemView.getResources().getString(R.string.detail_home_title);
        } else if (tel.isFax()) {
            label = itemView.getResources().getString(R.string.detail_fax_title);
        } else {
            label = itemView.getResources().getString(R.string.detail_other_title);
        }
        return label;
    }

    /**
     * Builds the menu from the contact and vcard bound when the press happens. Entries are
     * switched on one by one below, so what appears depends on the contact type, its preferred
     * number, the vcard loaded so far and app settings.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        menu.setHeaderTitle(contactItem.getContact().getDisplayName());

        MenuInflater inflater = new MenuInflater(view.getContext());
        inflater.inflate(R.menu.contact_context_menu, menu);
        // Every item with an action view gets the contact and vcard as tags, so whatever handles
        // the item can read them from the view.
        for (int i = 0; i < menu.size(); i++) {
            if (MenuItemCompat.getActionView(menu.getItem(i)) != null) {
                MenuItemCompat.getActionView(menu.getItem(i)).setTag(R.id.TAG_VIEW_HOLDER, contactItem.getContact());
                MenuItemCompat.getActionView(menu.getItem(i)).setTag(R.id.TAG_VIEW_HOLDER_2, contactItem.getVcard());
            }
        }

        // If the contact is local, we need to get the phone number from the original contact's info.
        if (TextUtils.equals("LOCAL", contactItem.getContact().getType()) ||
                TextUtils.isEmpty(contactItem.getContact().getPreferredNumber())) {
            // Vcard numbers are needed here. With no vcard yet or no numbers, neither call entry
            // is shown. Two or more numbers fill a submenu with one item per number; exactly one
            // uses the single-number entry. Each item's intent carries the number and the display
            // name.
            if (contactItem.getVcard() != null && contactItem.getVcard().getDescription().getTels() != null && contactItem.getVcard().getDescription().getTels().size() > 0) {
                if (contactItem.getVcard().getDescription().getTels().size() > 1) {
                    menu.findItem(R.id.context_menu_call_multiple_numbers).setVisible(true);
                    for (VcardDTO.Description.Tel t : contactItem.getVcard().getDescription().getTels()) {
                        // Labels read like "<call> <type title> (<number>)", using telLabel for
                        // the type title.
                        String item_value = itemView.getResources().getString(R.string.detail_call) + " " + telLabel(t) + " (" + t.getNumber() + ")";
                        MenuItem item = menu.findItem(R.id.context_menu_call_multiple_numbers).getSubMenu().add(1, R.id.context_menu_call_multiple_numbers, 0, item_value);
                        Intent intent = new Intent();
                        intent.putExtra("number", t.getNumber());
                        intent.putExtra("name", contactItem.getContact().getDisplayName());
                        item.setIntent(intent);
                    }
                    // The parent entry's tags are reset to null, so for this entry the data
                    // travels only in the per-number intents.
                    MenuItemCompat.getActionView(menu.findItem(R.id.context_menu_call_multiple_numbers)).setTag(R.id.TAG_VIEW_HOLDER, null);
                    MenuItemCompat.getActionView(menu.findItem(R.id.context_menu_call_multiple_numbers)).setTag(R.id.TAG_VIEW_HOLDER_2, null);
                } else {
                    menu.findItem(R.id.context_menu_call_single_number).setVisible(true);
                    VcardDTO.Description.Tel t = contactItem.getVcard().getDescription().getTels().get(0);
                    MenuItem item = menu.findItem(R.id.context_menu_call_single_number);
                    Intent intent = new Intent();
                    intent.putExtra("number", t.getNumber());
                    intent.putExtra("name", contactItem.getContact().getDisplayName());
                    item.setIntent(intent);
                }
            }
        } else {
            // A non-LOCAL contact with a preferred number gets the single call entry without an
            // intent; its handler has only the tags set above.
            if (!TextUtils.isEmpty(contactItem.getContact().getPreferredNumber())) {
                menu.findItem(R.id.context_menu_call_single_number).setVisible(true);
            }
        }
        // Transfer entries follow the same rules as the call entries, and are built only when a
        // transfer is currently available.
        if (TransferManager2.isTransferAvailable(itemView.getContext())) {
            // If the contact is local, we need to get the phone number from the original contact's info.
            if (TextUtils.equals("LOCAL", contactItem.getContact().getType()) ||
                    TextUtils.isEmpty(contactItem.getContact().getPreferredNumber())) {
                if (contactItem.getVcard() != null && contactItem.getVcard().getDescription().getTels() != null && contactItem.getVcard().getDescription().getTels().size() > 0) {
                    if (contactItem.getVcard().getDescription().getTels().size() > 1) {

                        menu.findItem(R.id.context_menu_transfer_multiple_numbers).setVisible(true);
                        for (VcardDTO.Description.Tel t : contactItem.getVcard().getDescription().getTels()) {
                            // Transfer labels reuse the call wording, so they look the same as the
                            // call submenu items.
                            String item_value = itemView.getResources().getString(R.string.detail_call) + " " + telLabel(t) + " (" + t.getNumber() + ")";
                            MenuItem item = menu.findItem(R.id.context_menu_transfer_multiple_numbers).getSubMenu().add(1,
                                    R.id.context_menu_transfer_multiple_numbers, 0, item_value);
                            Intent intent = new Intent();
                            intent.putExtra("number", t.getNumber());
                            intent.putExtra("name", contactItem.getContact().getDisplayName());
                            item.setIntent(intent);
                        }

                        MenuItemCompat.getActionView(menu.findItem(R.id.context_menu_transfer_multiple_numbers)).setTag(R.id.TAG_VIEW_HOLDER, null);
                        MenuItemCompat.getActionView(menu.findItem(R.id.context_menu_transfer_multiple_numbers)).setTag(R.id.TAG_VIEW_HOLDER_2, null);
                    } else {
                        menu.findItem(R.id.context_menu_transfer_single_number).setVisible(true);
                        VcardDTO.Description.Tel t = contactItem.getVcard().getDescription().getTels().get(0);
                        MenuItem item = menu.findItem(R.id.context_menu_transfer_single_number);
                        Intent intent = new Intent();
                        intent.putExtra("number", t.getNumber());
                        intent.putExtra("name", contactItem.getContact().getDisplayName());
                        item.setIntent(intent);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(contactItem.getContact().getPreferredNumber())) {
                    menu.findItem(R.id.context_menu_transfer_single_number).setVisible(true);
                }
            }

        }
        // Chat needs both messaging support and the chats menu being visible in the menu settings.
        if (contactItem.getContact().supportsMessaging() && MenuSettingsLoader.getInstance().isItemVisible("menu_chats", itemView.getContext())) {
            menu.findItem(R.id.context_menu_chat).setVisible(true);
        }
        // SMS entries come from the vcard numbers whatever the contact type or preferred number,
        // so they appear only after the vcard has loaded. Their labels have no call prefix, e.g.
        // "<type title> (<number>)".
        if (contactItem.getContact().supportsSms()  && contactItem.getVcard() != null && contactItem.getVcard().getDescription().getTels() != null && contactItem.getVcard().getDescription().getTels().size() > 0) {
            if(contactItem.getVcard().getDescription().getTels().size() > 1){

                menu.findItem(R.id.context_menu_sms_multiple_numbers).setVisible(true);
                for(VcardDTO.Description.Tel t : contactItem.getVcard().getDescription().getTels()){
                    String item_value = telLabel(t) + " (" + t.getNumber() + ")";
                    MenuItem item = menu.findItem(R.id.context_menu_sms_multiple_numbers).getSubMenu().add(1,R.id.context_menu_sms_multiple_numbers, 0, item_value);
                    Intent intent = new Intent();
                    intent.putExtra("number", t.getNumber());
                    intent.putExtra("name", contactItem.getContact().getDisplayName());
                    item.setIntent(intent);
                }
            } else {

                menu.findItem(R.id.context_menu_sms_single_number).setVisible(true);
                VcardDTO.Description.Tel t = contactItem.getVcard().getDescription().getTels().get(0);
                String item_value = telLabel(t) + " (" + t.getNumber() + ")";
                MenuItem item = menu.findItem(R.id.context_menu_sms_single_number);
                Intent intent = new Intent();
                intent.putExtra("number", t.getNumber());
                intent.putExtra("name", contactItem.getContact().getDisplayName());
                item.setIntent(intent);

            }
        }


        // INHERITED contacts get neither add nor remove. Others get remove when already in the
        // list and add otherwise.
        if (contactItem.getContact().isInList() && !"INHERITED".equals(contactItem.getContact().getType())) {
            menu.findItem(R.id.context_menu_remove).setVisible(true);
        } else if (!"INHERITED".equals(contactItem.getContact().getType())) {
            menu.findItem(R.id.context_menu_add).setVisible(true);
        }

        // Share is offered for non-LOCAL contacts. The badge bitmap is tagged onto it only when
        // the image version is above 0; otherwise the tag is null.
        if (!TextUtils.equals("LOCAL", contactItem.getContact().getType())) {
            menu.findItem(R.id.context_menu_share).setVisible(true);
            Bitmap mminiBitmap = null;
            if (contactItem.getContact() != null && contactItem.getContact().getImageVersion() > 0) {
                BitmapDrawable draw = (BitmapDrawable) contactItem.badgeView.getDrawable();
                mminiBitmap = draw.getBitmap();
            }
            MenuItemCompat.getActionView(menu.findItem(R.id.context_menu_share)).setTag(R.id.TAG_VIEW_HOLDER_3, mminiBitmap);
        }

        //Enable email only if contact has own email
        boolean isInternal = contactItem.getVcard() != null && contactItem.getVcard().getDescription().getEmail() != null;
        // With the vcard not yet loaded or without an email, the email entry stays hidden.
        if (isInternal) {

            menu.findItem(R.id.context_menu_email).setVisible(true);
        }

        //Use stream menu only when feature is enabled
        if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureCollaboration, false)) {

            // Builds a stream submenu (id 99, order 7). Its first item (id 100) carries the
            // contact id and name for creating a stream. Then one item per group chat (id 101)
            // adds the chat's session id. All chat items share id 101, so a handler must read the
            // intent to tell them apart.
            if (contactItem.getContact().supportsMessaging()) {
                Intent intent = new Intent();
                intent.putExtra("contact.id", contactItem.getContact().getId());
                intent.putExtra("name", contactItem.getContact().getDisplayName());
                SubMenu streamMenu = menu.addSubMenu(Menu.NONE, 99, 7, itemView.getContext().getString(R.string.stream_title));
                streamMenu.setHeaderTitle(itemView.getContext().getString(R.string.stream_title));
                streamMenu.add(Menu.FIRST, 100, Menu.FIRST, itemView.getContext().getString(R.string.create_stream)).setIntent(intent);
                // The group chats are read from BelrazoChatManager at the moment the menu opens,
                // so chats created later appear on the next long press.
                for (Chat chat : BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).getGroupChats()) {
                    MenuItem item = streamMenu.add(Menu.FIRST, 101, Menu.FIRST + 1, itemView.getContext().getString(R.string.collaboration_add_to_group, chat.getTopic())).setIcon(R.drawable.ic_groupchat);
                    Intent inviteIntent = new Intent();
                    inviteIntent.putExtra("contact.id", contactItem.getContact().getId());
                    inviteIntent.putExtra("name", contactItem.getContact().getDisplayName());
                    inviteIntent.putExtra("sessionId", chat.getId());
                    item.setIntent(inviteIntent);

                }
            }
        }

    }
}
