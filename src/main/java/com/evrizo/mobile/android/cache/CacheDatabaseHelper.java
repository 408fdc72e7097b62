/*
 * Defines and resets the on-device SQLite cache schema, and deletes cache rows older than a
 * configurable age. SQLiteOpenHelper calls onCreate for a new database file and onUpgrade or
 * onDowngrade when DATABASE_VERSION differs from the stored version. Both of those drop every
 * table and view and then run onCreate again, so any version change empties the cache. onCreate
 * creates the tables first and the views that read them after. purgeExpiredEntries is called
 * separately and works on the writable database that the helper opens lazily.
 */
package com.evrizo.mobile.android.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.log.Logger2;

import java.util.Date;

/**
 * SQLiteOpenHelper class that helps running DB upgrades and creating new DB if required.
 */
public class CacheDatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG_CATEGORY = "evrizo.debug";

    private static final String DATABASE_NAME = "mobileplus.db";

    /**
     * Changing this number makes the next open call onUpgrade or onDowngrade, and both of those
     * wipe all cached data.
     */
    private static final int DATABASE_VERSION = 25;

    /**
     * The id column is the external contact key and is UNIQUE NOT NULL, so a second insert with
     * the same id fails. Other tables join on it through cid or contactId, and purgeExpiredEntries
     * compares lastSeen in milliseconds.
     */
    private static final String SQL_CREATE_TABLE_CONTACT = "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT UNIQUE NOT NULL,fname TEXT,lname TEXT,company TEXT,pnumber TEXT,incall BOOLEAN,imgver TEXT,vcaver TEXT,type TEXT,inlist BOOLEAN,contactStatus TEXT,act_id TEXT,act_exp TEXT,role TEXT,note TEXT,avail INTEGER,idle INTEGER,caps TEXT,timestamp TEXT,contactSync TEXT,lastMatch TEXT,vcardSync TEXT,imgSync TEXT,futurePresenceAccess TEXT,activityAccess TEXT,roleAccess TEXT,noteAccess TEXT,collaboration BOOLEAN,lastSeen LONG);";

    /**
     * Multi-valued contact fields, one row per value, keyed by cid. expiry defaults to the insert
     * time, so purgeExpiredEntries removes a row once its insert time is older than the TTL,
     * unless a later expiry was written.
     */
    private static final String SQL_CREATE_TABLE_DATA = "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,cid TEXT,type INTEGER,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT,data5 TEXT,data6 TEXT,expiry DATETIME DEFAULT CURRENT_TIMESTAMP, FOREIGN KEY (cid) REFERENCES contacts(id) ON DELETE CASCADE )";

    /**
     * Merges the data rows with synthetic rows built from contacts: type 6 carries role, type 1
     * carries pnumber and incall, and type 2 carries caps and idle, the last only for contacts
     * whose caps contain MESSAGE. UNION drops rows that are exact duplicates.
     */
    private static final String SQL_CREATE_VIEW_CONTACT_DETAILS = "CREATE VIEW view_contact_details AS SELECT _id,type,cid,data1,data2,data3,data4,data5,data6 FROM data UNION SELECT _id,6,id,role,'','','','','' FROM contacts WHERE role IS NOT NULL UNION SELECT _id,1,id,pnumber,incall,'','','','' FROM contacts WHERE pnumber IS NOT NULL UNION SELECT _id,2,id,caps,idle,'','','','' FROM contacts WHERE caps LIKE '%MESSAGE%'";

    private static final String SQL_CREATE_TABLE_IMAGES = "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT,cid TEXT,type TEXT,data BLOB,expiry DATETIME DEFAULT CURRENT_TIMESTAMP, thumb BLOB);";

    /**
     * Has the same ten columns in the same order as data, which lets the personal-details views
     * UNION SELECT * from both tables.
     */
    private static final String SQL_CREATE_TABLE_PERSONAL_PRESENCE = "CREATE TABLE pers_pres (_id INTEGER PRIMARY KEY AUTOINCREMENT,cid TEXT,type TEXT,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT,data5 TEXT,data6 TEXT,expiry DATETIME DEFAULT CURRENT_TIMESTAMP );";

    /**
     * Combines pers_pres rows of types 5, 4 and 6 with data rows of types 3 and 7 through 14.
     */
    private static final String SQL_CREATE_VIEW_PERSONAL_DETAILS = "CREATE VIEW view_personal_details AS SELECT * FROM pers_pres WHERE type = 5 UNION SELECT * FROM pers_pres WHERE type = 4 UNION SELECT * FROM pers_pres WHERE type = 6 UNION SELECT * FROM data WHERE type IN (7,3,8,9,10,11,12,13,14);";

    /**
     * Same as view_personal_details, except that only data types 7 and 3 are included.
     */
    private static final String SQL_CREATE_VIEW_PERSONAL_DETAILS_NO_FIELDS = "CREATE VIEW view_personal_details_no_fields AS SELECT * FROM pers_pres WHERE type = 5 UNION SELECT * FROM pers_pres WHERE type = 4 UNION SELECT * FROM pers_pres WHERE type = 6 UNION SELECT * FROM data WHERE type IN (7,3);";

    /**
     * Has no expiry column, so purgeExpiredEntries never removes its rows.
     */
    private static final String SQL_CREATE_TABLE_MANAGER_STATE = "CREATE TABLE managers (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,state TEXT);";

    private static final String SQL_CREATE_TABLE_IM_MESSAGES = "CREATE TABLE immessages (_id INTEGER PRIMARY KEY AUTOINCREMENT,cid TEXT,mType TEXT,mData TEXT,mId TEXT,session TEXT,time TIMESTAMP,isRead INTEGER,expiry DATETIME DEFAULT CURRENT_TIMESTAMP );";

    private static final String SQL_CREATE_TABLE_IM_SESSIONS = "CREATE TABLE imsessions (_id INTEGER PRIMARY KEY AUTOINCREMENT,cid TEXT,dispName TEXT,time TIMESTAMP,remoteCpt TEXT,localCpt TEXT,replyTo TEXT,active BOOLEAN,expiry DATETIME DEFAULT CURRENT_TIMESTAMP );";

    /**
     * itemId is UNIQUE NOT NULL, so inserting a history item twice fails. The rows are purged by
     * their expiry column.
     */
    private static final String SQL_CREATE_TABLE_COMMUNICATION_HISTORY = "CREATE TABLE comhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,itemType TEXT,itemId INTEGER UNIQUE NOT NULL,isSeen TEXT,hidden BOOLEAN DEFAULT 0,contactId TEXT,number TEXT,displayName TEXT,startTime TEXT,data1 TEXT,data2 INTEGER,data3 TEXT,data4 TEXT,data5 TEXT,data6 TEXT,sync_state TEXT,expiry DATETIME DEFAULT CURRENT_TIMESTAMP );";

    /**
     * Left-joins each history row to its contact (contactId = id) and to any data row whose data1
     * equals the number, and exposes that data row's data2 as numbertype. GROUP BY itemId keeps
     * one row per item when several data rows match. "is not 'deleted'" is null-safe, so rows with
     * a NULL sync_state stay visible.
     */
    private static final String CREATE_VIEW_COMMUNICATION_HISTORY = "CREATE VIEW view_log_with_presence_and_number_type AS select c._id,itemType,itemId,isSeen,hidden,contactId,number,displayName,startTime,c.data1,c.data2,c.data3,c.data4,c.data5,c.data6,sync_state,incall,act_id,act_exp,role,note,avail,idle,caps,collaboration,timestamp,f.data2 as numbertype from comhistory c left join contacts r on c.contactId = r.id left join data f on c.number = f.data1 where sync_state is not 'deleted' group by itemId order by startTime desc;";


    /**
     * This view and the three below filter the log view by itemType, so they inherit its joins and
     * its exclusion of deleted rows.
     */
    private static final String CREATE_VIEW_COMMUNICATION_HISTORY_INBOX_NO_VOICEMAIL = "CREATE VIEW view_inbox_no_voicemail AS SELECT * FROM view_log_with_presence_and_number_type WHERE itemType IN ('RECORDING', 'FAX') ";


    /**
     * LIKE with no wildcard works as an equality test that SQLite makes case-insensitive for
     * ASCII.
     */
    private static final String CREATE_VIEW_COMMUNICATION_HISTORY_MISSED_CALLS = "CREATE VIEW view_missed_calls AS SELECT * FROM view_log_with_presence_and_number_type WHERE itemType LIKE 'MISSED_CALL' ";

    private static final String CREATE_VIEW_COMMUNICATION_HISTORY_INBOX = "CREATE VIEW view_inbox AS SELECT * FROM view_log_with_presence_and_number_type WHERE itemType IN ('VOICEMAIL', 'RECORDING', 'FAX') ";

    private static final String CREATE_VIEW_COMMUNICATION_HISTORY_VOICEMAIL = "CREATE VIEW view_voicemail AS SELECT * FROM view_log_with_presence_and_number_type WHERE itemType IN ('VOICEMAIL') ";



    /**
     * Fallback cache age in milliseconds when Preferences holds no CacheTtl: 7*24*60*60*1000*2 =
     * 1,209,600,000 ms, which is 14 days. The product is computed in int and fits below
     * Integer.MAX_VALUE.
     */
    long defaultTtl = 7*24*60*60*1000*2;


    /**
     * The null CursorFactory selects the default cursors. The file is opened only when a readable
     * or writable database is first requested.
     */
    public CacheDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Each statement has its own try block, so a failure is only logged and the remaining
        // tables and views are still created.
        try {
            sqLiteDatabase.execSQL(SQL_CREATE_TABLE_CONTACT);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: SQL_CREATE_TABLE_CONTACT");
        }

        try{
            sqLiteDatabase.execSQL(SQL_CREATE_TABLE_DATA);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: SQL_CREATE_TABLE_DATA");
        }

        /*  create view for contact details */
        try{
            // Created after contacts and data, the two tables it reads.
            sqLiteDatabase.execSQL(SQL_CREATE_VIEW_CONTACT_DETAILS);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: SQL_CREATE_VIEW_CONTACT_DETAILS");
        }


        try{
            sqLiteDatabase.execSQL(SQL_CREATE_TABLE_IMAGES);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: SQL_CREATE_TABLE_IMAGES");
        }


        try{
            sqLiteDatabase.execSQL(SQL_CREATE_TABLE_PERSONAL_PRESENCE);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: SQL_CREATE_TABLE_PERSONAL_PRESENCE");
        }



        try{
            // Created after pers_pres and data, which both personal-details views select from.
            sqLiteDatabase.execSQL(SQL_CREATE_VIEW_PERSONAL_DETAILS);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: SQL_CREATE_VIEW_PERSONAL_DETAILS");
        }

        try{
            sqLiteDatabase.execSQL(SQL_CREATE_VIEW_PERSONAL_DETAILS_NO_FIELDS);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: SQL_CREATE_VIEW_PERSONAL_DETAILS_NO_FIELDS");
        }

        try{
            sqLiteDatabase.execSQL(SQL_CREATE_TABLE_MANAGER_STATE);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: SQL_CREATE_TABLE_MANAGER_STATE");
        }

        /* IM queries */
        try{
            sqLiteDatabase.execSQL(SQL_CREATE_TABLE_IM_MESSAGES);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: SQL_CREATE_TABLE_IM_MESSAGES");
        }

        try{
            sqLiteDatabase.execSQL(SQL_CREATE_TABLE_IM_SESSIONS);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: SQL_CREATE_TABLE_IM_SESSIONS");
        }

        /* create communication history table */
        try{
            sqLiteDatabase.execSQL(SQL_CREATE_TABLE_COMMUNICATION_HISTORY);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: " +
                    "SQL_CREATE_TABLE_COMMUNICATION_HISTORY");
        }

        /*create communication history view*/
        try{
            // Created after comhistory, contacts and data, the three sources it joins.
            sqLiteDatabase.execSQL(CREATE_VIEW_COMMUNICATION_HISTORY);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: " +
                    "CREATE_VIEW_COMMUNICATION_HISTORY");
        }

        /*create inbox views*/
        try{
            // The inbox and missed-call views select from view_log_with_presence_and_number_type,
            // so they come after it.
            sqLiteDatabase.execSQL(CREATE_VIEW_COMMUNICATION_HISTORY_INBOX_NO_VOICEMAIL);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: " +
                    "CREATE_VIEW_COMMUNICATION_HISTORY_INBOX_NO_VOICEMAIL");
        }
        try{
            sqLiteDatabase.execSQL(CREATE_VIEW_COMMUNICATION_HISTORY_MISSED_CALLS);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: " +
                    "CREATE_VIEW_COMMUNICATION_HISTORY_MISSED_CALLS");
        }
        try{
            sqLiteDatabase.execSQL(CREATE_VIEW_COMMUNICATION_HISTORY_INBOX);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: " +
                    "CREATE_VIEW_COMMUNICATION_HISTORY_INBOX");
        }
        try{
            sqLiteDatabase.execSQL(CREATE_VIEW_COMMUNICATION_HISTORY_VOICEMAIL);
        } catch(SQLException e) {
            Logger2.debug(LOG_CATEGORY,"Could not execute: " +
                    "CREATE_VIEW_COMMUNICATION_HISTORY_VOICEMAIL");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.debug(LOG_CATEGORY,
                "Downgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS data");
        db.execSQL("DROP TABLE IF EXISTS images");
        db.execSQL("DROP TABLE IF EXISTS pers_pres");
        db.execSQL("DROP TABLE IF EXISTS managers");
        db.execSQL("DROP TABLE IF EXISTS immessages");
        db.execSQL("DROP TABLE IF EXISTS imsessions");
        db.execSQL("DROP TABLE IF EXISTS comhistory");
        db.execSQL("DROP VIEW IF EXISTS view_inbox");
        db.execSQL("DROP VIEW IF EXISTS view_inbox_no_voicemail");
        db.execSQL("DROP VIEW IF EXISTS view_voicemail");
        db.execSQL("DROP VIEW IF EXISTS view_missed_calls");
        db.execSQL("DROP VIEW IF EXISTS view_log_with_presence_and_number_type");
        db.execSQL("DROP VIEW IF EXISTS view_contact_details");
        db.execSQL("DROP VIEW IF EXISTS view_personal_details");
        db.execSQL("DROP VIEW IF EXISTS view_personal_details_no_fields");
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.debug(LOG_CATEGORY,
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS data");
        db.execSQL("DROP TABLE IF EXISTS images");
        db.execSQL("DROP TABLE IF EXISTS pers_pres");
        db.execSQL("DROP TABLE IF EXISTS managers");
        db.execSQL("DROP TABLE IF EXISTS immessages");
        db.execSQL("DROP TABLE IF EXISTS imsessions");
        db.execSQL("DROP TABLE IF EXISTS comhistory");
        db.execSQL("DROP VIEW IF EXISTS view_inbox");
        db.execSQL("DROP VIEW IF EXISTS view_inbox_no_voicemail");
        db.execSQL("DROP VIEW IF EXISTS view_voicemail");
        db.execSQL("DROP VIEW IF EXISTS view_missed_calls");
        db.execSQL("DROP VIEW IF EXISTS view_log_with_presence_and_number_type");
        db.execSQL("DROP VIEW IF EXISTS view_contact_details");
        db.execSQL("DROP VIEW IF EXISTS view_personal_details");
        db.execSQL("DROP VIEW IF EXISTS view_personal_details_no_fields");
        // Must run after the drops: onCreate's plain CREATE statements would fail on objects that
        // still exist.
        onCreate(db);
    }

    /** Clears all entries older than a certain date from cache
      * @return The number of rows deleted
      */
    public int purgeExpiredEntries() {
        final Date d=new Date();
        // A stored CacheTtl overrides the 14-day default. A TTL of 0 makes the cutoff now, so
        // nearly every row qualifies.
        final long ttl=Preferences.getInstance().getLong(Preferences.SettingKey.CacheTtl, defaultTtl);
        // The cutoff is now minus the TTL, in milliseconds. For example, if now is 1,214,600,500
        // ms, the default TTL gives 5,000,500 ms.
        d.setTime(System.currentTimeMillis()-ttl);
        // Converts the cutoff to whole seconds, truncating, to match strftime('%s'). The example
        // cutoff of 5,000,500 ms gives the bound "5000".
        final String bound=String.valueOf(d.getTime()/1000);

        final SQLiteDatabase db=getWritableDatabase();
        // contacts is aged by lastSeen, compared in milliseconds and inclusive (<=). The other
        // tables use strictly older expiry values, compared in seconds.
        final int contactCount=db.delete("contacts", "lastSeen <= ?",new String[]{d.getTime()+""});
        // strftime('%s', expiry) turns the DATETIME into epoch seconds for comparison with the
        // bound. immessages, imsessions and managers are not purged here.
        final int dataCount=db.delete("data", "strftime('%s',expiry) < '"+bound+"'", null);
        final int imageCount=db.delete("images", "strftime('%s',expiry) < '"+bound+"'", null);
        final int personalPresenceCount=db.delete("pers_pres", "strftime('%s',expiry) < '"+bound+"'", null);
        final int comHistoryCount=db.delete("comhistory", "strftime('%s',expiry) < '"+bound+"'", null);

        // Counts only the rows that these five delete calls removed directly.
        return contactCount+dataCount+imageCount+personalPresenceCount+comHistoryCount;
    }
 }
