package com.belrazo.binder.model;

import android.graphics.Color;

import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.sdk.CollabTestBase;
import com.evrizo.mobile.android.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The org's branding colour, set by its admin, reaches the app once the user is linked. */
@RunWith(RobolectricTestRunner.class)
public class BrandingTest extends CollabTestBase {

    @Test
    public void orgBrandingColourIsUsed() throws Exception {
        startLinked();
        String orgId = Preferences.getInstance().getString(Preferences.SettingKey.CollaborationOrgId, "");
        MxBinderSdkImpl.setOrgTag(orgId, "B_Branding_Color", "#336699");
        assertEquals("#336699", new BrandingInteractorImpl().getTagValue("B_Branding_Color", ""));
        assertEquals(Color.parseColor("#336699"), OrgBranding.getInstance().getBrandingColor());
    }
}
