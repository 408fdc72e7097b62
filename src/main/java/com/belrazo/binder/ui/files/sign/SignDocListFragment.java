/*
 * Lists the signature files of a binder, most recently updated first, with Sign and Decline
 * buttons on each row. The presenter is built in onCreate from the UserBinderVO argument; it
 * supplies rows through setListItems and gives the binder object used for permissions and
 * navigation. Sign starts signing or continues preparation depending on the file's status, then
 * closes the screen. Decline either discards a file still being prepared or opens the decline
 * reason screen for result. That screen's result comes back to onActivityResult, which passes the
 * remembered selectedFile and the reason to the presenter to perform the decline.
 */
package com.belrazo.binder.ui.files.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

public class SignDocListFragment extends MvpListFragment<SignDocListPresenter>
        implements View.OnClickListener, SimpleBarConfigurationFactory, SignDocListView {

    private SignDocListAdapter adapter;
    /**
     * Set only when the reason screen is opened for a file waiting for signature.
     */
    private SignatureFile selectedFile;
    /**
     * Creator of the last file touched by a row or button click, used to fill the file-deleted
     * alert; it is null until such a click.
     */
    private String creatorName;

    /**
     * Orders by updated time, newest first: for times 5 and 9, compare(5, 9) returns 1, so the
     * file updated at 9 comes first. The explicit comparisons avoid narrowing a long difference to
     * int.
     */
    private Comparator<SignatureFile> updatedTimeComparator = new Comparator<SignatureFile>() {
        @Override
        public int compare(SignatureFile lhs, SignatureFile rhs) {
            long lTime = lhs.getUpdatedTime();
            long rTime = rhs.getUpdatedTime();

            if (lTime < rTime) {
                return 1;
            } else if (lTime > rTime) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootScreen) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView barView) {
                barView.setTitle(R.string.Documents_to_Sign);
                barView.showRightButtonAsNormal(R.string.Close);
            }

        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the presenter is created, so a pending reason-screen result still has
        // its file.
        if (savedInstanceState != null) {
            selectedFile = savedInstanceState.getParcelable("selectedFile");
        }

        mPresenter = new SignDocListPresenterImpl();
        UserBinderVO binderVO = null;
        if (getArguments() != null) {
            binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        }

        // With no UserBinderVO argument the presenter is left uninitialized.
        if (binderVO != null) {
            mPresenter.initialize(binderVO);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selectedFile", selectedFile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_sign_file_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is set before mPresenter.onViewCreate, so any rows delivered in response
        // find it; setListItems calls made before the view exists are dropped by its null check.
        adapter = new SignDocListAdapter(getContext());
        setListAdapter(adapter);

        mPresenter.onViewCreate(this);
    }

    @Override
    public void setListItems(List<SignatureFile> listItems) {
        // A null list keeps the current rows. Otherwise every row is replaced and re-sorted, so
        // the order the presenter sends does not matter.
        if (listItems != null && adapter != null) {
            adapter.clear();
            adapter.addAll(listItems);
            adapter.sort(updatedTimeComparator);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SignatureFile item = adapter.getItem(position);

        if (item != null) {
            creatorName = UserNameUtil.getActorFullName(item.getCreator());
            // Tapping the row body only opens the file through the navigator; signing and
            // declining go through the row's buttons.
            Navigator.navigateToViewSignAtFile(getContext(), mPresenter.getBinderObject(), item,
                    false);
        }
    }

    @Override
    public void close() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void navToSign(BinderObject binderObject, SignatureFile signatureFile) {
        Navigator.navigateToSignAtFile(getContext(), binderObject, signatureFile, false);
    }

    @Override
    public void navToContinuePrepSign(BinderObject binderObject, SignatureFile signatureFile) {
        Navigator.navigateToContinuePrepareSignAtFile(getContext(), binderObject, signatureFile,
                false);
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void showFileWasDeletedError() {
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName),
                R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // request code used when opening the decline reason screen
            case 125:
                // Other request codes and results that are not OK are ignored.
                if (resultCode == Activity.RESULT_OK) {
                    String reason =
                            data.getStringExtra("KEY_DECLINE_REASON");
                    if (mPresenter != null) {
                        // selectedFile was set when the reason screen was opened and is kept
                        // across recreation through the saved instance state; the file
                        // returned in the result intent is not used.
                        mPresenter.declineSign(selectedFile, reason);
                    }
                }
                break;
        }
    }

    final class SignDocListAdapter extends EnhancedArrayAdapter<SignatureFile> {

        public SignDocListAdapter(Context context) {
            super(context);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            ItemViewHolder holder = new ItemViewHolder();
            // Inflated without a parent. The holder keeps the three child views on the row's tag,
            // so bindView does not look them up again.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_sign_file_list_item,
                    null);

            holder.declineButton = (Button) view.findViewById(R.id.btn_decline);
            holder.signButton = (Button) view.findViewById(R.id.btn_sign);
            holder.fileNameView = (TextView) view.findViewById(R.id.tv_file_name);

            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            SignatureFile signFile = getItem(position);

            ItemViewHolder itemViewHolder = (ItemViewHolder) view.getTag();
            itemViewHolder.fileNameView.setText(signFile.getName());
            // Each button carries the row's current file in its tag, so a recycled row acts on the
            // file it now shows, not the one it was first created for.
            itemViewHolder.signButton.setTag(signFile);
            itemViewHolder.declineButton.setTag(signFile);

            itemViewHolder.declineButton.setOnClickListener(itemViewHolder);
            itemViewHolder.signButton.setOnClickListener(itemViewHolder);
            itemViewHolder.signButton.setText(R.string.SIGN);
            itemViewHolder.declineButton.setText(R.string.Decline);

            // Both buttons depend only on the binder's write permission, so every row shows the
            // same enabled state.
            itemViewHolder.declineButton.setEnabled(
                    mPresenter.getBinderObject().canWrite());
            itemViewHolder.signButton.setEnabled(
                    mPresenter.getBinderObject().canWrite());

            // Because the two buttons share that state, the sign button's state picks the decline
            // text colour: the danger colour when the binder is writable, the muted colour
            // otherwise.
            itemViewHolder.declineButton.setTextColor(ContextCompat.getColor(getContext(),
                    itemViewHolder.signButton.isEnabled() ? R.color.mxColorDanger : R.color.mxCommon5));
        }

        /**
         * One holder per row view is the click listener for both of that row's buttons and tells
         * them apart by view id.
         */
        final class ItemViewHolder implements View.OnClickListener {
            TextView fileNameView;
            Button declineButton, signButton;

            @Override
            public void onClick(View v) {
                // Without a network connection neither button does anything.
                if (!AndroidUtils.checkNetwork(v.getContext())){
                    return;
                }
                int id = v.getId();
                if (id == R.id.btn_sign) {
                    SignatureFile fileSign = (SignatureFile) signButton.getTag();
                    creatorName = UserNameUtil.getActorFullName(fileSign.getCreator());
                    if (mPresenter != null) {
                        // sign status 20: waiting for signature, 10: still being prepared
                        if (fileSign.getSignStatus() == 20) {
                            mPresenter.startSign(fileSign);
                        } else if (fileSign.getSignStatus() == 10) {
                            mPresenter.continuePrepareDoc(fileSign);
                        }
                    }
                    // The screen closes after the presenter call whatever the status, even for
                    // statuses other than 20 and 10 that trigger no action.
                    close();
                } else if (id == R.id.btn_decline) {
                    SignatureFile fileDecline = (SignatureFile) declineButton.getTag();
                    creatorName = UserNameUtil.getActorFullName(fileDecline.getCreator());
                    if (fileDecline.getSignStatus() == 20) {
                        // Remembered here because onActivityResult takes the file to decline from
                        // this field.
                        selectedFile = fileDecline;
                        if (mPresenter != null) {
                            // Copies this list's own arguments, then adds the file and the binder
                            // object under the keys DeclineSignReasonFragment reads.
                            Bundle bundle = new Bundle(getArguments());
                            bundle.putParcelable("KEY_SIGN_FILE", fileDecline);

                            BinderObjectVO vo = new BinderObjectVO();
                            vo.copyFrom(mPresenter.getBinderObject());
                            bundle.putParcelable("BinderObjectVO", Parcels.wrap(vo));

                            // The result comes back to onActivityResult under request code 125.
                            UIDevice.showAdaptiveUIForResult(
                                    getActivity(),
                                    SignDocListFragment.this,
                                    125,
                                    Navigator.getActivity(8),
                                    DeclineSignReasonFragment.class.getName(),
                                    bundle);
                        }
                    } else if (fileDecline.getSignStatus() == 10) {
                        if (mPresenter != null) {
                            // A file still being prepared is discarded directly, without the
                            // reason screen; any other status does nothing.
                            mPresenter.discardFile(fileDecline);
                        }
                    }
                }
            }
        }
    }
}
