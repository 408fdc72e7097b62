/*
 * Supplies place suggestions for an autocomplete list from Tencent's suggestion search.
 * getAutocomplete starts an asynchronous request and returns an empty list at once, so results
 * never come back through its return value. When the response arrives, the listener converts each
 * suggestion into a PlaceAutocomplete with id, title and coordinates, replaces mResultList, and
 * posts a message. The handler then calls notifyDataSetChanged so the adapter redraws with the new
 * list.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Filterable;

import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.belrazo.util.Log;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PlaceAutocompleteAdapter extends AbsPlaceAutocompleteAdapter implements Filterable {
    private final static String TAG = AbsPlaceAutocompleteAdapter.class.getSimpleName();

    /**
     * Used to build a new TencentSearch for each query.
     */
    private Context context;

    public PlaceAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    public ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence query) {
        // The anonymous listener needs the outer instance to construct the inner PlaceAutocomplete
        // class and to assign mResultList.
        final PlaceAutocompleteAdapter self = this;

        SuggestionParam param = new SuggestionParam();
        param.keyword(query.toString());

        TencentSearch search = new TencentSearch(this.context);

        search.suggestion(param, new HttpResponseListener() {
            @Override
            public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
                if (baseObject == null) {
                    return;
                }

                SuggestionResultObject obj = (SuggestionResultObject) baseObject;
                List<SuggestionResultObject.SuggestionData> suggestions = obj.data;

                ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();
                for (SuggestionResultObject.SuggestionData data : suggestions) {
                    PlaceAutocomplete p = self.new PlaceAutocomplete();
                    p.placeId = data.id;
                    p.description = data.title;
                    p.latitude = data.location.lat;
                    p.longitude = data.location.lng;

                    resultList.add(p);
                }

                // Replaces the whole list; a failed or empty response leaves the previous list in
                // place.
                self.mResultList = resultList;
                // The message code 1 is not read by handleMessage; any message triggers a refresh.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e(TAG, "getAutocomplete onFailure");
            }
        });

        // Always empty: the real results arrive later through mResultList and the handler.
        return new ArrayList<PlaceAutocomplete>();
    }

    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates the
     * adapter, so notifyDataSetChanged runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            notifyDataSetChanged();
        }
    };
}
