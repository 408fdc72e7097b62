/*
 * Plays one short clip at a time through a process-wide singleton, showing a pause image on the
 * given icon while it plays and a recording image once it stops. Each play requests transient
 * audio focus and updates the icon, then releases any previous player and builds a new one on the
 * calling thread's handler. Completion or a failed setup calls stop, which releases the player,
 * restores the icon and abandons focus.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;

public class SingleClipPlayer
{
	private static SingleClipPlayer instance;

	private MediaPlayer mediaPlayer;
	private Context context;
	private ImageView iconView = null;
	private Uri uri;
	private String title = null;

	private SingleClipPlayer() {}

	public static SingleClipPlayer getInstance()
	{
		if (instance == null) {
			instance = new SingleClipPlayer();
		}

		return instance;
	}

	public void play(Uri uri, String title, ImageView iconView, Context context)
	{
		this.iconView = iconView;
		this.title = title;
		this.context = context;

		if (this.context != null) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Focus is requested as transient, and the listener below ignores all changes, so this
			// class never reacts to focus changes.
			am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}

		this.iconView.setImageResource(R.drawable.ic_content_pause);

        startPlayback(uri);
	}

	AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener()
	{
		@Override
		public void onAudioFocusChange(int focusChange)
		{

		}
	};
	
	public void startPlayback(Uri uri)
	{
		// Any previous clip is stopped and released first, so only one player exists at a time.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}

        this.uri = uri;

		// The Handler uses the calling thread's looper, so the player is created and prepared in a
		// later message on that thread, not within this call.
		Handler playerHandler = new Handler();

		playerHandler.post(new Runnable() {
			@Override
			public void run() {

				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnCompletionListener(new CompletionListener());
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp)
					{
						mp.start();
						iconView.setImageResource(R.drawable.ic_content_pause);
					}
				});
				try {
					mediaPlayer.setDataSource(uri.toString());
					// prepare is synchronous and blocks the handler's thread until the source is
					// ready.
					mediaPlayer.prepare();
				} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
					// Any setup failure goes through stop, which resets the icon and releases
					// focus.
					stop();
				}

			}
		});
	}
	
	public boolean isPlaying() {
		if (mediaPlayer == null) {
			return false;
		}
		
		return mediaPlayer.isPlaying();
	}
	
	public void stop() {
		if(isPlaying()) {
			mediaPlayer.stop();
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (iconView != null) {
			iconView.setImageResource(R.drawable.ic_content_recording);
		}

		if (context != null) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(focusListener);
		}
	}
	
	public String getUriString()
	{
		return uri.toString();
	}
	
	public void setIconView(ImageView iconView)
	{
		this.iconView = iconView;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	private class CompletionListener implements MediaPlayer.OnCompletionListener 
	{
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) 
		{
			// On completion, the player and focus are released only when an icon view is set.
			if (iconView != null) {
				stop();
			}
		}
	}
}
