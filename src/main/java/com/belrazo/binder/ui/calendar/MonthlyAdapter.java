/*
 * Renders RepeatFragment.Item entries as square cells sized from the width given to the
 * constructor. Selected items get the org branding color with white text; all others get a white
 * background with black text.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public class MonthlyAdapter extends FilterableArrayAdapter<RepeatFragment.Item> {

    private int width = 0;
    private int height = 0;

    public MonthlyAdapter(Context context, int width) {
        super(context);
        // The height is set to the same value as the width so each cell is square; for example, 96
        // gives a 96 by 96 cell.
        this.width = width;
        this.height = width;
    }

    public static class ViewHolder {
        public TextView title;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        RepeatFragment.Item item = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.title.setText(item.title);

        // Both branches set the background and the text color, so a cell never keeps colors left
        // over from the other state.
        if (item.isSelect){
            holder.title.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            holder.title.setBackgroundResource(R.color.white);
            holder.title.setTextColor(context.getResources().getColor(R.color.color_black));
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder();

        View view = View.inflate(parent.getContext(), R.layout.layout_monthly, null);
        holder.title = (TextView) view.findViewById(R.id.title);
        view.setTag(holder);

        // LinearLayout.LayoutParams is used, so the title's parent in layout_monthly must be a
        // LinearLayout for the size to apply.
        holder.title.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return view;
    }

}
