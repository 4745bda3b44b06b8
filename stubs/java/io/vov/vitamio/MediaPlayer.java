// Stand-in for Vitamio's MediaPlayer (not available here): the listener types and the player settings the app calls.
package io.vov.vitamio;

import android.content.Context;

public class MediaPlayer {
	private float speed = 1.0f;

	public MediaPlayer(Context context) {
	}

	/** The stand-in decodes nothing, so it holds no wake lock. */
	public void setWakeMode(Context context, int mode) {
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
	}

	public void setPlaybackSpeed(float speed) {
		this.speed = speed;
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}
}
