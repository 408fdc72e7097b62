package com.belrazo.core.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;

/**
 * 
 * The Class MediaPlayerHelper initializes the {@link MediaPlayer} and assumes
 * various function on the instance of this class.
 */
public class MediaPlayerHelper implements  SensorEventListener, 
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

  /**
   * Shared instance; cleanUp clears it so the next getInstance builds a fresh one.
   */
  private static MediaPlayerHelper instance;
  public static final String TAG = MediaPlayerHelper.class.getSimpleName();
  private Context context;
  private MediaPlayer mediaPlayer;
  private OnAudioPlayListener playListener;
  private PowerManager.WakeLock wakeLock;
  private PowerManager powerManager;
  private Handler handler;
  private String currentPath;
  private MXAudioManager audioManager;
  private boolean pausedByProximity;

	/**
   * 
   * @param context
   *            the context from which this class gets instantiated
   */
  public static MediaPlayerHelper getInstance(Context context) {
		// Only the context from the first call is kept; later contexts are ignored.
		if (instance == null) {
			instance = new MediaPlayerHelper(context);
		}
		return instance;
	}

	/**
   * 
   * @param context
   *            the context from which this class gets instantiated
   */
	public MediaPlayerHelper(Context context) {
		this.context = context;
		// Bluetooth SCO is disabled here. The proximity sensor is enabled only on devices with the
		// telephony feature.
		this.audioManager = new MXAudioManager(this.context, false, hasTelephony(this.context));
		this.powerManager = (PowerManager) this.context
				.getSystemService(Context.POWER_SERVICE);
		// While held, this lock lets the proximity sensor blank the screen when something is near.
		this.wakeLock = powerManager.newWakeLock(
				PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
		// Starts the communication audio session at construction; it lasts until cleanUp.
		this.audioManager.start(true);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	/**
   * called method to play audio.
   * 
   * @param filePath
   *            the file path
   */

  public void playAudio(String filePath) {
	  // filePath must be non-null. A new file resets the listener's UI before playback starts.
	  if (!filePath.equals(currentPath)) {
		  //audio file changed. need to reset UI info.
		  if (playListener != null) {
			  playListener.showNormal();
		  }
	  }
	  // Reset returns the player to the idle state so a new data source can be set.
	  pausedByProximity = false;
	  mediaPlayer.reset();
    try {
		currentPath = filePath;
		mediaPlayer.setDataSource(filePath);
		// Synchronous prepare blocks the calling thread until the file is ready.
		mediaPlayer.prepare();
		mediaPlayer.start();
		if (this.audioManager != null) {
	    	// The sensor is bound only after playback has started.
	    	this.audioManager.setSensorEventListener(this);
	    }
		handler = new Handler();
		handler.post(progressUpdater);
	} catch (Exception e) {
		if (playListener != null) {
			playListener.onPlayCompleted();
		}
		unregisterListener();
		if (handler != null) {
			handler.removeCallbacks(progressUpdater);
			handler = null;
		}
	}
  }
    


  /**
   * Update progress and play time.
   */
  private Runnable progressUpdater = new Runnable() {
    public void run()
    {
    	// Reposts every 200 ms while handler is set. Clearing handler and removing callbacks ends
    	// the loop.
    	if (playListener != null && mediaPlayer != null) {
		      playListener.onPlayPositionChanged(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
		      if (handler != null) {
		    	  handler.postDelayed(progressUpdater, 200);
		      }
		}
    }
  };

  public void stop() {
		// Acts while playing or paused by proximity; a player paused otherwise keeps its state and path.
		if (this.isPlaying() || pausedByProximity) {
			pausedByProximity = false;
			this.mediaPlayer.stop();
			this.mediaPlayer.reset();
			currentPath = null;
			unregisterListener();
			if (handler != null) {
				handler.removeCallbacks(progressUpdater);
				handler = null;
			}
			if (playListener != null) {
				playListener.showNormal();
			}
		}
	}
  
  public void reset() {
	  if (this.mediaPlayer != null) {
		  pausedByProximity = false;
		  this.mediaPlayer.reset();
		  unregisterListener();
		  if (handler != null) {
			  handler.removeCallbacks(progressUpdater);
				handler = null;
		  }
	  }
  }
  
	public void cleanUp() {
		currentPath = null;
		// Unbinding while audioManager is still set also unregisters the sensor and releases the
		// wake lock; after that, the wake lock reference is simply dropped.
		unregisterListener();
		if (audioManager != null) {
			audioManager.stop();
			audioManager = null;
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (this.wakeLock != null) {
			this.wakeLock = null;
		}
		instance = null;
	}

  /**
   * Checks if is playing.
   * 
   * @return true, if is playing
   */
  public boolean isPlaying() {
    return mediaPlayer != null && mediaPlayer.isPlaying();
  }

  /**
   * Sets the on audio play listener.
   * 
   * @param playListener
   *            the new on audio play listener
   */
	public void setOnAudioPlayListener(OnAudioPlayListener playListener) {
		this.playListener = playListener;
	}

	public interface OnAudioPlayListener {

		/**
		 * On play completed.
		 */
		public void onPlayCompleted();

		/**
		 * On play position changed.
		 */
		public void onPlayPositionChanged(float total, float current);

		/**
		 * Restore the normal, not playing state.
		 */
		public void showNormal();

	}
  

  @Override
	public void onCompletion(MediaPlayer mp) {
		// Cleanup runs only when a play listener is set.
		if (playListener != null) {
			currentPath = null;
			mp.reset();
			unregisterListener();
			if (handler != null) {
				handler.removeCallbacks(progressUpdater);
				handler = null;
			}
			playListener.onPlayCompleted();
		}
		
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
    	float[] values = event.values;
    	// Proximity events matter only during playback.
    	if (event.sensor.getType() == Sensor.TYPE_PROXIMITY && mediaPlayer != null && mediaPlayer.isPlaying()) {
	    	if (values[0] == 0) {
	    		// When near, playback pauses and the screen blanks. Playback resumes from the same
	    		// position 1500 ms later unless stopped or reset, whatever the sensor reads by then.
	    		mediaPlayer.pause();
	    		pausedByProximity = true;
	    		turnoffScreen();
    			new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (mediaPlayer != null && pausedByProximity) {
							pausedByProximity = false;
			    			mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
			    			mediaPlayer.start();
		    			}
					}
				}, 1500);
	    		
			} else {
				turnonScreen();
			}
    	}
	}
	
	
	public void unregisterListener() {
		if (this.audioManager != null) {
			this.audioManager.setSensorEventListener(null);
		}
		turnonScreen();
	}
	
	/**
	 * Turns the screen on
	 * 
	 */
	
	public void turnonScreen(){
		if(wakeLock!=null){
			// Non-reference-counted, so one release drops every acquire, and releasing an unheld
			// lock does not throw.
			wakeLock.setReferenceCounted(false);
			wakeLock.release();
		}
	}
	
	/**
	 * Turns the screen off
	 * 
	 */
	public void turnoffScreen(){
		if(wakeLock!=null){
			// Acquire only once, so repeated near events do not stack acquires.
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		}
	}
	
	/**
	 * 
	 * @return screenOn
	 *            the screen is on or not
	 */
	public boolean isScreenOn() {
		if (powerManager != null) {
      return powerManager.isScreenOn();
    }
    return false;
  }
	
	public boolean hasTelephony(Context context) {
		PackageManager packageManager = context.getPackageManager();
		return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error handled, so MediaPlayer does not then call onCompletion.
		currentPath = null;
		reset();
		if (playListener != null) {
			playListener.onPlayCompleted();
		}
		return true;
	} 
}
