package com.belrazo.sdk.common.model;

import android.os.Parcelable;
import com.belrazo.sdk.common.model.User;
import java.util.List;

public interface Team extends Parcelable {

    String getTeamId();

    List<User> getMembers();

    User getOwner();

    String getTeamName();



}
