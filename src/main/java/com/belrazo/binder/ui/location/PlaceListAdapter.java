/*
 * Shows places as rows for both the nearby list and the search results. newView inflates a row and
 * attaches a ViewHolder as its tag; bindView fetches the item at the position and lets the holder
 * fill the texts. The row whose index equals selectPosition gets the check mark; the fragment sets
 * that field, and only a redraw such as notifyDataSetChanged shows the change.
 */
package com.belrazo.binder.ui.location;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.sdk.R;

public class PlaceListAdapter extends EnhancedArrayAdapter<MXPlace> {

    /**
     * Zero means the first row is marked until the fragment picks another.
     */
    public int selectPosition = 0;

    public PlaceListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup root, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.map_place_list_item, null);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View v, Context context, int pos) {
        ViewHolder holder = (ViewHolder)v.getTag();
        MXPlace place = super.getItem(pos);
        holder.bind(context, place, pos);
    }

    public class ViewHolder {
        private PlaceListAdapter adapter;
        public TextView titleTv;
        public TextView addressTv;
        public ImageView selectIv;
        public Space space;

        public ViewHolder(View view) {
            this.adapter = PlaceListAdapter.this;
            titleTv = (TextView)view.findViewById(R.id.map_title);
            addressTv = (TextView)view.findViewById(R.id.map_address);
            selectIv = (ImageView)view.findViewById(R.id.map_select_iv);
            space = (Space)view.findViewById(R.id.map_space);
        }

        public void bind(Context context, MXPlace item, int position) {
            String title = item.getTitle();
            String address = item.getAddress();

            // Three cases: both empty shows a bracketed location label alone; address only moves
            // the address into the title line; otherwise title and address lines both show, even
            // when the address is empty.
            if(TextUtils.isEmpty(title) && TextUtils.isEmpty(address)) {
                titleTv.setText("[" + context.getString(R.string.Location) + "]");
                space.setVisibility(View.GONE);
                addressTv.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(address)) {
                titleTv.setText(address);
                space.setVisibility(View.GONE);
                addressTv.setVisibility(View.GONE);
            } else {
                titleTv.setText(title);
                addressTv.setText(address);
                space.setVisibility(View.VISIBLE);
                addressTv.setVisibility(View.VISIBLE);
            }
            int selectPosition = adapter.selectPosition;
            // INVISIBLE rather than GONE keeps the icon's space, so row layouts stay aligned.
            selectIv.setVisibility(position == selectPosition ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
