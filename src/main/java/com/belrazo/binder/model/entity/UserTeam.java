/*
 * Represents a team entity whose id, name, member count, creation time, ownership, type and public
 * flag are read from EntityBase properties by key. getMembers sends a RETRIEVE_LIST request for
 * this team's group_users property through the SDK. It builds one TeamMember per entry in the
 * response's group_users data.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserTeam extends EntityBase {

    private static final String logTag = "UserTeam";

    public UserTeam() {}

    public UserTeam(String id, String objectId) {
        super(id, objectId);
    }

    public String getTeamId() {
        return super.getProperty("id");
    }

    public String getName() {
        return super.getProperty("name");
    }

    /**
     * Returns the list object directly. Members are appended inside the response listener, and
     * only on a SUCCESS code with group_users data present; a failed or empty response leaves the
     * list empty.
     */
    public List<TeamMember> getMembers() {
        final List<TeamMember> members = new ArrayList<>();
        final String requestId = UUID.randomUUID().toString();
        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(this.getTeamId());
        request.addDataItem("property", "group_users");
        Log.i(logTag, "getMembers(), request={}", request);
        this.mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, String sessionKey) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    final List<JsonResponseData> memberDataList = response.getDatas().datasWithKey("group_users");
                    if(memberDataList != null){
                        for (final JsonResponseData data : memberDataList ) {
                            String id = data.stringValueWithKey("id");
                            TeamMember member = new TeamMember();
                            member.setId(id);
                            // Each member's object id is set to the team id, tying the member to
                            // this team.
                            member.setObjectId(getTeamId());
                            members.add(member);
                        }
                    }
                }
            }
        });
        return members;
    }

    public int getMemberCount() {
        // The long property is narrowed to int by a plain cast.
        return (int) super.getPropertyLongValue("members_count");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    public int getType() {
        return super.getPropertyIntValue("type");
    }

    public boolean isPublicTeam() {
        return super.getPropertyBoolValue("is_public_team");
    }

}
