/*
 * Binds a contact row. A ContactDTO fills the name and presence-note text, and hides nameView when
 * the presence activity's expiration equals "never". A ContactViewHolder fills the presence icon,
 * the status and ends texts, the chat icon and activityRow's visibility. Unlike the card binding,
 * setVariable writes the fields directly and then calls invalidateAll, so each accepted variable
 * causes a full rebind. executeBindings takes the bits (0x1 contact, 0x4 item, 0x8 all), computes
 * values for the parts that changed and writes them; a click on the container opens the contact.
 */
package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrizo.mobile.android.R;

public class ContactRowBinding extends ContactBaseBinding  implements com.evrizo.mobile.android.view.click.PositionClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 6 is also avatarView's slot, so the avatar is the photoFrame view: it is mapped by id
     * only, gets no binding and keeps its tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.photoFrame, 6);
    }
    /**
     * Starts with every bit set until the constructor's invalidateAll replaces the value with 0x8.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final LinearLayout container;
    @NonNull
    private final RelativeLayout activityRow;
    @Nullable
    private final android.view.View.OnClickListener mClickListener;

    public ContactRowBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ContactRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 becomes nameView, 3 presenceView, 1 detailView, 5 subtitleView and 6 avatarView,
        // following ContactBaseBinding's parameter order; slots 0 and 2 are the container and
        // activityRow, kept in this class.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[6]
            );
        this.nameView.setTag(null);
        this.presenceView.setTag(null);
        this.detailView.setTag(null);
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.activityRow = (android.widget.RelativeLayout) bindings[2];
        this.activityRow.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        // listeners
        mClickListener = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is enough on its own, because both masks 0x9 and 0xc contain it.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No property notification is sent. Because the method ends in invalidateAll, even setting
        // the same value again redraws every view.
        if (17 == variableId) {
            contact = (com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO) variable;
        } else if (1 == variableId) {
            contactItem = (com.evrizo.mobile.android.rx.services.contacts.ContactViewHolder) variable;
        } else {
            return false;
        }
        invalidateAll();
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO contact = this.contact;
        java.lang.String contactPresenceNote = null;
        android.graphics.drawable.Drawable contactItemGetPresenceIcon = null;
        java.lang.String contactItemGetActivityNote = null;
        com.evrizo.mobile.android.rx.services.contacts.ContactViewHolder contactItem = this.contactItem;
        android.graphics.drawable.Drawable contactItemGetTypeIcon = null;
        java.lang.String contactName = null;
        java.lang.String contactItemGetPresenceStatus = null;
        boolean contactPresenceActivityEqualsNever = false;
        boolean contactItemPresenceVisible = false;
        int contactPresenceActivityEqualsNeverInt8Int0 = 0;

        java.lang.String contactPresenceActivityType = null;
        int contactItemPresenceVisibleInt8Int0 = 0;
        com.evrizo.mobile.android.rx.services.contacts.model.ActivityDTO contactPresenceActivity = null;

        // The chain runs contact, presence, activity, then the activity's getExpiration() value; a
        // null at any step leaves equalsNever false, so nameView stays VISIBLE (0). An expiration
        // of "never" gives 8 (GONE); "Never" does not match, since equals is case-sensitive.
        if ((dirtyFlags & 0x9L) != 0) {

                if (contact != null) {
                    // read contact.getPresence()
                    com.evrizo.mobile.android.rx.services.contacts.model.PresenceDTO contactPresence = contact.getPresence();
                    // read contact.getDisplayName()
                    contactName = contact.getDisplayName();

                    if (contactPresence != null) {
                        // read contact.getPresence().getActivity()
                        contactPresenceActivity = contactPresence.getActivity();
                        // read contact.getPresence().getNote()
                        contactPresenceNote = contactPresence.getNote();
                    }

                    if (contactPresenceActivity != null) {
                        // read contact.getPresence().getActivity().getType()
                        contactPresenceActivityType = contactPresenceActivity.getExpiration();
                    }

                    if (contactPresenceActivityType != null) {
                        // read contact.getPresence().getActivity().getType().equals("never")
                        contactPresenceActivityEqualsNever = contactPresenceActivityType.equals("never");
                    }
                }
                // Bits 0x40 and 0x80 only record the branch taken; the updates below test 0xc, 0x9
                // and 0x8.
                if((dirtyFlags & 0x9L) != 0) {
                    if(contactPresenceActivityEqualsNever) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                // read contact.getPresence().getActivity().getType().equals("never") ? View.GONE : View.VISIBLE
                contactPresenceActivityEqualsNeverInt8Int0 = contactPresenceActivityEqualsNever ? 8 : 0;
        }
        // A null contactItem leaves the icons and texts null and hasPresence false, so activityRow
        // gets 8 (GONE) and is removed from the layout instead of just hidden.
        if ((dirtyFlags & 0xcL) != 0) {

                if (contactItem != null) {
                    // read contactItem.getPresenceIcon(), contactItem.hasPresence()
                    contactItemGetPresenceIcon = contactItem.getPresenceIcon();
                    contactItemPresenceVisible = contactItem.hasPresence();

                    // read contactItem.getStatusText()
                    contactItemGetActivityNote = contactItem.getStatusText();
                    // read contactItem.getPresenceEndsText()
                    contactItemGetPresenceStatus = contactItem.getPresenceEndsText();

                    contactItemGetTypeIcon = contactItem.getChatIcon();
                }
            if((dirtyFlags & 0xcL) != 0) {
                if(contactItemPresenceVisible) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // read contactItem.hasPresence() ? View.VISIBLE : View.GONE
                contactItemPresenceVisibleInt8Int0 = contactItemPresenceVisible ? 0 : 8;
        }

        // nameView takes the ends text and the chat icon on its right from the item, while its
        // visibility comes from the contact in the next block; the two blocks set different
        // properties of the view.
        if ((dirtyFlags & 0xcL) != 0) {

                TextViewBindingAdapter.setText(this.nameView, contactItemGetPresenceStatus);
                TextViewBindingAdapter.setDrawableRight(this.nameView, contactItemGetTypeIcon);
                TextViewBindingAdapter.setDrawableLeft(this.presenceView, contactItemGetPresenceIcon);
                TextViewBindingAdapter.setText(this.presenceView, contactItemGetActivityNote);
                this.activityRow.setVisibility(contactItemPresenceVisibleInt8Int0);
        }
        // The display name goes to detailView and the presence note to subtitleView; for example,
        // "Ann" with note "Busy" fills them with "Ann" and "Busy".
        if ((dirtyFlags & 0x9L) != 0) {

                this.nameView.setVisibility(contactPresenceActivityEqualsNeverInt8Int0);
                TextViewBindingAdapter.setText(this.detailView, contactName);
                TextViewBindingAdapter.setText(this.subtitleView, contactPresenceNote);
        }
        // Only full invalidation attaches the listener; since setVariable always invalidates, the
        // listener is set again after every accepted variable.
        if ((dirtyFlags & 0x8L) != 0) {

            this.container.setOnClickListener(mClickListener);
        }
    }
    // callback impls
    @Override
    public final void onPositionClick(int sourceId , android.view.View view) {
        // Uses a local copy so the check and the call see the same reference; with no item set the
        // click does nothing.
        com.evrizo.mobile.android.rx.services.contacts.ContactViewHolder contactItem = this.contactItem;
        // contactItem != null
        boolean contactItemJavaLangObjectNull = false;

        contactItemJavaLangObjectNull = (contactItem) != (null);
        if (contactItemJavaLangObjectNull) {

            contactItem.openContact();
        }
    }
    /**
     * The constructor registers no observed fields, so there are never field changes to handle.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
