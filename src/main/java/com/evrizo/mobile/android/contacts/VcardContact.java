/*
 * Loads one contact from a vCard source and exposes it as public fields that toJson serializes.
 * The constructor picks a reader from the form of the source string: a file URI, a content URI or
 * a system-contact lookup key. It collects the whole text and hands it to parseVcard, which fills
 * the names, the first email, the phone numbers, the organization and the first address. Fields
 * the vCard lacks stay null, and toJson leaves them out of the JSON.
 */
package com.evrizo.mobile.android.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.CommonUtils;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Organization;
import ezvcard.property.Telephone;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VcardContact {	
	
	/**
	 * Phone categories used as the "type" of each phone number entry; their constant names are the
	 * strings stored in the JSON.
	 */
	public enum PhoneType {
		HOME, WORK, MOBILE, MAIN, WORK_FAX, HOME_FAX, PAGER, OTHER;
		
		/**
		 * Maps the given constant, not the receiver, to a localized title from the string
		 * resources; label passes the receiver itself.
		 */
		public String labelFor(Context context, PhoneType type) {
			switch(type) {
			case HOME: return context.getString( R.string.detail_home_title );
			case WORK: return context.getString( R.string.detail_work_title );
			case MOBILE: return context.getString( R.string.detail_cell_title );
			case MAIN: return context.getString( R.string.detail_main_title );
			case WORK_FAX: return context.getString( R.string.detail_fax_work );
			case HOME_FAX: return context.getString( R.string.detail_fax_home_title );
			case PAGER: return context.getString( R.string.detail_pager_title );
			case OTHER: return context.getString( R.string.detail_other_title );
			}
			return "";
		}
		
		public String label(Context context) {
			return labelFor( context, this );
		}
	}
	
	/**
	 * Upper-case vCard TYPE values that equal a PhoneType name, so addPhoneNumbers keeps them as
	 * they are.
	 */
	private static final HashSet<String> standardTypes = new HashSet<String>(
			Arrays.asList( "HOME","WORK","MOBILE","MAIN","WORK_FAX","HOME_FAX", "PAGER", "OTHER"));

	
	public String firstName;
	public String lastName;
	public String email;
	/**
	 * One JSON object per vCard telephone, in vCard order, with "phoneNumber" and optionally
	 * "type" and "preferredNumber".
	 */
	public ArrayList< JSONObject > phoneNumbers = new ArrayList< JSONObject >();	
	public String source;
	public Uri sourceUri;
	public String contactId;
	public String city;
	public String company;
	public String country;
	public String department;
	public String ownerType;
	/**
	 * Defaults to true and parsing never changes it, so toJson always emits it.
	 */
	public boolean showInDefaultContactList = true;
	public String speedDial;
	public String street;
	public String contactStatus;
	public String postalCode;
	
	public VcardContact() {}
	
	/**
	 * Reads the vCard text synchronously from source and then parses it; sourceUri is only read in
	 * the content: branch. Read errors are printed and leave the text empty or partial, so fields
	 * may stay null.
	 */
	public VcardContact(Context context, String source, Uri sourceUri) {
		
		String vcardText = "";
		this.source = source;
		this.sourceUri = sourceUri;
		if( source.startsWith( "file://" ) ) {
			// A malformed or non-file source throws IllegalArgumentException out of the
			// constructor.
			File file = new File(URI.create(source));
			
			StringBuffer strContent = new StringBuffer();
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);			
				// The reader uses the default charset, and readLine drops line endings, so each
				// line is rebuilt with "\n" and CRLF input comes out with LF endings.
				InputStreamReader is = new InputStreamReader(fis);
				BufferedReader reader = new BufferedReader(is);
						
				String line = null;
				while ((line = reader.readLine()) != null) {
					strContent.append(line + "\n" );
				}
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			vcardText = strContent.toString();
			
		} else if( source.startsWith( "content:" ) ) {
			vcardText = readContentUri(context, sourceUri);
		} else {		
			// Otherwise the source is a lookup key of a system contact
			Uri uri = Uri.withAppendedPath( ContactsContract.Contacts.CONTENT_VCARD_URI, source );
			try {
				// Bytes are gathered in 4096-byte chunks and decoded only once at the end, so a
				// UTF-8 character split across two chunks still decodes correctly.
				byte[] data = new byte[4096];
				ContentResolver resolver = context.getContentResolver();
				InputStream input = resolver.openInputStream( uri );
				// A null stream leaves vcardText empty, and parseVcard ignores empty text.
				if( input != null ) {
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					while(true) {
						int read = input.read( data );
						if( read == -1 ) {
							break;
						}
						output.write(data, 0, read);
					}
					vcardText = output.toString("UTF-8");			
					input.close();
					output.close();
				}
				
			} catch (FileNotFoundException e) {
			    e.printStackTrace();
			} catch (IOException e) {
			    e.printStackTrace();
			}
		}		
		
		parseVcard(vcardText);
	}

	/**
	 * putOpt skips null values, so unset string fields are absent rather than null. Keys such as
	 * "cid", "firstname" and "phoneNumbers" are the ones ContactJsonParser.parseContactWithPhones
	 * reads back.
	 */
	public String toJson(){
		JSONObject json = new JSONObject();
		try {
			json.putOpt("cid", this.contactId);
			json.putOpt("firstname", this.firstName);
			json.putOpt("lastname", this.lastName);
			json.putOpt("city", this.city);
			json.putOpt("company", this.company);
			json.putOpt("country", this.country);
			json.putOpt("department", this.department);
			json.putOpt("email", this.email);
			json.putOpt("ownerType", this.ownerType);
			json.putOpt("postalcode", this.postalCode);
			json.putOpt("showInDefaultContactList", this.showInDefaultContactList);
			json.putOpt("speeddial", this.speedDial);
			json.putOpt("street", this.street);
			// Always present, as an empty array when the vCard had no telephones.
			json.putOpt("phoneNumbers", new JSONArray(this.phoneNumbers));	
			json.putOpt("contactStatus", this.contactStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On a JSONException the keys put so far are still returned.
		return json.toString();
	}
	
	/**
	 * Returns "" when the stream cannot be opened. The bytes are decoded as UTF-8.
	 */
	private String readContentUri( Context context, Uri uri ) {
		ContentResolver resolver = context.getContentResolver();
		InputStream inputStream = null;
		try {
			inputStream = resolver. openInputStream(uri);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		StringBuffer strContent = new StringBuffer("");
		if (inputStream == null) {
			return strContent.toString();
		}
		try {
			InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
			int ch;
			while((ch = reader.read()) != -1)
				strContent.append((char)ch);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strContent.toString();
 	}
	
	/**
	 * Empty text leaves every field untouched. Only the first vCard in the text is used, names
	 * come from its structured name, and only the first email is kept.
	 */
	private void parseVcard( String vcardText ) {
		
		if( !TextUtils.isEmpty( vcardText ) ) {
		    final VCard vcard = Ezvcard.parse( vcardText ).first();
			if( vcard == null ) {
				return;
			}
			if( vcard.getStructuredName() != null ) {
				firstName = vcard.getStructuredName().getGiven();
				lastName = vcard.getStructuredName().getFamily();
			}
			List<Email> emails = vcard.getEmails();
			if( emails != null && emails.size() > 0  ) {
				email = emails.get(0).getValue();
			}

			addPhoneNumbers(vcard);

			readOrganization(vcard);
			readAddress(vcard);
		}
	}
	
	/**
	 * Each telephone becomes one JSON object, and its type list is walked in order. PREF sets
	 * preferredNumber, CELL sets MOBILE, a standard name overwrites any earlier type, and an
	 * unknown name sets OTHER only if no type is set yet. For example, types [X-CAR, HOME, PREF]
	 * give OTHER, then HOME, plus preferredNumber true. A phone with no types gets no "type" key.
	 */
	private void addPhoneNumbers(VCard vcard) {
		try {
			List<Telephone> phones = vcard.getTelephoneNumbers();
			if(phones != null && phones.size() > 0){
				for(Telephone phone: phones){
					JSONObject number = new JSONObject();
					number.putOpt("phoneNumber", CommonUtils.stripPhoneFormatting(phone.getText()));
					for(TelephoneType type: phone.getTypes()){
						if(type == TelephoneType.PREF){
							number.put("preferredNumber", true);
						}else if(type ==TelephoneType.CELL){
							number.putOpt("type", PhoneType.MOBILE.name());
						}else{
							if(standardTypes.contains(type.getValue().toUpperCase())){
								number.putOpt("type", type.getValue().toUpperCase());
							}else if(!number.has("type")){
								number.putOpt("type", PhoneType.OTHER.name());
							}
						}
					}
					phoneNumbers.add(number);
				}
			}
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}

	/**
	 * Joins all organization values with commas, so ["Acme", "Sales"] gives "Acme,Sales". Index 0
	 * resets company, so an earlier value is not kept. With no organization, or an empty value
	 * list, company keeps its value.
	 */
	private void readOrganization(VCard vcard) {
		Organization org = vcard.getOrganization();
		if(org != null){
			List<String> s = org.getValues();
			for(int i = 0; i < s.size(); i++){
				this.company = (i == 0 ? "" : this.company) + s.get(i);
				if(i + 1 < s.size()){
					this.company += ","; 
				}
			}
		}
	}
	
	/**
	 * Only the first address is read, and only its street, locality, country and postal code are
	 * copied to fields.
	 */
	private void readAddress(VCard vcard){
		List<Address> addrList = vcard.getAddresses();
		if (!addrList.isEmpty()) {
			Address adr = addrList.get(0);
			String street = adr.getStreetAddress();
			String extendedAddress = adr.getPoBox();
			String city = adr.getLocality();
			String region = adr.getRegion();
			String zipCode = adr.getPostalCode();
			String country = adr.getCountry();
			String adrlabel = adr.getLabel();
			this.street = street;
			this.city = city;
			this.country = country;
			this.postalCode = zipCode;
		}
		
	}
	
}
