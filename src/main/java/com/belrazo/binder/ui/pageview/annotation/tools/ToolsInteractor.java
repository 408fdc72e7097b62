package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import java.util.List;

/**
 * Reads and stores the annotation tools' settings.
 */
public interface ToolsInteractor {
    void initialize(Context context);

    List<ToolEntry> load();

    void save(List<ToolEntry> tools1);

    void cleanup();
}
