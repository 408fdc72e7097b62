/*
 * Builds the list of annotation tools and records which ones are switched on. The record lives in
 * private SharedPreferences named annotation_tools, under the key ids, as semicolon-joined tool
 * ids. load offers every tool whose default flag is true, all off at first, and then switches on
 * the ids found in the stored string. When nothing is stored, it falls back to a built-in set.
 * save writes the ids of the active entries back. initialize must supply the context before load
 * or save, and cleanup clears it.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ToolsInteractorImpl implements ToolsInteractor {

    private static final String TAG = "ToolsInteractorImpl";

    private static final String PREF_NAME = "annotation_tools";

    /**
     * Static and shared by every instance. Each constructor puts the same eleven keys with the
     * same values, so repeated construction leaves it unchanged.
     */
    private static SparseBooleanArray defaultStates = new SparseBooleanArray();

    private Context context;

    private List<ToolEntry> tools = new ArrayList<>();


    // A list of tools defaults, the boolean value: false is for disable by default, while true
    // for enable by default.
    public ToolsInteractorImpl() {
        defaultStates.put(0, true);
        defaultStates.put(1, true);
        defaultStates.put(2, true);
        defaultStates.put(3, true);
        defaultStates.put(4, true);
        defaultStates.put(5, true);
        defaultStates.put(6, true);
        defaultStates.put(7, true);
        defaultStates.put(8, true);
        defaultStates.put(9, true);
        defaultStates.put(10, true);
    }

    @Override
    public void initialize(Context context) {
        this.context = context;
    }

    @Override
    public List<ToolEntry> load() {
        List<ToolEntry> results = new ArrayList<>();
        // SparseBooleanArray keeps its keys sorted, so the result is in id order from 0 to 10,
        // whatever order the stored ids have.
        for (int i = 0; i < defaultStates.size(); i++) {
            int key = defaultStates.keyAt(i);
            boolean elem = defaultStates.get(key);
            if (elem == true) {
                results.add(new ToolEntry(defaultStates.keyAt(i), false));
            }
        }

        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            String strIds = prefs.getString("ids", "");
            // Nothing is stored yet, so the default active set is ids 3, 2, 0, 1 and 4, giving
            // "3;2;0;1;4;".
            if (TextUtils.isEmpty(strIds) == true) {
                StringBuffer sb = new StringBuffer();
                sb.append(3).append(";");
                sb.append(2).append(";");
                sb.append(0).append(";");
                sb.append(1).append(";");
                sb.append(4).append(";");
                strIds = sb.toString();
            }
            // split drops the trailing empty piece, so "3;2;0;1;4;" yields five ids. A stored "-1"
            // matches no entry and leaves every tool off.
            String[] ids = strIds.split(";");
            if (ids.length > 0) {
                for (String id : ids) {
                    for (ToolEntry entry : results) {
                        if (entry.getId() == Integer.valueOf(id).intValue()) {
                            entry.setActive(true);
                            break;
                        }
                    }
                }
            }

        }

        return results;
    }

    @Override
    public void save(List<ToolEntry> tools1) {

        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null && tools1 != null) {
            SharedPreferences.Editor editor = prefs.edit();

            StringBuffer sb = new StringBuffer();
            for (ToolEntry entry : tools1) {
                if (entry.isActive() == true) {
                    sb.append(entry.getId()).append(";");
                }
            }
            Log.d(TAG, "save(), ids = " + sb);
            // With an empty list the string would be empty, and load would then fall back to the
            // defaults. Appending -1 stores a non-empty value that switches nothing on.
            if (tools1.isEmpty()) sb.append(-1);
            editor.putString("ids", sb.toString());
            // commit writes the change synchronously before save returns.
            editor.commit();
        }

        return;
    }

    @Override
    public void cleanup() {
        this.context = null;
    }

}
