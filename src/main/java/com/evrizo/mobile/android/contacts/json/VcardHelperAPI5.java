/*
 * Turns a JSON vCard for one contact into a list of ContentProviderOperations that replace that
 * contact's vCard rows. It hands the list to a VcardImportCallback instead of applying it. The
 * list starts with a delete of all rows under the contact's vcard URI, then inserts built by
 * VcardJsonMapper for email, organization, each telephone, each address, the name and each custom
 * field. It ends with an update that stamps vcardSync on the contact.
 */
package com.evrizo.mobile.android.contacts.json;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VcardHelperAPI5 implements VcardHelper {

	@Override
	public void applyJson(String json, String rawId, Object vCallback) {
		// The callback must be a VcardImportCallback; any other type throws ClassCastException
		// here.
		VcardImportCallback callback = (VcardImportCallback) vCallback;
		 ArrayList<ContentProviderOperation> ops =
	                new ArrayList<ContentProviderOperation>();
	     // The delete comes first so that, when the list is applied in order, the inserts rebuild
	     // the contact's rows from scratch.
	     ContentProviderOperation op = ContentProviderOperation.newDelete(Uri.withAppendedPath(ContactsProvider.vcardUri, rawId)).build();
		 ops.add(op);
	     JSONObject content;
		try {
			JSONObject vcard = (JSONObject) new JSONTokener(json).nextValue();
			// All data sits under a "Description" object; without it getJSONObject throws and the
			// import stops.
			content = vcard.getJSONObject("Description");
			ContentValues values;
			values = VcardJsonMapper.buildEmail(content, rawId);
			// A mapper method returns null when there is nothing to store, and then no insert is
			// added.
			if(values != null){
				op =  ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.vcardUri, rawId)).withValues(values).build();
				ops.add(op);
			}
			values = VcardJsonMapper.buildOrganization(content, rawId);
			if(values != null){
				op =  ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.vcardUri, rawId)).withValues(values).build();
				ops.add(op);			
			}
			// Telephone data may be an array of objects or one object, and both give one insert
			// per number. An array element that is not an object throws and aborts the whole
			// import.
			if(content.has(VcardJsonMapper.TEL_KEY)){
				Object numbers = content.get(VcardJsonMapper.TEL_KEY);
				if(numbers instanceof JSONArray){
					JSONArray nums = (JSONArray) numbers;
					for(int i = 0; i < nums.length(); i++){
						JSONObject num = nums.getJSONObject(i);
						values = VcardJsonMapper.buildTelephone(num, rawId);
						if (values != null) {
							op = ContentProviderOperation
									.newInsert(
											Uri.withAppendedPath(
													ContactsProvider.vcardUri, rawId))
									.withValues(values).build();
							ops.add(op);
						}
					}
				}else if(numbers instanceof JSONObject){
					JSONObject num = (JSONObject) numbers;
					values = VcardJsonMapper.buildTelephone(num, rawId);
					if (values != null) {
						op = ContentProviderOperation
								.newInsert(
										Uri.withAppendedPath(
												ContactsProvider.vcardUri, rawId))
								.withValues(values).build();
						ops.add(op);
					}
				}
			}
			// Addresses follow the same array-or-object rule as telephones, with one insert per
			// mapped address.
			if(content.has(VcardJsonMapper.ADR_KEY)){
				Object addresses = content.get(VcardJsonMapper.ADR_KEY);
				if(addresses instanceof JSONArray){
					JSONArray adrs = (JSONArray) addresses;
					for(int i = 0; i < adrs.length(); i++){
						JSONObject adr = adrs.getJSONObject(i);
						values = VcardJsonMapper.buildAddress(adr, rawId);
						if (values != null) {
							op = ContentProviderOperation
									.newInsert(
											Uri.withAppendedPath(
													ContactsProvider.vcardUri, rawId))
									.withValues(values).build();
							ops.add(op);
						}
					}
				}else if(addresses instanceof JSONObject){
					JSONObject adr = (JSONObject) addresses;
					values = VcardJsonMapper.buildAddress(adr, rawId);
					if (values != null) {
						op = ContentProviderOperation
								.newInsert(
										Uri.withAppendedPath(
												ContactsProvider.vcardUri, rawId))
								.withValues(values).build();
						ops.add(op);
					}
				}
			}

			values = VcardJsonMapper.buildName(content, rawId);
			if(values != null){
				op =  ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.vcardUri, rawId)).withValues(values).build();
				ops.add(op);			
			}
			// Custom fields also come as an array or a single object, and each non-null mapping
			// adds one insert.
			if(content.has(VcardJsonMapper.FIELD_KEY)){
				Object fieldData = content.get(VcardJsonMapper.FIELD_KEY);
				if(fieldData instanceof JSONArray){
					JSONArray fields = (JSONArray) fieldData;
					for(int i = 0; i < fields.length(); i++){
						JSONObject field = fields.getJSONObject(i);
						if(field!=null){
							values = VcardJsonMapper.buildCustomField(field, rawId);
							if(values != null){
								op =  ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.vcardUri, rawId)).withValues(values).build();
								ops.add(op);	
							}
						}
					}
				}else if(fieldData instanceof JSONObject){
					JSONObject field = (JSONObject) fieldData;
					if(field!=null){
						values = VcardJsonMapper.buildCustomField(field, rawId);
						if(values != null){
							op =  ContentProviderOperation.newInsert(Uri.withAppendedPath(ContactsProvider.vcardUri, rawId)).withValues(values).build();
							ops.add(op);	
						}
					}
				}
			}
		 } catch (JSONException e) {
			// On error no operations are passed on, so existing rows and the sync time stay.
			callback.onError(e);			
			e.printStackTrace();
			return;
		 }
		
		 ContentValues values = new ContentValues();
         // The stamp is in milliseconds since the epoch.
         values.put("vcardSync", System.currentTimeMillis());
         // Marks the contact's vCard as synchronized now
         op =
             ContentProviderOperation.newUpdate(Uri.withAppendedPath(ContactsProvider.contactsUri, rawId))
                 .withValues(values)
                 .build();
         ops.add(op);
         // Nothing is applied here; the operations depend on list order, with the delete before
         // the inserts and the sync stamp last.
         callback.onOperations(ops);
	}

}
