/*
 * Plays one audio clip at a time through a single reused MediaPlayer and keeps a state icon, a
 * DiscreteSeekBar and the elapsed and duration labels in step with it. load resets the player,
 * binds the new views and starts asynchronous preparation. onPrepared then starts playback if
 * audio focus is granted and begins a 50 ms timer that copies the playback position onto the bar
 * from the UI thread. User drags on the bar seek the player, while completion, focus loss and
 * pause return the icon to its idle image. release must come last, because it releases the player
 * that every other method uses.
 */
package com.evrizo.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import com.evrizo.mobile.android.log.Logger2;

public class AudioPlayerManager implements AudioManager.OnAudioFocusChangeListener,
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener,
		SeekBar.OnSeekBarChangeListener, DiscreteSeekBar.OnProgressChangeListener
{
	/**
	 * Created once in the constructor and reused across load calls through reset; it must not be
	 * used after release.
	 */
	private MediaPlayer mediaPlayer;
	private Uri audioUri;
	/**
	 * Lets play skip a new focus request while focus is still held; set from the request result
	 * and cleared on loss or a granted abandon.
	 */
	private boolean hasAudioFocus = false;
	private String title = "";
	private ImageView stateIcon;
	private AudioManager audioManager;
	private Timer progressTimer;
	private ProgressTimerTask progressTask;
	private Context context;
	/**
	 * Set only in onPrepared and cleared by load, so play does nothing while the current source is
	 * still preparing.
	 */
	private boolean prepared = false;
	private DiscreteSeekBar seekBar;
	private View controlsView;
	private TextView elapsedText;
	private TextView durationText;
	/**
	 * Replaced by load, but only after the previous icon view has been reset with the previous
	 * idle resource.
	 */
	private int idleIconRes = R.drawable.ic_content_recording;
	private int playingIconRes = R.drawable.ic_content_pause;
	/**
	 * Last buffering percentage reported by the player; the seek bar stays hidden behind the
	 * loading indicator until playback runs with more than 80 buffered.
	 */
	private int bufferPercent = 0;

	/**
	 * Timer tasks run on the timer's own thread, so each tick posts its work to the UI thread.
	 * context must be an Activity for the cast, and once release clears it, ticks do nothing.
	 */
	private class ProgressTimerTask extends TimerTask 
	{
		@Override
		public void run()
		{
			// update the controls on the main UI thread
			if (context != null) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (seekBar != null) {
							try {
								if (mediaPlayer.isPlaying() && bufferPercent > 80) {
									seekBar.setVisibility(View.VISIBLE);
									controlsView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
								}

								// This programmatic change reaches onProgressChanged with fromUser
								// false, so it never triggers a seek.
								seekBar.setProgress(mediaPlayer.getCurrentPosition());
								elapsedText.setText(formatTime(mediaPlayer.getCurrentPosition()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
	}

	private void startProgressUpdates()
	{
		// Cancelling first keeps at most one timer running, so repeated starts never stack
		// updates.
		stopProgressUpdates();
		progressTimer = new Timer();
		progressTask = new ProgressTimerTask();
		// Runs at once and then every 50 ms, about 20 UI refreshes a second.
		progressTimer.schedule(progressTask, 0, 50);
	}

	private void stopProgressUpdates()
	{
		if(progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
		if(progressTimer != null) {
			progressTimer.cancel();
			progressTimer.purge();
			progressTimer = null;
		}
	}

	public AudioPlayerManager()
	{

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
	}

	public void release()
	{
		// Focus is given up and the timer stopped before the native player is released; clearing
		// context afterwards makes any tick still queued skip its UI work.
		abandonAudioFocus();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

		stopProgressUpdates();
		mediaPlayer.release();
		context = null;
		audioManager = null;
	}

	/**
	 * Rebinds the controls to new views for the clip that is already loaded, filling them from the
	 * player's current duration and position instead of waiting for onPrepared.
	 */
	public void attachViews(ImageView stateIcon, View controlsView) {
		this.stateIcon = stateIcon;
		this.controlsView = controlsView;
		seekBar = (DiscreteSeekBar) controlsView.findViewById(R.id.seekbar);
		elapsedText = (TextView) controlsView.findViewById(R.id.elapsed_time);
		durationText = (TextView) controlsView.findViewById(R.id.duration);

		seekBar.setEnabled(true);
		seekBar.setMin(0);
		seekBar.setMax(mediaPlayer.getDuration());
		durationText.setText(formatTime(mediaPlayer.getDuration()));
		elapsedText.setText(formatTime(mediaPlayer.getCurrentPosition()));
		seekBar.setProgress(mediaPlayer.getCurrentPosition());
		seekBar.setOnProgressChangeListener(this);
		seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
			@Override
			public String transformToString(int value) {
				return formatTime(value);
			}

			@Override
			public int transform(int value) {
				return value;
			}

			@Override
			public boolean useStringTransform() {
				return true;
			}
		});
	}
	
	/**
	 * Returns false without changing any state when storage permission is missing, and false when
	 * the data source cannot be set; true only means asynchronous preparation has started.
	 */
	public boolean load(Uri uri,
						String title,
						ImageView stateIcon,
						View controlsView,
						Context context,
						int idleIconRes,
						int playingIconRes) {

		if (!PermissionsHandler.getInstance().hasStoragePermissions(context)) {
			return false;
		}

		this.context = context;
		
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// reset returns the player to its idle state, so a new data source can be set whatever the
		// previous clip was doing.
		mediaPlayer.reset();
		// A non-null seekBar means views from an earlier load are still bound; they are hidden and
		// unhooked, and the old icon is reset with the old idle resource, before the fields below
		// are overwritten.
		if (seekBar != null) {
			this.controlsView.setVisibility(View.GONE);
			seekBar.setEnabled(false);
			seekBar.setOnProgressChangeListener(null);
			this.stateIcon.setImageResource(this.idleIconRes);
		}

		this.bufferPercent = 0;
		this.idleIconRes = idleIconRes;
		this.playingIconRes = playingIconRes;
		this.controlsView = controlsView;

		this.controlsView.setVisibility(View.VISIBLE);
		this.seekBar = (DiscreteSeekBar) controlsView.findViewById(R.id.seekbar);

		// check if the scheme is white/black
		boolean is_white_scheme = CommonUtils.isLightColor(context.getResources().getColor(R.color.actionbar_color));
		// When the action bar colour is not judged light, the bar is recoloured gray with a white
		// thumb; light schemes keep the library's colours.
		if (!is_white_scheme && this.seekBar != null) {
			int seekbar_color = context.getResources().getColor(R.color.text_color_evrizo_gray);
			int white_evrizo = context.getResources().getColor(R.color.white);
			this.seekBar.setTrackColor(seekbar_color);
			this.seekBar.setRippleColor(seekbar_color);
			this.seekBar.setThumbColor(seekbar_color, white_evrizo);
			this.seekBar.setScrubberColor(seekbar_color);
		}

		this.elapsedText = (TextView) controlsView.findViewById(R.id.elapsed_time);
		this.durationText = (TextView) controlsView.findViewById(R.id.duration);

		elapsedText.setText("");
		durationText.setText("");
		// The bar stays hidden behind the loading indicator until a progress tick sees playback
		// running with more than 80 percent buffered.
		seekBar.setVisibility(View.GONE);
		controlsView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);

		prepared = false;
		audioUri = uri;
		this.title = title;
		this.stateIcon = stateIcon;
		seekBar.setEnabled(true);

		seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
			@Override
			public String transformToString(int value) {
				return formatTime(value);
			}

			@Override
			public int transform(int value) {
				return value;
			}

			@Override
			public boolean useStringTransform() {
				return true;
			}
		});

		seekBar.setOnProgressChangeListener(this);

		try {
			mediaPlayer.setDataSource(audioUri.toString());
			mediaPlayer.prepareAsync();
			return true;
		} catch (Exception e) {
			// A failure is logged and load reports false; onPrepared will not follow for this
			// source.
			Logger2.error("AudioPlayerManager", e.toString());
		}
		return false;
	}
	
	/**
	 * Reuses focus that is still held and otherwise asks for it; this method does not start
	 * progress ticks itself.
	 */
	public void play() {
		if (prepared && (hasAudioFocus || requestAudioFocus())) {
			stateIcon.setImageResource(playingIconRes);
			mediaPlayer.start();
			controlsView.setVisibility(View.VISIBLE);
		}
	}
	
	public void pause() {
		if (mediaPlayer.isPlaying()) {
			stateIcon.setImageResource(idleIconRes);
			mediaPlayer.pause();
		}
		// Focus is abandoned on every call, even when nothing was playing.
		abandonAudioFocus();
	}
	
	public void togglePlayback()
	{
		// Ticks are stopped before pausing and started before play; if play declines because the
		// clip is not prepared or focus is refused, the timer keeps running.
		if (mediaPlayer.isPlaying()) {
			stopProgressUpdates();
			pause();
		} else {
			startProgressUpdates();
			play();
		}
	}
	
	public String getUriString()
	{
		if (audioUri != null) {
			return audioUri.toString();
		}
		
		return null;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public boolean isPlaying()
	{
		if (mediaPlayer == null) {
			return false;
		}
		
		return mediaPlayer.isPlaying();
	}

	/**
	 * Drops hours and prints minutes and seconds within the hour; for 3,725,000 ms, minutes are 62
	 * - 60 = 2 and seconds are 3725 - 3720 = 5, giving "02:05".
	 */
	private String formatTime(int millis) {
		return String.format("%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis) -
						TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
				TimeUnit.MILLISECONDS.toSeconds(millis) -
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
		);
	}
	
	/**
	 * Runs after prepareAsync completes. It marks the clip prepared and sets the bar's range to
	 * the duration in milliseconds, so bar values are used directly as seek positions. Playback
	 * starts here only if focus is granted; otherwise the icon stays idle until play is called.
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer)
	{
		startProgressUpdates();
        if(requestAudioFocus()) {
        	mediaPlayer.start();
            stateIcon.setImageResource(playingIconRes);
        }
        prepared = true;
        seekBar.setMin(0);
        seekBar.setProgress(0);
        seekBar.setMax(mediaPlayer.getDuration());
        durationText.setText(formatTime(mediaPlayer.getDuration()));
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent)
	{
		bufferPercent = percent;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only user drags seek the player; the timer's own setProgress calls arrive with fromUser
		// false.
		if (mediaPlayer != null && fromUser == true)
		{
			mediaPlayer.seekTo(progress);
			elapsedText.setText(formatTime(progress));
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * Rewinds to the start and resets the bar, label and icon, so the next togglePlayback plays
	 * from zero; ticks stop and focus is released.
	 */
	@Override
	public void onCompletion(MediaPlayer m)
	{
		mediaPlayer.seekTo(0);
		seekBar.setProgress(0);
		elapsedText.setText(formatTime(0));
		stopProgressUpdates();
		if (stateIcon != null) {
			stateIcon.setImageResource(idleIconRes);
		}
		abandonAudioFocus();
	}

	@Override
	public void onAudioFocusChange(int focusChange)
	{
		// GAIN resumes through play, which asks for focus again when a transient loss cleared the
		// flag. A permanent LOSS pauses and abandons focus, while a transient loss only pauses and
		// leaves the listener registered, so a later GAIN can still arrive.
		switch (focusChange) {
	    	case AudioManager.AUDIOFOCUS_GAIN:
	        	play();
	        	break;
	
	    	case AudioManager.AUDIOFOCUS_LOSS:
	        	pause();
	        	hasAudioFocus = false;
	        	break;
	
	    	case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	        	hasAudioFocus = false;
	        	if (mediaPlayer.isPlaying()) {
	        		stateIcon.setImageResource(idleIconRes);
	        		mediaPlayer.pause();
	        	}
	        	break;
		}
	}

	private boolean requestAudioFocus() {
		// Focus is requested when not held and, once granted, treated as held until it is abandoned or lost.
		if (!hasAudioFocus) {
			int result = audioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
			hasAudioFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}

		return hasAudioFocus;
	}

	/**
	 * Does nothing before load or after release, while audioManager is null; the flag is cleared
	 * only when the system grants the abandon request.
	 */
	private void abandonAudioFocus() {
		if (audioManager != null) {
			int result = audioManager.abandonAudioFocus(this);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				hasAudioFocus = false;
			}
		}
	}

	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser)
	{
		// seekTo throws IllegalStateException when the player is in a state that does not allow
		// seeking; the exception is caught so a drag cannot crash the app.
		try {
			if (mediaPlayer != null && fromUser == true)
			{
				mediaPlayer.seekTo(value);
				elapsedText.setText(formatTime(value));
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStartTrackingTouch(DiscreteSeekBar seekBar)
	{

	}

	@Override
	public void onStopTrackingTouch(DiscreteSeekBar seekBar)
	{

	}
}
