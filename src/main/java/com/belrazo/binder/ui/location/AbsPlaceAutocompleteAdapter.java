/*
 * A base adapter for place suggestions. Subclasses override getAutocomplete to query a geo
 * service. The Filter calls getAutocomplete for each typed constraint; Android runs
 * performFiltering on a worker thread and publishResults on the UI thread. publishResults stores
 * the list in mResultList and then notifies the adapter, and getCount and getItem read from that
 * list. region is only stored here, for subclasses to use in their queries.
 */
package com.belrazo.binder.ui.location;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class AbsPlaceAutocompleteAdapter
        extends ArrayAdapter<AbsPlaceAutocompleteAdapter.PlaceAutocomplete> implements Filterable {
    private static final String TAG = AbsPlaceAutocompleteAdapter.class.getSimpleName();

    public ArrayList<PlaceAutocomplete> mResultList;
    public String region = "";

    /**
     * Override this method to perform a query to the geo autocomplete API and convert the result
     * to {@link PlaceAutocomplete} objects.
     */
    public ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        // The base version returns null, which the filter treats as no results.
        return null;
    }

    public AbsPlaceAutocompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        // Before the first filter result, the list is null and the adapter reports zero rows.
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public Filter getFilter() {
        final AbsPlaceAutocompleteAdapter owner = this;
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint or null result leaves the results with count 0 and null
                // values.
                if (constraint != null) {
                    // Query the autocomplete API for the entered constraint
                    ArrayList<PlaceAutocomplete> resultList = getAutocomplete(constraint);
                    if (resultList != null) {
                        // Results
                        filterResults.values = resultList;
                        filterResults.count = resultList.size();
                    }
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (constraint != null && results != null) {
                    // When the constraint is non-null, the list is replaced even when values is
                    // null, and getCount then returns 0.
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                }
                // A count of 0 makes the adapter declare its data invalid instead of just changed.
                if (results != null && results.count > 0) {
                    // The API returned at least one result, update the data.
                    owner.notifyDataSetChanged();
                } else {
                    // The API did not return any results, invalidate the data set.
                    owner.notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Sets the autocomplete region.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Holder for autocomplete results.
     */
    public class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;
        public double latitude;
        public double longitude;

        public PlaceAutocomplete() {}

        public PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // A holder made with the no-argument constructor has no description, so this throws
            // NullPointerException.
            return description.toString();
        }
    }
}
