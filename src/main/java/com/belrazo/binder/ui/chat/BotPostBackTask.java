package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Tells a bot which button of its message was pressed: posts the chat, the message and the
 * button to the bot's address (relative to the server's domain), then hides the view's progress.
 */
public class BotPostBackTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "BotPostBackTask";
    private final BinderFeed feed;
    private final String buttonId;
    private final String url;
    private final String buttonLabel;
    private final String domainUrl;
    private final MvpView view;

    public BotPostBackTask(BinderFeed feed, String buttonId, String url, String buttonLabel, String domainUrl, MvpView view) {
        this.feed = feed;
        this.buttonId = buttonId;
        this.url = url;
        this.buttonLabel = buttonLabel;
        this.domainUrl = domainUrl;
        this.view = view;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            String address = url != null && url.startsWith("http") ? url : domainUrl + url;
            JSONObject body = new JSONObject();
            body.put("board_id", feed.getBinderId());
            body.put("feed_sequence", feed.getSequence());
            body.put("postback", new JSONObject().put("id", buttonId).put("text", buttonLabel));
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(Charset.forName("UTF-8")));
            }
            return connection.getResponseCode();
        } catch (IOException | JSONException e) {
            Log.e(TAG, "post back failed: {}", e.getMessage());
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        if (view != null) {
            view.hideProgress();
        }
    }
}
