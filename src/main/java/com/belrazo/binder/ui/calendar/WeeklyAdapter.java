package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.sdk.R;

/**
 * The seven weekdays of a weekly repeat, each with a check mark when chosen.
 */
public class WeeklyAdapter extends FilterableArrayAdapter<RepeatFragment.Item> {

    public WeeklyAdapter(Context context) {
        super(context);
    }

    static class ViewHolder {
        TextView title;
        ImageView check;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        RepeatFragment.Item item = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(item.title);
        holder.check.setVisibility(item.isSelect ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.layout_weekly, null);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.check = (ImageView) view.findViewById(R.id.iv_check);
        view.setTag(holder);
        return view;
    }
}
