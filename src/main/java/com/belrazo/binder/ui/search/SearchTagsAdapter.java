/*
 * Shows SearchTag items as rows with an icon and a title, using the base adapter's split between
 * newView and bindView. newView inflates the tag layout and keeps its two views in a ViewHolder
 * stored as the tag, and bindView fills them for the tag at the position. Row ids come from each
 * tag's own id.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.vo.SearchTag;
import com.belrazo.sdk.R;

public class SearchTagsAdapter extends EnhancedArrayAdapter<SearchTag> {

    private static class ViewHolder {
        ImageView icon;
        TextView titleText;
    }

    public SearchTagsAdapter(Context context) {

        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {

        // Assumes the view was made by newView, so its tag is a ViewHolder.
        SearchTag tag = super.getItem(position);
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        viewHolder.icon.setImageResource(tag.getIconResId());
        viewHolder.titleText.setText(tag.getTitle());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.layout_search_tag, null);
        ViewHolder wrapper = new ViewHolder();

        wrapper.icon = (ImageView) view.findViewById(R.id.avatar);
        wrapper.titleText = (TextView) view.findViewById(R.id.tv_title);
        view.findViewById(R.id.tv_subtitle);

        view.setTag(wrapper);
        return view;
    }

    /**
     * Ids come from the tag rather than the position, so an id follows its item when the list is
     * reordered.
     */
    @Override
    public long getItemId(int position) {

        return super.getItem(position).getId();
    }
}
