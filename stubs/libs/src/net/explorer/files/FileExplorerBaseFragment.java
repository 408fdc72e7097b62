/*
 * Stands in for net.explorer.files.FileExplorerBaseFragment of the file explorer library (not
 * served by any registry): a list of the device's shared storage to open folders in and pick
 * files from; the listener hears each change of the picked files.
 */
package net.explorer.files;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class FileExplorerBaseFragment extends Fragment {

    public interface OnFilesSelectedListener {
        void selected(ArrayList<FileInfo> files);
    }

    protected FileViewInteractionHub mFileViewInteractionHub;
    /** Whether back always leaves the screen instead of going up a folder. */
    protected boolean mBackspaceExit;
    private OnFilesSelectedListener listener;
    private ArrayAdapter<String> adapter;
    private final List<FileInfo> shown = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener((parent, view, position, id) -> {
            mFileViewInteractionHub.onItemTapped(shown.get(position));
            refresh((ListView) parent);
            if (listener != null) {
                listener.selected(mFileViewInteractionHub.getSelectedFiles());
            }
        });
        mFileViewInteractionHub = new FileViewInteractionHub(Environment.getExternalStorageDirectory());
        mFileViewInteractionHub.onFolderChanged = () -> refresh(list);
        refresh(list);
        return list;
    }

    private void refresh(ListView list) {
        shown.clear();
        shown.addAll(mFileViewInteractionHub.list());
        adapter.clear();
        for (int i = 0; i < shown.size(); i++) {
            FileInfo info = shown.get(i);
            adapter.add(info.isDir ? info.name + "/" : info.name);
        }
        adapter.notifyDataSetChanged();
        for (int i = 0; i < shown.size(); i++) {
            list.setItemChecked(i, mFileViewInteractionHub.isSelected(shown.get(i)));
        }
    }

    public void startSelectFiles(OnFilesSelectedListener listener) {
        this.listener = listener;
    }
}
