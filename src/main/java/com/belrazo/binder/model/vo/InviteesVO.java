package com.belrazo.binder.model.vo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The people to invite: by email, user id, unique id (also per other org) and team.
 */
public class InviteesVO implements Parcelable {
    public static final String KEY = "InviteesVO";

    private List<String> emails;
    private List<String> userIds;
    private List<String> uniqueIds;
    private List<String> teamIds;
    private Map<String, List<String>> orgIds;

    public InviteesVO() {
    }

    protected InviteesVO(Parcel in) {
        emails = in.createStringArrayList();
        userIds = in.createStringArrayList();
        uniqueIds = in.createStringArrayList();
        teamIds = in.createStringArrayList();
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        if (bundle != null) {
            orgIds = new HashMap<>();
            for (String org : bundle.keySet()) {
                orgIds.put(org, bundle.getStringArrayList(org));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(emails);
        dest.writeStringList(userIds);
        dest.writeStringList(uniqueIds);
        dest.writeStringList(teamIds);
        Bundle bundle = null;
        if (orgIds != null) {
            bundle = new Bundle();
            for (Map.Entry<String, List<String>> e : orgIds.entrySet()) {
                bundle.putStringArrayList(e.getKey(), e.getValue() == null ? null : new ArrayList<>(e.getValue()));
            }
        }
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InviteesVO> CREATOR = new Creator<InviteesVO>() {
        @Override
        public InviteesVO createFromParcel(Parcel in) {
            return new InviteesVO(in);
        }

        @Override
        public InviteesVO[] newArray(int size) {
            return new InviteesVO[size];
        }
    };

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public List<String> getTeamIds() {
        return teamIds;
    }

    public void setTeamIds(List<String> teamIds) {
        this.teamIds = teamIds;
    }

    public Map<String, List<String>> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(Map<String, List<String>> orgIds) {
        this.orgIds = orgIds;
    }
}
