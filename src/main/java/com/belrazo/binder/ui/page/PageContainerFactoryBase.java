/*
 * Maps integer page type codes to page container classes: image, web, media, PDF, unknown and
 * screen-share views. Code 50 picks its container from a feature flag and the OS version, and any
 * unlisted code returns null, so callers must handle a missing container.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.Build;

import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.media.MediaPageContainer;
import com.belrazo.binder.ui.page.pdf.PdfPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.meetsdk.screenshare.MxDSPageContainerView;
import com.belrazo.sdk.R;

public abstract class PageContainerFactoryBase extends AbsPageContainerFactory {

    @Override
    public PageContainer create(Context context, int type) {
        switch (type) {
            case 0:
            case 10:
                return new ImagePageContainer(context);

            case 20:
            case 60:
                return new WebPageContainer(context);

            case 30:
            case 40:
                return new MediaPageContainer(context);

            // The native PDF flag wins and gives PdfPageContainer with false. Without the flag,
            // API 23 and above gets PdfPageContainer with true, and older devices fall back to
            // ImagePageContainer.
            case 50:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf))
                    return new PdfPageContainer(context, false);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        return new PdfPageContainer(context, true);
                    else
                        return new ImagePageContainer(context);

            case 70:
                return new MediaPageContainer(context);

            case 1:
                return new UnknownPageContainer(context);

            case 80:
                return new MxDSPageContainerView(context);

            // Unlisted type codes yield null instead of throwing.
            default:
                return null;
        }
    }

}
