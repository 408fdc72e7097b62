/*
 * Shows a list of import entries whose active flags the user can toggle, then saves them. The
 * entries arrive in the fragment arguments as a string like "3=true;7=false", produced by
 * entries2String and read back by parseEntries. onCreate builds the presenter from the parsed
 * list. onViewCreated then creates the adapter and calls the presenter, which pushes the items
 * back through setListItems. Tapping a row flips its flag in place. The Done button passes every
 * adapter item to the presenter's save and then tears down the adaptive UI; the presenter is
 * released in onDestroy.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class RepositoriesFragment extends MXListFragment
        implements View.OnClickListener, SimpleBarConfigurationFactory, RepositoriesView {
    /**
     * arguments key
     */
    public static final String ARG_KEY_AVAILABLE_ENTRIES = "available-entries";

    /**
     * presenter
     */
    private RepositoriesPresenter presenter;

    /**
     * entry adapter
     */
    private EntryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parse entries from arguments
        Bundle args = super.getArguments();
        // A missing or empty string gives an empty list instead of being parsed.
        String entries = args.getString(ARG_KEY_AVAILABLE_ENTRIES);
        List<FileImportEntry> items;
        if (TextUtils.isEmpty(entries)) {
            items = new ArrayList<>(0);
        } else {
            items = parseEntries(entries);
        }
        // The presenter exists before the view; it only delivers items once onViewCreated calls
        // onViewCreate.
        presenter = new RepositoriesPresenterImpl(ApplicationDelegate.getContext(), items);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right text button is the Done button set up in getBarConfiguration.
        if (id == R.id.btn_right_text) {
            // Active and inactive items are both collected, so the saved states record rows
            // switched off as well as on.
            List<FileImportEntry> items = new ArrayList<>();
            int count = adapter.getCount();
            FileImportEntry item;
            for (int index = 0; index < count; index++) {
                item = adapter.getItem(index);
                if (item != null) {
                    items.add(item);
                }
            }
            if (presenter != null) {
                presenter.save(items);
            }
            // This runs after save, so the states are written before the adaptive UI is destroyed.
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void setListItems(List<FileImportEntry> items) {
        // Null or empty lists leave the adapter unchanged; other lists are appended to whatever it
        // already holds.
        if (items != null && !items.isEmpty()) {
            adapter.addAll(items);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean portrait) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView view) {
                view.setTitle(R.string.Repositories);
                view.hideLeftButton();
                view.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_repositories, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created here, so setListItems, onClick and row clicks depend on the view
        // having been created.
        adapter = new EntryAdapter(getActivity());

        ListView listView = super.getListView();
        listView.setAdapter(adapter);
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Nulling the presenter makes later null checks skip it.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (adapter != null) {
            FileImportEntry item = adapter.getItem(position);
            if (item != null) {
                // The entry object is changed in place, and the notify call redraws its row.
                item.setActive(!item.isActive());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each entry becomes "id=active", with ";" only between entries, so ids 3 (active) and 7
     * (inactive) give "3=true;7=false" and an empty list gives "". The builder starts at 8
     * characters per entry.
     */
    public static String entries2String(@NonNull List<FileImportEntry> entries) {
        int size = entries.size();
        StringBuilder builder = new StringBuilder(size << 3);
        int index = 0;
        for (FileImportEntry item : entries) {
            builder.append(String.valueOf(item.getId()));
            builder.append("=");
            builder.append(String.valueOf(item.isActive()));
            index++;
            if (index != size) {
                builder.append(";");
            }
        }
        return builder.toString();
    }

    /**
     * Pieces that do not split into exactly two parts are dropped, for example "5" or "". A
     * non-numeric id throws NumberFormatException. Boolean.valueOf yields true only for "true" in
     * any case. Cloud storage ids get the colour filter turned off, which selects the second row
     * type.
     */
    private static List<FileImportEntry> parseEntries(@NonNull String value) {
        String[] keyValuePairs = value.split(";");
        List<FileImportEntry> entries = new ArrayList<>(keyValuePairs.length);
        for (String pair : keyValuePairs) {
            String[] keyValue = pair.split("=");
            if (keyValue.length == 2) {
                int id = Integer.valueOf(keyValue[0]);
                FileImportEntry entry = new FileImportEntry(id, Boolean.valueOf(keyValue[1]));
                if (AddFileManager.isCloudStorageEntry(id)) {
                    entry.setColorFilter(false);
                }
                entries.add(entry);
            }
        }
        return entries;
    }

    static final class EntryAdapter extends EnhancedArrayAdapter<FileImportEntry> {
        EntryAdapter(Context context) {
            super(context);
        }

        @Override
        public long getItemId(int position) {
            // The entry id serves as the row id.
            return getItem(position).getId();
        }

        @Override
        protected void bindView(View view, Context ctx, int position) {
            // The holder is the one attached in newView.
            AddFileManager.EntryViewHolder vh = (AddFileManager.EntryViewHolder) view.getTag();
            vh.bind(getItem(position));
        }

        @Override
        public int getItemViewType(int position) {
            // 0: row with color filter, 1: row without color filter
            return getItem(position).isColorFilter() ? 0 : 1;
        }

        @Override
        protected View newView(Context ctx, int position, ViewGroup parent, int viewType) {
            View convertView;
            // Type 0 inflates the colour-filtered row; anything else inflates the plain row. In
            // both cases a holder is stored in the tag for bindView.
            if (getItemViewType(position) == 0) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.row_app, null);
            } else {
                convertView =
                        LayoutInflater.from(ctx).inflate(R.layout.row_app_no_colorfilter, null);
            }
            convertView.setTag(new AddFileManager.EntryViewHolder(convertView));
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two values returned by getItemViewType.
            return 2;
        }
    }
}
