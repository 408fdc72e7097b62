/*
 * Shows the annotation tools as a list of rows, each with an icon, a label and an on/off switch,
 * and saves the switched-on ones when Done is tapped. onCreate reads an optional bit mask and
 * builds a presenter. onViewCreated creates and attaches the adapter, then asks the presenter to
 * load, and the presenter fills the list by calling back into setListItems. Taps only flip entries
 * in memory. Done hands the active entries to the presenter and closes the screen through
 * UIDevice.destroyAdaptiveUI.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ToolsFragment extends MXListFragment
        implements View.OnClickListener, SimpleBarConfigurationFactory, ToolsView {

    public static final String EXTRA_ANNOTATION_TOOL_CONFIG = "extra_annotation_config";

    /**
     * Bit mask of the tools to list. Both -1 (no argument) and 0 mean every loaded tool is shown.
     */
    private int toolConfig = -1;
    private ToolsPresenter presenter;

    protected ToolAdapter mListAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments must be non-null here. When the key is present but holds no int, -1 is
        // used.
        if (bundle.containsKey(EXTRA_ANNOTATION_TOOL_CONFIG)) {
            toolConfig = bundle.getInt(EXTRA_ANNOTATION_TOOL_CONFIG, -1);
        }

        // The presenter gets a context before the view exists, so onViewCreated can load at once.
        presenter = new ToolsPresenterImpl();
        presenter.initialize(getContext());
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btn_right_text) {
            // Only switched-on entries are passed, so turning every tool off reaches the presenter
            // as an empty list.
            List<ToolEntry> actives = new ArrayList<>();
            for (int i = 0, size = mListAdapter.getCount(); i < size; i++) {
                ToolEntry entry = mListAdapter.getItem(i);
                if (entry != null && entry.isActive())
                    actives.add(entry);
            }

            if (presenter != null) {
                presenter.save(actives);
            }
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean showEdit) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionbarView) {
                actionbarView.setTitle(R.string.Annotation_Tools);
                actionbarView.hideLeftButton();
                actionbarView.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // creat the root view
        mRootView = inflater.inflate(R.layout.fragment_tools, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before the presenter loads, because setListItems returns early
        // while it is null.
        createAdapter();
        super.getListView().setAdapter(mListAdapter);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches this view from the presenter before the list view is torn down.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // After cleanup the field is set to null, so the null checks in onClick and
            // onViewCreated skip it from then on.
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void setListItems(List<ToolEntry> results) {
        if (mListAdapter == null) {
            return;
        }
        if (results != null && !results.isEmpty()) {
            // An entry with id n stays only when bit n+1 of toolConfig is set. Example: toolConfig
            // 10 (binary 1010) keeps id 0 (bit 1) and id 2 (bit 3), and removes id 1 (bit 2, since
            // 4 & 10 = 0).
            if (toolConfig != -1 && toolConfig != 0) {
                Iterator<ToolEntry> it = results.iterator();
                while (it.hasNext()) {
                    ToolEntry entry = it.next();
                    // Every pass computes the same bit. The first pass that finds it clear removes
                    // the entry and leaves the loop.
                    for (int i = 1; i < 12; i++) {

                        int bit = (1 << (entry.getId() + 1)) & toolConfig;
                        if (bit == 0) {
                            // Removal goes through the iterator, because removing from the list
                            // directly during iteration would throw
                            // ConcurrentModificationException.
                            it.remove();
                            break;
                        }
                    }

                }
            }
        }
        if (results != null && !results.isEmpty()) {
            // Items are appended, and the adapter is not cleared first.
            mListAdapter.addAll(results);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (mListAdapter != null) {
            ToolEntry entry = mListAdapter.getItem(position);
            if (entry != null) {
                // Flips the switch state in memory only. Nothing is stored until Done is tapped.
                entry.setActive(!entry.isActive());

                mListAdapter.notifyDataSetChanged();

            }
        }
    }

    protected void createAdapter() {
        mListAdapter = new ToolAdapter(getActivity());
    }

    static final class ToolAdapter extends EnhancedArrayAdapter<com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry> {

        public ToolAdapter(Context context) {
            super(context);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the tool id, not the position.
            return getItem(position).getId();
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            ToolViewHolder holder = (ToolViewHolder) view.getTag();

            com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry entry = getItem(position);
            // Ids 0 to 10 each map to their own icon and label. Any other id falls to the default
            // case, which passes resource id 0 to both.
            switch (entry.getId()) {
                case 0:
                    holder.icon.setImageResource(R.drawable.annotation_pen);
                    holder.label.setText(R.string.Pen);
                    break;

                case 1:
                    holder.icon.setImageResource(R.drawable.annotation_text);
                    holder.label.setText(R.string.Text);
                    break;

                case 2:
                    holder.icon.setImageResource(R.drawable.annotation_rect);
                    holder.label.setText(R.string.Rectangle);
                    break;

                case 3:
                    holder.icon.setImageResource(R.drawable.annotation_arrow);
                    holder.label.setText(R.string.Arrow);
                    break;

                case 4:
                    holder.icon.setImageResource(R.drawable.annotation_eraser);
                    holder.label.setText(R.string.Eraser);
                    break;

                case 5:
                    holder.icon.setImageResource(R.drawable.annotation_highlight);
                    holder.label.setText(R.string.Highlight_Pen);
                    break;

                case 6:
                    holder.icon.setImageResource(R.drawable.annotation_text_speech_bubble);
                    holder.label.setText(R.string.Speech_Bubbles);
                    break;
                case 7:
                    holder.icon.setImageResource(R.drawable.annotation_image);
                    holder.label.setText(R.string.Image);
                    break;
                case 8:
                    holder.icon.setImageResource(R.drawable.annotation_oval);
                    holder.label.setText(R.string.Oval);
                    break;
                case 9:
                    holder.icon.setImageResource(R.drawable.annotation_line);
                    holder.label.setText(R.string.Line);
                    break;
                case 10:
                    holder.icon.setImageResource(R.drawable.annotation_selecttool);
                    holder.label.setText(R.string.Select_Tool);
                    break;

                default:
                    holder.icon.setImageResource(0);
                    holder.label.setText(0);
                    break;
            }
            // The switch always mirrors the entry, so a reused row shows the state of its current
            // item.
            holder.switchView.setChecked(entry.isActive());
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int itemType) {
            // The row is inflated without a parent and given a holder in its tag, which bindView
            // reads back.
            View view = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            view.setTag(new ToolViewHolder(view));
            return view;
        }

        static final class ToolViewHolder {

            public ImageView icon;

            public TextView label;

            public SwitchCompat switchView;

            public ToolViewHolder(View view) {
                this.icon = (ImageView) view.findViewById(R.id.icon);
                this.label = (TextView) view.findViewById(R.id.text);
                this.switchView = (SwitchCompat) view.findViewById(R.id.switch_app_state);
            }
        }
    }

}
