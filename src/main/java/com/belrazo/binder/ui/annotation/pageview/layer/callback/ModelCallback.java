package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

/**
 * Where the SVG layer sends its element changes and asks for the local files of resources.
 */
public interface ModelCallback {
    void getResourcePath(String elementId, String resourceKey, Interactor.Callback<String> callback);

    void createElement(String elementId, String svgTag, int handleCount, List<String> resourceKeys,
                       List<String> localPaths, Interactor.Callback<Void> callback);

    void deleteElement(String elementId, int handleCount, Interactor.Callback<Void> callback);

    void updateElement(String elementId, String svgTag, int handleCount, List<String> resourceKeys,
                       List<String> localPaths, Interactor.Callback<Void> callback);
}
