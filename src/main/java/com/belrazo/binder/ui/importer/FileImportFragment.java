/*
 * Shows a row of add-file choices in a horizontal RecyclerView, optionally as a dialog anchored to
 * the bottom of the screen. The presenter is created in onCreate from the binder id and
 * REQUEST_FROM arguments, attached in onViewCreated, detached in onDestroyView and cleaned up in
 * onDestroy, and it pushes entries back through setListItems. setListItems sorts them by id and
 * maps each to an AddFileEntry with an icon and label. It then appends extra entries taken from a
 * meet session or chat controller config. Clicks go through AddFileClickListener, which puts the
 * current folder into the fragment arguments and then opens a popup menu or posts an ActionEvent
 * before calling OnFileImportEntryListener.
 */
package com.belrazo.binder.ui.importer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

/**
 * Add File View - implementation
 */

public class FileImportFragment extends DialogFragment implements FileImportView {

    /**
     * Argument key for the binder id; newInstance leaves it out when the id is empty, so
     * getCurrentBinderId then returns null.
     */
    public static final String ARG_CURRENT_BINDER_ID = "current_binder_id";

    /**
     * Created in onCreate and set to null in onDestroy, so every later use is guarded by a null
     * check.
     */
    private FileImportPresenter presenter;

    private RecyclerView recyclerView;
    private FileImportListAdapter adapter;

    /**
     * Set from outside through setCurrentFolder and read on each click, when a copy is attached to
     * the arguments.
     */
    private BinderFolder currentFolder = null;

    /**
     * Held only in this field and not in the arguments bundle; clicks skip the callback while it
     * is null.
     */
    private OnFileImportEntryListener listener;

    /**
     * Filled in by buildExtraEntries from the controller lookup and left null when the lookup
     * finds nothing.
     */
    private ChatControllerImpl chatController = null;
    private MeetSessionControllerImpl meetSessionController = null;

    /**
     * Orders entries by ascending id and puts a null entry before a non-null one; for ids 21, 0
     * and 5 the result is 0, 5, 21.
     */
    private final Comparator<FileImportEntry> entryComparator = new Comparator<FileImportEntry>() {
        @Override
        public int compare(FileImportEntry lhs, FileImportEntry rhs) {
            if (lhs == null) {
                return -1;
            } else if (rhs == null) {
                return 1;
            }

            if (lhs.getId() > rhs.getId()) {
                return 1;
            } else if (lhs.getId() < rhs.getId()) {
                return -1;
            }

            int l = lhs.getId();
            int r = rhs.getId();
            return 0;
        }
    };

    /**
     * Stores the dialog flag in the arguments, and the binder id only when it is non-empty; the
     * listener is set directly on the instance.
     */
    public static FileImportFragment newInstance(OnFileImportEntryListener fileImportEntryListener, @NonNull String curBinderId, boolean showAsDialog) {
        FileImportFragment dialog = new FileImportFragment();
        dialog.setOnFileImportEntryListener(fileImportEntryListener);

        Bundle bundle = new Bundle();
        bundle.putBoolean("show_as_dialog", showAsDialog);
        if (!TextUtils.isEmpty(curBinderId)) {
            bundle.putString(ARG_CURRENT_BINDER_ID, curBinderId);
        }

        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, for the untitled style and theme
        // to take effect.
        if (isShowAsDialog()) {
            int style = STYLE_NO_TITLE, theme = android.R.style.Theme_Holo_Light_Dialog;
            setStyle(style, theme);
        }

        // Reads REQUEST_FROM straight from the arguments, so arguments must be set, as newInstance
        // does; newInstance does not put this key itself.
        String requestFrom = super.getArguments().getString("REQUEST_FROM");
        // The presenter only registers for preference changes at this point; entries load once the
        // view is attached.
        presenter = new FileImportPresenterImpl(ApplicationDelegate.getContext(), getCurrentBinderId(), requestFrom);
        presenter.initialize(requestFrom);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isShowAsDialog()) {
            // getDialog is only non-null when the fragment is shown as a dialog, which the flag
            // guards.
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.6f;
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width window whose height
            // fits the row.
            params.width = -1;
            params.height = -2;

            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(R.style.DialogAnimation);
        }
        // On each start the list scrolls back to its first entry after a 600 ms delay.
        if (recyclerView != null)
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(0);
                }
            }, 600);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.fragment_file_import, viewgroup, false);
        if (isShowAsDialog()) {
            Window window = getDialog().getWindow();
            // Anchors the dialog window to the bottom edge and centers it horizontally.
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams windowparams = window.getAttributes();
            window.setAttributes(windowparams);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.add_file_recyclerView);

        // The horizontal LinearLayoutManager lays the entries out as one scrolling row.
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        // The adapter has to exist before the presenter attaches: with no binder id the presenter
        // calls setListItems at once, and that method does nothing while the adapter is null.
        adapter = new FileImportListAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        if (null != presenter) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onDestroyView() {
        // Detaches the view first, so presenter reloads that happen later no longer reach a
        // destroyed view.
        if (null != presenter) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (null != presenter) {
            // Cleanup releases the binder interactor and the preference listener; nulling the
            // field makes the later guards skip.
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void setListItems(List<FileImportEntry> itemlist) {
        // Sorts the caller's list in place; the presenter passes its own selection list, so that
        // list's order changes too.
        Collections.sort(itemlist, entryComparator);
        if (null != adapter) {
            List<AddFileEntry> entries = new ArrayList<>(itemlist.size());
            for (FileImportEntry entry : itemlist) {
                int entryId = entry.getId();
                int iconResId = AddFileManager.UIConfig.getIconResId(entryId);
                int labelResId = AddFileManager.UIConfig.getLabelResId(entryId);
                // Each built-in entry gets a click listener bound to its id, and its icon and
                // label come from the id-keyed tables in AddFileManager.UIConfig.
                entries.add(new AddFileEntry(entryId, ApplicationDelegate.getString(labelResId), iconResId, new AddFileClickListener(entryId)));
            }
            // Extra entries are appended after the sort, so they always follow the built-in ones.
            entries.addAll(buildExtraEntries());
            // setEntries does not notify the adapter, so the explicit notifyDataSetChanged is what
            // redraws the row.
            adapter.setEntries(entries.toArray(new AddFileEntry[0]));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showError(String error) {

    }

    /**
     * Show progress indication ui
     */
    @Override
    public void showProgress() {

    }

    /**
     * Hide progress indication ui
     */
    @Override
    public void hideProgress() {

    }

    /**
     * Only stored here; it takes effect on the next entry click.
     */
    public void setCurrentFolder(BinderFolder bf) {
        currentFolder = bf;
    }

    public void setOnFileImportEntryListener(OnFileImportEntryListener l) {
        listener = l;
    }

    private boolean isShowAsDialog() {
        // Returns false when no arguments were set.
        return super.getArguments() != null && super.getArguments().getBoolean("show_as_dialog");
    }

    private String getCurrentBinderId() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString(ARG_CURRENT_BINDER_ID);
    }

    private List<AddFileEntry> buildExtraEntries() {
        List<AddFileEntry> entrylist = new ArrayList<>();
        List<ChatConfig.AddFileEntry> extraEntries = null;
        // Inside a live meet the extras come from the meet session controller, looked up by meet
        // id; otherwise they come from the chat controller for the current binder id. When neither
        // lookup applies or succeeds, the returned list is empty.
        boolean isInMeetSession = getParentFragment() instanceof LiveMeetFragment;
        if (isInMeetSession) {
            this.meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (null != meetSessionController) {
                extraEntries = meetSessionController.getMeetSessionConfig().getExtraAddFileEntries();
            }
        } else {
            if (!TextUtils.isEmpty(getCurrentBinderId())) {
                this.chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getCurrentBinderId(), "ChatController");
                if (chatController != null && chatController.getChatConfig() != null && chatController.getChatConfig().getExtraAddFileEntries() != null) {
                    extraEntries = chatController.getChatConfig().getExtraAddFileEntries();
                }
            }
        }

        if (null != extraEntries) {
            AddFileEntry entry;
            for (ChatConfig.AddFileEntry e : extraEntries) {
                // Null items in the configured list are skipped, and the rest keep their own
                // label, icon and click listener.
                if (null != e) {
                    entry = new AddFileEntry(getString(e.getLabelStringRes()),
                            e.getIconDrawableRes(), e.getOnClickListener());

                    entrylist.add(entry);
                }
            }
        }
        return entrylist;
    }

    public void scrollToFirstItem() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Click handler for one built-in entry; it writes into the fragment's own arguments bundle,
     * and that same shared bundle is what the listener receives.
     */
    final class AddFileClickListener implements View.OnClickListener {
        private final int entryId;

        AddFileClickListener(int id) {
            this.entryId = id;
        }

        @Override
        public final void onClick(final View view) {
            Bundle bundle = getArguments();

            // Drops the folder left by a previous click first, so a folder that is now null leaves
            // no stale value behind.
            if (bundle.containsKey("BinderFolderVO")) {
                bundle.remove("BinderFolderVO");
            }

            if (currentFolder != null) {
                BinderFolderVO folderVO = new BinderFolderVO();
                folderVO.copyFrom(currentFolder);
                bundle.putParcelable("BinderFolderVO", Parcels.wrap(folderVO));
            }

            // Entries 2 and 3 open a popup menu and return. The listener is then called from the
            // menu with a menu-specific id instead of the entry id: 16 or 17 for the first menu's
            // two items, 18 or 19 for the second's, and 0 for any other item.
            if (entryId == 2) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Posts event 120 with the fragment arguments before notifying the
                        // listener.
                        ActionEvent event = new ActionEvent(120);
                        event.setArguments(getOuterFragment().getArguments());
                        BusProvider.getInstance().post(event);
                        if (getOuterFragment().listener != null) {
                            int clickId = 0;
                            if (item.getItemId() == R.id.photo) {
                                clickId = 16;
                            } else if (item.getItemId() == R.id.video) {
                                clickId = 17;
                            }
                            getOuterFragment().listener.onFileEntryClick(clickId, view, getOuterFragment().getArguments());
                        }
                        // Returning false reports the menu item as not consumed.
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.menu_addview_gallery);
                popupMenu.show();
                return;
            } else if (entryId == 3) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        ActionEvent event = new ActionEvent(120);
                        event.setArguments(getOuterFragment().getArguments());
                        BusProvider.getInstance().post(event);
                        if (getOuterFragment().listener != null) {
                            int clickId = 0;
                            if (item.getItemId() == R.id.take_photo) {
                                clickId = 18;
                            } else if (item.getItemId() == R.id.take_video) {
                                clickId = 19;
                            }
                            getOuterFragment().listener.onFileEntryClick(clickId, view, getOuterFragment().getArguments());
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.menu_addview_camera);
                popupMenu.show();
                return;
            } else if (entryId == 21) {
                // Entry 21 passes the presenter's full entry list, converted to a string, in the
                // bundle and posts no event.
                bundle.putString("available-entries", RepositoriesFragment.entries2String(presenter.getAvailableEntries()));
            } else {
                // Any other entry posts event 120 with the bundle before the listener call below.
                ActionEvent event = new ActionEvent(120);
                event.setArguments(bundle);
                BusProvider.getInstance().post(event);
            }

            // For entries other than 2 and 3, the listener receives the entry id itself.
            if (listener != null) {
                listener.onFileEntryClick(this.entryId, view, bundle);
            }
        }

        /**
         * Lets the anonymous menu listeners reach the fragment's arguments and listener.
         */
        final FileImportFragment getOuterFragment() {
            return FileImportFragment.this;
        }
    }

    /**
     * Implemented by the host to handle a chosen entry, given its id, the clicked view and the
     * argument bundle.
     */
    public interface OnFileImportEntryListener {
        void onFileEntryClick(int entryId, View view, Bundle extra);
    }
}
