/*
 * Screen where the user types a reason for declining a signature file. It reads the file and the
 * binder view object from its arguments. It sets up a DeclineSignPresenterImpl so it is told if
 * that file is deleted while the screen is open, and it shows the file name with Cancel and
 * Decline buttons in the bar. Pressing Decline does not send the decline from here: with a network
 * connection it returns the reason, the binder object and the file to the calling activity as an
 * OK result and then closes. The view callbacks show alerts or a toast, and close the screen when
 * the file is gone or the decline succeeded.
 */
package com.belrazo.binder.ui.files.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

/**
 * 填写拒绝签名原因控制的UI类
 */
public class DeclineSignReasonFragment extends MvpFragment<DeclineSignPresenter>
        implements View.OnClickListener, SimpleBarConfigurationFactory, DeclineSignView {
    private EditText reasonInput;
    /**
     * Full name of the file's creator, computed once in onCreate and put into the file-deleted
     * message; it stays null if no file was passed.
     */
    private String creatorName;
    private SignatureFile signFile;

    public DeclineSignReasonFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new DeclineSignPresenterImpl();
        Bundle bundle = this.getArguments();
        // The file arrives as a plain Parcelable under KEY_SIGN_FILE, unlike the binder object,
        // which is wrapped with Parceler.
        signFile = (SignatureFile) bundle.getParcelable("KEY_SIGN_FILE");
        if (signFile != null){
            creatorName = UserNameUtil.getActorFullName(signFile.getCreator());
        }

        BinderObjectVO binderObjectVO = null;
        if (getArguments() != null) {
            binderObjectVO = Parcels.unwrap(getArguments().getParcelable("BinderObjectVO"));
        }

        // Without the binder object the presenter is neither initialized nor given the sign file.
        if (binderObjectVO != null) {
            mPresenter.initialize(binderObjectVO);
            mPresenter.setSignFile(signFile);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_decline_reason, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reasonInput = (EditText) view.findViewById(R.id.et_reason);
        TextView maxCharacters = (TextView) view.findViewById(R.id.tv_max_characters);

        // Displays the limit as the number 100 formatted into the string resource, wrapped in
        // brackets.
        String maxChars = "(" + getString(R.string.Max_number_characters, 100) + ")";
        maxCharacters.setText(maxChars);

        // The presenter subscribes to signature-file changes here, so onFileDeleted can fire only
        // after this view exists.
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootScreen) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView barView) {
                // signFile is used without a null check, so the bar needs the KEY_SIGN_FILE
                // argument to be present.
                barView.setTitle(signFile.getName());

                barView.showLeftButtonAsNormal(R.string.Cancel);
                barView.showRightButtonAsNormal(R.string.Decline);
            }

        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_right_text) {
            // Without a network connection the click does nothing more: the screen stays open and
            // the typed reason is kept.
            if (!AndroidUtils.checkNetwork(getContext())){
                return;
            }
            Intent intent = new Intent();
            // The opener receives the typed reason plus the original argument objects, and the
            // handler of this result starts the decline itself.
            intent.putExtra("KEY_DECLINE_REASON", reasonInput.getText().toString());
            intent.putExtra("BinderObjectVO", (Parcelable) getArguments().getParcelable("BinderObjectVO"));
            intent.putExtra("KEY_SIGN_FILE", (Parcelable) getArguments().getParcelable("KEY_SIGN_FILE"));
            getActivity().setResult(Activity.RESULT_OK, intent);
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onFileDeleted() {
        // The alert names the file's creator, and dismissing it closes this screen.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        });
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void showFileWasDeletedError() {
        // Unlike onFileDeleted, dismissing this alert leaves the screen open.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName),
                R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                    }
                });
    }

    @Override
    public void declineSignSuccess() {
        // A local broadcast tells listeners in the app process that a decline succeeded, before
        // the screen closes.
        Intent intent = new Intent(SdkIntent.ACTION_DECLINE_SIGN);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
