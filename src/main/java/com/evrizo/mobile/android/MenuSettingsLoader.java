/*
 * Builds the app's menu configuration from a JSON array in the assets, preferring a file named for
 * the device language and falling back to the default file. Each object with an id becomes a
 * MenuItem2; its label is replaced by a translated string when it names a string resource, and the
 * list is sorted by each item's order. The singleton keeps the last loaded list, which
 * isItemVisible loads when needed and searches by id.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuSettingsLoader
{
	private static MenuSettingsLoader instance;
	
	/**
	 * Replaced by each loadItems call; null or empty means nothing is loaded, so isItemVisible
	 * will load.
	 */
	private ArrayList<MenuItem2> items = null;
	
	private MenuSettingsLoader()
	{
	}
	
	public static MenuSettingsLoader getInstance()
	{
		if (null == instance) {
			instance = new MenuSettingsLoader();
		}
		
		return instance;
	}
	
	public ArrayList<MenuItem2> loadItems(Context context)
	{
		// A null context yields and caches an empty list. Entries without an id are dropped, a
		// JSON syntax error keeps the items parsed before it, and a missing visible value means
		// false and a missing order means -1.
		items = new ArrayList<MenuItem2>();
		if (null == context) {
			return items;
		}
		
		CharSequence fileData = readMenuFile(context);
		String jsonStr = fileData.toString();
		
		JSONArray jsonArray;
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				jsonArray = new JSONArray(jsonStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					if (null != jsonObject) {
						// map the values contained in the string to the menu_items
						String itemId = jsonObject.optString("id", null);
						String label = jsonObject.optString("label", null);
						boolean isWebView = jsonObject.optBoolean("isWebView", false);
						boolean visible = jsonObject.optBoolean("visible", false);
						String url = jsonObject.optString("url", null);
						int order = jsonObject.optInt("order", -1);
						if (null != label) {
							// A label that matches a field name in R.string is shown as that
							// resource's text in the current language; any other label is used as
							// literal text.
							int stringResourceId = getStringResourceId(label, R.string.class);
							if (-1 != stringResourceId) {
								// a translated string id
								label = context.getString(stringResourceId);
							}
						}

						if (null != itemId) {
							items.add(new MenuItem2(itemId, label, visible, order, isWebView, url));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// we need to sort the list by the order of the menu item
		Collections.sort(items, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareItems((MenuItem2) o1, (MenuItem2) o2);
			}
			
			public int compareItems(MenuItem2 item1, MenuItem2 item2) {
				return item2.getOrder() > item1.getOrder() ? -1 : (item1.getOrder() == item2.getOrder() ? 0 : 1);
			}
		});

		return items;
	}
	
	private CharSequence readMenuFile(Context context)
	{
		InputStream inputStream;
		CharSequence items = "";
		BufferedReader reader = null;
		try {
			StringBuilder buf = new StringBuilder();
			// A German locale, for example, gives "de" and so the file "menu_settings-de".
			String language = Locale.getDefault().getLanguage().toLowerCase();

			if (Arrays.asList(context.getResources().getAssets().list("")).contains("menu_settings-"+language)) {
				// use the translated menu settings file from assets
				inputStream = context.getAssets().open("menu_settings" + "-" + language);
				reader = new BufferedReader(new InputStreamReader(inputStream));
			} else {
				// use default menu settings file from assets
				inputStream = context.getAssets().open("menu_settings");
				reader = new BufferedReader(new InputStreamReader(inputStream));
			}

			String str;
			// Lines are joined without separators, so the line breaks in the file are lost.
			while ((str = reader.readLine()) != null) {
				buf.append(str);
			}
			// On an IO or null failure the empty string is returned, which loadItems treats as
			// having no items.
			items = buf;
		} catch (IOException e) {
			// fall back to an empty result
		} catch (NullPointerException e) {
			// fall back to an empty result
		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return items;
	}
	
	/**
	 * Reads, by reflection, the static int field with that name, and returns -1 when the field is
	 * missing or cannot be read.
	 */
	private int getStringResourceId(String name, Class<?> c)
	{
		Field idField;
		try {
			idField = c.getDeclaredField(name);
			return idField.getInt(idField);
		} catch (Exception e) {
			return -1;
		}
	}
	
	public boolean isItemVisible(String itemId, Context context)
	{
		// Unknown ids and an empty configuration both give false; while the configuration has no
		// items, every call reads the file again.
		if (items == null || items.size() == 0) {
			loadItems(context);
		}
		if (null != items && items.size() > 0) {
			for (MenuItem2 item : items) {
				if (item.getItemId().equals(itemId)) {
					return item.isVisible();
				}
			}
		}
		return false;
	}

	/**
	 * One parsed menu entry; its fields are set only by the constructor.
	 */
	public class MenuItem2
	{
		String itemId, label;
		boolean visible;
		int order;
		boolean webView;
		String url;
		
		public MenuItem2(String itemId, String label, boolean visible, int order, boolean webView, String url)
		{
			this.itemId = itemId;
			this.label = label;
			this.visible = visible;
			this.order = order;
			this.webView = webView;
			this.url = url;
		}
		
		public String getItemId()
		{
			return itemId;
		}
		
		public String getLabel()
		{
			return label;
		}
		
		public boolean isVisible()
		{
			return visible;
		}
		
		public int getOrder()
		{
			return order;
		}
		
		public boolean isWebView()
		{
			return webView;
		}
		
		public String getUrl()
		{
			return url;
		}
	}

}
