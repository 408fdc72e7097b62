/*
 * Combines ContactService's contact, vcard and photo requests into one result per contact. Each
 * public method starts from a contact stream, either a list from ContactsManager2 or a single
 * contact from getContact. For each emitted contact it zips the vcard and/or photo requests and
 * builds a ContactInfo2, a ContactWithVcard or a Bitmap. Vcard and photo failures are absorbed by
 * onErrorReturnItem: a failed vcard becomes an empty VcardDTO and a failed photo becomes the
 * shared placeholderBitmap, which the zip functions turn into null or a drawable. Only failures of
 * the contact request itself, or an undecodable default drawable in loadPhoto, reach the
 * subscriber as errors.
 */
package com.evrizo.mobile.android.rx.services.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactInfo2;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactWithVcard;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.util.List;

public class ContactLoader {

    /**
     * Sentinel for a failed photo request, compared by reference (==), so only this exact instance
     * means "no photo"; a real downloaded bitmap never matches it, even if it is also 1x1.
     */
    private static final Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);


    /**
     * Wanneer je alles nodig hebt : user (userinfo), avatar zoeken gegeven een guid, 
     *
     * @param id de id van een ieder contact
     * @return {@link ContactInfo2} met alle nodige info, inclusief foto
     */
    public static Observable<ContactInfo2> loadContact(final Context context, final String id, boolean refresh) {
        // The id and refresh flag go to ContactsManager2 unchanged. Each emitted list is split
        // into single contacts, and each contact gets its own zip. Because flatMap merges the
        // inner streams, results can arrive in a different order than the list.
        return ContactsManager2.getInstance(context).fetchContactList(id, refresh)
                .flatMap(new Function<List<ContactDTO>, ObservableSource<ContactDTO>>() {
                    @Override
                    public ObservableSource<ContactDTO> apply(List<ContactDTO> contactDTOs) throws Exception {
                        // An empty list emits nothing here, so no ContactInfo2 is produced for it.
                        return Observable.fromIterable(contactDTOs);
                    }
                })
            .flatMap(new Function<ContactDTO, ObservableSource<ContactInfo2>>() {
                @Override
                public ObservableSource<ContactInfo2> apply(final ContactDTO contact) throws Exception {

                    // Versions become strings through +"", so image version 4 becomes "4", which
                    // ContactService sends as the ver query parameter. Both requests run, and zip
                    // waits for one item from each before building a result.
                    return Observable.zip(
                            ContactService.getInstance(context).getVcard(contact.getId(), contact.getVcardVersion()+"")
                                    .onErrorReturnItem(new VcardDTO()),

                            ContactService.getInstance(context).getContactPhoto(contact.getId(), contact.getImageVersion()+"").onErrorReturnItem(placeholderBitmap),

                            new BiFunction<VcardDTO, Bitmap, ContactInfo2>() {
                                @Override
                                public ContactInfo2 apply(VcardDTO vcard, Bitmap photo) throws Exception {
                                      // A vcard with a null description counts as absent, which
                                      // covers the empty VcardDTO from a failed request; the
                                      // placeholder photo becomes null.
                                      return 
                                    new ContactInfo2(
                                            contact,
                                            vcard.getDescription() == null ? null : vcard,
                                            photo == ContactLoader.placeholderBitmap ? null : photo);
                                }
                            }


                    );



                }
            });
    }

    public static Observable<ContactInfo2> loadContactWithVcard(final Context context, final String contactId, boolean refresh){

        // Unlike loadContact, the vcard and photo requests use the passed contactId rather than
        // the id inside the returned contact.
        return ContactService.getInstance(context).getContact(contactId, refresh)
                .flatMap(new Function<ContactDTO, ObservableSource<ContactInfo2>>() {
                    @Override
                    public ObservableSource<ContactInfo2> apply(final ContactDTO contact) throws Exception {
                        return Observable.zip(
                                ContactService.getInstance(context).getVcard(contactId, contact.getVcardVersion()+"")
                                        .onErrorReturnItem(new VcardDTO()),

                                ContactService.getInstance(context).getContactPhoto(contactId, contact.getImageVersion()+"")
                                        .onErrorReturnItem(placeholderBitmap),

                                new BiFunction<VcardDTO, Bitmap, ContactInfo2>() {
                                    @Override
                                    public ContactInfo2 apply(VcardDTO vcard, Bitmap photo) throws Exception {
                                        return
                                                new ContactInfo2(
                                                        contact,
                                                        vcard.getDescription() == null ? null : vcard,
                                                        contact.getImageVersion() > 0 && photo != ContactLoader.placeholderBitmap ? photo : null);
                                    }
                                }
                        );
                    }
                });
    }


    /**
     * No presence is requested here. The boolean is passed to getContact as its refresh flag, and
     * each contact is paired only with its vcard.
     */
    public static Observable<ContactWithVcard> loadContactAndPresence(final Context context, final String contactId, boolean presence){

        return ContactService.getInstance(context).getContact(contactId, presence)
                .flatMap(new Function<ContactDTO, ObservableSource<ContactWithVcard>>() {
                    @Override
                    public ObservableSource<ContactWithVcard> apply(final ContactDTO contact) throws Exception {

                        // Observable.just emits the contact once, so zip yields at most one
                        // ContactWithVcard per emitted contact and ignores any further vcard
                        // items.
                        return Observable.zip(
                                Observable.just(contact),

                                ContactService.getInstance(context).getVcard(contactId, contact.getVcardVersion()+"")
                                        .onErrorReturnItem(new VcardDTO()),

                                new BiFunction<ContactDTO, VcardDTO, ContactWithVcard>() {
                                    @Override
                                    public ContactWithVcard apply(ContactDTO contact, VcardDTO vcard) throws Exception {
                                        ContactWithVcard cwp = new ContactWithVcard(
                                                contact,
                                                vcard.getDescription() == null ? null : vcard);

                                        return cwp;
                                    }
                                }
                        );
                    }
                });
    }

    public static Observable<Bitmap> loadPhoto(final Context context, final String contactId, final int defaultDrawable) {

        // Always passes refresh true, so the cached contact entry is soft-invalidated before the
        // image version below is read.
        return ContactService.getInstance(context).getContact(contactId, true)
                .flatMap(new Function<ContactDTO, ObservableSource<Bitmap>>() {
                    @Override
                    public ObservableSource<Bitmap> apply(final ContactDTO contactDTO) throws Exception {
                        // An image version of 0 or less means no photo request is made; the
                        // default drawable is decoded instead.
                        if(contactDTO.getImageVersion() > 0) {
                            // The version is sent as text here too, so version 2 becomes ver=2 in
                            // the photo URL.
                            return Observable.zip(Observable.just(contactDTO),
                                    ContactService.getInstance(context).getContactPhoto(contactId, contactDTO.getImageVersion()+"")
                                            .onErrorReturnItem(placeholderBitmap),
                                    new BiFunction<ContactDTO, Bitmap, Bitmap>() {
                                        @Override
                                        public Bitmap apply(ContactDTO contactDTO, Bitmap bitmap) throws Exception {
                                            // The contact is used only for pairing. If the photo
                                            // request falls back, the drawable resource is
                                            // emitted instead.
                                            if (bitmap == ContactLoader.placeholderBitmap) {
                                                // decodeResource returns null when the resource
                                                // cannot be decoded into a bitmap, which the next
                                                // check turns into an error.
                                                Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), defaultDrawable);
                                                if (null == defaultImage) {
                                                    // An exception thrown inside the zip function is
                                                    // routed to the subscriber as onError, here with an
                                                    // empty message.
                                                    throw new Exception("");
                                                }
                                                return defaultImage;
                                            }
                                            return bitmap;
                                        }
                                    });
                        } else {
                            Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), defaultDrawable);
                            if(null != defaultImage) {
                                return Observable.just(defaultImage);
                            } else {
                                // Same failure as in the photo branch, signalled as an error
                                // Observable with an empty message.
                                return Observable.error(new Throwable(""));
                            }
                        }
                    }
                });
    }
}
