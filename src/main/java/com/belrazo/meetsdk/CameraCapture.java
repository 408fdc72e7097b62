package com.belrazo.meetsdk;

public interface CameraCapture {

    /** Camera ids, in the order of their values: the back camera is 0, the front camera 1. */
    enum VideoCaptureSource {
        Back(0), Front(1);

        private final int value;

        VideoCaptureSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    VideoCaptureSource getCaptureSource();

    VideoTrack getLocalVideoTrack();

    void switchOnCamera(VideoCaptureSource source, ApiCallback<Void> callback);

    void switchOffCamera(ApiCallback<Void> callback);
}
