/*
 * Turns a received track broadcast into a presence note of the form "track - album by artist". It
 * hands that note straight to PresenceManager instead of broadcasting it.
 */
package com.evrizo.mobile.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrizo.mobile.android.log.Logger2;

public class MusicToNote extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle b = intent.getExtras();
        // An intent without extras still yields a note, and each missing extra appears in it as
        // the text null.
        if (b == null) b = new Bundle();

        String artist = b.getString("artist");
        String album = b.getString("album");
        String track = b.getString("track");

        Logger2.debug("NowPlaying", track + " - " + album + " by " + artist + " :" + intent.getAction());

        Intent intentStatus = new Intent(PresenceManager.updatePresenceIntent);
        intentStatus.putExtra("set_note", track + " - " + album + " by " + artist);
        intentStatus.putExtra("from", "MusicToNote");
        intentStatus.setPackage(context.getPackageName());

        PresenceManager.getInstance().updateFromIntent(intentStatus);
    }

}
