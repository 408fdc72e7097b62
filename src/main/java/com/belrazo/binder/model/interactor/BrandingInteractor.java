package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;

public interface BrandingInteractor extends Interactor {

    int getTagValue(String tagName, int defaultValue);

    String getBrandingBinderCoverPath();

    void getDefaultBrandingCoverPath(EntityBase.OnDownloadListener listener);

    String getBrandingClipWaterMarkPath();

    String getTagValue(String tagName, String defaultValue);

    boolean hasBranding();

    boolean isHideBelrazoLogo();

    void cleanup();

}
