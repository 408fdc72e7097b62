/*
 * Presenter that supplies the action panel with its active annotation tools, first from the tools
 * interactor and then from changes to the private annotation_tools preferences. initialize must
 * run before onViewCreate or getActiveTools, since both use the interactor it creates. The
 * preference listener is registered in initialize and removed in onViewDestroy, while cleanup only
 * releases the interactor.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractor;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractorImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ActionPanelPresenterImpl implements SharedPreferences.OnSharedPreferenceChangeListener, ActionPanelPresenter {
    private static final String TAG = ActionPanelPresenterImpl.class.getSimpleName();
    private ActionPanelView actionPanelView;
    private Context context;
    private ToolsInteractor toolsInteractor;

    @Override
    public void initialize(Context context) {
        this.context = context;
        toolsInteractor = new ToolsInteractorImpl();
        toolsInteractor.initialize(context);
        SharedPreferences preferences = this.context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
        if(preferences != null){
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void cleanup() {
        if (toolsInteractor != null) {
            toolsInteractor.cleanup();
            toolsInteractor = null;
        }
    }

    @Override
    public void onViewCreate(ActionPanelView view) {
        actionPanelView = view;
        List<ToolEntry> toolEntries = toolsInteractor.load();
        actionPanelView.setActiveTools(toolEntries);
    }

    @Override
    public void onViewDestroy() {
        actionPanelView = null;
        // Unregistering happens here rather than in cleanup, so preference changes stop reaching
        // this presenter once the view is gone.
        SharedPreferences preferences = context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
        if(preferences != null){
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);
        String annotation_ids = "ids";
        // Only the ids key is handled; changes to other keys are logged and otherwise ignored.
        if (annotation_ids.equals(key)) {
            List<ToolEntry> tools = new ArrayList<>();
            // The value is a semicolon-separated list of integer tool ids: "3;7" yields entries 3
            // and 7, both flagged true, and split drops a trailing empty segment, so "3;7;" gives
            // the same. An empty or missing value leaves the list empty, which clears the panel's
            // tools.
            String value = sharedPreferences.getString(key, "");
            if (StringUtils.isNotEmpty(value)) {
                String[] ids = value.split(";");
                if (ids != null && ids.length > 0) {
                    for (String id : ids) {
                        ToolEntry entry = new ToolEntry(Integer.valueOf(id), true);
                        tools.add(entry);
                    }
                }
            }
            if (actionPanelView != null) {
                actionPanelView.setActiveTools(tools);
            }
        }
    }

    @Override
    public List<ToolEntry> getActiveTools() {
        // Reads through the interactor on each call instead of caching; call it only between
        // initialize and cleanup, which sets the interactor to null.
        return toolsInteractor.load();
    }
}
