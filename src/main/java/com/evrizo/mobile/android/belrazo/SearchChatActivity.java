/*
 * Screen that searches within one chat passed in the launching intent. It hosts a search fragment
 * made by a controller from the chat client delegate and cleans that controller up when destroyed.
 */
package com.evrizo.mobile.android.belrazo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.R;

public class SearchChatActivity extends AppCompatActivity {

    private static final String TAG = "SearchChatActivity";

    private ChatSearchController searchController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ChatClientDelegate delegate = ChatClient.getClientDelegate();
        // With no client delegate there is nothing to build a controller from, so the screen
        // closes before inflating its layout.
        if (delegate == null) {
            finish();
            return;
        }

        setContentView(R.layout.mc_activity_search_chat);
        Intent intent = getIntent();
        Logger2.infof(TAG, "onCreate: intent={}", intent);
        // A null intent leaves the layout shown with no controller; onDestroy allows this by
        // checking for null.
        if (intent == null) {
            return;
        }

        Chat chat = intent.getParcelableExtra("chatObj");
        if (chat == null) {
            Logger2.error(TAG, "No chat found.");
            finish();
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(chat.getTopic());
        }

        // create search controller
        searchController = ((ChatClientDelegateImpl) delegate).createChatSearchController(chat);
        Fragment hostedFragment = getSupportFragmentManager().findFragmentById(R.id.root);
        // After recreation the fragment manager restores the earlier fragment in R.id.root, so a
        // new one is added only on first creation and none are stacked.
        if (hostedFragment == null) {
            hostedFragment = searchController.createSearchFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.root, hostedFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        if (searchController != null) {
            searchController.cleanup();
            searchController = null;
        }

        super.onDestroy();
    }
}
