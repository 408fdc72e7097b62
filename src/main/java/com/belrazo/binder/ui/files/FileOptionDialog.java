/*
 * Shows a list of file actions in a dialog anchored to the bottom of the screen. newInstance
 * stores seven boolean flags in the arguments Bundle. onCreateView reads those flags to choose
 * which rows exist, and the adapter reads the enable flags again for each row to grey out disabled
 * ones. Each row's item id is its ITEM_ constant, so that id, not the position, identifies the
 * action when some rows are left out. A click dismisses the dialog and then goes to the listener
 * given to setOnItemClickListener. Window width and placement differ between tablets and phones.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

public class FileOptionDialog extends DialogFragment {

    /**
     * Bundle keys written by newInstance and read back through getArguments; the read sites treat
     * missing arguments as all false.
     */
    public static final String ARG_ENABLE_ADD_FILE = "enableAddFile";
    public static final String ARG_ENABLE_NEW_FOLDER = "enableNewFolder";
    public static final String ARG_ENABLE_SELECT_FILES = "enableSelectFiles";
    public static final String ARG_ENABLE_SELECT_ALL_FILES = "enableSelectAllFiles";
    public static final String ARG_SHOW_ADD_FILE = "showAddFile";
    public static final String ARG_SHOW_NEW_FOLDER = "showNewFolder";
    public static final String ARG_IS_FILES_VIEW = "isFilesView";

    /**
     * Keys of the SparseIntArray built in onCreateView and item ids returned by the adapter.
     * SparseIntArray keeps keys ascending, so rows always appear in this numeric order.
     */
    public static final int ITEM_ADD_FILE = 0;
    public static final int ITEM_NEW_FOLDER = 1;
    public static final int ITEM_SELECT_FILES = 2;
    public static final int ITEM_SELECT_ALL_FILES = 3;

    private ListView listView;

    /**
     * Stays null unless setOnItemClickListener is called, and then clicks only dismiss. It is not
     * stored in the arguments Bundle, so it is null again in a fragment the framework recreates.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * The enable flags decide whether a row is clickable. The show flags apply only to add file
     * and new folder. isFilesView switches between file rows and page rows.
     */
    public static FileOptionDialog newInstance(boolean enableAddFile, boolean enableNewFolder,
            boolean enableSelectFiles, boolean enableSelectAllFiles, boolean showAddFile,
            boolean showNewFolder, boolean isFilesView) {
        FileOptionDialog dialog = new FileOptionDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ENABLE_ADD_FILE, enableAddFile);
        args.putBoolean(ARG_ENABLE_NEW_FOLDER, enableNewFolder);
        args.putBoolean(ARG_ENABLE_SELECT_FILES, enableSelectFiles);
        args.putBoolean(ARG_ENABLE_SELECT_ALL_FILES, enableSelectAllFiles);
        args.putBoolean(ARG_SHOW_ADD_FILE, showAddFile);
        args.putBoolean(ARG_SHOW_NEW_FOLDER, showNewFolder);
        args.putBoolean(ARG_IS_FILES_VIEW, isFilesView);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = getDialog().getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Fraction of darkening applied behind the dialog while it is open.
        lp.dimAmount = 0.6f;
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            // A raw pixel width, so the dialog's physical size varies with screen density on
            // tablets.
            lp.width = 600;
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        // The transparent window background leaves only the inflated layout's own background
        // visible.
        win.setBackgroundDrawableResource(android.R.color.transparent);
        win.setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mx_file_option_dialog, container, false);
        this.listView = (ListView) root.findViewById(android.R.id.list);
        SparseIntArray items = new SparseIntArray();

        // Add file and new folder appear only when both their show and enable flags are true. Such
        // rows are therefore never greyed out.
        boolean showAddFile =
                super.getArguments() == null ? false : getArguments().getBoolean(ARG_SHOW_ADD_FILE);
        if (showAddFile && isAddFileEnabled()) {
            items.put(ITEM_ADD_FILE, R.string.Add_File);
        }
        boolean showNewFolder =
                super.getArguments() == null ? false : getArguments().getBoolean(ARG_SHOW_NEW_FOLDER);
        if (showNewFolder && isNewFolderEnabled()) {
            items.put(ITEM_NEW_FOLDER, R.string.New_Folder);
        }

        boolean isFilesView = super.getArguments() == null ? false : getArguments().getBoolean(ARG_IS_FILES_VIEW);
        // Files view adds a select row only if it is enabled. For example, with both select flags
        // true and add file hidden, the items are {2, 3}, placed at positions 0 and 1.
        if (isFilesView) {
            if (isSelectFilesEnabled()) {
                items.put(ITEM_SELECT_FILES, R.string.Select_Files);
            }
            if (isSelectAllFilesEnabled()) {
                items.put(ITEM_SELECT_ALL_FILES, R.string.Select_All_Files);
            }
        } else {
            // Page rows are added whatever their enable flags, so these two are the only rows the
            // adapter can show disabled.
            items.put(ITEM_SELECT_FILES, R.string.Select_Pages);
            items.put(ITEM_SELECT_ALL_FILES, R.string.Select_All_Pages);
        }

        final FileOptionAdapter adapter = new FileOptionAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog dismisses before the listener runs, so the listener sees it already
                // closing. The position passed on counts only the rows actually shown.
                dismiss();

                if (itemClickListener != null)
                    itemClickListener.onItemClick(parent, view, position, id);
            }
        });
        Window win = getDialog().getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            win.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            // With BOTTOM gravity, y lifts the window up from the bottom edge by the action bar
            // height.
            lp.y = ApplicationDelegate.getDimen(R.dimen.action_bar_height);
        } else {
            win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        win.setAttributes(lp);
        return root;
    }

    /**
     * Each of these four helpers returns false when no arguments were set, and otherwise returns
     * the stored flag, which is false if the key is absent.
     */
    private boolean isAddFileEnabled() {
        if (getArguments() == null)
            return false;
        return getArguments().getBoolean(ARG_ENABLE_ADD_FILE);
    }

    private boolean isNewFolderEnabled() {
        if (getArguments() == null)
            return false;
        return getArguments().getBoolean(ARG_ENABLE_NEW_FOLDER);
    }

    private boolean isSelectFilesEnabled() {
        if (getArguments() == null)
            return false;
        return getArguments().getBoolean(ARG_ENABLE_SELECT_FILES);
    }

    private boolean isSelectAllFilesEnabled() {
        if (super.getArguments() == null)
            return false;
        return getArguments().getBoolean(ARG_ENABLE_SELECT_ALL_FILES);
    }

    /**
     * Holds the row labels as ArrayAdapter strings. A parallel itemIds array maps each position
     * back to its ITEM_ constant.
     */
    final class FileOptionAdapter extends ArrayAdapter<String> {
        private final int[] itemIds;
        private FileOptionDialog dialog;

        public FileOptionAdapter(Context context, SparseIntArray values) {
            super(context, R.layout.mx_item_file_option);
            dialog = FileOptionDialog.this;
            // Both loops walk the same indices, so itemIds[i] and the i-th label describe the same
            // row.
            int cnt = values.size();
            itemIds = new int[cnt];
            for (int i = 0; i < cnt; i++) {
                itemIds[i] = values.keyAt(i);
            }
            for (int i = 0; i < cnt; i++) {
                add(context.getString(values.valueAt(i)));
            }
        }

        @Override
        public long getItemId(int position) {
            // Returns the ITEM_ constant rather than the position. getView and isEnabled both
            // switch on this value.
            return itemIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused as is, so the icon, text and enabled state below must
            // all be reset on each call.
            View root = convertView;
            if (root == null) {
                root = LayoutInflater.from(getContext()).inflate(R.layout.mx_item_file_option,
                        parent, false);
            }

            ImageButton icon = (ImageButton) root.findViewById(R.id.icon);
            int drawableId = 0;
            switch ((int) getItemId(position)) {
            case ITEM_ADD_FILE:
                drawableId = R.drawable.mx_selector_file_menu_add;
                break;
            case ITEM_NEW_FOLDER:
                drawableId = R.drawable.mx_selector_file_menu_addfolder;
                break;
            case ITEM_SELECT_FILES:
                drawableId = R.drawable.mx_files_menu_select_selector;
                break;
            case ITEM_SELECT_ALL_FILES:
                drawableId = R.drawable.mx_files_menu_selectall_selector;
                break;
            }
            icon.setImageResource(drawableId);
            // The icon and the text both take the row's enabled state, so a disabled row looks
            // greyed out as a whole.
            icon.setEnabled(isEnabled(position));

            TextView text = (TextView) root.findViewById(R.id.text);
            text.setText(getItem(position));
            text.setEnabled(isEnabled(position));

            return root;
        }

        @Override
        public boolean isEnabled(int position) {
            boolean enabled = false;
            switch ((int) getItemId(position)) {
            case ITEM_ADD_FILE:
                enabled = dialog.isAddFileEnabled();
                break;
            case ITEM_NEW_FOLDER:
                enabled = dialog.isNewFolderEnabled();
                break;
            case ITEM_SELECT_FILES:
                enabled = dialog.isSelectFilesEnabled();
                break;
            case ITEM_SELECT_ALL_FILES:
                enabled = dialog.isSelectAllFilesEnabled();
                break;
            default:
                // Falls back to ArrayAdapter's default for any id outside the four known
                // constants.
                enabled = super.isEnabled(position);
                break;
            }
            return enabled;
        }
    }
}
