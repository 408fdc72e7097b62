/*
 * Shows a read-only sheet with a file's name, uploader, type and creation time. onCreate unwraps a
 * BinderFileVO from the "vo" argument, turns it into a signature file or a plain file, and passes
 * the result to a new presenter. onViewCreated binds the text views and then attaches itself to
 * the presenter, which calls back showFileInfo to fill them. The bar's left Close button tears the
 * adaptive UI down.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

/**
 * The fragment to show the file information, such as the file's name,
 * uploader, type and creation date.
 *
 */
public class FileInfoFragment extends MvpFragment<FileInfoContract.Presenter> implements
        View.OnClickListener, SimpleBarConfigurationFactory, FileInfoContract.View {

    private TextView nameView;
    private TextView uploadedByView;
    private TextView typeView;
    private TextView createdView;
    private TextView modifiedView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when there are no arguments or no "vo" entry, and that null is what the
        // presenter receives.
        BinderFile binderFile = null;
        if (getArguments() != null) {
            BinderFileVO vo = Parcels.unwrap(getArguments().getParcelable("vo"));
            if (vo != null) {
                if (vo.isSignFile()) {
                    binderFile = vo.toSignatureFile();
                } else {
                    binderFile = vo.toBinderFile();
                }
            }
        }
        // The presenter must exist before onViewCreated runs, because that method calls
        // mPresenter.onViewCreate.
        mPresenter = new FileInfoPresenterImpl();
        mPresenter.initialize(binderFile);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_file_info, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_icon);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        uploadedByView = (TextView) view.findViewById(R.id.tv_uploaded_by);
        typeView = (TextView) view.findViewById(R.id.tv_type);
        createdView = (TextView) view.findViewById(R.id.tv_created);
        modifiedView = (TextView) view.findViewById(R.id.tv_modified);
        // The modified row is always hidden; showFileInfo fills only the name, uploader, type and
        // created rows.
        modifiedView.setVisibility(View.GONE);
        // Must come after all the view lookups above, because the presenter calls showFileInfo
        // straight away and that writes to those views.
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean b) {
        // The boolean parameter is not read; the bar always gets the File Info title and a normal
        // left Close button.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView bar) {
                bar.setTitle(R.string.File_Info);
                bar.showLeftButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the bar's left text button is handled; clicks from any other view are ignored.
        if (id == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void showFileInfo(BinderFile file) {
        nameView.setText(BinderFileUtil.getFileName(file));
        // Shows a blank uploader rather than leaving stale text when the file has no creator.
        if (file.getCreator() != null) {
            uploadedByView.setText(file.getCreator().getName());
        } else {
            uploadedByView.setText("");
        }

        String fileType = BinderFileUtil.getFileType(file);
        // An empty or null type from BinderFileUtil shows the Unknown string instead.
        if (!TextUtils.isEmpty(fileType)) {
            typeView.setText(fileType);
        } else {
            typeView.setText(R.string.Unknown);
        }
        // Formats the creation time through DateFormatUtil; the modified time is never shown.
        createdView.setText(DateFormatUtil.formatTime(file.getCreatedTime()));
    }
}
