/*
 * Hosts the page-view pager fragment and builds the intents that open it for a binder. Each static
 * builder puts the binder id and, where given, a file or page value object into the extras, adds
 * its mode flags, and adds FLAG_ACTIVITY_NEW_TASK when the context is an Application. onCreate
 * creates or recovers the fragment. On each resume, and on each new intent without a "flow" extra,
 * handleIntentExtras applies the one-shot mode flags to the fragment and removes them. The back
 * key first closes comment views and does nothing during editing or recording.
 */
package com.belrazo.binder.ui.pageview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class  PagerActivity extends MXActivity {
    private static final String TAG = "PagerActivity";

    /**
     * Cast to PagerFragmentImpl wherever fragment actions are needed, since onCreate instantiates
     * that class. After a recreation it is whatever fragment the manager holds in
     * R.id.layout_content_container.
     */
    private AbsPagerFragment pagerFragment;

    /**
     * The sign builder stores a file or a page under these keys instead of "entity", and
     * handleIntentExtras reads the sign stages only from them.
     */
    public static final String ARG_ENTITY_FILE = "entity_file";
    public static final String ARG_ENTITY_PAGE = "entity_page";

    /**
     * enum of sign stage the page view is opened in
     */
    public enum ViewSignStage {
        /**
         * continue preparing the sign file
         */
        PREPARING,
        /**
         * my turn to sign
         */
        SIGN,
        /**
         * view sign doc
         */
        VIEW
    }

    /**
     * on-create event handler. initialize and insert the pager fragment into view
     *
     * @param savedInstanceState last valid saved state (or null if starts from scratch)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_page_detail);
        // A new fragment is created only on a fresh start; on recreation the fragment manager
        // restores its fragments, so the existing one is looked up instead of adding a second
        // copy.
        if (savedInstanceState == null) {
            pagerFragment = (AbsPagerFragment) Fragment.instantiate(this, PagerFragmentImpl.class.getName());
            Intent experimentIntent = getIntent();
            // Stays null when the activity has no intent, so the fragment is then added without
            // launch extras.
            Bundle extra = null;
            if (experimentIntent != null) {
                extra = experimentIntent.getExtras();
            }
            FragmentUtil.addFragment(getSupportFragmentManager(), pagerFragment, extra, "PageView");
        } else {
            pagerFragment = (AbsPagerFragment) FragmentUtil.findFragmentById(getSupportFragmentManager(), R.id.layout_content_container);
        }
    }

    /**
     * Plain builder. A BinderFile is stored as a BinderFileVO and a BinderPage as a BinderPageVO
     * under "entity", each holding only the object id and item id. A null page, or any other
     * entity type, adds no entity extra. A null binder throws IllegalArgumentException.
     */
    public static Intent getStartIntent(Context context, BinderObject binder, EntityBase page) {
        if (binder == null)
            throw new IllegalArgumentException("<binder> must not be null!");
        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        if (page != null) {
            if (page instanceof BinderFile) {
                BinderFileVO vo = new BinderFileVO();
                vo.setObjectId(page.getObjectId());
                vo.setItemId(page.getId());
                intent.putExtra("entity", Parcels.wrap(vo));
            } else if (page instanceof BinderPage) {
                BinderPageVO vo = new BinderPageVO();
                vo.setObjectId(page.getObjectId());
                vo.setItemId(page.getId());
                intent.putExtra("entity", Parcels.wrap(vo));
            }
        }
        // Starting an activity from an Application context has no calling task, and Android then
        // requires FLAG_ACTIVITY_NEW_TASK; every builder below repeats this check.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Flow builder. Unlike the plain builder, it logs a warning and returns null when the binder,
     * flow or attachment is null, so callers must handle a null intent. The flow goes under "flow"
     * as a BinderFlowVO filled by copyFrom.
     */
    public static Intent getStartIntent(Context context, BinderObject binder, BinderFlow flow,
                                        EntityBase attachment) {
        if (binder == null) {
            Log.w(TAG, "getStartIntent: no binder object!");
            return null;
        }
        if (flow == null) {
            Log.w(TAG, "getStartIntent: no flow object!");
            return null;
        }
        if (attachment == null) {
            Log.w(TAG, "getStartIntent: no opened attachment!");
            return null;
        }
        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        if (attachment != null) {
            if (attachment instanceof BinderFile) {
                BinderFileVO vo = new BinderFileVO();
                vo.setObjectId(attachment.getObjectId());
                vo.setItemId(attachment.getId());
                intent.putExtra("entity", Parcels.wrap(vo));
            } else if (attachment instanceof BinderPage) {
                BinderPageVO vo = new BinderPageVO();
                vo.setObjectId(attachment.getObjectId());
                vo.setItemId(attachment.getId());
                intent.putExtra("entity", Parcels.wrap(vo));
            }
        }
        if (flow != null) {
            BinderFlowVO vo = new BinderFlowVO();
            vo.copyFrom(flow);
            // A "flow" extra makes onNewIntent start a fresh instance and finish the running one
            // instead of handling the intent in place.
            intent.putExtra("flow", Parcels.wrap(vo));
        }
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent getStartIntent(Context context, BinderObject binder, BinderTodo todo,
                                        EntityBase attachment) {
        if (binder == null) {
            Log.w(TAG, "getStartIntent: no binder object!");
            return null;
        }
        if (todo == null) {
            Log.w(TAG, "getStartIntent: no todo object!");
            return null;
        }
        if (attachment == null) {
            Log.w(TAG, "getStartIntent: no opened attachment!");
            return null;
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (attachment != null) {
            if (attachment instanceof BinderFile) {
                BinderFileVO vo = new BinderFileVO();
                vo.setObjectId(attachment.getObjectId());
                vo.setItemId(attachment.getId());
                intent.putExtra("entity", Parcels.wrap(vo));
            } else if (attachment instanceof BinderPage) {
                BinderPageVO vo = new BinderPageVO();
                vo.setObjectId(attachment.getObjectId());
                vo.setItemId(attachment.getId());
                intent.putExtra("entity", Parcels.wrap(vo));
            }
        }

        if (todo != null) {
            BinderTodoVO vo = new BinderTodoVO();
            vo.copyFrom(todo);
            intent.putExtra("todo", Parcels.wrap(vo));
        }
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Comment builder. It adds the folder when one is given, the entity and "autoEnableComment"
     * true. The caller's extras are merged last and replace matching keys. For example, extras
     * holding "autoEnableComment" false leave the intent with false.
     */
    public static Intent getCommentAtPageStartIntent(Context context, BinderObject binder,
                                                     BinderFolder folder, EntityBase page, Bundle extras) {
        if (binder == null)
            throw new IllegalArgumentException("<binder> must not be null!");
        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        if (folder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.copyFrom(folder);
            intent.putExtra("folder", Parcels.wrap(vo));
        }

        // No null check is needed, because instanceof is false for null and the intent is then
        // left without an entity.
        if (page instanceof BinderFile) {
            BinderFileVO vo = new BinderFileVO();
            vo.setObjectId(page.getObjectId());
            vo.setItemId(page.getId());
            intent.putExtra("entity", Parcels.wrap(vo));
        } else if (page instanceof BinderPage) {
            BinderPageVO vo = new BinderPageVO();
            vo.setObjectId(page.getObjectId());
            vo.setItemId(page.getId());
            intent.putExtra("entity", Parcels.wrap(vo));
        }
        intent.putExtra("autoEnableComment", true);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Annotation builder. "autoEnableAnno" makes handleIntentExtras switch the fragment to the
     * annotation tray. When the annotation SDK is the caller, that fact is stored in
     * "caller_annotation_sdk" and the activity opens with FLAG_ACTIVITY_NO_ANIMATION.
     */
    public static Intent getAnnotationAtPageStartIntent(Context context, BinderObject binder,
                                                     EntityBase page, boolean calledByAnnotationSdk) {
        if (binder == null)
            throw new IllegalArgumentException("<binder> must not be null!");
        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        if (page != null) {
            if (page instanceof BinderFile) {
                BinderFileVO vo = new BinderFileVO();
                vo.setObjectId(page.getObjectId());
                vo.setItemId(page.getId());
                intent.putExtra("entity", Parcels.wrap(vo));
            } else if (page instanceof BinderPage) {
                BinderPageVO vo = new BinderPageVO();
                vo.setObjectId(page.getObjectId());
                vo.setItemId(page.getId());
                intent.putExtra("entity", Parcels.wrap(vo));
            }
        }
        intent.putExtra("autoEnableAnno", true);
        intent.putExtra("caller_annotation_sdk", calledByAnnotationSdk);
        if (calledByAnnotationSdk) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Sign builder. It sets "autoEnableComment" from isCommentEnabled rather than forcing true. It
     * sets the same SDK-caller flags as the annotation builder, and it merges the caller's extras
     * last, so they can override any key set here.
     */
    public static Intent getSignAtPageStartIntent(Context context, BinderObject binder,
                                                  EntityBase page, ViewSignStage stage,
                                                  boolean calledByAnnotationSdk,
                                                  boolean isCommentEnabled,
                                                  Bundle extras) {
        if (binder == null)
            throw new IllegalArgumentException("<binder> must not be null!");

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());

        // put file or page
        if (page != null) {
            if (page instanceof BinderFile) {
                BinderFileVO vo = new BinderFileVO();
                vo.setObjectId(page.getObjectId());
                vo.setItemId(page.getId());
                intent.putExtra(ARG_ENTITY_FILE, Parcels.wrap(vo));
            } else if (page instanceof BinderPage) {
                BinderPageVO vo = new BinderPageVO();
                vo.setObjectId(page.getObjectId());
                vo.setItemId(page.getId());
                intent.putExtra(ARG_ENTITY_PAGE, Parcels.wrap(vo));
            }
        }
        // Each stage sets its own boolean extra, and a null stage sets none. handleIntentExtras
        // acts on SIGN for either a file or a page, but on PREPARING and VIEW only when a file was
        // given. With a page those two flags are removed and nothing starts.
        if (stage == ViewSignStage.PREPARING) {
            intent.putExtra("continue_prep_sign", true);
        } else if (stage == ViewSignStage.SIGN) {
            intent.putExtra("my_turn_to_sign", true);
        } else if (stage == ViewSignStage.VIEW) {
            intent.putExtra("view_sign_file", true);
        }

        intent.putExtra("caller_annotation_sdk", calledByAnnotationSdk);
        if (calledByAnnotationSdk) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        intent.putExtra("autoEnableComment", isCommentEnabled);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (extras != null) {
            intent.putExtras(extras);
        }

        return intent;
    }

    /**
     * The page an unwrapped "entity" extra names: a page itself, or the first page of a file;
     * null for anything else.
     */
    private static BinderPage pageOf(Object entity) {
        // Only the two value-object types are recognised, so any other object or null gives null,
        // and callers then skip their page action.
        if (entity instanceof BinderPageVO) {
            return ((BinderPageVO) entity).toBinderPage();
        } else if (entity instanceof BinderFileVO) {
            return ((BinderFileVO) entity).toBinderFile().getFirstPage();
        }
        return null;
    }

    /**
     * "autoEditWebDoc" is handled in handleIntentExtras, which edits the "entity" page, or the
     * first page of a file entity.
     */
    public static Intent getEditAtPageStartIntent(Context context, BinderObject binder,
                                                  EntityBase page, boolean calledByAnnotationSdk) {
        if (binder == null)
            throw new IllegalArgumentException("<binder> must not be null!");
        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        if (page != null) {
            if (page instanceof BinderFile) {
                BinderFileVO vo = new BinderFileVO();
                vo.setObjectId(page.getObjectId());
                vo.setItemId(page.getId());
                intent.putExtra("entity", Parcels.wrap(vo));
            } else if (page instanceof BinderPage) {
                BinderPageVO vo = new BinderPageVO();
                vo.setObjectId(page.getObjectId());
                vo.setItemId(page.getId());
                intent.putExtra("entity", Parcels.wrap(vo));
            }
        }
        // handleIntentExtras checks only for this key's presence and never reads its boolean
        // value.
        intent.putExtra("autoEditWebDoc", true);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Recording builder. It matches the plain builder and adds "startRecording" true.
     */
    public static Intent getAutoRecordingAtPageStartIntent(Context context, BinderObject binder,
                                                           EntityBase page) {
        if (binder == null)
            throw new IllegalArgumentException("<binder> must not be null!");
        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        if (page != null) {
            if (page instanceof BinderFile) {
                BinderFileVO vo = new BinderFileVO();
                vo.setObjectId(page.getObjectId());
                vo.setItemId(page.getId());
                intent.putExtra("entity", Parcels.wrap(vo));
            } else if (page instanceof BinderPage) {
                BinderPageVO vo = new BinderPageVO();
                vo.setObjectId(page.getObjectId());
                vo.setItemId(page.getId());
                intent.putExtra("entity", Parcels.wrap(vo));
            }
        }
        intent.putExtra("startRecording", true);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Clip builder. It takes the binder id from UserBinder.getBinderId rather than getObjectId,
     * sets "binder-clip" and adds the folder when one is given, but puts no entity extra.
     */
    public static Intent getBinderClipStartIntent(Context context, UserBinder b, BinderFolder folder) {
        if (b == null)
            throw new IllegalArgumentException("<binder> must not be null!");
        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", b.getBinderId());
        intent.putExtra("binder-clip", true);

        if (folder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.copyFrom(folder);
            intent.putExtra("folder", Parcels.wrap(vo));
        }

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    protected void onResume() {
        // On a fresh start this runs after onCreate has added the fragment, so the launch flags
        // reach it. Because each flag is removed once handled, later resumes do not repeat the
        // action.
        super.onResume();
        handleIntentExtras();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which both the relaunch and
        // handleIntentExtras depend on.
        setIntent(intent);
        // An intent carrying "flow" is not applied to the running page view. The activity starts a
        // new instance with it and finishes this one. Any other intent is handled in place.
        if (intent != null && intent.hasExtra("flow")) {
            startActivity(intent);
            finish();
        } else {
            handleIntentExtras();
        }
    }

    /**
     * Applies the mode flags in a fixed order: refresh jump, annotation tray, my-turn signing,
     * continued preparation, sign viewing and web-page editing. Each flag is removed after it is
     * read, so an intent can trigger each action only once. The entity extras are left in place
     * for later lookups.
     */
    private void handleIntentExtras() {
        Intent intent = super.getIntent();
        if (intent != null) {
            // A true refresh flag jumps to the entity's page, which is the first page when the
            // entity is a file. The flag is removed even when no page is found.
            if (intent.hasExtra("@pageview_refresh@") &&
                    intent.getBooleanExtra("@pageview_refresh@", false)) {
                BinderPage page = pageOf(Parcels.unwrap(intent.getParcelableExtra("entity")));
                if (page != null) {
                    ((PagerFragmentImpl) pagerFragment).jumpToPage(page);
                }
                intent.removeExtra("@pageview_refresh@");
            }
            if (intent.hasExtra("autoEnableAnno")) {
                // The flag is removed before the value is acted on, so a false value is also
                // cleared and does nothing.
                boolean enableAnno = intent.getBooleanExtra("autoEnableAnno", false);
                intent.removeExtra("autoEnableAnno");
                if (enableAnno) {
                    if (pagerFragment != null) {
                        ((PagerFragmentImpl) pagerFragment).switchToAnnotationTray(true);
                    }
                }
            }
            if (intent.hasExtra("my_turn_to_sign")) {
                boolean mySign = intent.getBooleanExtra("my_turn_to_sign", false);
                intent.removeExtra("my_turn_to_sign");
                // A file starts signing as a SignatureFile and a page as a BinderPage. If both
                // keys are present, the file wins.
                if (mySign) {
                    if (pagerFragment != null) {
                        if (intent.hasExtra(ARG_ENTITY_FILE)) {
                            BinderFileVO binFileVo = Parcels.unwrap(intent.getParcelableExtra(ARG_ENTITY_FILE));
                            SignatureFile signFile = binFileVo.toSignatureFile();
                            ((PagerFragmentImpl) pagerFragment).startMySign(signFile);
                        } else if (intent.hasExtra(ARG_ENTITY_PAGE)) {
                            BinderPageVO pageVo = Parcels.unwrap(intent.getParcelableExtra(ARG_ENTITY_PAGE));
                            BinderPage binderPage = pageVo.toBinderPage();
                            ((PagerFragmentImpl) pagerFragment).startMySign(binderPage);
                        }
                    }
                }
                intent.removeExtra("my_turn_to_sign");
            }
            // Continuing preparation works only from a file entity. The flag is cleared whether or
            // not anything started.
            if (intent.hasExtra("continue_prep_sign")) {
                boolean contPrepSign = intent.getBooleanExtra("continue_prep_sign", false);
                if (contPrepSign) {
                    if (pagerFragment != null && intent.hasExtra(ARG_ENTITY_FILE)) {
                        BinderFileVO vo = Parcels.unwrap(intent.getParcelableExtra(ARG_ENTITY_FILE));
                        SignatureFile signFile = vo.toSignatureFile();
                        ((PagerFragmentImpl) pagerFragment).startContinuePrepSign(signFile);
                    }
                }
                intent.removeExtra("continue_prep_sign");
            }
            if (intent.hasExtra("view_sign_file")) {
                boolean viewSignFile = intent.getBooleanExtra("view_sign_file", false);
                if (viewSignFile) {
                    if (pagerFragment != null && intent.hasExtra(ARG_ENTITY_FILE)) {
                        BinderFileVO vo = Parcels.unwrap(intent.getParcelableExtra(ARG_ENTITY_FILE));
                        SignatureFile signFile = vo.toSignatureFile();
                        ((PagerFragmentImpl) pagerFragment).startViewSignFile(signFile);
                    }
                }
                intent.removeExtra("view_sign_file");
            }

            // The page comes from "entity", as the edit builder stores it. A file gives its first
            // page, and a missing or unrecognised entity gives no page, so no edit starts.
            if (intent.hasExtra("autoEditWebDoc")) {
                BinderPage page = null;
                intent.removeExtra("autoEditWebDoc");
                if (intent.hasExtra("entity")) {
                    page = pageOf(Parcels.unwrap(intent.getParcelableExtra("entity")));
                }

                if (page != null) {
                    ((PagerFragmentImpl) pagerFragment).onWebPageEditStarted(page);
                }
            }
        }
    }

    /**
     * onBackPressed - exit pager activity
     */
    @Override
    public void onBackPressed() {
        // exit editing mode for position comment
        if (pagerFragment != null) {
            ((PagerFragmentImpl) pagerFragment).doneCreatePositionComments();
            // Position-comment creation is ended on every back press. Then an open comments view
            // is closed, and that uses up the press.
            if (((PagerFragmentImpl) pagerFragment).isCommentsViewShowing()) {
                ((PagerFragmentImpl) pagerFragment).hideCommentsView();
                return;
            }

            // stay while in editing mode
            if(pagerFragment.isEditingMode()) {
                return;
            }
        }

        // if audio record started ignore back key pressed
        if (!((PagerFragmentImpl) pagerFragment).isRecordingStarted()) {
            super.onBackPressed();
        }
    }
}
