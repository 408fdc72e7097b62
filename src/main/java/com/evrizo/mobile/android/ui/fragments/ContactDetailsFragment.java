/*
 * Shows one device contact's name, photo and phone numbers, taking "contactId" and "displayName"
 * from the arguments. A ContactPhotoTask loads the photo in onActivityCreated, is cancelled in
 * onPause and is rebuilt in onResume when cancelled. Each resume restarts loader 1 on the
 * activity's LoaderManager. It queries the contact's phone rows, and the results reach the list
 * through updateAdapter and DetailRowAdapter.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ContactPhotoTask;

public class ContactDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{

	private DetailRowAdapter adapter;
	private TextView nameView;
	private ImageView photoView;
	private ContactPhotoTask photoTask;
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.local_contact_details, container, false);
	    
	    listView = (ListView) rootView.findViewById(android.R.id.list);
	    
	    nameView = (TextView) rootView.findViewById(R.id.detail_header_name);
	    photoView = (ImageView) rootView.findViewById(R.id.detail_header_photo);
	    
	    return rootView;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		String contactId = getArguments().getString("contactId");
		
		//Load photo
		photoTask = new ContactPhotoTask(getActivity(), getArguments().getString("contactId"), photoView);
        photoTask.execute();
        
        nameView.setText(getArguments().getString("displayName"));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// onActivityCreated runs before the first onResume, so photoTask is set here. A task
		// cancelled by onPause cannot be executed again, so a new one is created.
		if(photoTask.isCancelled())
		{
			photoTask = new ContactPhotoTask(getActivity(), getArguments().getString("contactId"), photoView);
			photoTask.execute();
		}
		 // Uses loader id 1 on the activity's LoaderManager, restarted with this contact's arguments.
		 getActivity().getLoaderManager().restartLoader(1, getArguments(), this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// cancel(true) may interrupt the task's worker thread if it is still running.
		if(!photoTask.isCancelled())
			photoTask.cancel(true);
	}
	
	/**
	 * Updates the Adapter.
	 * @param loader
	 * @param cursor
	 */
	public void updateAdapter(Loader<Cursor> loader, Cursor cursor) {
		// Rebuilds the interface
		switch (loader.getId()) {
		// The first result creates the adapter and attaches it to the list; later results only
		// swap the cursor into the existing adapter.
		case 1:
			if(adapter==null)
			{
				adapter = new DetailRowAdapter(getActivity(), cursor);
				listView.setAdapter(adapter);
			}
			else
				adapter.swapCursor(cursor);
			break;
		}
	}
	
	/**
	 * Creates the loader for the phone numbers of the contact given in the "contactId" extra.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle extras) {
		switch (i) 
		{
		case 1:
			// The contact id is passed as a selection argument for the "?" placeholder. The null
			// projection returns every column, which bindView relies on for TYPE and NUMBER.
			return new CursorLoader(getActivity(),
					Phone.CONTENT_URI,
					null, 
			        Phone.CONTACT_ID + " = ?", 
			        new String[] { extras.getString("contactId") }, 
			        null);
		}
		// Any loader id other than 1 gets no loader.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		updateAdapter(loader, cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
	
	
	private class DetailRowAdapter extends CursorAdapter{

		public DetailRowAdapter(Context context, Cursor c) {
			// false turns off automatic requery; updated rows arrive through the loader instead.
			super(context, c, false);

		}
		
        @Override
        public void bindView(View v, Context context, Cursor c) {
        	// The phone type is shown as its raw integer, for example a mobile number's type 2 is
        	// displayed as "2".
        	int phoneType = c.getInt(c.getColumnIndex(Phone.TYPE));
        	String phoneNumber = c.getString(c.getColumnIndex(Phone.NUMBER));
        	
        	((TextView)v.findViewById(R.id.text1)).setText(phoneType+"");
        	((TextView)v.findViewById(R.id.text2)).setText(phoneNumber);
			
        }

      

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Each row inflates detail_row with no parent; bindView fills text1 and text2
			// afterwards.
			View row = LayoutInflater.from(getActivity()).
	                inflate(R.layout.detail_row, null);
			return row;
		}
	}
}
