/*
 * Shows the details of a contact stored as a vCard file in a binder. onCreate unwraps the file
 * from the "BinderFileVO" argument, and onViewCreated binds the views and starts a
 * ContactFileLoadTask on the file's original resource path. Its callback fills the avatar, name,
 * organization and the phone, email and address rows, and keeps the parsed VCard so that onClick
 * can save it as a device contact. onDestroy cancels a load that is still running, and onClose
 * tears the adaptive UI down through UIDevice.
 */
package com.belrazo.binder.ui.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.task.ContactFileLoadTask;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.util.List;

import org.parceler.Parcels;

public class ContactFileDetailsFragment extends MXFragment
        implements View.OnClickListener, SimpleBarConfigurationFactory {
    MXAvatarImageView avatarView;
    ImageView bigAvatarView;
    TextView nameView;
    TextView statusView;
    LinearLayout phonesLayout;
    LinearLayout emailsLayout;
    LinearLayout addressLayout;
    ProgressBar progressBar;
    /**
     * Parsed card, set only once a load succeeds; it stays null until then, so the save action in
     * onClick does nothing before the contact has loaded.
     */
    VCard vCard;
    /**
     * Stays null when the fragment has no arguments, and then onViewCreated starts no load.
     */
    private BinderFile contactFile;
    private ContactFileLoadTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.getArguments() != null) {
            // The argument is a Parceler-wrapped BinderFileVO that is turned back into the
            // BinderFile entity; a missing "BinderFileVO" key is not guarded here.
            BinderFileVO fileVO = Parcels.unwrap(super.getArguments().getParcelable("BinderFileVO"));
            contactFile = fileVO.toBinderFile();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_contact_file_details, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) mRootView.findViewById(R.id.progress);
        avatarView = (MXAvatarImageView) mRootView.findViewById(R.id.iv_avatar);
        bigAvatarView = (ImageView) mRootView.findViewById(R.id.iv_big_avatar);
        nameView = (TextView) mRootView.findViewById(R.id.tv_name);
        statusView = (TextView) mRootView.findViewById(R.id.tv_status);
        phonesLayout = (LinearLayout) mRootView.findViewById(R.id.layout_phones);
        emailsLayout = (LinearLayout) mRootView.findViewById(R.id.layout_emails);
        addressLayout = (LinearLayout) mRootView.findViewById(R.id.layout_address);
        // A load starts only if the file, its original resource and that resource's path are all
        // present; otherwise the progress bar stays up and every row stays empty.
        if (contactFile != null) {
            BinderResource res = contactFile.getOriginalResource();
            if (res != null) {
                String path = res.getPath();
                if (path != null) {
                    // The first argument is true only when the resource's content length is over
                    // 64000, so a 70000-byte file passes true and a 64000-byte file passes false.
                    loadTask = new ContactFileLoadTask(res.getContentLength() > 64000, new ContactFileLoadTask.CallBack() {
                        @Override
                        public void onLoadSuccess(VCard vcard) {
                            // A null result leaves the screen as it is, with the progress bar
                            // still showing.
                            if (vcard == null) {
                                return;
                            }

                            // Activity.isDestroyed exists only from API 17, so older devices skip
                            // this check and fill the views anyway.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                if (getActivity().isDestroyed()) {
                                    return;
                                }
                            }
                            // Kept before any view is filled, so a later Save contact tap uses
                            // this card even if filling fails partway.
                            vCard = vcard;
                            // The empty-string defaults stand in when the card has no FN or N
                            // property, so the name text and the initials never start out unset.
                            String fullName = "";
                            String firstName = "";
                            String lastName = "";
                            FormattedName name = vcard.getFormattedName();
                            if (name != null) {
                                fullName = name.getValue();
                            }

                            StructuredName structuredName = vcard.getStructuredName();
                            if (structuredName != null) {
                                firstName = structuredName.getGiven();
                                lastName = structuredName.getFamily();
                            }

                            List<Photo> photos = vcard.getPhotos();
                            // Only the first photo is used, and only when it carries inline data.
                            if (photos != null && !photos.isEmpty() && photos.get(0).getData() != null) {
                                byte[] data = photos.get(0).getData();
                                // The same bytes feed both avatars: the small one takes the raw
                                // bytes plus initials, and the large one takes the decoded bitmap.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                if (avatarView != null) {
                                    avatarView.setImageByte(data, UserNameUtil.getInitials(firstName, lastName));
                                }
                                if (bigAvatarView != null) {
                                    bigAvatarView.setImageBitmap(bitmap);
                                }
                            } else {
                                // With no usable photo the small avatar gets a null picture and
                                // falls back to the initials; the large avatar is left untouched.
                                if (avatarView != null) {
                                    avatarView.setAvatarPicture(null, UserNameUtil.getInitials(firstName, lastName));
                                }
                            }

                            if (nameView != null) {
                                nameView.setText(fullName);
                            }

                            Organization organization = vcard.getOrganization();
                            if (organization != null) {
                                List<String> values = organization.getValues();
                                // Only the first organization value (the name, before any units)
                                // becomes the status line.
                                if (values != null && !values.isEmpty()) {
                                    if (statusView != null) {
                                        statusView.setText(values.get(0).toString());
                                    }
                                }
                            }

                            // Entries without a TYPE parameter are shown as "Other".
                            List<Telephone> telephoneList = vcard.getTelephoneNumbers();
                            if (telephoneList != null) {
                                // title is reassigned on every pass, so no label carries over from
                                // one entry to the next.
                                String title = null;
                                for (Telephone telephone : telephoneList) {
                                    // Only the first TYPE decides the label. A number typed WORK
                                    // and then CELL is shown as Work phone; any type other than
                                    // CELL, WORK or HOME falls to Other.
                                    TelephoneType type = telephone.getTypes().isEmpty() ? null : telephone.getTypes().get(0);
                                    if (type == TelephoneType.CELL) {
                                        title = getString(R.string.Phone);
                                    } else if (type == TelephoneType.WORK) {
                                        title = getString(R.string.Work_phone);
                                    } else if (type == TelephoneType.HOME) {
                                        title = getString(R.string.Home_);
                                    } else {
                                        title = getString(R.string.Other);
                                    }

                                    addContactItem(phonesLayout, title, telephone.getText());
                                }
                            }

                            List<Email> emailList = vcard.getEmails();
                            if (emailList != null) {
                                String title = null;
                                for (Email email : emailList) {
                                    // Emails use the same first-type rule, with HOME and WORK
                                    // mapped and anything else shown as Other.
                                    EmailType type = email.getTypes().isEmpty() ? null : email.getTypes().get(0);
                                    if (type == EmailType.HOME) {
                                        title = getString(R.string.Home_);
                                    } else if (type == EmailType.WORK) {
                                        title = getString(R.string.Work);
                                    } else {
                                        title = getString(R.string.Other);
                                    }

                                    addContactItem(emailsLayout, title, email.getValue());
                                }
                            }

                            List<Address> addressList = vcard.getAddresses();
                            if (addressList != null) {
                                String title = null;
                                for (Address address : addressList) {
                                    // Addresses use the same first-type rule as emails.
                                    AddressType type = address.getTypes().isEmpty() ? null : address.getTypes().get(0);
                                    if (type == AddressType.HOME) {
                                        title = getString(R.string.Home_);
                                    } else if (type == AddressType.WORK) {
                                        title = getString(R.string.Work);
                                    } else {
                                        title = getString(R.string.Other);
                                    }

                                    // Only the street part of each address is shown; locality,
                                    // region, postal code and country are not displayed.
                                    addContactItem(addressLayout, title, address.getStreetAddress());
                                }
                            }

                            // The spinner is hidden only at the end of a successful fill, after
                            // every row has been added.
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });

                    // Running on the thread pool executor lets the parse run alongside other
                    // AsyncTasks instead of queueing behind them on the default serial executor.
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // Cancels with interruption allowed, so a parse still running when the fragment goes
            // away is asked to stop.
            loadTask.cancel(true);
        }
    }


    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean allImmersive) {
        // allImmersive is ignored: the bar always gets the Contact Details title, a Back button
        // and a right button labelled Save contact.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Contact_Details);
                actionBarView.showDefaultBackButton(R.string.Back);
                actionBarView.showRightButtonAsNormal(R.string.Save_contact);
            }
        };
    }

    /**
     * Adds one title/value row to the end of layout, so rows appear in the order the card lists
     * them; layout must not be null.
     */
    void addContactItem(ViewGroup layout, String itemTitle, String itemDetail) {
        // Inflated with no parent and attached only afterwards by addView, which places it in the
        // given group.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_contact_item, null, false);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView detail = (TextView) view.findViewById(R.id.tv_value);
        if (title != null) {
            title.setText(itemTitle);
        }
        if (detail != null) {
            detail.setText(itemDetail);
        }

        layout.addView(view);
    }

    @Override
    public void onClick(View v) {
        // The right text button saves the loaded card through ContactFileUtil, and the left text
        // button closes the screen; other ids are ignored.
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            if (vCard != null) {
                ContactFileUtil.saveContact(getActivity(), vCard);
            }
        } else if (id == R.id.btn_left_text) {
            onClose();
        }
    }

    /**
     * Closing is delegated to UIDevice, which is passed the host activity.
     */
    protected  void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
