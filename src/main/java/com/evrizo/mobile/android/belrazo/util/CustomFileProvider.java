/*
 * Inherits all FileProvider behaviour unchanged and adds no members.
 */
package com.evrizo.mobile.android.belrazo.util;

import android.support.v4.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}
