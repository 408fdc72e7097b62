/*
 * Factory whose create() always returns a new VcardHelperAPI5 as the VcardHelper.
 */
package com.evrizo.mobile.android.contacts.json;

public class VcardHelperFactory {
	public static VcardHelper create() {		
		return new VcardHelperAPI5();
	}
	
}
