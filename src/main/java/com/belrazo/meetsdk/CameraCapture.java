package com.belrazo.meetsdk;

public interface CameraCapture {

    enum VideoCaptureSource {
        Front, Back
    }

    VideoCaptureSource getCaptureSource();

    VideoTrack getLocalVideoTrack();

    void switchOnCamera(VideoCaptureSource source, ApiCallback<Void> callback);

    void switchOffCamera(ApiCallback<Void> callback);
}
