package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.mxvideo.AVProvider;

/** The local camera: switching it on or off goes to the AV layer, which reports the local track. */
class CameraCaptureImp implements CameraCapture {
    private final MxVideoProviderImp provider;
    private VideoTrack localTrack;
    private VideoCaptureSource source = VideoCaptureSource.Front;

    CameraCaptureImp(MxVideoProviderImp provider) {
        this.provider = provider;
    }

    void setLocalVideoTrack(VideoTrack track) {
        localTrack = track;
    }

    @Override
    public VideoTrack getLocalVideoTrack() {
        return localTrack;
    }

    @Override
    public VideoCaptureSource getCaptureSource() {
        return source;
    }

    @Override
    public void switchOnCamera(VideoCaptureSource captureSource, final ApiCallback<Void> callback) {
        AVProvider av = provider.getAvProvider();
        if (av == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }
            return;
        }
        source = captureSource;
        av.startCamera(captureSource.getValue(), toAvCallback(callback));
    }

    @Override
    public void switchOffCamera(ApiCallback<Void> callback) {
        AVProvider av = provider.getAvProvider();
        if (av == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1284));
            }
            return;
        }
        av.stopCamera(toAvCallback(callback));
    }

    private static AVProvider.ApiCallback toAvCallback(final ApiCallback<Void> callback) {
        return new AVProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(AVProvider.AVErrorCode code) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.fromAVErrorCode(code));
                }
            }
        };
    }
}
