/*
 * Turns a JSON communication-history response into a list of ContentValues rows for the history
 * provider. parse reads the wrapper object under the top-level key and emits a general row with
 * cache and generation fields first. It then emits one row per history item built by parseItem,
 * which flattens remoteParty and callOutputItemIds and maps extra fields into data1 to data6. A
 * voicemail that points at a call through data2 adds a hiding row for that call, and can take the
 * start time of a missed call parsed earlier in the same response; that map is the only state
 * shared across items.
 */
package com.evrizo.mobile.android.comhistory;

import android.content.ContentValues;
import android.text.TextUtils;

import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class CommunicationHistoryParser {

    /**
     * Index 0 is always the general row, followed by item rows in response order, with each
     * voicemail's hiding row placed just before the voicemail row. Malformed top-level JSON
     * throws, while failures inside the history items are swallowed below.
     */
    public static ArrayList<ContentValues> parse(String jsonString) throws JSONException {
        // for remembering the start time of the missed call items
        HashMap<Integer, String> missedCalls = new HashMap<Integer, String>();
        ArrayList<ContentValues> items = new ArrayList<ContentValues>();

        JSONTokener tokenizer = new JSONTokener(jsonString);

        JSONObject response = (JSONObject) tokenizer.nextValue();
        // Only the first key of the top-level object is read, whatever its name, and its value
        // must be an object or getJSONObject throws.
        JSONObject cComHistoryListResponse = response.getJSONObject((String) response.keys().next());

        //we have some <cComHistoryListResponse>
        if (cComHistoryListResponse != null) {

            // create an empty history item that will hold the general data
            ContentValues generalHistoryItem = new ContentValues();
            // set this history item to be holding the general data
            generalHistoryItem.put("general", "true");

            // get all the general information that may or may not be included
            if( cComHistoryListResponse.has("flushCache")) {
                // getString converts numbers to text, so the general row holds only strings.
                generalHistoryItem.put("flushCache", cComHistoryListResponse.getString("flushCache") );
            }
            if( cComHistoryListResponse.has("generatedAt")) {
                generalHistoryItem.put("generatedAt", cComHistoryListResponse.getString("generatedAt") );
            }
            if( cComHistoryListResponse.has("hintCount")) {
                generalHistoryItem.put("hintCount", cComHistoryListResponse.getString("hintCount") );
            }

            // the general item comes first in the result list
            items.add(generalHistoryItem);

            //we have some <historyItems>
            try {
                // Any JSONException from here on is swallowed, so the result keeps the general row
                // and any item rows added before the failure.
                JSONObject histItems = null;
                if (cComHistoryListResponse.has("historyItems")) {
                    histItems = cComHistoryListResponse.getJSONObject("historyItems");
                }
                if (histItems != null && histItems.has("historyItem")) { //we have some <historyItem>
                    // historyItem is an array when there are several items and a bare object when
                    // there is one, so both shapes run the same per-item logic.
                    Object items2 = histItems.get("historyItem");
                    if (items2 instanceof JSONArray) { //we have a list of items
                        JSONArray itemList = (JSONArray) items2;
                        for (int i = 0; i < itemList.length(); i++) {
                            ContentValues contentValues = parseItem(itemList.getJSONObject(i));
                            //hide the call item this voicemail refers to
                            if (CommunicationHistoryProvider.HistoryType.VOICEMAIL.name().equals(contentValues.getAsString("itemType"))) {
                                // data2 holds the referenced call id, and getAsInteger gives null
                                // for text that is not a single integer, such as a comma list like
                                // "7,9" from parseCallOutputIds, so no hiding row is made then.
                                if (!TextUtils.isEmpty(contentValues.getAsString("data2")) && contentValues.getAsInteger("data2") != null) {
                                    ContentValues contentValuesCopy = new ContentValues();
                                    int itemId = contentValues.getAsInteger("data2");
                                    // For example, a voicemail with data2 42 first adds a row
                                    // holding only itemId=42 and hidden=true, and then the
                                    // voicemail row itself.
                                    contentValuesCopy.put("itemId", itemId);
                                    contentValuesCopy.put("hidden", true);
                                    //add the hiding entry to the items list
                                    items.add(contentValuesCopy);

                                    // The lookup only matches when the missed call came earlier in
                                    // the list than its voicemail; a later missed call is recorded
                                    // but never applied back.
                                    String startTime = missedCalls.get(itemId);
                                    if (!TextUtils.isEmpty(startTime)) {
                                        contentValues.put("startTime", startTime);
                                    }
                                }
                            }
                            else if (CommunicationHistoryProvider.HistoryType.MISSED_CALL.name().equals(contentValues.getAsString("itemType"))) {
                                //for checking against voicemail so we can update start time values
                                missedCalls.put(contentValues.getAsInteger("itemId"), contentValues.getAsString("startTime"));
                            }
                            items.add(contentValues);
                        }
                    }
                    else if (items2 instanceof JSONObject) { //we have one item
                        // With a single item the missed-call map is still empty here, so a lone
                        // voicemail never takes over a start time.
                        ContentValues contentValues = parseItem((JSONObject) items2);
                        //hide the call item this voicemail refers to
                        if (CommunicationHistoryProvider.HistoryType.VOICEMAIL.name().equals(contentValues.getAsString("itemType"))) {
                            if (!TextUtils.isEmpty(contentValues.getAsString("data2")) && contentValues.getAsInteger("data2") != null) {
                                ContentValues contentValuesCopy = new ContentValues();
                                int itemId = contentValues.getAsInteger("data2");
                                contentValuesCopy.put("itemId", itemId);
                                contentValuesCopy.put("hidden", true);
                                //add the hiding entry to the items list
                                items.add(contentValuesCopy);

                                String startTime = missedCalls.get(itemId);
                                if (!TextUtils.isEmpty(startTime)) {
                                    contentValues.put("startTime", startTime);
                                }
                            }
                        }
                        else if (CommunicationHistoryProvider.HistoryType.MISSED_CALL.name().equals(contentValues.getAsString("itemType"))) {
                            //for checking against voicemail so we can update start time values
                            missedCalls.put(contentValues.getAsInteger("itemId"), contentValues.getAsString("startTime"));
                        }
                        items.add(contentValues);
                    }
                }
            } catch (JSONException e) {
            }
        }
        return items;
    }

    /**
     * Builds one row by walking the item's keys, all into one ContentValues, so a later key in
     * iteration order overwrites an earlier one that maps to the same column.
     */
    public static ContentValues parseItem(JSONObject json) throws JSONException {
        Iterator<String> keys;
        String nextKey;
        ContentValues contentValues = new ContentValues();

        keys = json.keys();
        while (keys.hasNext()) {
            nextKey = keys.next();
            if (nextKey.contentEquals("itemType")
                    || nextKey.contentEquals("isSeen") 
                    || nextKey.contentEquals("contactId")
                    || nextKey.contentEquals("displayName") 
                    || nextKey.contentEquals("number")
                    || nextKey.contentEquals("startTime")) {

                // A JSON null leaves the column out rather than storing text.
                if (!json.isNull(nextKey)) {
                    contentValues.put(nextKey, json.optString(nextKey));
                }
            }
            else if (nextKey.contentEquals("itemId")) {
                // Stored as an int; a missing value becomes -1 through readInt.
                contentValues.put(nextKey, readInt(nextKey, json));
            }
            else if (nextKey.contentEquals("remoteParty")) {
                JSONObject remoteParty = json.optJSONObject(nextKey);
                if (remoteParty != null) {
                    // Remote-party fields become top-level columns of the item row, so one named
                    // like an item field replaces it or is replaced by it.
                    contentValues.putAll(parseRemoteParty(remoteParty));
                }
            }
            else if (nextKey.contentEquals("callOutputItemIds")) {
                // Writes data2, the same column callItemId uses below, so whichever key is
                // processed later wins.
                contentValues.putAll(parseCallOutputIds(json.get(
                        nextKey)));
            }
            else {
                // This block runs once for every key not matched above, including duration, size
                // and the other data fields themselves, rewriting the same values each time; an
                // item with none of them gets no data columns.
                if (json.has("duration")) { //put duration in data1
                    contentValues.put("data1", json.optString("duration", "0"));
                }
                if (json.has("callItemId")) { //put callItemId in data2
                    contentValues.put("data2", readInt("callItemId", json));
                }
                if (json.has("size")) { //put size in data3
                    contentValues.put("data3", json.optString("size"));
                }
                if (json.has("url")) { //put url in data4
                    contentValues.put("data4", json.optString("url"));
                }
                if (json.has("isPlayed")) { //put isPlayed in data5
                    contentValues.put("data5", json.optString("isPlayed"));
                }
                if (json.has("click2CallUrl")) { //put click2call url in data6
                    contentValues.put("data6", json.optString("click2CallUrl"));
                }
            }
        }

        return contentValues;
    }

    /**
     * Copies every non-null remote-party field as text under its own key name.
     */
    public static ContentValues parseRemoteParty(JSONObject json) throws JSONException {
        Iterator<String> keys;
        String nextKey;
        ContentValues contentValues = new ContentValues();

        keys = json.keys();
        while (keys.hasNext()) {
            nextKey = keys.next();
            if (!json.isNull(nextKey)) {
                contentValues.put(nextKey, json.optString(nextKey));
            }
        }

        return contentValues;
    }

    /**
     * Takes one object or an array of objects holding callOutputItemId and stores the id, or the
     * comma-joined ids, under data2; e.g. ids 7 and 9 give "7,9". Any other input yields an empty
     * row.
     */
    public static ContentValues parseCallOutputIds(Object json) {
        ContentValues contentValues = new ContentValues();
        if (json instanceof JSONObject) {
            try {
                contentValues.put("data2", ((JSONObject) json).getString("callOutputItemId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (json instanceof JSONArray) {
            String ids = "";
            try {
                for (int i = 0; i < ((JSONArray) json).length(); i++) {
                    // One element without callOutputItemId ends the loop, and since data2 is only
                    // put after the loop, the row then gets no data2 at all.
                    ids += ((JSONObject) ((JSONArray) json).optJSONObject(i)).getString("callOutputItemId");
                    if (i < (((JSONArray) json).length() - 1)) {
                        ids += ",";
                    }
                }
                contentValues.put("data2", ids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentValues;
    }

    // reads an int that may be sent either as a number or as a string
    private static int readInt(String key, JSONObject json) {
        int value = -1;
        // optInt already gives 42 for both 42 and "42"; the string fallback runs only when that
        // yields -1, and a missing or empty value stays -1.
        value = json.optInt(key, -1);

        if (value == -1) {
            String ids = json.optString(key, null);
            if (!TextUtils.isEmpty(ids)) {
                value = Integer.parseInt(ids);
            }
        }

        return value;
    }
}
