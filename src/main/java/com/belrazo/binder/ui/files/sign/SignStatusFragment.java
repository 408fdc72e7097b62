/*
 * Shows the signees of one signature file as a list, with a row per signee giving avatar, name and
 * a status label, plus a timestamp and a decline reason when they apply. onCreate reads the file
 * and the binder from the fragment arguments and hands both to a new presenter. onViewCreated then
 * registers this view with the presenter and fills the adapter from the file's ordered signees, so
 * onCreate must run first. The presenter calls showFileWasDeletedError when the tracked file is
 * removed, which raises an alert naming the creator and closes the adaptive UI when it is
 * dismissed.
 */
package com.belrazo.binder.ui.files.sign;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

/**
 * @exclude
 */
public class SignStatusFragment extends MvpListFragment<SignStatusPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, SignStatusView {

    private SigneeAdapter adapter;
    /**
     * Decoded from the arguments in onCreate and read later by onViewCreated and by the action bar
     * title.
     */
    private SignatureFile signatureFile;
    /**
     * Worked out once in onCreate so the deletion alert can name the creator without going back to
     * the file.
     */
    private String creatorName;
    public SignStatusFragment()  {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the arguments are parsed, so that setBinderObject and
        // initialize below have an object to act on.
        mPresenter = new SignStatusPresenterImpl();
        BinderFileVO binderFileVO = null;
        if (getArguments() != null) {
            binderFileVO = Parcels.unwrap(getArguments().getParcelable("BinderFileVO"));
            // The presenter calls toSignatureFile on the same VO for its own field, and this
            // fragment's result feeds the list and the title.
            signatureFile = binderFileVO.toSignatureFile();
            creatorName = UserNameUtil.getActorFullName(signatureFile.getCreator());
        }
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (vo != null) {
            UserBinder ub = vo.toUserBinder();
            // Only the binder id is carried over from the user binder into a fresh BinderObject,
            // which the presenter later passes to the interactor's init.
            BinderObject object = new BinderObject();
            object.setObjectId(ub.getBinderId());

            mPresenter.setBinderObject(object);
        }
        // The presenter needs its own signature file to tell whether a later deletion event
        // concerns this file.
        if (binderFileVO != null) {
            mPresenter.initialize(binderFileVO);
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_sign_status, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaching the view makes the presenter build the interactor and subscribe to signature
        // file events, so deletion callbacks can reach this fragment from now on.
        mPresenter.onViewCreate(this);
        adapter = new SigneeAdapter(getContext());
        // The rows come from a single read of the file made at this point and are not rebuilt here
        // afterwards.
        adapter.addAll(signatureFile.getOrderedSigneesToSign());
        setListAdapter(adapter);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isAdaptiveUI) {
        // Captured so the anonymous configuration can read the file name whenever configure is
        // called.
        final SignStatusFragment fragment = this;
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView barView) {
                barView.setTitle(fragment.signatureFile.getName());
                barView.showDefaultBackButton(0);
                barView.showRightButton();
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Only the left text button is handled, and it closes the adaptive UI for the hosting
        // activity.
        if (view.getId() == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void showFileWasDeletedError() {
        final SignStatusFragment me = this;
        // The creator's name is formatted into the message, and cancelling the alert closes the
        // screen because the file it shows no longer exists.
        MXAlertDialog.showAlert(getContext(),
                getString(R.string.file_has_deleted, creatorName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                        UIDevice.destroyAdaptiveUI(me.getActivity());
                    }
                });
    }

    /**
     * newView inflates a row and stores its holder in the view's tag, and bindView reads that
     * holder back to fill the row for a given position.
     */
    final class SigneeAdapter
            extends EnhancedArrayAdapter<BinderSignee> {

        final class SigneeViewHolder {
            MXAvatarImageView avatar;
            TextView name;
            TextView subtitle;
            TextView declineReason;
            TextView statusText;
        }

        public SigneeAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            BinderSignee signee = getItem(position);
            // The cast relies on newView having set a SigneeViewHolder as the tag.
            SigneeViewHolder holder = (SigneeViewHolder) view.getTag();


            holder.avatar.setShapeType(0);
            holder.avatar.setAvatarPicture(signee.getActor().getPicture(), UserNameUtil.getInitials(signee.getActor()));
            holder.name.setText(UserNameUtil.getActorFullName(signee.getActor()));
            // Both extra lines are hidden on every bind and shown again only by the declined and
            // signed cases, so a reused row does not keep another signee's extras.
            holder.subtitle.setVisibility(View.GONE);
            holder.declineReason.setVisibility(View.GONE);
            // Status codes map as follows: 2 is in progress and reads YOUR_TURN when the signee is
            // the current user, otherwise SIGNING; 1 is waiting, 5 is canceled, 3 is declined and
            // 4 is signed. 0 reads VOID, and any other value sets no status text.
            switch (signee.getStatus()) {
                case 2:
                    if (signee.getActor().isMyself()) {
                        holder.statusText.setText(R.string.YOUR_TURN);
                    } else {
                        holder.statusText.setText(R.string.SIGNING);
                    }
                    break;
                case 1:
                    holder.statusText.setText(R.string.WAITING_TO_SIGN);
                    break;
                case 5:
                    holder.statusText.setText(R.string.CANCELED);
                    break;
                case 3:
                    holder.statusText.setText(R.string.DECLINED);
                    holder.subtitle.setVisibility(View.VISIBLE);
                    holder.declineReason.setVisibility(View.VISIBLE);
                    // The subtitle is the declined label, two spaces, then the signee's update
                    // time formatted relative to now; the signed case below uses a single space
                    // instead.
                    String timeStamp = holder.statusText.getContext().getString(R.string.Declined_to_sign) +
                            "  " + AndroidUtils.formatRelativeTimeStampString(holder.subtitle.getContext(), signee.getUpdatedTime());
                    holder.subtitle.setText(timeStamp);
                    // A null or empty reason hides the reason line again; otherwise the reason is
                    // shown wrapped in double quotes.
                    if (!TextUtils.isEmpty(signee.getDeclineReason())) {
                        holder.declineReason.setText("\"" + signee.getDeclineReason() + "\"");
                    } else {
                        holder.declineReason.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    holder.statusText.setText(R.string.Signed);
                    holder.subtitle.setVisibility(View.VISIBLE);
                    timeStamp = holder.statusText.getContext().getString(R.string.Signed) +
                            " " + AndroidUtils.formatRelativeTimeStampString(holder.subtitle.getContext(), signee.getUpdatedTime());
                    holder.subtitle.setText(timeStamp);
                    break;
                case 0:
                    holder.statusText.setText(R.string.VOID);
                default:
                    break;
            }
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            SigneeViewHolder holder = new SigneeViewHolder();
            View mView = LayoutInflater.from(context).inflate(R.layout.layout_signee_item, null);
            holder.avatar = (MXAvatarImageView) mView.findViewById(R.id.iv_icon);
            holder.name = (TextView) mView.findViewById(R.id.tv_name);
            holder.subtitle = (TextView) mView.findViewById(R.id.tv_sub_title);
            holder.declineReason = (TextView) mView.findViewById(R.id.tv_decline_reason);
            holder.statusText = (TextView) mView.findViewById(R.id.tv_status);
            // The holder is kept on the view so bindView can reach the child views without looking
            // them up again.
            mView.setTag(holder);
            return mView;
        }
    }
}
