package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.databinding.BaseObservable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager.AudioDevice;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;

import java.util.Set;

/**
 * The audio route of the in-call screen: the label and icon of the selected device, and the
 * speaker button, which switches between the speaker and the earpiece (or headset).
 */
public class AudioRouteHelper extends BaseObservable {

    private final Context context;

    public AudioRouteHelper(Context context) {
        this.context = context;
    }

    private AudioController audioController() {
        return EvrizoApplication.getInstance().getAppServices().getEngine().getAudioController();
    }

    public String getDeviceLabel(Context context, Set<AudioDevice> devices, AudioDevice selected) {
        switch (selected) {
            case SPEAKER_PHONE:
                return context.getString(R.string.audio_route_speaker);
            case WIRED_HEADSET:
                return context.getString(R.string.audio_route_headset);
            case BLUETOOTH:
                return context.getString(R.string.audio_route_bluetooth);
            default:
                return context.getString(R.string.audio_route_phone);
        }
    }

    public Drawable getDeviceIcon(Context context, Set<AudioDevice> devices, AudioDevice selected) {
        switch (selected) {
            case SPEAKER_PHONE:
                return ContextCompat.getDrawable(context, R.drawable.voip_audio_speaker);
            case WIRED_HEADSET:
                return ContextCompat.getDrawable(context, R.drawable.voip_audio_headset);
            case BLUETOOTH:
                return ContextCompat.getDrawable(context, R.drawable.voip_audio_bluetooth);
            default:
                return ContextCompat.getDrawable(context, R.drawable.voip_audio_earpiece);
        }
    }

    /** The background of the speaker button: the selected route's icon. */
    public Drawable getImageDrawable(Context context) {
        AudioController controller = audioController();
        AudioDevice selected = controller == null ? AudioDevice.NONE : controller.getSelectedAudioDevice();
        return getDeviceIcon(context, null, selected == null ? AudioDevice.NONE : selected);
    }

    public void toggleSpeaker(Context context, ImageView view) {
        AudioController controller = audioController();
        if (controller == null) {
            return;
        }
        boolean speaker = controller.getSelectedAudioDevice() == AudioDevice.SPEAKER_PHONE;
        controller.selectAudioDeviceOutput(speaker ? AudioDevice.EARPIECE : AudioDevice.SPEAKER_PHONE);
        notifyChange();
    }

    /** The calls have ended: the route goes back to the earpiece for the next call. */
    public void release() {
        AudioController controller = audioController();
        if (controller != null && controller.getSelectedAudioDevice() == AudioDevice.SPEAKER_PHONE) {
            controller.selectAudioDeviceOutput(AudioDevice.EARPIECE);
        }
    }
}
