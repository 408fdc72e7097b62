/*
 * Checked exception with no fields, message or constructors beyond the default.
 */
package com.evrizo.mobile.android;

public class ContactException extends Exception
{
}
