package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.position.PositionFlowDetailsFragment;
import com.belrazo.binder.ui.flow.puretodo.PureTodoDetailsFragment;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsFragment;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.todo.TodoDetailActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.model.Call;

import org.parceler.Parcels;

/**
 * Opens the SDK's screens. Screens are named by number: 4 the meet, 5 the ring, 7 the page
 * viewer, 18 a todo, 2 and 8 (and any other) a stack of fragments.
 */
public class Navigator {

    private static final int CALL_TYPE_AUDIO = 0;
    private static final int CALL_TYPE_PBX = 1;
    private static final int CALL_TYPE_MEET = 2;

    @SuppressWarnings("unchecked")
    public static <T extends Activity> Class<T> getActivity(int which) {
        Class<?> clazz;
        switch (which) {
            case 4:
                clazz = LiveMeetActivity.class;
                break;
            case 5:
                clazz = MeetRingActivity.class;
                break;
            case 7:
                clazz = PagerActivity.class;
                break;
            case 18:
                clazz = TodoDetailActivity.class;
                break;
            default:
                clazz = MXStackActivity.class;
                break;
        }
        return (Class<T>) clazz;
    }

    private static void start(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void navigateToPageView(Context context, BinderObject binder, EntityBase page) {
        start(context, PagerActivity.getStartIntent(context, binder, page));
    }

    public static void navigateToPageView(Context context, BinderObject binder, EntityBase page,
                                          FilesAdapter.SortType sortType, FilesAdapter.SortOrdering ordering) {
        Intent intent = PagerActivity.getStartIntent(context, binder, page);
        intent.putExtra("sortType", sortType.getIndex());
        intent.putExtra("sortOrdering", ordering.getIndex());
        start(context, intent);
    }

    public static void navigateToAttachmentsPageView(Context context, BinderObject binder, BinderFlow flow,
                                                     EntityBase attachment) {
        start(context, PagerActivity.getStartIntent(context, binder, flow, attachment));
    }

    public static void navigateToAttachmentsPageView(Context context, BinderObject binder, BinderTodo todo,
                                                     EntityBase attachment) {
        start(context, PagerActivity.getStartIntent(context, binder, todo, attachment));
    }

    public static void navigateToCommentAtPageView(Context context, BinderObject binder, BinderFolder folder,
                                                   EntityBase page) {
        start(context, PagerActivity.getCommentAtPageStartIntent(context, binder, folder, page, null));
    }

    public static void navigateToAnnotationAtPageView(Context context, BinderObject binder, EntityBase page,
                                                      boolean calledByAnnotationSdk) {
        start(context, PagerActivity.getAnnotationAtPageStartIntent(context, binder, page, calledByAnnotationSdk));
    }

    public static void navigateToEditAtPageView(Context context, BinderObject binder, EntityBase page,
                                                boolean calledByAnnotationSdk) {
        start(context, PagerActivity.getEditAtPageStartIntent(context, binder, page, calledByAnnotationSdk));
    }

    public static void navigateToAutoRecordingAtPageView(Context context, BinderObject binder, EntityBase page) {
        start(context, PagerActivity.getAutoRecordingAtPageStartIntent(context, binder, page));
    }

    public static void navigateToBinderClipAtPageView(Context context, UserBinder binder, BinderFolder folder) {
        start(context, PagerActivity.getBinderClipStartIntent(context, binder, folder));
    }

    private static void navigateToSign(Context context, BinderObject binder, SignatureFile file,
                                       PagerActivity.ViewSignStage stage, boolean calledByAnnotationSdk) {
        Intent intent = PagerActivity.getSignAtPageStartIntent(context, binder, file, stage, calledByAnnotationSdk, true, null);
        // a viewer already on top takes the new stage as its new intent (PagerActivity.onNewIntent): after one's
        // own submit it leaves signing for viewing the file, rather than a second viewer opening over it
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    public static void navigateToSignAtFile(Context context, BinderObject binder, SignatureFile file,
                                            boolean calledByAnnotationSdk) {
        navigateToSign(context, binder, file, PagerActivity.ViewSignStage.SIGN, calledByAnnotationSdk);
    }

    public static void navigateToViewSignAtFile(Context context, BinderObject binder, SignatureFile file,
                                                boolean calledByAnnotationSdk) {
        navigateToSign(context, binder, file, PagerActivity.ViewSignStage.VIEW, calledByAnnotationSdk);
    }

    public static void navigateToContinuePrepareSignAtFile(Context context, BinderObject binder,
                                                           SignatureFile file, boolean calledByAnnotationSdk) {
        navigateToSign(context, binder, file, PagerActivity.ViewSignStage.PREPARING, calledByAnnotationSdk);
    }

    /**
     * The details screen of a flow, chosen by the type of the object that the flow is about.
     */
    static String getFlowFragment(BinderFlow flow) {
        switch (flow.getBaseObjectType()) {
            case 10:
                return TextMessageFlowDetailsFragment.class.getName();
            case 20:
                return PageFlowDetailsFragment.class.getName();
            case 30:
                return PositionFlowDetailsFragment.class.getName();
            case 40:
                return flow.isPure() ? PureTodoDetailsFragment.class.getName() : TodoDetailsFragment.class.getName();
            case 70:
                return FileFlowDetailsFragment.class.getName();
            case 80:
                return TransactionDetailsFragment.class.getName();
            default:
                return null;
        }
    }

    private static Bundle flowArgs(BinderFlow flow, Bundle args) {
        Bundle bundle = args != null ? args : new Bundle();
        BinderFlowVO vo = new BinderFlowVO();
        vo.copyFrom(flow);
        bundle.putParcelable("BinderFlowVO", Parcels.wrap(vo));
        return bundle;
    }

    public static void navigateToFlow(Context context, BinderFlow flow, Bundle args) {
        if (flow == null) {
            return;
        }
        String fragment = getFlowFragment(flow);
        if (fragment != null) {
            UIDevice.showAdaptiveUI(context, MXStackActivity.class, fragment, flowArgs(flow, args));
        }
    }

    public static void navigateToHalfFlow(Context context, BinderFlow flow, Bundle args) {
        if (flow == null) {
            return;
        }
        String fragment = getFlowFragment(flow);
        if (fragment != null) {
            Bundle bundle = flowArgs(flow, args);
            bundle.putBoolean("arg_flow_show_is_half", true);
            UIDevice.showAdaptiveUI(context, HalfFlowDetailActivity.class, fragment, bundle);
        }
    }

    public static void navigateToFlow(Context context, BinderFlow flow, boolean showKeyboard) {
        navigateToFlow(context, flow, showKeyboard, true, false);
    }

    public static void navigateToFlow(Context context, BinderFlow flow, boolean showKeyboard,
                                      boolean showBaseInfo) {
        navigateToFlow(context, flow, showKeyboard, showBaseInfo, false);
    }

    public static void navigateToFlow(Context context, BinderFlow flow, boolean showKeyboard,
                                      boolean showBaseInfo, boolean showBinderName) {
        Bundle args = new Bundle();
        args.putBoolean("arg_flow_detail_show_keyboard", showKeyboard);
        args.putBoolean("arg_flow_show_base_info", showBaseInfo);
        args.putBoolean("arg_flow_detail_show_binder_name", showBinderName);
        navigateToFlow(context, flow, args);
    }

    public static void navigateToFlow(Context context, BinderFeed feed, boolean showKeyboard) {
        if (feed != null) {
            navigateToFlow(context, feed.getFlow(), showKeyboard);
        }
    }

    public static void navigateToMeet(Context context, Bundle args) {
        start(context, LiveMeetActivity.getStartIntent(context, args, CALL_TYPE_MEET));
    }

    public static void navigateToAudioCall(Context context, Meet meet, Bundle args) {
        start(context, LiveMeetActivity.getStartIntent(context, args, CALL_TYPE_AUDIO));
    }

    public static void navigateToIncomingCall(Context context, Call call, Bundle args) {
        Bundle bundle = args != null ? args : new Bundle();
        bundle.putParcelable("call", call);
        start(context, LiveMeetActivity.getStartIntent(context, bundle, CALL_TYPE_AUDIO));
    }

    public static void backToMeet(Context context, int panelId, int floatingOrientation) {
        start(context, LiveMeetActivity.getStartIntent(context, panelId, floatingOrientation, CALL_TYPE_MEET));
    }

    public static void backToAudioCall(Context context, int panelId, int floatingOrientation) {
        start(context, LiveMeetActivity.getStartIntent(context, panelId, floatingOrientation, CALL_TYPE_AUDIO));
    }

    public static void backToPBXCall(Context context, int panelId, int floatingOrientation) {
        start(context, LiveMeetActivity.getStartIntent(context, panelId, floatingOrientation, CALL_TYPE_PBX));
    }

    /**
     * Brings the meet screen back to the top, closing the screens opened above it.
     */
    public static void clearTopActivitiesInMeet() {
        Context context = com.belrazo.binder.ui.app.ApplicationDelegate.getContext();
        Intent intent = new Intent(context, getActivity(4));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void finishAndClearTask(Activity activity) {
        if (activity != null) {
            activity.finishAndRemoveTask();
        }
    }

    /** Told when the user asks to view a meet from a chat. */
    public interface OnViewMeetListener {
    }
}
