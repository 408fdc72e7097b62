/*
 * Process-wide singleton that shows share dialogs for one source object at a time and starts
 * background tasks to open content in other apps or save pages to the album. Callers set the
 * attached activity, the source and the data provider before showing any dialog, and every dialog
 * method returns silently while the activity is null. Each dialog maps integer option ids to
 * string resources, and its click handler switches on those ids; some choices open a second
 * dialog. Started tasks are kept in fields so cleanup() can cancel them and release the activity.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.sdk.R;

import java.util.Arrays;
import java.util.List;

public class PageFeedShareHelper<T> {
    /**
     * Created lazily by getInstance; all callers share the activity, source, provider and tasks
     * below, so a new setSource replaces the previous source for everyone.
     */
    private static PageFeedShareHelper instance = null;
    /**
     * Null after cleanup(), which makes every dialog method a no-op until setAttachedActivity is
     * called again.
     */
    private Activity activity;
    private PageElementsDataProvider dataProvider;
    /**
     * The runtime type of this value, not T, picks the branch in each method: a List gets the
     * link-only dialog, and BinderResource, BinderFeed, BinderPage and BinderFile each have their
     * own open and save paths.
     */
    private T source;
    /**
     * Each task field holds only the latest task of its kind; starting another overwrites the
     * reference without cancelling the earlier one.
     */
    private OpenPageInTask openPageTask;
    private SavePagesToAlbumTask saveTask;
    private OpenResourceInTask openResourceTask;

    private PageFeedShareHelper() {
    }

    /**
     * Creates the instance on first use under a class lock, and later calls return the same
     * object; it is returned as a raw type.
     */
    public static PageFeedShareHelper getInstance() {
        if (instance == null) {
            synchronized (PageFeedShareHelper.class) {
                if (instance == null) {
                    instance = new PageFeedShareHelper();
                }
            }
        }

        return instance;
    }

    public void setSource(T source) {
        this.source = source;
    }

    public void setDataProvider(PageElementsDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setAttachedActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Call when the attached activity goes away: it drops the reference and cancels each pending
     * task with cancel(true), then clears the field so a second cleanup does nothing more.
     */
    public void cleanup() {
        activity = null;
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (openPageTask != null) {
            openPageTask.cancel(true);
            openPageTask = null;
        }
        if (openResourceTask != null) {
            openResourceTask.cancel(true);
            openResourceTask = null;
        }
    }

    /**
     * supportOpenIn adds the Open in entry, isPage makes Open in ask about annotations first, and
     * link and linkType feed the public-link options.
     */
    public void showShareOptions(boolean supportOpenIn, final boolean isPage, final String link,
                                 final int linkType) {
        if (activity == null) {
            return;
        }

        // A list source only ever offers Public link, and the entry is added even when link is
        // empty, in which case tapping it does nothing.
        if (source instanceof List) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MXAlertDialog);
            builder.setTitle(R.string.Share_Options);

            // The keys put here are the ids the click handler gets back from
            // adapter.getItemId(which), so keys and switch cases must stay in step.
            SparseIntArray textOptions = new SparseIntArray();
            textOptions.put(101, R.string.Public_Link);

            final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(activity, textOptions);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch ((int) adapter.getItemId(which)) {
                        case 101:
                            if (!TextUtils.isEmpty(link)) {
                                // With share_as_plain_text_for_public_link on, the link goes
                                // straight to the text share; otherwise a second dialog offers
                                // copy, email and more.
                                if (Flaggr.getInstance().isEnabled(R.bool.share_as_plain_text_for_public_link)) {
                                    ShareMenuHelper.sharePlainText(link);
                                } else {
                                    showPublicLinkOptions(link, linkType);
                                }
                            }
                            break;
                    }
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MXAlertDialog);
            builder.setTitle(R.string.Share_Options);

            SparseIntArray textOptions = new SparseIntArray();
            // Public link appears only for a non-empty link and Open in only when supportOpenIn is
            // set; with both off, the dialog has just its title and Cancel.
            if (!TextUtils.isEmpty(link)) {
                textOptions.put(101, R.string.Public_Link);
            }
            if (supportOpenIn) {
                textOptions.put(102, R.string.Open_in);
            }

            final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(activity, textOptions);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch ((int) adapter.getItemId(which)) {
                        case 101:
                            if (!TextUtils.isEmpty(link)) {
                                if (Flaggr.getInstance().isEnabled(R.bool.share_as_plain_text_for_public_link)) {
                                    ShareMenuHelper.sharePlainText(link);
                                } else {
                                    showPublicLinkOptions(link, linkType);
                                }
                            }
                            break;
                        case 102:
                            // For pages, Open in first asks whether to include annotations,
                            // passing action 106 so that dialog opens rather than saves.
                            if (isPage) {
                                showImageSaveOptions(106);
                            } else {
                                // Re-checked because cleanup() may have run while the dialog was
                                // showing.
                                if (activity != null && source != null) {
                                    // The non-page path always opens without annotations (false).
                                    // A resource is opened directly, a feed uses its first page
                                    // and does nothing without one, and a page is opened as
                                    // itself.
                                    if (source instanceof BinderResource) {
                                        openResourceTask = new OpenResourceInTask(activity,
                                                (BinderResource) source, false);
                                        openResourceTask.execute();
                                    } else if (source instanceof BinderFeed) {
                                        BinderPage pageInfo = ((BinderFeed) source).getFirstPage();
                                        if (pageInfo != null) {
                                            openPageTask = new OpenPageInTask(activity, dataProvider, pageInfo);
                                            openPageTask.execute(new Boolean[]{false});
                                        }
                                    } else if (source instanceof BinderPage) {
                                        openPageTask = new OpenPageInTask(activity, dataProvider,
                                                (BinderPage) source);
                                        openPageTask.execute(new Boolean[]{false});
                                    } else if (source instanceof BinderFile) {
                                        // A file opens its original resource when it has one and
                                        // otherwise falls back to its first page.
                                        BinderResource res = ((BinderFile) source).getOriginalResource();
                                        if (res != null) {
                                            openResourceTask = new OpenResourceInTask(activity,
                                                    res, false);
                                            openResourceTask.execute();
                                        } else {
                                            BinderPage page = (((BinderFile) source).getFirstPage());
                                            openPageTask = new OpenPageInTask(activity, dataProvider, page);
                                            openPageTask.execute(new Boolean[]{false});
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * action says what happens after the annotation choice: 105 saves to the album (from
     * saveToAlbumWithOptions) and 106 opens in another app (from Open in). Option 103 maps to true
     * and 104 to false; any other action value makes both options do nothing.
     */
    private void showImageSaveOptions(final int action) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MXAlertDialog);

        SparseIntArray imageOptions = new SparseIntArray();
        imageOptions.put(103, R.string.Image_with_Annotation);
        imageOptions.put(104, R.string.Image_without_Annotation);

        final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(activity, imageOptions);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch ((int) adapter.getItemId(which)) {
                    case 103:
                        // For example, choosing Image with Annotation after Open in on a
                        // BinderPage runs OpenPageInTask with {true}.
                        switch (action) {
                            case 105:
                                saveToAlbum(true);
                                break;

                            case 106:
                                // Same type dispatch as the Open in entry, but with annotations
                                // on; activity is re-checked since cleanup() may have run
                                // meanwhile.
                                if (activity != null && source != null) {
                                    if (source instanceof BinderResource) {
                                        openResourceTask = new OpenResourceInTask(activity,
                                                (BinderResource) source, true);
                                        openResourceTask.execute();
                                    } else if (source instanceof BinderFeed) {
                                        BinderPage pageInfo = ((BinderFeed) source).getFirstPage();
                                        if (pageInfo != null) {
                                            openPageTask = new OpenPageInTask(activity, dataProvider, pageInfo);
                                            openPageTask.execute(new Boolean[]{true});
                                        }
                                    } else if (source instanceof BinderPage) {
                                        openPageTask = new OpenPageInTask(activity, dataProvider,
                                                (BinderPage) source);
                                        openPageTask.execute(new Boolean[]{true});
                                    } else if (source instanceof BinderFile) {
                                        BinderResource res = ((BinderFile) source)
                                                .getOriginalResource();
                                        if (res != null) {
                                            openResourceTask = new OpenResourceInTask(activity, res,
                                                    true);
                                            openResourceTask.execute();
                                        } else {
                                            BinderPage page = (((BinderFile) source).getFirstPage());
                                            openPageTask = new OpenPageInTask(activity, dataProvider, page);
                                            openPageTask.execute(new Boolean[]{true});
                                        }
                                    }
                                }
                                break;
                        }
                        break;
                    case 104:
                        // Mirrors the 103 branch with every flag set to false.
                        switch (action) {
                            case 105:
                                saveToAlbum(false);
                                break;

                            case 106:
                                if (activity != null && source != null) {
                                    if (source instanceof BinderResource) {
                                        openResourceTask = new OpenResourceInTask(activity,
                                                (BinderResource) source, false);
                                        openResourceTask.execute();
                                    } else if (source instanceof BinderFeed) {
                                        BinderPage pageInfo = ((BinderFeed) source).getFirstPage();
                                        if (pageInfo != null) {
                                            openPageTask = new OpenPageInTask(activity, dataProvider, pageInfo);
                                            openPageTask.execute(new Boolean[]{false});
                                        }
                                    } else if (source instanceof BinderPage) {
                                        openPageTask = new OpenPageInTask(activity, dataProvider,
                                                (BinderPage) source);
                                        openPageTask.execute(new Boolean[]{false});
                                    } else if (source instanceof BinderFile) {
                                        BinderResource res = ((BinderFile) source)
                                                .getOriginalResource();
                                        if (res != null) {
                                            openResourceTask = new OpenResourceInTask(activity, res,
                                                    false);
                                            openResourceTask.execute();
                                        } else {
                                            BinderPage page = (((BinderFile) source).getFirstPage());
                                            openPageTask = new OpenPageInTask(activity, dataProvider, page);
                                            openPageTask.execute(new Boolean[]{false});
                                        }
                                    }
                                }
                                break;
                        }
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Public so callers can show link options directly. Copy and More are always listed, and Email
     * only when enable_share_by_email is on, so the rows can be two or three.
     */
    public void showPublicLinkOptions(final String link, final int linkType) {
        if (activity == null) {
            return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MXAlertDialog);
        builder.setTitle(R.string.Public_Link);

        SparseIntArray textOptions = new SparseIntArray();
        textOptions.put(107, R.string.Copy);

        if (Flaggr.getInstance().isEnabled(R.bool.enable_share_by_email)) {
            textOptions.put(108, R.string.Email_Link);
        }

        textOptions.put(109, R.string.More);

        final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(activity, textOptions);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch ((int) adapter.getItemId(which)) {
                    case 107:// Copy Link
                        // copyLink ignores an empty link, so this entry does nothing for one.
                        ShareMenuHelper.copyLink(link);
                        break;
                    case 108:
                        // Email is handed off as a local broadcast, so only receivers registered
                        // with this app's LocalBroadcastManager get it; invite_type 9, the link
                        // and its type are passed through as given.
                        Intent intent = new Intent(SdkIntent.ACTION_INVITE_PEOPLE);
                        intent.putExtra("invite_type", 9);
                        intent.putExtra("email_public_link_type", linkType);
                        intent.putExtra("email_public_link_url", link);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        break;
                    case 109://share link
                        ShareMenuHelper.sharePlainText(link);
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Skips the annotation question when there is nothing to annotate. A feed counts the elements
     * on its first page, while files and pages use their util hasAnnotations checks; any other
     * source type goes to saveToAlbum(false), which ignores it. dataProvider must be set before
     * this for feed, file and page sources.
     */
    public void saveToAlbumWithOptions() {
        boolean needShowOptions = false;
        if (source instanceof BinderFeed) {
            BinderPage page = ((BinderFeed) source).getFirstPage();
            if (page != null) {
                // For example, a feed whose first page has 2 elements shows the 103/104 dialog
                // with action 105, while a feed with no first page saves without asking.
                if (dataProvider.getPageElements(page).size() > 0) {
                    needShowOptions = true;
                }
            }
        } else if (source instanceof BinderFile) {
            needShowOptions = BinderFileUtil.hasAnnotations(dataProvider, (BinderFile) source);
        } else if (source instanceof BinderPage) {
            needShowOptions = BinderPageUtil.hasAnnotations(dataProvider, (BinderPage) source);
        }

        if (needShowOptions) {
            showImageSaveOptions(105);
        } else {
            saveToAlbum(false);
        }
    }

    /**
     * Feeds and files pass all their pages, and a single page is wrapped in a one-element list;
     * resources and lists are ignored. The annotation flag goes to the task as its single Boolean
     * parameter.
     */
    private void saveToAlbum(boolean saveWithAnnotations) {
        if (activity != null && source != null) {
            if (source instanceof BinderFeed) {
                saveTask = new SavePagesToAlbumTask(activity, dataProvider,
                        ((BinderFeed) source).getPages());
                saveTask.execute(new Boolean[]{saveWithAnnotations});
            } else if (source instanceof BinderFile) {
                List<BinderPage> pages = ((BinderFile) source).getPages();
                saveTask = new SavePagesToAlbumTask(activity, dataProvider, pages);
                saveTask.execute(new Boolean[]{saveWithAnnotations});
            } else if (source instanceof BinderPage) {
                List<BinderPage> pages = Arrays.asList((BinderPage) source);
                saveTask = new SavePagesToAlbumTask(activity, dataProvider, pages);
                saveTask.execute(new Boolean[]{saveWithAnnotations});
            }
        }
    }
}
