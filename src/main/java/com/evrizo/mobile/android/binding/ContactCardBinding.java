/*
 * Binds a contact card layout: a ContactDTO supplies the name and presence-note text, a
 * ContactViewHolder supplies the presence icon, status text and two visibilities, and a click on
 * the root opens the contact. Setters store a variable, set its dirty bit under the object lock,
 * notify property observers and request a rebind. executeBindings later takes and clears those
 * bits and updates only the views whose inputs changed. Bit 0x1 marks the contact, 0x4 the view
 * model and 0x8 a full invalidation, so the masks 0x9 and 0xc each mean "this variable, or
 * everything".
 */
package com.evrizo.mobile.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.evrizo.mobile.android.R;

public class ContactCardBinding extends ContactsListItemBinding  implements com.evrizo.mobile.android.view.click.PositionClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views that have an id but no binding expression, with their slot in the bindings
     * array: photoFrame goes to slot 5 and imageView4 to slot 6, inside the 7 slots that
     * mapBindings fills.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.photoFrame, 5);
        sViewsWithIds.put(R.id.imageView4, 6);
    }
    /**
     * Starts with every bit set so nothing looks clean before the constructor's invalidateAll
     * replaces the value with 0x8.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    @Nullable
    private final android.view.View.OnClickListener mClickListener;

    public ContactCardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    /**
     * The casts must follow the parent constructor's parameter order; slot 0 is the root
     * ConstraintLayout, which is kept here rather than passed up.
     */
    private ContactCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[5]
            );
        this.nameView.setTag(null);
        this.numberView.setTag(null);
        this.photoView.setTag(null);
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.typeView.setTag(null);
        setRootTag(root);
        // listeners
        mClickListener = new com.evrizo.mobile.android.view.click.PositionClickListener(this, 1);
        // Sets the full-invalidation bit so the first pass writes every view, including the click
        // listener that only bit 0x8 attaches.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x8 alone already selects every branch in
                // executeBindings: both 0x9 and 0xc include it.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including bits from setters called after the last
            // pass took its snapshot.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setContact(@Nullable com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO Contact) {
        this.contact = Contact;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Id 17 is the same id setVariable maps to the contact, so observers and setVariable agree
        // on it.
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    @Override
    public void setVcard(@Nullable com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO Vcard) {
        this.vcard = Vcard;
    }
    @Override
    public void setViewModel(@Nullable com.evrizo.mobile.android.rx.services.contacts.ContactViewHolder ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true only for the two ids this layout binds (17 contact, 1 view model) and false
        // otherwise, so the caller knows the variable was not taken.
        if (17 == variableId) {
            setContact((com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO) variable);
        } else if (1 == variableId) {
            setViewModel((com.evrizo.mobile.android.rx.services.contacts.ContactViewHolder) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits under the lock means a setter that runs during this pass
        // leaves its bit for the next pass instead of having it wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO contact = this.contact;
        java.lang.String contactPresenceNote = null;
        java.lang.String contactName = null;
        com.evrizo.mobile.android.rx.services.contacts.ContactViewHolder viewModel = this.viewModel;

        boolean viewModelPresenceVisible = false;
        java.lang.String viewModelGetActivityNote = null;
        java.lang.String viewModelPresenceStatus = null;
        int viewModelPresenceVisibleInt2 = 0;
        boolean viewModelShowSync = false;
        java.lang.String viewModelActivityNotePresenceStatus = null;
        android.graphics.drawable.Drawable viewModelGetPresenceIcon = null;
        int viewModelShowSyncInt16Int0 = 0;

        // When the contact is null, or has no presence, the texts stay null and the text views are
        // handed null.
        if ((dirtyFlags & 0x9L) != 0) {

                if (contact != null) {
                    // read contact.getPresence()
                    com.evrizo.mobile.android.rx.services.contacts.model.PresenceDTO contactPresence = contact.getPresence();
                    // read contact.getDisplayName()
                    contactName = contact.getDisplayName();

                    if (contactPresence != null) {
                        // read contact.getPresence().getNote()
                        contactPresenceNote = contactPresence.getNote();
                    }
                }
        }
        // With a null view model the icon stays null and both booleans stay false, so the type
        // text and nameView both become INVISIBLE (4).
        if ((dirtyFlags & 0xcL) != 0) {

                if (viewModel != null) {
                    // read viewModel.getPresenceIcon(), viewModel.hasPresence()
                    viewModelGetPresenceIcon = viewModel.getPresenceIcon();
                    viewModelPresenceVisible = viewModel.hasPresence();
                    // read viewModel.getStatusText()
                    viewModelGetActivityNote = viewModel.getStatusText();
                    // read viewModel.getPresenceEndsText()
                    viewModelPresenceStatus = viewModel.getPresenceEndsText();
                    viewModelShowSync = viewModel.hasSyncStatus();
                }
            // Bits above 0x8 only record which side of each choice was taken; the view updates
            // below test only 0x9, 0xc and 0x8.
            if((dirtyFlags & 0xcL) != 0) {
                if(viewModelPresenceVisible) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0xcL) != 0) {
                if(viewModelShowSync) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // read viewModel.hasPresence() ? View.VISIBLE : View.INVISIBLE
                viewModelPresenceVisibleInt2 = viewModelPresenceVisible ? 0 : 4;

                // read viewModel.getStatusText() + viewModel.getPresenceEndsText()
                viewModelActivityNotePresenceStatus = viewModelGetActivityNote + viewModelPresenceStatus;
                // read viewModel.hasSyncStatus() ? View.VISIBLE : View.INVISIBLE
                viewModelShowSyncInt16Int0 = viewModelShowSync ? 0 : 4;
        }

        // The presence note goes to nameView and the display name to numberView: a contact named
        // Ann with note "Away" shows "Away" in nameView and "Ann" in numberView.
        if ((dirtyFlags & 0x9L) != 0) {

                TextViewBindingAdapter.setText(this.nameView, contactPresenceNote);
                TextViewBindingAdapter.setText(this.numberView, contactName);
        }
        // nameView's visibility comes from hasSyncStatus, separate from its text above. typeView
        // gets the status text joined to the ends text, so a null view model yields "nullnull",
        // and is hidden with INVISIBLE, which keeps its space in the ConstraintLayout.
        if ((dirtyFlags & 0xcL) != 0) {

                this.nameView.setVisibility(viewModelShowSyncInt16Int0);
                ImageViewBindingAdapter.setImageDrawable(this.photoView, viewModelGetPresenceIcon);
                TextViewBindingAdapter.setText(this.typeView, viewModelActivityNotePresenceStatus);
                this.typeView.setVisibility(viewModelPresenceVisibleInt2);
        }
        // The listener depends on no variable, so only a full invalidation attaches it.
        if ((dirtyFlags & 0x8L) != 0) {

            this.rootLayout.setOnClickListener(mClickListener);
        }
    }
    // callback impls
    @Override
    public final void onPositionClick(int sourceId , android.view.View view) {
        // Reads the field once into a local so the null check and the call use the same reference;
        // with no view model set the click does nothing.
        com.evrizo.mobile.android.rx.services.contacts.ContactViewHolder viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

            viewModel.openContact();
        }
    }
    /**
     * The constructor passes 0 observed fields to super, so no field change can arrive here and
     * the method reports none.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
