/*
 * Concrete binding for one contact search row. The constructor maps seven views, keeps the root
 * and the contact container locally, and hands the four TextViews and the ImageView to the base
 * class. setContact stores the contact and requests a rebind. executeBindings then writes the full
 * name into nameText and shows the container only when the contact has presence data. Nothing
 * inside the contact is observed, so edits to an already set ContactDTO appear only after
 * setContact is called again or the binding is invalidated.
 */
package com.evrizo.mobile.android.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

public  class SearchRowBindingImpl extends SearchRowBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // These four views are found by resource id into slots 3 to 6. nameText in slot 1,
        // contactLayout in slot 2 and the root in slot 0 are found through binding tags instead.
        sViewsWithIds.put(R.id.photoFrame, 3);
        sViewsWithIds.put(R.id.contactActivity, 4);
        sViewsWithIds.put(R.id.activityExpiryTimeText, 5);
        sViewsWithIds.put(R.id.noteTextField, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.RelativeLayout contactLayout;

    public SearchRowBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, sViewsWithIds));
    }

    private SearchRowBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[6]
        , (android.widget.ImageView) bindings[3]
        );
        // Only the views found through binding tags carried a tag, so only they are cleared here.
        this.nameText.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contactLayout = (android.widget.RelativeLayout) bindings[2];
        this.contactLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the full-pass flag. executeBindings tests the mask 0x3, so this bit and the
            // contact bit 0x1 each trigger the same work.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * There is no updateRegistration call and localFieldCount is 0, so the contact is replaced but
     * never observed. Property id 17 is the same id that setVariable routes here.
     */
    @Override
    public void setContact(@Nullable ContactDTO Contact) {
        this.contact = Contact;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String contactPresenceJavaLangStringFirstName = null;
        java.lang.Object contactPresence = null;
        com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO contact = this.contact;
        java.lang.String contactPresenceJavaLangStringFirstNameContactLastName = null;
        java.lang.String contactLastName = null;
        java.lang.String contactFirstName = null;
        boolean contactPresenceJavaLangObjectNull1 = false;
        int contactPresenceJavaLangObjectNullViewGONEViewVISIBLE = 0;

        // Either bit, contact set or full pass, recomputes both outputs. With a null contact, all
        // three reads stay null: the null presence hides the container, and string concatenation
        // gives "null null" as the name. For example, firstName "A" and lastName "B" give "A B",
        // while a null lastName alone gives "A null".
        if ((dirtyFlags & 0x3L) != 0) {

                if (contact != null) {
                    // read contact.presence
                    contactPresence = contact.getPresence();
                    // read contact.lastName
                    contactLastName = contact.getLastName();
                    // read contact.firstName
                    contactFirstName = contact.getFirstName();
                }

                // read (contact.presence) != (null)
                contactPresenceJavaLangObjectNull1 = (contactPresence) != (null);
                if((dirtyFlags & 0x3L) != 0) {
                    if(contactPresenceJavaLangObjectNull1) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }

            // read (contact.firstName) + (" ")
            contactPresenceJavaLangStringFirstName = (contactFirstName) + (" ");
            // read ((contact.firstName) + (" ")) + (contact.lastName)
            contactPresenceJavaLangStringFirstNameContactLastName = (contactPresenceJavaLangStringFirstName) + (contactLastName);
            // read (contact.presence) != (null) ? View.VISIBLE : View.GONE
            contactPresenceJavaLangObjectNullViewGONEViewVISIBLE = ((contactPresenceJavaLangObjectNull1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, contactPresenceJavaLangStringFirstNameContactLastName);
            // The hidden state uses GONE rather than INVISIBLE, so a hidden container takes no
            // space in the row.
            this.contactLayout.setVisibility(contactPresenceJavaLangObjectNullViewGONEViewVISIBLE);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only id 17 is handled; any other id returns false, telling the caller that the variable
        // was not applied here.
        if (17 == variableId) {
            setContact((ContactDTO) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // This always returns false because no observable was ever registered.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): contact
        flag 1 (0x2L): null
        flag 2 (0x4L): contact.presence
        flag 3 (0x8L): contact.presence
    flag mapping end*/
}
