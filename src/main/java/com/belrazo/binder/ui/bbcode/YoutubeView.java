/*
 * Shows a YouTube video as a thumbnail, a play button and a title that is fetched in the
 * background. initViews inflates the layout, loads the thumbnail through Glide, makes the play
 * button open YoutubePlayActivity for videoId, adds the inflated view, and then starts
 * LoadTitleTask. The task calls the YouTube Data API videos endpoint off the UI thread and reads
 * items[0].snippet.title; onPostExecute then shows the title only if one came back. The thumbnail
 * URL, the click handler and the task all read videoId, so it must be set before initViews runs.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeView extends LinearLayout {

    private ImageView thumbnailView;
    private ImageView playButton;
    private TextView titleView;
    private String videoId;

    public YoutubeView(Context context, String videoId) {
       super(context);
       // Assigned before initViews, because initViews reads videoId right away for the thumbnail
       // URL and the title task.
       this.videoId = videoId;
       initViews(this);
    }

    public YoutubeView(Context context, AttributeSet attrs) {
        // The three-argument constructor already builds the views.
        this(context, attrs, 0);
    }

    public YoutubeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(this);
    }

    private void initViews(ViewGroup parent) {
        final Context context = parent.getContext();
        // Inflated with attachToRoot false, so the view is attached only by the explicit addView
        // call below.
        View view = LayoutInflater.from(context).inflate(R.layout.default_youtube_view, parent, false);

        thumbnailView = (ImageView) view.findViewById(R.id.iv_video_src);
        playButton = (ImageView) view.findViewById(R.id.iv_video_play_btn);
        Glide.with(parent.getContext()).load(String.format("https://img.youtube.com/vi/%s/sddefault.jpg", videoId)).into(thumbnailView);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener uses the final context captured in initViews, not the clicked view,
                // to start the player.
                YoutubePlayActivity.open(context, videoId);
            }
        });

        titleView = (TextView) view.findViewById(R.id.tv_video_title);

        addView(view);
        // Started last, after titleView has been assigned, because onPostExecute writes to
        // titleView.
        new LoadTitleTask().execute();
    }

    /**
     * A non-static inner class, so it can read videoId and titleView from the enclosing view.
     */
    final class LoadTitleTask extends AsyncTask<Void, Void, String> {

        @Override
        protected final String doInBackground(Void[] objects) {
            // Runs on a background thread. The result is null whenever the request or the parsing
            // fails.
            String res = fetchVideoTitle();
            return res;
        }

        @Override
        protected final void onPostExecute(String res) {
            // When the result is null, titleView is left exactly as the layout set it.
            if (res != null) {
                titleView.setText(res);
                titleView.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(res);
        }

        private String fetchVideoTitle() {
            String title = null;
            // fields=items(id,snippet) limits the response to the id and snippet of each item.
            String url = "https://www.googleapis.com/youtube/v3/videos?part=snippet&id=" + videoId + "&fields=items(id,snippet)&key=YOUR_API_KEY" ;

            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                URL connurl = new URL(url);
                conn = (HttpURLConnection) connurl.openConnection();

                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestMethod("GET");

                // Any status other than 200 returns null at once, but the finally block still runs
                // and disconnects.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return null;

                is = new BufferedInputStream(conn.getInputStream());
                String strResponse = AndroidUtils.inputStream2String(is) ;
                JSONObject jsonObj = new JSONObject(strResponse);

                // Turns items back into a string and parses that as a JSONArray. If the array is
                // empty, arr.get(0) throws a JSONException, which is caught below, so the method
                // returns null.
                JSONArray arr = new JSONArray(String.valueOf(jsonObj.get("items")));
                JSONObject snippet = (JSONObject) ((JSONObject) arr.get(0)).get("snippet");

                // If title is not a string, the cast throws a ClassCastException; the Exception
                // branch catches it, and title stays null.
                title = (String) snippet.get("title");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed before the connection is disconnected. A close failure is
                // only printed, so cleanup goes on.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (conn != null) {
                    conn.disconnect();
                }
            }

            return title;
        }
    }
}
