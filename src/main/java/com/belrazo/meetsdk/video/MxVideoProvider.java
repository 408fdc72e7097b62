package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.mxvideo.AVProvider;

public interface MxVideoProvider extends VideoProvider {

    interface OnVideoLeftListener {
        void onVideoLeft(VideoProvider provider);
    }

    AVProvider getAvProvider();

    void setOnLeftListener(OnVideoLeftListener listener);
}
