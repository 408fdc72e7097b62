/*
 * Turns sections of a JSON-encoded vCard into ContentValues rows, one row per call. Each row is
 * keyed by the contact id in cid and carries a numeric type code, with field values in the data1
 * to data6 columns. buildEmail, buildOrganization and buildName look up their section in the whole
 * vCard object and return null when it is absent. buildTelephone, buildAddress and
 * buildCustomField take the section object they are given and always return a row. Optional keys
 * are copied only when present, so a missing key leaves its column out rather than failing.
 */
package com.evrizo.mobile.android.contacts.json;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VcardJsonMapper {

	public static String PHOTO_KEY = "PHOTO";
	public static String TYPE_KEY = "TYPE";
	public static String SIP_KEY = "evrizo:sip";
	public static String TYPE_ATTR = "type";
	public static String VALUE_ATTR = "value";
	public static String RESOURCE_ATTR = "resource";
	public static String FIELD_KEY = "field";
	// FN - full name
	public static String FN_KEY = "FN";
	// N - structured name
	public static String N_KEY = "N";
	public static String GIVEN_KEY = "Given";
	public static String FAMILY_KEY = "Family";
	public static String OTHER_KEY = "Other";
	public static String PREFIX_KEY = "Prefix";
	public static String SUFFIX_KEY = "Suffix";

	// TEL - telephone
	public static String TEL_KEY = "TEL";
	/**
	 * The _ALT constants hold the same strings as WORK_URI and HOME_URI.
	 */
	public static String WORK_URI = "http://www.w3.org/2001/vcard-rdf/3.0#work";
	public static String HOME_URI = "http://www.w3.org/2001/vcard-rdf/3.0#home";
	public static String WORK_URI_ALT = "http://www.w3.org/2001/vcard-rdf/3.0#work";
	public static String HOME_URI_ALT = "http://www.w3.org/2001/vcard-rdf/3.0#home";
	public static String PREF_URI = "http://www.w3.org/2001/vcard-rdf/3.0#pref";
	public static String VOICE_URI = "http://www.w3.org/2001/vcard-rdf/3.0#voice";
	public static String CELL_URI = "http://www.w3.org/2001/vcard-rdf/3.0#cell";
	public static String FAX_URI = "http://www.w3.org/2001/vcard-rdf/3.0#fax";
	// EMAIL - e-mail addresses
	public static String EMAIL_KEY = "EMAIL";
	public static String INTERNET_URI = "http://www.w3.org/2001/vcard-rdf/3.0#internet";
	// ORG - organization
	public static String ORG_KEY = "ORG";
	public static String ORG_UNIT_KEY = "Orgunit";
	public static String ORG_NAME_KEY = "Orgname";
	// ADR - address
	public static String ADR_KEY = "ADR";
	/**
	 * buildAddress looks up plain names such as Country, not these prefixed keys.
	 */
	public static String COUNTRY_KEY = "vCard:Country";
	public static String POBOX_KEY = "vCard:Pobox";
	public static String EXTADD_KEY = "vCard:Extadd";
	public static String STREET_KEY = "vCard:Street";
	public static String LOCALITY_KEY = "vCard:Locality";
	public static String REGION_KEY = "vCard:Region";
	public static String PCODE_KEY = "vCard:Pcode";

	/**
	 * Builds a type 3 row with the address in data1 and the TYPE attribute in data2, each only
	 * when present; a vCard without an EMAIL key gives null.
	 */
	public static ContentValues buildEmail( JSONObject vCard, String id ) throws JSONException {		
		if( vCard.has( EMAIL_KEY ) ) {
			JSONObject email = 
				(JSONObject) vCard.optJSONObject( EMAIL_KEY );
			ContentValues values = new ContentValues();
			values.put( "cid", id );
			values.put( "type", 3 );

			if( email.has( VALUE_ATTR ) ) {
				values.put( "data1", email.getString( VALUE_ATTR ) );
			}
			if( email.has( TYPE_ATTR ) )
				values.put( "data2", email.getString( TYPE_ATTR ) );
			return values;
		}
		return null;
	}

	/**
	 * Builds a type 100 row. Example: {Orgname: A} gives data2 A and data1 a single space;
	 * {Orgname: A, Orgunit: B} gives data1 B because the unit is written second; Orgunit alone
	 * fills data1 only.
	 */
	public static ContentValues buildOrganization( JSONObject vCard, String id ) throws JSONException {
		if( vCard.has( ORG_KEY ) ) {
			JSONObject org = 
				(JSONObject) vCard.optJSONObject( ORG_KEY );

			ContentValues values = new ContentValues();
			values.put( "cid", id );
			values.put( "type", 100 );

			if( org.has( ORG_NAME_KEY ) ) {
				values.put( "data2", org.getString( ORG_NAME_KEY ) );
				// data1 holds a placeholder space unless an org unit follows
				values.put( "data1", " " );
			}
			if( org.has( ORG_UNIT_KEY ) ) {
				values.put( "data1", org.getString( ORG_UNIT_KEY ) );			
			}
			return values;
		}
		return null;
	}

	/**
	 * tel may be null, which gives a row holding only cid and type 7.
	 */
	public static ContentValues buildTelephone( JSONObject tel, String id ) throws JSONException {
		ContentValues values = new ContentValues();
		values.put( "cid", id );
		values.put( "type", 7 );

		if( tel != null && tel.has( VALUE_ATTR ) )
			values.put( "data1", tel.getString( VALUE_ATTR ) );
		
		// TYPE may be one object or an array of objects, each with a resource URI, and the text
		// after the first # is kept. Example: resources ending #cell and #voice give data2
		// [cell,voice], while a single #work object gives work without brackets. A URI with no #
		// is kept whole, since indexOf returns -1 and substring starts at 0. Any other TYPE value
		// leaves data2 unset.
		if( tel != null && tel.has( TYPE_ATTR) ) {
			Object object = tel.get( TYPE_ATTR );

			String types = "[";
			if(object instanceof JSONArray) {
				JSONArray param = (JSONArray)object;
				
				for( int j=0; j < param.length(); j++ ) {
					if( j != 0 ) {
						types += ",";
					}
					
					String uri = param.getJSONObject(j).getString(RESOURCE_ATTR);
					types += uri.substring( uri.indexOf("#") + 1);					
				}
				types += "]";
				values.put( "data2", types );
			} else if(object instanceof JSONObject) {
				JSONObject param = (JSONObject)object;
				
				String uri = param.getString(RESOURCE_ATTR);
				types = uri.substring( uri.indexOf("#") + 1);

				values.put( "data2", types );				
			}
		}
		return values;
	}
	
	/**
	 * Builds a type 15 row; address must be non-null, since it is read with no check. Street,
	 * Locality, Pcode, Country and Extadd fill data1 to data5. Pobox and Region both write data6,
	 * and because Region is put later, its value is the one kept when both exist.
	 */
	public static ContentValues buildAddress( JSONObject address, String id ) throws JSONException {
		ContentValues values = new ContentValues();	
		values.put( "cid", id );
		values.put( "type", 15 );
		
		
		if( address.has( "Country" ) ){
			values.put( "data4", address.getString( "Country" ) );
		}
        if( address.has( "Extadd" ) ){
        	values.put( "data5", address.getString( "Extadd" ) );
		}
        if( address.has( "Locality" ) ){
        	values.put( "data2", address.getString( "Locality" ) );
		}
        if( address.has( "Pcode" ) ){
        	values.put( "data3", address.getString( "Pcode" ) );
		}
        if( address.has( "Pobox" ) ){
        	values.put( "data6", address.getString( "Pobox" ) );
		}
        if( address.has( "Region" ) ){
        	values.put( "data6", address.getString( "Region" ) );
		}
        if( address.has( "Street" ) ){
        	values.put( "data1", address.getString( "Street" ) );
		}

		return values;
	}


	/**
	 * Builds a type 101 row with Given, Family, Other, Prefix and Suffix in data1 to data5.
	 * getJSONObject throws JSONException when N is not an object.
	 */
	public static ContentValues buildName( JSONObject vCard, String id ) throws JSONException {
	
		if (vCard.has(N_KEY)) {
			
			JSONObject name = (JSONObject) vCard.getJSONObject(N_KEY);
			
			ContentValues values = new ContentValues();
			values.put("cid", id);
			values.put("type", 101);
	
			if (name.has(GIVEN_KEY)) {
				values.put("data1", name.getString(GIVEN_KEY));
			}
	
			if (name.has(FAMILY_KEY)) {
				values.put("data2", name.getString(FAMILY_KEY));
			}
			
		    if( name.has(OTHER_KEY) ){
		        values.put( "data3", name.getString(OTHER_KEY) );
			}
		    
		    if( name.has(PREFIX_KEY) ){
		        values.put( "data4", name.getString(PREFIX_KEY) );
			}
			
		    if( name.has(SUFFIX_KEY) ) {
		        values.put( "data5", name.getString(SUFFIX_KEY) );
		    }
		    
			return values;
		}
		return null;
	}

    /**
     * cid is always set, but type and the data columns are set only when the field has an id, so a
     * row without an id carries cid alone. Example: {id: field3, value: x} gives type 10, data1 x
     * and data2 field3, and {id: notes, value: y} gives type 14. getString throws JSONException
     * when value is missing.
     */
    public static ContentValues buildCustomField( JSONObject customField, String id ) throws JSONException {

    	ContentValues values = new ContentValues();	
    		values.put( "cid", id );
		
    		if( customField.has( "id" ) ){

    			// field1..field6 map to types 8..13, any other id to 14
    			if( customField.getString("id").equals("field1") ) {
    				values.put( "type", 8 );
    				values.put( "data1",  customField.getString("value") );
    				values.put( "data2",  customField.getString("id") );

    			} else if( customField.getString("id").equals("field2") ) {
    				values.put( "type", 9 );
    				values.put( "data1",  customField.getString("value") );
    				values.put( "data2",  customField.getString("id") );

    			} else if( customField.getString("id").equals("field3") ) {
    				values.put( "type", 10 );
    				values.put( "data1",  customField.getString("value") );
    				values.put( "data2",  customField.getString("id") );

    			} else if( customField.getString("id").equals("field4") ) {
    				values.put( "type", 11 );
    				values.put( "data1",  customField.getString("value") );
    				values.put( "data2",  customField.getString("id") );

    			} else if( customField.getString("id").equals("field5") ) {
    				values.put( "type", 12 );
    				values.put( "data1",  customField.getString("value") );
    				values.put( "data2",  customField.getString("id") );

    			} else if( customField.getString("id").equals("field6") ) {
    				values.put( "type", 13 );
    				values.put( "data1",  customField.getString("value") );
    				values.put( "data2",  customField.getString("id") );

    			} else {
    				values.put( "type", 14 );
    				values.put( "data1",  customField.getString("value") );
    				values.put( "data2",  customField.getString("id") );
	
    			}
	
    		}
    		return values;
    }

}
