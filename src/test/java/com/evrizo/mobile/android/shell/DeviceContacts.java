package com.evrizo.mobile.android.shell;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.TelephoneType;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's address book (the contacts provider at com.android.contacts; Robolectric has none). Its raw contacts,
 * their data rows and groups are kept in a SQLite database, each raw contact being one contact (lookup key "r" and its
 * id); it answers the contacts, raw contacts, data (phones, emails), phone lookup, photo and groups URIs with the
 * columns that ContactsContract names, and a contact's vCard.
 */
public class DeviceContacts extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT = 2, LOOKUP = 3, VCARD = 4, PHOTO = 5, RAW = 6, RAW_ONE = 7,
            DATA = 8, DATA_ONE = 9, PHONES = 10, EMAILS = 11, PHONE_LOOKUP = 12, GROUPS = 13, GROUP = 14;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT);
        MATCHER.addURI(a, "contacts/lookup/*", LOOKUP);
        MATCHER.addURI(a, "contacts/lookup/*/#", LOOKUP);
        MATCHER.addURI(a, "contacts/as_vcard/*", VCARD);
        MATCHER.addURI(a, "contacts/#/photo", PHOTO);
        MATCHER.addURI(a, "raw_contacts", RAW);
        MATCHER.addURI(a, "raw_contacts/#", RAW_ONE);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ONE);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(a, "groups", GROUPS);
        MATCHER.addURI(a, "groups/#", GROUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, account_type TEXT,"
                + " sourceid TEXT, raw_contact_is_read_only INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, version INTEGER DEFAULT 1, dirty INTEGER DEFAULT 0,"
                + " sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)");
        StringBuilder columns = new StringBuilder();
        for (int i = 1; i <= 15; i++) columns.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0,"
                + " is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0" + columns + ", data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT, account_name TEXT, account_type TEXT, sourceid TEXT,"
                + " group_visible INTEGER DEFAULT 0, group_is_read_only INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
        // a contact's name: its name row's display name, else its given and family names, else its email or number
        String name = "(SELECT COALESCE(n.data1, NULLIF(TRIM(COALESCE(n.data2, '') || ' ' || COALESCE(n.data3, '')), '')) FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '"
                + StructuredName.CONTENT_ITEM_TYPE + "')";
        String first = "(SELECT f.data1 FROM data f WHERE f.raw_contact_id = r._id AND f.mimetype = '%s' ORDER BY f.is_primary DESC, f._id LIMIT 1)";
        String photo = "(SELECT p._id FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "' AND p.data15 IS NOT NULL)";
        db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, 'r' || r._id AS lookup, COALESCE(" + name + ", " + String.format(first, Email.CONTENT_ITEM_TYPE) + ", "
                + String.format(first, Phone.CONTENT_ITEM_TYPE) + ") AS display_name, " + String.format(first, Phone.CONTENT_ITEM_TYPE) + " IS NOT NULL AS has_phone_number, "
                + photo + " AS photo_id, CASE WHEN " + photo + " IS NULL THEN NULL ELSE 'content://com.android.contacts/contacts/' || r._id || '/photo' END AS photo_uri, "
                + "CASE WHEN " + photo + " IS NULL THEN NULL ELSE 'content://com.android.contacts/contacts/' || r._id || '/photo' END AS photo_thumb_uri, "
                + "r.starred AS starred, 1 AS in_visible_group FROM raw_contacts r WHERE r.deleted = 0");
        db.execSQL("CREATE VIEW data_view AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name, r.account_type AS account_type, r.sourceid AS sourceid,"
                + " c.lookup AS lookup, c.display_name AS display_name, c.photo_id AS photo_id, c.photo_uri AS photo_uri FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
                + " JOIN contacts c ON c._id = r.contact_id");
        db.execSQL("CREATE VIEW phone_lookup AS SELECT c.*, d.data1 AS number, d.data2 AS type, d.data3 AS label, d.data4 AS normalized_number FROM contacts c"
                + " JOIN data_view d ON d.contact_id = c._id WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    /** Adds a contact of the phone's own (no account) with a number of the given type and an email, as its contacts app does. */
    public static void add(android.content.ContentResolver resolver, String given, String family, String number, int type, String email) {
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        insert(resolver, raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, given, StructuredName.FAMILY_NAME, family);
        insert(resolver, raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number, Phone.TYPE, type);
        insert(resolver, raw, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email, Email.TYPE, Email.TYPE_WORK);
    }

    private static void insert(android.content.ContentResolver resolver, long raw, String kind, String key, String value, String key2, Object value2) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        row.put(ContactsContract.Data.MIMETYPE, kind);
        row.put(key, value);
        row.put(key2, String.valueOf(value2));
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
    }

    /** The table or view of a URI and the rows of it that the URI names. */
    private static String[] where(Uri uri, String selection) {
        String table, own = null;
        switch (MATCHER.match(uri)) {
            case CONTACTS: table = "contacts"; break;
            case CONTACT: table = "contacts"; own = "_id = " + ContentUris.parseId(uri); break;
            case LOOKUP: table = "contacts"; own = "lookup = " + android.database.DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)); break;
            case PHOTO: table = "data_view"; own = "contact_id = " + Long.parseLong(uri.getPathSegments().get(1)) + " AND mimetype = '" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'"; break;
            case RAW: table = "raw_contacts"; break;
            case RAW_ONE: table = "raw_contacts"; own = "_id = " + ContentUris.parseId(uri); break;
            case DATA: table = "data_view"; break;
            case DATA_ONE: table = "data_view"; own = "_id = " + ContentUris.parseId(uri); break;
            case PHONES: table = "data_view"; own = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'"; break;
            case EMAILS: table = "data_view"; own = "mimetype = '" + Email.CONTENT_ITEM_TYPE + "'"; break;
            case PHONE_LOOKUP: table = "phone_lookup"; own = "phone_numbers_equal(number, " + android.database.DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()) + ")"; break;
            case GROUPS: table = "groups"; break;
            case GROUP: table = "groups"; own = "_id = " + ContentUris.parseId(uri); break;
            default: throw new IllegalArgumentException("the contacts provider has no " + uri);
        }
        String all = own == null ? selection : selection == null || selection.isEmpty() ? own : "(" + own + ") AND (" + selection + ")";
        return new String[]{table, all};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] at = where(uri, selection);
        Cursor cursor = db.query(at[0], projection, at[1], selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = where(uri, null)[0];
        long id;
        if (table.equals("data_view")) {
            if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE)) && values.get(StructuredName.DISPLAY_NAME) == null) {
                String given = values.getAsString(StructuredName.GIVEN_NAME), family = values.getAsString(StructuredName.FAMILY_NAME);
                values.put(StructuredName.DISPLAY_NAME, ((given == null ? "" : given) + " " + (family == null ? "" : family)).trim());
            }
            id = db.insertOrThrow("data", null, values);
        } else {
            id = db.insertOrThrow(table, "sourceid", values);
            if (table.equals("raw_contacts")) {
                db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[]{id});
                // the contact's vCard read as a stream (openInputStream): Robolectric's resolver takes a stream for a URI, which
                // spares closing a file descriptor (that needs java.io opened to Robolectric, as the test JVM has it not)
                String lookup = "r" + id;
                shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookup), () -> {
                    try {
                        return new java.io.ByteArrayInputStream(vCard(lookup).getBytes(StandardCharsets.UTF_8));
                    } catch (FileNotFoundException gone) {
                        return new java.io.ByteArrayInputStream(new byte[0]);
                    }
                });
            }
        }
        changed();
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] at = where(uri, selection);
        int n = db.update(at[0].equals("data_view") ? "data" : at[0], values, at[1], selectionArgs);
        changed();
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] at = where(uri, selection);
        if (at[0].equals("raw_contacts")) { // a raw contact goes with its data rows
            String ids = "SELECT _id FROM raw_contacts" + (at[1] == null ? "" : " WHERE " + at[1]);
            db.execSQL("DELETE FROM data WHERE raw_contact_id IN (" + ids + ")", selectionArgs == null ? new Object[0] : selectionArgs);
        }
        int n = db.delete(at[0].equals("data_view") ? "data" : at[0], at[0].equals("data_view") && at[1] != null
                ? "_id IN (SELECT _id FROM data_view WHERE " + at[1] + ")" : at[1], selectionArgs);
        changed();
        return n;
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null, false);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACT: case LOOKUP: return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case VCARD: return ContactsContract.Contacts.CONTENT_VCARD_TYPE;
            default: return ContactsContract.Contacts.CONTENT_TYPE;
        }
    }

    /** A contact's vCard (by its lookup key): its name, numbers and emails, written as vCard 3.0. */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != VCARD) throw new FileNotFoundException(uri.toString());
        try {
            File file = File.createTempFile("contact", ".vcf", getContext().getCacheDir());
            Files.write(file.toPath(), vCard(uri.getLastPathSegment()).getBytes(StandardCharsets.UTF_8));
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    private String vCard(String lookup) throws FileNotFoundException {
        VCard card = new VCard();
        try (Cursor rows = db.query("data_view", null, "lookup = ?", new String[]{lookup}, null, null, "_id")) {
            if (!rows.moveToFirst()) throw new FileNotFoundException(lookup);
            card.setFormattedName(rows.getString(rows.getColumnIndexOrThrow("display_name")));
            do {
                String kind = rows.getString(rows.getColumnIndexOrThrow("mimetype")), data1 = rows.getString(rows.getColumnIndexOrThrow("data1"));
                if (StructuredName.CONTENT_ITEM_TYPE.equals(kind)) {
                    ezvcard.property.StructuredName n = new ezvcard.property.StructuredName();
                    n.setGiven(rows.getString(rows.getColumnIndexOrThrow("data2")));
                    n.setFamily(rows.getString(rows.getColumnIndexOrThrow("data3")));
                    card.setStructuredName(n);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(kind)) {
                    int type = rows.getInt(rows.getColumnIndexOrThrow("data2"));
                    card.addTelephoneNumber(data1, type == Phone.TYPE_MOBILE ? TelephoneType.CELL : type == Phone.TYPE_HOME ? TelephoneType.HOME
                            : type == Phone.TYPE_WORK ? TelephoneType.WORK : TelephoneType.VOICE);
                } else if (Email.CONTENT_ITEM_TYPE.equals(kind)) {
                    card.addEmail(data1);
                }
            } while (rows.moveToNext());
        }
        return Ezvcard.write(card).version(VCardVersion.V3_0).prodId(false).go();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openAssetFile(uri, mode).getParcelFileDescriptor();
    }

}
