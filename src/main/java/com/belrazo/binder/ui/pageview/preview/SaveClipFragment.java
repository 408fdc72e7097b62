package com.belrazo.binder.ui.pageview.preview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

/**
 * Names a recorded clip and saves it as a file of the binder (arguments: "entity" the binder,
 * "path", "recordName", "duration", "video_width", "video_height", optional "folder" and "message").
 */
public class SaveClipFragment extends MXFragment implements View.OnClickListener {
    private EditText nameText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_save_clip, container, false);
        nameText = (EditText) mRootView.findViewById(R.id.et_clip_name);
        nameText.setText(getArguments().getString("recordName"));
        TextView message = (TextView) mRootView.findViewById(R.id.tv_message);
        message.setText(getArguments().getString("message"));
        mRootView.findViewById(R.id.btn_save_clip).setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        Bundle args = getArguments();
        EntityVO binderVO = Parcels.unwrap(args.getParcelable("entity"));
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderVO.getObjectId());
        BinderFolder folder = null;
        if (args.getParcelable("folder") != null) {
            folder = ((BinderFolderVO) Parcels.unwrap(args.getParcelable("folder"))).toBinderFolder();
        }
        FileImportInteractor interactor = new FileImportInteractorImpl();
        interactor.init(binder);
        showProgress();
        // the interactor's parameters: path, name, width, height, background, thumbnail, duration, suppress feed
        interactor.createClipFile(folder, args.getString("path"), nameText.getText().toString(), args.getInt("video_width"),
                args.getInt("video_height"), null, null, args.getLong("duration"), false, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        hideProgress();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        hideProgress();
                        showError(message);
                    }
                });
    }
}
