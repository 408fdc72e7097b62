/*
 * Builds a vCard 3.0 text from a loaded contact with the ez-vcard library, saves it as a .vcf file
 * through CacheStorage.saveFile and opens a share chooser for it. shareContactById loads the
 * contact on a background scheduler and, when loading completes, passes the last received
 * ContactInfo2 to shareContact on the main thread. shareContact first copies the wanted values
 * into a private ContactData holder, then builds the VCard from that holder, mapping each phone
 * type label through toTelephoneType. createShareChooser lists the apps that accept the send
 * intent, leaves out the excluded packages and orders the rest by label.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.evrizo.mobile.android.rx.services.contacts.ContactLoader;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactInfo2;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.chain.ChainingTextWriter;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ContactVcardSharer {

    /**
     * The Context given to the first getInstance call, stored as passed; it starts the chooser
     * activity and reaches the package manager, cache storage and string resources.
     */
    private Context context;
    private String pendingName = null;

    private static ContactVcardSharer instance = null;

    private ContactVcardSharer(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static ContactVcardSharer getInstance(Context context) {
        if (instance == null) {
            instance = new ContactVcardSharer(context);
        }
        return instance;
    }
    /**
     * Returns without doing anything when contact or vCard is null; otherwise
     * vCard.getDescription() and its getTels() are used without null checks, so both must be
     * present.
     */
    public void shareContact(ContactDTO contact, VcardDTO vCard, Bitmap contactAvatar) {

        if (contact == null || vCard == null) {
            return;
        }

        // Collect the contact's fields before building the vCard
        ContactData data = new ContactData();

        // Photo: JPEG bytes of the avatar, if one is given
        if (contactAvatar != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // JPEG at quality 100; these bytes become the PHOTO property further down.
            contactAvatar.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            data.photoBytes = bos.toByteArray();
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Name fields from the contact
        data.givenName = contact.getFirstName();
        data.familyName = contact.getLastName();
        // The contact's display name is stored as organization, and that value later becomes the
        // vCard formatted name (FN).
        data.organization = contact.getDisplayName();

        // E-mail and address from the vCard description, if present
        if (vCard.getDescription().getEmail() != null) {
            data.email = vCard.getDescription().getEmail().getAddress();
            if (vCard.getDescription().getN() != null) {
                String prefix = vCard.getDescription().getN().getPrefix();
                String given = vCard.getDescription().getN().getGiven();
                String middle = vCard.getDescription().getN().getMiddle();
                String family = vCard.getDescription().getN().getFamily();
                String fullName = "";
                if (!TextUtils.isEmpty(prefix)) {
                    fullName += prefix + "\n";
                }
                if (!TextUtils.isEmpty(given)) {
                    fullName += given + "\n";
                }
                if (!TextUtils.isEmpty(middle)) {
                    fullName += middle + "\n";
                }
                if (!TextUtils.isEmpty(family)) {
                    fullName += family + "\n";
                }
                data.formattedName = fullName;
                data.prefixPart = prefix;
                data.givenPart = given;
                data.middlePart = middle;
                data.suffixPart = family;
            }
        }

        // A non-empty organization becomes alias and a non-empty display name becomes
        // alternateName; empty values leave both fields null.
        if(vCard.getDescription().getOrg() != null){
            String displayName    = vCard.getDescription().getOrg().getDisplayName();
            String organization   = vCard.getDescription().getOrg().getOrganization();

            if(!TextUtils.isEmpty(organization)){
                data.alias = organization;
            }
            if(!TextUtils.isEmpty(displayName)){
                data.alternateName = displayName;
            }
        }

        // Each Tel becomes a PhoneEntry holding the number and its joined type label, in the order
        // getTels returns them.
        for(VcardDTO.Description.Tel tel: vCard.getDescription().getTels()){
            data.phones.add(new PhoneEntry(tel.getNumber(), tel.joinTypes()));
        }

        // Build EZ VCard
        VCard vcard = new VCard();

        // The N property is always added, even when both name parts are empty, and it carries
        // QUOTED_PRINTABLE encoding and UTF-8 charset parameters.
        StructuredName sn = new StructuredName();
        sn.getParameters().setEncoding(ezvcard.parameter.Encoding.QUOTED_PRINTABLE);
        sn.getParameters().setCharset("UTF-8");
        if (!TextUtils.isEmpty(data.familyName)){
            sn.setFamily(data.familyName);
        }
        if (!TextUtils.isEmpty(data.givenName)) {
            sn.setGiven(data.givenName);
        }
        vcard.setStructuredName(sn);

        if (!TextUtils.isEmpty(data.organization)) {
            vcard.setFormattedName(data.organization);
        }

        // With both values present, NICKNAME holds alternateName and then alias; with one, only
        // that one; with neither, no NICKNAME is written.
        if (!TextUtils.isEmpty(data.alternateName) && !TextUtils.isEmpty(data.alias)) {
            vcard.setNickname(data.alternateName, data.alias);
        }else if (!TextUtils.isEmpty(data.alternateName)) {
            vcard.setNickname(new String[]{data.alternateName});
        } else if (!TextUtils.isEmpty(data.alias)) {
            vcard.setNickname(new String[]{data.alias});
        }

        // phones, typed by their raw type labels
        for (PhoneEntry pe : data.phones) {
            // A label that maps to no type falls back to WORK. For example, "HOME" has no "voice",
            // so toTelephoneType returns null and the number is stored as WORK.
            TelephoneType type = toTelephoneType(pe.type);
            if (type != null) {
                vcard.addTelephoneNumber(pe.number, type);
            } else {
                vcard.addTelephoneNumber(pe.number, TelephoneType.WORK);
            }
        }

        // emails from VCARD
        if (!TextUtils.isEmpty(data.email)) {
            // The address is added with no e-mail type parameters.
            vcard.addEmail(data.email, new EmailType[0]);
        }

        if (data.photoBytes != null) {
            vcard.addPhoto(new Photo(data.photoBytes, ImageType.JPEG));
        }

        // PRODID is left out, trailing semicolons are kept on structured values, and the text is
        // written as version 3.0.
        ChainingTextWriter writer = Ezvcard.write(vcard);
        writer.prodId(false);
        writer.includeTrailingSemicolons(Boolean.valueOf(true));

        String vcfString = writer.version(VCardVersion.V3_0).go();

        if (!TextUtils.isEmpty(vcfString)) {
            try {
                // The file name is built from the names. Given "Ann" and family "Lee" gives "Ann
                // Lee.vcf", and given "Ann" alone gives "Ann.vcf". With no given name the family
                // name is not used: filename is empty, so it becomes "vCard.vcf".
                String filename = data.givenName;
                if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(data.familyName)) {
                    filename = filename + " " + data.familyName;
                }
                if (TextUtils.isEmpty(filename)) {
                    filename = "vCard";
                }

                if (!filename.endsWith(".vcf")) {
                    filename = filename + ".vcf";
                }

                // saveFile writes into the "files" subfolder of the cache directory and replaces
                // any file with the same name; its FileNotFoundException is caught below.
                File tempFile = CacheStorage.getInstance(context).saveFile(filename, vcfString);

                // The FileProvider authority's path configuration must cover the cache "files"
                // folder, or getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, "com.evrizo.mobile.android.uno.fileprovider", tempFile);
                String[] excludePackages = new String[]{"com.evrizo.mobile.android.uno"};
                // Build a SEND intent for the .vcf and let other apps handle it
                Intent vcardIntent = new Intent();
                vcardIntent.setAction(Intent.ACTION_SEND);
                vcardIntent.setType("text/x-vcard");
                // The read grant lets the chosen app open the content URI it receives in
                // EXTRA_STREAM.
                vcardIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                vcardIntent.putExtra(Intent.EXTRA_STREAM, uri);

                context.startActivity(createShareChooser(context, vcardIntent, excludePackages));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Create a share chooser excluding specified packages
     */
    private Intent createShareChooser(Context context, Intent shareIntent, String excludePackages[]) {
        // Apps are found with a bare intent that has only the action and type. Entries with no
        // activityInfo or in excludePackages are skipped. The rest are sorted by label, and each
        // gets its own explicit clone of shareIntent. Example: labels "B", "A", "C" sort to A, B,
        // C; C becomes the chooser's main intent and A and B go in as initial intents.
        List<Intent> targetShareIntents = new ArrayList<>();
        List<HashMap<String, String>> activities = new ArrayList<>();
        Intent chooserIntent;

        Intent dummyIntent = new Intent(shareIntent.getAction());
        dummyIntent.setType(shareIntent.getType());

        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(dummyIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                if (resolveInfo.activityInfo == null || Arrays.asList(excludePackages).contains(resolveInfo.activityInfo.packageName)) {
                    continue;
                }
                HashMap<String, String> info = new HashMap<String, String>();
                info.put("packageName", resolveInfo.activityInfo.packageName);
                info.put("className", resolveInfo.activityInfo.name);
                info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(context.getPackageManager())));
                activities.add(info);
            }

            if (!activities.isEmpty()) {
                Collections.sort(activities, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                        // Plain String.compareTo, so the order is case-sensitive: uppercase labels
                        // sort before lowercase ones.
                        return lhs.get("simpleName").compareTo(rhs.get("simpleName"));
                    }
                });

                for (HashMap<String, String> app : activities) {
                    // The clone keeps the action, type, stream extra and read grant flag of
                    // shareIntent; only the target component is added.
                    Intent targetIntent = (Intent) shareIntent.clone();
                    targetIntent.setPackage(app.get("packageName"));
                    targetIntent.setClassName(app.get("packageName"), app.get("className"));
                    targetShareIntents.add(targetIntent);
                }

                // The last target is removed from the list and used as the chooser's base intent,
                // so it is not also listed among the initial intents.
                chooserIntent = Intent.createChooser(targetShareIntents.remove(targetShareIntents.size() - 1), context.getString(R.string.share_contact));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));
            } else {
                // Every resolved app was excluded, so a plain chooser over the original intent is
                // used.
                chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.share_contact));
            }
        } else {
            chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.share_contact));
        }

        return chooserIntent;
    }

    /**
     * Load contact by contactId and share it as VCard
     */
    public void shareContactById(String contactId) {
        // Loading runs on the io scheduler and results arrive on the main thread. Errors end the
        // flow without sharing, and the subscription is not kept.
        ContactLoader.loadContactWithVcard(context,
                contactId, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ContactInfo2>() {

                    // Holds the most recent onNext value; onComplete shares whatever was stored
                    // last.
                    private ContactInfo2 info;
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ContactInfo2 contactInfo2) {
                        setInfo(contactInfo2);
                    }

                    private void setInfo(ContactInfo2 contactInfo2) {
                        this.info = contactInfo2;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        shareContact(info.contact, info.vcard, info.photo);
                    }
                });
    }

    /**
     * Mutable holder that shareContact fills from the DTOs before it builds the VCard.
     */
    private class ContactData {
        List<PhoneEntry> phones = new ArrayList<>();
        String formattedName;
        String givenName;
        String familyName;
        String organization;
        String email;
        byte[] photoBytes;
        String alias;
        String alternateName;
        String prefixPart;
        String givenPart;
        String middlePart;
        String suffixPart;

    }

    /**
     * One phone number with its raw joined type label, turned into a TelephoneType only when the
     * VCard is built.
     */
    private class PhoneEntry {
        String number;
        String type;

        public PhoneEntry(String number, String type) {
            this.number = number;
            this.type = type;
        }
    }

    /**
     * Case-insensitive substring checks, tested in this order. A label containing "voice" maps to
     * CELL for work+cell, WORK for any other work label, then CELL, then WORK for pref, then HOME,
     * else WORK. Without "voice", only work+fax gives FAX. Examples: "VOICE,HOME,CELL" gives CELL
     * because cell is checked before home; "CELL" alone and null give null.
     */
    public static TelephoneType toTelephoneType(String label) {
        if (label != null) {
            String t = label.toLowerCase();
            if (t.contains("voice")) {
                if (t.contains("work") && t.contains("cell")) {
                    return TelephoneType.CELL;
                }
                if (t.contains("work") && t.contains("pager")) {
                    return TelephoneType.WORK;
                }
                if (t.contains("work") && t.contains("pref")) {
                    return TelephoneType.WORK;
                }
                if (t.contains("work")) {
                    return TelephoneType.WORK;
                }
                if (t.contains("cell")) {
                    return TelephoneType.CELL;
                }
                if (t.contains("pref")) {
                    return TelephoneType.WORK;
                }
                if (t.contains("home")) {
                    return TelephoneType.HOME;
                }
                return TelephoneType.WORK;
            }

            if (t.contains("work") && t.contains("fax")) {
                return TelephoneType.FAX;
            }
        }
        return null;
    }
}
