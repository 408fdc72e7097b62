package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Plays a YouTube video of a message in the app that shows YouTube links.
 */
public final class YoutubePlayActivity {

    public static void open(Context context, String videoId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
