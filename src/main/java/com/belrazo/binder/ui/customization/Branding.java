/*
 * Answers feature-visibility questions for the UI from branding tags held by a BrandingInteractor.
 * A lazily built singleton owns one interactor. Most has* methods read an integer tag and treat
 * any nonzero value as on. A few first consult a build flag through Flaggr or the MXUICustomizer
 * and MXUIFeatureConfig settings. Add-file options are packed into an int mask that callers test
 * with hasAddFileOption, and cleanup passes through to the interactor.
 */
package com.belrazo.binder.ui.customization;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BrandingInteractor;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.AddFileManager;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class Branding {
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * object to other threads.
     */
    private static volatile Branding instance = null;
    private BrandingInteractor interactor = new BrandingInteractorImpl();
    private static final String logTag = Branding.class.getSimpleName();

    private Branding() {
    }

    public static Branding getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from each building an instance.
        if (instance == null) {
            synchronized (Branding.class) {
                if (instance == null) {
                    instance = new Branding();
                    SdkFactory.getBinderSdk();
                }
            }
        }
        return instance;
    }

    public boolean hasAppReview() {
        // The customizer override wins: when it forces the review prompt off, the tag is not read
        // at all.
        if (MXUICustomizer.isAppReviewForceInvisible()) {
            return false;
        } else {
            // Passing the int 1 as the second argument selects the int form of getTagValue, and
            // any nonzero result turns the feature on.
            return interactor.getTagValue("Show_App_Review", 1) != 0;
        }
    }

    public boolean hasFeedBack() {
        return interactor.getTagValue("Show_Send_Feedback", 1) != 0;
    }

    public boolean hasBinderOption() {
        return interactor.getTagValue("Show_Binder_Options", 1) != 0;
    }

    public boolean hasBinderEmailAddress() {
        return interactor.getTagValue("Show_Binder_Email_Address", 1) != 0;
    }

    public boolean hasMeetNow() {
        return interactor.getTagValue("Show_Meet_Now", 1) != 0;
    }

    public boolean hasMeetSchedule() {
        return interactor.getTagValue("Show_Schedule_Meet", 1) != 0;
    }

    public boolean hasStartMeetFromBinder() {
        return interactor.getTagValue("Start_Meet_From_Binder", 1) != 0;
    }

    public boolean hasTodo() {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_todo)) {
            return interactor.getTagValue("Show_Todo", 1) != 0;
        } else {
            return false;
        }
    }

    public boolean hasNewBinder() {
        return interactor.getTagValue("Show_New_Binder", 1) != 0;
    }

    public boolean hasAddFile() {
        return interactor.getTagValue("Show_Add_File", 1) != 0;
    }

    /**
     * Same result as shouldHideBelrazoLogo.
     */
    public boolean isHideBelrazoLogo() {
        return interactor.isHideBelrazoLogo();
    }

    public int getAddFileFeatureMask() {
        int mask;
        // Without branding, every add-file option is allowed. With branding, the mask is parsed
        // from the JSON option tag by AddFileManager.OrgConfig.
        if (interactor.hasBranding()) {
            String json = interactor.getTagValue("JSON_Android_Add_File_Options", null);
            Log.d(logTag, "getAddPageOptionMask(), json = {}", json);
            mask = AddFileManager.OrgConfig.getAddFileFeatureMask(json);
        } else {
            // 0xFFFFF: every feature bit set
            mask = 1048575;
        }
        return mask;
    }

    public static boolean hasAddFileOption(int allOptions, int option) {
        // For example, allOptions 0b0110 with option 0b0100 gives 0b0100, so true, while option
        // 0b0001 gives 0, so false.
        return (allOptions & option) != 0;
    }

    public boolean hasClipWatermark() {
        return interactor.getTagValue("Show_Note_Watermark", 1) != 0;
    }

    public boolean shouldHideBelrazoLogo() {
        return interactor.isHideBelrazoLogo();
    }

    public boolean hasMeetVideo() {
        return interactor.getTagValue("Show_Meet_Video", 1) != 0;
    }

    public boolean hasScreenShare() {
        return interactor.getTagValue("Show_Meet_Share_Screen", 1) != 0;
    }

    public boolean hasMeetTelephony() {
        return interactor.getTagValue("Enable_Meet_Telephony", 1) != 0;
    }

    public boolean hasMeetVoIP() {
        return interactor.getTagValue("Show_Meet_Audio", 1) != 0;
    }

    public boolean hasClipWatermarkImage() {
        // Passing null selects the String form of getTagValue; the image counts as present only
        // when the tag text is non-empty.
        return !TextUtils.isEmpty(interactor.getTagValue("Note_Watermark_Image", null));
    }

    public String getClipWatermarkImagePath() {
        return interactor.getBrandingClipWaterMarkPath();
    }

    public String getDefaultBrandingCoverPath() {
        return interactor.getBrandingBinderCoverPath();
    }

    public void getDefaultBrandingCoverPath(EntityBase.OnDownloadListener listener) {
        interactor.getDefaultBrandingCoverPath(listener);
    }

    public boolean hasMore() {
        // This depends only on the enable_more flag and the feature config, not on any branding
        // tag.
        return Flaggr.getInstance().isEnabled(R.bool.enable_more)
                && MXUIFeatureConfig.hasAddFileMore();
    }

    public boolean hasOnLineIndicator() {
        return interactor.getTagValue("Show_Presence_Indicator", 1) != 0;
    }

    public boolean disableAutoJoinMeetAudio() {
        return interactor.getTagValue("Disable_Auto_Join_Meet_Audio", 1) !=
                0;
    }

    public boolean hasShareOption() {
        return interactor.getTagValue("Show_Share", 1) != 0;
    }

    public boolean hasCopyMoveToAnotherBinder() {
        return interactor.getTagValue("Allow_CopyMove_AnotherBinder", 1) !=
                0;
    }

    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
        }
    }
}
