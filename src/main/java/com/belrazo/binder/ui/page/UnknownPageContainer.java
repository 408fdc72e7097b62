/*
 * Shows a fallback page for a binder file that has no preview: its name, size, type icon, a
 * message and, when the native PDF flag is on and the file has a password, an enter-password
 * button. The page reads its file from the view tag, and the file-related work runs only when that
 * tag is a BinderFile; setValidatingPassword and notifyFileUpdated also require the tag to equal
 * the file passed in. On attach, a VCF file is downloaded and parsed off the main thread to fill a
 * contact card with avatar and name, falling back to the plain file layout when no vCard is
 * produced; other files go straight to bindFile. notifyFileUpdated later switches progress, status
 * and button visibility by the server convert status, and clicks either hand the file to the page
 * control to enter a password or open a contact details screen.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.task.ContactFileLoadTask;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import ezvcard.VCard;
import ezvcard.property.Photo;

import java.util.List;

import org.parceler.Parcels;

public class UnknownPageContainer extends PageContainer
        implements View.OnClickListener {
    private static final String TAG = UnknownPageContainer.class.getSimpleName();
    /**
     * Shows the text "name - size", built from the tagged file in both bindFile and
     * notifyFileUpdated.
     */
    private TextView fileNameText;
    private TextView fileSizeText;
    private ImageView fileIconView;
    private TextView messageText;
    private Button enterPasswordButton;
    private TextView statusText;
    private ProgressBar progressBar;
    private LinearLayout fileInfoLayout;
    private LinearLayout contactInfoLayout;
    MXAvatarImageView contactAvatar;
    TextView contactNameText;
    private BrandingBgButton detailsButton;

    public UnknownPageContainer(Context context) {
        super(context);
        // init runs after the super constructor in each of the three constructors, so the view
        // lookups see whatever the superclass has set up by then.
        init();
    }

    public UnknownPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnknownPageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        fileNameText = (TextView) super.findViewById(R.id.tv_file_name);
        fileSizeText = (TextView) super.findViewById(R.id.tv_file_size);
        fileIconView = (ImageView) super.findViewById(R.id.files_unknown_big);
        messageText = (TextView) super.findViewById(R.id.tv_msg);
        // Starts with the no-preview message; bindFile may later replace it with the
        // enter-password prompt.
        messageText.setText(R.string.Preview_not_available);
        enterPasswordButton = (Button) super.findViewById(R.id.btn_enter_pwd);
        enterPasswordButton.setOnClickListener(this);
        statusText = (TextView) super.findViewById(R.id.tv_status);
        // Status text and progress bar start hidden and are only shown while a password is
        // validated or a conversion is reported in progress.
        statusText.setVisibility(View.GONE);
        progressBar = (ProgressBar) super.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        fileInfoLayout = (LinearLayout) super.findViewById(R.id.layout_file_info);
        contactInfoLayout = (LinearLayout) super.findViewById(R.id.layout_contact_info);
        contactAvatar = (MXAvatarImageView) super.findViewById(R.id.iv_contact_avatar);
        contactNameText = (TextView) super.findViewById(R.id.tv_contact_name);
        detailsButton = (BrandingBgButton) super.findViewById(R.id.btn_details);
        detailsButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_unknown_page;
    }

    @Override
    public void setValidatingPassword(BinderFile file) {
        // With the native PDF flag off, password validation has no visible state, so the call is
        // ignored.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf)) {
            Log.w(TAG, "setValidatingPassword: radaee pdf disabled!");
            return;
        }

        Object tag = getTag();
        // Updates for a file other than the one this page shows are ignored, because the page may
        // have been rebound to another file.
        if (tag instanceof BinderFile && tag.equals(file)) {
            if (enterPasswordButton != null) {
                enterPasswordButton.setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (statusText != null) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.Msg_Validating_Password);
            }
        }
    }

    /**
     * Returns an empty string when the file has no original resource, so the name line reads e.g.
     * "report.xyz - "; otherwise Formatter gives a locale-aware size such as "1.5 MB".
     */
    private String getFileSizeText(BinderFile file) {
        BinderResource originalFile = file.getOriginalResource();
        if (originalFile != null) {
            long contentLength = originalFile.getContentLength();
            return Formatter.formatFileSize(getContext(), contentLength);
        } else {
            return "";
        }
    }

    @Override
    public void notifyFileUpdated(BinderFile file) {
        Object tag = getTag();
        if (tag instanceof BinderFile && tag.equals(file)) {
            int status = file.getServerConvertStatus();
            Log.i(TAG, "notifyFileUpdated: status={}", status);
            // Status 80 hides progress and status and shows the password button again only if the
            // native PDF flag is on.
            if (status == 80) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (statusText != null) {
                    statusText.setVisibility(View.GONE);
                }
                if (enterPasswordButton != null) {
                    enterPasswordButton.setVisibility(Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf) ? View.VISIBLE : View.GONE);
                }
            } else if (file.getServerConvertStatus() == 20) {
                if (enterPasswordButton != null) {
                    enterPasswordButton.setVisibility(View.GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (statusText != null) {
                    statusText.setVisibility(View.GONE);
                }
                if (messageText != null) {
                    messageText.setVisibility(View.GONE);
                }
            } else if (file.getServerConvertStatus() != 30) {
                if (messageText != null) {
                    messageText.setText(R.string.Preview_not_available);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (statusText != null) {
                    statusText.setVisibility(View.GONE);
                }
                if (enterPasswordButton != null) {
                    enterPasswordButton.setVisibility(View.GONE);
                }
            }

            // For every status the size view is shown and the name line and icon are refreshed
            // from the tag, whose name equals the passed file's.
            if (fileSizeText != null) {
                fileSizeText.setVisibility(View.VISIBLE);
            }
            if (fileNameText != null) {
                fileNameText.setText(String.format("%s - %s", ((BinderFile) tag).getName(), getFileSizeText((BinderFile) tag)));
            }
            if (fileIconView != null) {
                fileIconView.setImageResource(CoreFileUtil.getFileTypeIcon((BinderFile) tag, true));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_enter_pwd) {
            Object tag = getTag();
            // The password request is forwarded only when a page control has been set; otherwise
            // the click does nothing.
            if (tag instanceof BinderFile && mPageControl != null) {
                mPageControl.onEnterPassword((BinderFile) tag);
            }
        } else if (id == R.id.btn_details) {
            Object tag = getTag();
            if (tag instanceof BinderFile) {
                Bundle bundle = new Bundle();
                // The file is copied into a BinderFileVO and wrapped with Parceler so it can
                // travel in the Bundle under the "BinderFileVO" key to ContactFileDetailsFragment.
                BinderFileVO vo = new BinderFileVO();
                vo.copyFrom((BinderFile) tag);
                bundle.putParcelable("BinderFileVO", Parcels.wrap(vo));
                UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class,
                        ContactFileDetailsFragment.class.getName(), bundle);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mPageControl != null) {
            // The status text takes the branding colour each time the page is attached, before any
            // validating state is shown.
            statusText.setTextColor(mPageControl.getBrandingColor());
        }

        Object tag = getTag();
        if (tag instanceof BinderFile) {
            BinderFile binderFile = (BinderFile) tag;
            if (BinderFileUtil.isVCFFile(binderFile)) {
                BinderResource resource = binderFile.getOriginalResource();
                // A VCF file with no original resource keeps whatever layout is already set and is
                // not bound as a plain file.
                if (resource == null) {
                    return;
                }

                resource.download(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(String s, long downloaded, long total) {

                    }

                    @Override
                    public void onComplete(String s, String filePath) {
                        // The first argument is true when the content length exceeds 64 * 1000
                        // bytes, e.g. 70,000 gives true and 50,000 gives false; parsing runs on
                        // the shared thread pool with the downloaded path.
                        new ContactFileLoadTask(resource.getContentLength() > 64 * 1000, new ContactFileLoadTask.CallBack() {
                            @Override
                            public void onLoadSuccess(VCard vCard) {
                                // When no vCard is produced, the page falls back to the plain file
                                // layout using the tag as it is at that moment.
                                if (vCard == null) {

                                    bindFile(getTag());
                                    return;
                                }

                                // Contact views are only filled if the page is still on screen
                                // when parsing finishes, since this callback can arrive long after
                                // attach.
                                if (isShown()) {
                                    String nickName = vCard.getFormattedName() != null ? vCard.getFormattedName().getValue() : null;
                                    String fName = vCard.getStructuredName() != null ? vCard.getStructuredName().getGiven() : null;
                                    String lName = vCard.getStructuredName() != null ? vCard.getStructuredName().getFamily() : null;

                                    List<Photo> plist = vCard.getPhotos();
                                    if (plist != null && !plist.isEmpty()) {
                                        Photo photo = plist.get(0); //show first photo
                                        byte[] picData = photo.getData();
                                        if (contactAvatar != null) {
                                            // Initials come from the structured given and family
                                            // names and are passed alongside the photo bytes;
                                            // without a photo the avatar gets a null picture and
                                            // the same initials.
                                            contactAvatar.setImageByte(picData, UserNameUtil.getInitials(fName, lName));
                                        }
                                    } else {
                                        if (contactAvatar != null) {
                                            contactAvatar.setAvatarPicture(null, UserNameUtil.getInitials(fName, lName));
                                        }
                                    }

                                    if (contactNameText != null) {
                                        // The displayed name is the vCard formatted name and may
                                        // be null when the card has none.
                                        contactNameText.setText(nickName);
                                    }
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
                    }

                    @Override
                    public void onError(String s, int code, String errorMsg) {

                    }
                });

                // The contact card replaces the file info as soon as the download starts, before
                // the vCard has been parsed.
                if (fileInfoLayout != null) {
                    fileInfoLayout.setVisibility(View.GONE);
                }

                if (contactInfoLayout != null) {
                    contactInfoLayout.setVisibility(View.VISIBLE);
                }

                return;
            }

            bindFile(tag);
        }
    }

    /**
     * Shows the plain file layout; the caller must pass a BinderFile because the tag is cast
     * without a check.
     */
    private void bindFile(Object tag) {
        if (fileInfoLayout != null) {
            fileInfoLayout.setVisibility(View.VISIBLE);
        }

        if (contactInfoLayout != null) {
            contactInfoLayout.setVisibility(View.GONE);
        }

        boolean hasPass = CoreFileUtil.hasPassword((BinderFile) tag);
        if (fileSizeText != null) {
            // The separate size view is hidden here because the size is already part of the name
            // line; notifyFileUpdated makes it visible again.
            fileSizeText.setVisibility(View.GONE);
            if (fileNameText != null) {
                fileNameText.setText(String.format("%s - %s", ((BinderFile) tag).getName(), getFileSizeText((BinderFile) tag)));
            }
        }
        if (messageText != null) {
            // The password prompt is shown only when the file has a password and the native PDF
            // flag is on; otherwise the no-preview message is kept.
            messageText.setText(hasPass && Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf) ?
                    R.string.Msg_Enter_Password_to_View : R.string.Preview_not_available);
        }
        if (fileIconView != null) {
            fileIconView.setImageResource(CoreFileUtil.getFileTypeIcon((BinderFile) tag, true));
        }
        if (enterPasswordButton != null) {
            // The button is visible under the same condition as the prompt, so message and button
            // stay in step.
            enterPasswordButton.setVisibility(!hasPass || !Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }
}
