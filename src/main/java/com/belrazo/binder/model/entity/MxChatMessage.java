/*
 * Adapts a binder comment to the meeting chat message interface: text and creation time are read
 * from properties, and the sender is resolved by asking the server for the comment's roster id and
 * caching a SessionRoster for it.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.Participant;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * @brief Implementation of ChatMessage of MeetSDK
 */
public class MxChatMessage extends EntityBase implements ChatMessage {
    /**
     * Only ever assigned a SessionRoster or null, which keeps the cast in the response listener
     * valid.
     */
    private Participant sender;

    /**
     * MxChatMessage constructor
     * @param binderSdk    the MxBinderSdk object
     * @param objectId     the object ID related to this object
     * @param messageId  the comment ID of this message.
     */
    public MxChatMessage(MxBinderSdk binderSdk, String objectId, String messageId) {
        super(binderSdk, objectId, messageId);
    }

    @Override
    public Participant getSender() {
        final MxChatMessage chatMessage = this;
        JsonRequest request = new JsonRequest("GET_COMMENT_ROSTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mObjectId);
        request.addDataItem("comment_id", mId);
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String jsonArray) {
                if(response.isRequestSuccess()) {
                    JsonResponseData rspData = response.getDatas();
                    String rosterId = rspData.stringValueWithKey("roster_id");
                    // A roster with the same id is kept; a different id replaces it, and a failed
                    // request clears it to null.
                    if(chatMessage.sender == null ||
                        !StringUtils.equals(((SessionRoster)chatMessage.sender).getId(), rosterId)) {
                        chatMessage.sender = new SessionRoster(chatMessage.mBinderSdk, chatMessage.mObjectId, rosterId);
                    }
                }
                else {
                    chatMessage.sender = null;
                }
            }
        });
        // Returns whatever sender is cached at this moment; the request above updates the field
        // when its response is handled.
        return sender;
    }

    @Override
    public String getMessage() {
        // Without an SDK no property can be read, so an empty string is returned.
        if (mBinderSdk == null) {
            return "";
        } else {
            return getProperty("text");
        }
    }

    @Override
    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }
}
