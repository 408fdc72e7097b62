package com.belrazo.sdk.chat.model;

import android.os.Parcelable;
import com.belrazo.sdk.common.model.User;
import java.util.List;

public interface SignFile extends File, Parcelable {

    List<User> getAllSignees();

    User getCurrentSignee();

    User getOwner();

    SignFileState getState();

    FileSigneeState getStateForSignee(User user);

    long getUpdatedTimeForSignee(User user);

    String getDeclineReason();

    long getDeclineTime();

    /**
     * Where the signing of the file stands, from the file's sign status.
     */
    enum SignFileState {
        NONE(0), PREPARING(10), IN_PROGRESS(20), COMPLETED(30), DECLINED(40);

        private final int code;

        SignFileState(int code) {
            this.code = code;
        }

        public static SignFileState valueOf(int code) {
            for (SignFileState state : values()) {
                if (state.code == code) {
                    return state;
                }
            }
            return NONE;
        }
    }

    /**
     * Where one signee stands: not a signee, waiting, to sign now, declined, signed, or the file
     * was declined before the turn came.
     */
    enum FileSigneeState {
        NONE, WAITING, MY_TURN, DECLINED, SIGNED, CANCELED;

        public static FileSigneeState valueOf(int code) {
            return code >= 0 && code < values().length ? values()[code] : NONE;
        }
    }
}
