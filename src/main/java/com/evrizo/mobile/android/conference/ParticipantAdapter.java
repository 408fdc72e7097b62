/*
 * Backs a dropdown of conference participants that is filled by filtering. Each non-empty
 * constraint triggers an HTTP contact search on the server configured in Preferences and, unless
 * collaboration-only mode is on, a search of the device's contacts. performFiltering gathers both
 * lists, publishResults swaps the combined list into the adapter, and getView renders each entry
 * as a name line and one contact detail line. The collaborationOnly flag is read during filtering
 * and parsing, so a change affects the next filter pass.
 */
package com.evrizo.mobile.android.conference;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.contacts.ContactIntents;
import com.evrizo.mobile.android.contacts.json.ContactJsonCallback;
import com.evrizo.mobile.android.contacts.json.ContactJsonParser;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ParticipantAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * When true, device contacts are not searched, and server contacts whose caps value lacks
     * COLLABORATION are dropped.
     */
    private boolean collaborationOnly;

    /**
     * Starts empty and is replaced as a whole by publishResults, never edited in place.
     */
    private List<Participant> participants;

    public ParticipantAdapter(Context context){

        participants = new ArrayList<Participant>();
        this.context = context;
    }

    public ParticipantAdapter(Context context, boolean collaborationOnly){

        participants = new ArrayList<Participant>();
        this.context = context;
        this.collaborationOnly = collaborationOnly;
    }

    public void setCollaborationOnly(boolean collaborationOnly){

        this.collaborationOnly = collaborationOnly;
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    public Participant getParticipant(int position){
        return participants.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getParticipant(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a participant across filter passes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View cView, ViewGroup parent) {

        // Recycled rows are reused as they are, so every field below is reset on each call, not
        // only after inflation.
        if(cView == null) {
            cView = LayoutInflater.from(context).inflate(R.layout.participant_dropdown_view2, null);
        }

        TextView textSearch = (TextView)cView.findViewById(android.R.id.text1);
        textSearch.setText(getParticipant(position).firstName + " " + getParticipant(position).lastName);

        // Only one detail is shown, chosen in the order business phone, mobile phone, email: a
        // participant with a mobile number and an email shows the mobile number.
        String data = "";

        //Check for phone number or email
        if(!TextUtils.isEmpty(getParticipant(position).businessPhone))
            data = getParticipant(position).businessPhone;
        else if(!TextUtils.isEmpty(getParticipant(position).mobilePhone))
            data = getParticipant(position).mobilePhone;
        else if(!TextUtils.isEmpty(getParticipant(position).email))
            data = getParticipant(position).email;

        // text2 is made visible again explicitly because a recycled row may still be GONE from an
        // earlier participant without details.
        if(!TextUtils.isEmpty(data)){
            ((TextView)cView.findViewById(android.R.id.text2)).setVisibility(View.VISIBLE);
            ((TextView)cView.findViewById(android.R.id.text2)).setText(data);
        } else
            ((TextView)cView.findViewById(android.R.id.text2)).setVisibility(View.GONE);

        return cView;
    }

    @Override
    public Filter getFilter() {

        // A new Filter is created on each call. performFiltering runs on the filter's worker
        // thread, so the server request and provider queries do not block the UI.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // An empty or null constraint skips both searches and yields a count of 0 with
                // null values.
                FilterResults results = new FilterResults();

                if(!TextUtils.isEmpty(constraint)){
                    //Filter for server contacts and also local contacts
                    List<Participant> remotePeople = searchServer(context, constraint.toString());

                    // Device contacts are appended after the server results, so server entries
                    // come first in the list.
                    if(!collaborationOnly)
                        remotePeople.addAll(queryLocalContacts(constraint.toString()));

                    results.values = remotePeople;
                    results.count = remotePeople.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no results the current list is kept and the adapter is only invalidated, so
                // the previous participants remain in participants.
                if(results != null && results.count > 0){
                    participants = (List<Participant>)results.values;
                    notifyDataSetChanged();

                } else
                    notifyDataSetInvalidated();
            }
        };
    }

    /**
     * Builds the contact list request from the saved server address, domain, user name and ticket,
     * each defaulting to an empty string. It performs a GET and parses a 200 response into
     * participants; any other outcome gives an empty list.
     */
    private List<Participant> searchServer(Context context, String searchPrefix){

        String json = null;

        String domain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
        String address = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
        String username = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");

        String url = address + "/api/contacts/list/" + domain + "/" + username;

        if(!TextUtils.isEmpty(searchPrefix)){

            // The search text is URL-encoded, so "a b" is sent as query=a%20b; without a prefix
            // only the flag and the ticket are sent.
            url = url + "?query=" + Uri.encode(searchPrefix);
            url = url + "&dontIncludeFnrs=true";
            url = url + "&t=" + ticket;

        } else {

            url = url + "?dontIncludeFnrs=true";
            url = url + "&t=" + ticket;
        }
        try{

            final HttpResponse response = HttpClient.getInstance().get(url);
            final int code = response.getStatusCode();

            // Only status 200 yields a body to parse. A 400 body is read and discarded, and every
            // other status or an IOException leaves json null.
            switch (code){
                case 200:

                    json =  response.readBody();
                    break;

                default:
                    if(code == 400){
                        response.readBody();
                    }
                    break;
            }

        } catch(IOException ioe){
            ioe.printStackTrace();
        }

        //Parse JSON data
        List<Participant> people = new ArrayList<Participant>();
        try{

            // A JSONException is swallowed, so a malformed body makes this method return an empty list.
            if(json != null)
                people = parseContacts(json);

        } catch(JSONException je){
        }

        return people;
    }

    /**
     * Parses a server response into participants. The text is first read as one JSON value, and
     * only an object holding a contacts key is passed on to ContactJsonParser, which reports each
     * contact through onContact. A top-level array, or an object without contacts, gives an empty
     * list. A JSONException from that first read is thrown to the caller.
     */
    public List<Participant> parseContacts(String json) throws JSONException{

        final List<Participant> people = new ArrayList<Participant>();

        JSONTokener tokener = new JSONTokener(json);
        Object value = tokener.nextValue();
        JSONObject o = value instanceof JSONObject ? (JSONObject)value : null;

        if(o != null && o.has("contacts")){

            ContactJsonParser.parseContacts(json, new ContactJsonCallback() {
                @Override
                public void onContact(ContentValues contact) {
                    try{

                        Participant participant = new Participant();

                        participant.id = contact.getAsString("id");
                        // A missing fname becomes an empty string.
                        participant.firstName = contact.getAsString("fname") != null ? contact.getAsString("fname") : "";

                        // An empty lname and the literal text "null" both become an empty last
                        // name.
                        if(!TextUtils.isEmpty(contact.getAsString("lname")) && !"null".equals(contact.getAsString("lname")))
                            participant.lastName = contact.getAsString("lname");
                        else
                            participant.lastName = "";

                        // In collaboration-only mode, a contact whose caps lacks COLLABORATION is
                        // skipped. If caps is absent, contains throws a NullPointerException that
                        // the catch below absorbs, so that contact is skipped too.
                        if(collaborationOnly){

                            String caps = contact.getAsString("caps");

                            if(!caps.contains("COLLABORATION"))
                                return;

                            people.add(participant);

                        } else people.add(participant);

                    } catch(NullPointerException npe){

                    }
                }

                // Errors reported by the parser are ignored, and participants already added stay
                // in the list.
                @Override
                public void onParseError(JSONException e) {

                }
            });
        }

        return people;
    }

    /**
     * Searches device contacts that have a phone number and whose name matches the prefix. For
     * each such contact it adds one participant per phone number. When the name search finds any
     * contact, it also adds one participant per email of that same contact. Every participant is
     * marked selected.
     */
    private List<Participant> queryLocalContacts(String searchPrefix){

        final List<Participant> people = new ArrayList<Participant>();

        // ContactIntents runs its queries through this resolver, so it is set before any search
        // below.
        ContactIntents.getInstance().setContentResolver(context.getContentResolver());

        Cursor phones = ContactIntents.getInstance().searchPhoneContacts(searchPrefix);
        try{
        while(phones.moveToNext()){
            Cursor phone = ContactIntents.getInstance().queryPhoneNumbers(phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID)));
            try{
            while(phone.moveToNext()){

                final Participant person = new Participant();
                final String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)).trim();

                // Only the first two space-separated parts are kept: "Mary Ann Lee" gives first
                // name "Mary" and last name "Ann", and a single word fills only the first name.
                if(name.contains(" ")){
                    final String[] nameString = name.split(" ");

                    person.firstName = nameString[0];
                    person.lastName = nameString[1];

                } else person.firstName = name;

                // The phone cursor comes from queryPhoneNumbers, whose type column holds labels
                // such as "[home,cell]". Any label containing cell fills mobilePhone. Every other
                // label, including the empty one for unmapped types, fills businessPhone.
                if(phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)).contains("cell")) {

                    if (phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null) {
                        person.mobilePhone = CommonUtils.stripPhoneFormatting(phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    }
                } else {
                    if (phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null) {
                        person.businessPhone = CommonUtils.stripPhoneFormatting(phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    }
                }

                person.setSelected(true);
                people.add(person);
            }

            } finally {
            phone.close();
            }

            final String[] EMAIL_PROJECTION = new String[] {ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Organization.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.DATA};

            final String EMAIL_SELECTION = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?";

            // Emails and their names both come from the contact of the current phones row.
            Cursor contact = ContactIntents.getInstance().searchContactsByName(searchPrefix);
            try{
            // The rows of the name search are never read; it only decides whether the email query
            // runs, so a search with no match skips emails for every contact.
            if(contact.moveToFirst()){
                final String contactId = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));

                Cursor emailCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        EMAIL_PROJECTION,
                        EMAIL_SELECTION,
                        new String[] { contactId },
                        null);

                try{
                // The query may return null, in which case no email participants are added.
                while(emailCursor != null && emailCursor.moveToNext()){

                    final Participant person = new Participant();
                    final String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)).trim();

                    if(name.contains(" ")){
                        final String[] nameString = name.split(" ");

                        person.firstName = nameString[0];
                        person.lastName = nameString[1];

                    } else person.firstName = name;

                    String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    person.email = email;

                    person.setSelected(true);
                    people.add(person);
                }

                } finally {
                //Cleanup
                if(emailCursor != null)
                    emailCursor.close();
                }
            }
            } finally {
            contact.close();
            }
        }
        } finally {
        // Each cursor is closed in a finally block, so an exception from a query or getter still
        // releases the outer cursors.
        phones.close();
        }

        return people;
    }
}
