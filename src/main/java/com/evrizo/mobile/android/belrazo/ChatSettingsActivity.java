package com.evrizo.mobile.android.belrazo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * A chat's settings: its members, refreshed after invitations.
 */
public class ChatSettingsActivity extends BaseActivity {

    private final Handler handler = new Handler();
    private Chat chat;
    private ArrayAdapter<String> members;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chat = getIntent().getParcelableExtra("chatObj");
        if (chat == null) {
            finish();
            return;
        }
        setTitle(chat.getTopic());
        ListView list = new ListView(this);
        members = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(members);
        setContentView(list);
        refreshMembers();
    }

    /** Reads the members again a moment later, once the server has added the invited people. */
    public void scheduleMemberRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMembers();
            }
        }, 1000);
    }

    private void refreshMembers() {
        chat.getChatDetail().getMembers(new ApiCallback<List<ChatMember>>() {
            @Override
            public void onCompleted(List<ChatMember> result) {
                members.clear();
                for (ChatMember member : result) {
                    members.add((member.getFirstName() + " " + member.getLastName()).trim());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showMessageDialog(errorMsg, ChatSettingsActivity.this);
            }
        });
    }

    public static void showMessageDialog(String message, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
