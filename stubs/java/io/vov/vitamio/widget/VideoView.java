// Stand-in for Vitamio's VideoView (native decoders not available here): a black view that decodes nothing. It opens
// an http source and reads its first bytes, reads the source's duration (MediaMetadataRetriever), reports prepared /
// error / completion and keeps a play clock.
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import io.vov.vitamio.MediaPlayer;

/**
 * Unlike Vitamio's VideoView, which is a SurfaceView that decodes and renders the video, this stub
 * is a plain View that shows only black, and its position comes from an uptime clock rather than
 * from decoded frames.
 */
public class VideoView extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MediaPlayer player;
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private int source;
	private boolean prepared, playing, startWhenPrepared;
	private long duration, position, startedAt;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!playing) {
				return;
			}
			if (duration > 0 && getCurrentPosition() >= duration) {
				complete();
			} else {
				handler.postDelayed(this, 500);
			}
		}
	};

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		player = new MediaPlayer(context);
		setBackgroundColor(Color.BLACK);
	}

	/** Opens a source; prepared (or error, when the source cannot be read) is reported on the main thread. */
	public void setVideoURI(final Uri uri) {
		final int id = ++source;
		handler.removeCallbacks(tick);
		prepared = playing = startWhenPrepared = false;
		duration = position = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				long d;
				try {
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					try {
						String s = uri.toString();
						if (s.startsWith("http")) {
							open(s);
							retriever.setDataSource(s, new HashMap<String, String>());
						} else {
							retriever.setDataSource(getContext(), uri);
						}
						String v = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						d = v == null ? 0 : Long.parseLong(v);
					} finally {
						retriever.release();
					}
				} catch (Exception e) {
					d = -1;
				}
				final long found = d;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (id != source) {
							return;
						}
						if (found < 0) {
							if (errorListener != null) {
								errorListener.onError(player, 1, 0);
							}
							return;
						}
						duration = found;
						prepared = true;
						if (duration > 0 && position > duration) {
							position = duration;
						}
						if (preparedListener != null) {
							preparedListener.onPrepared(player);
						}
						if (startWhenPrepared) {
							start();
						}
					}
				});
			}
		}).start();
	}

	/** Reads the start of a stream, as a player does before it can play; fails when none comes. */
	private static void open(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		try {
			InputStream in = c.getInputStream();
			if (in.read(new byte[8192]) < 0) {
				throw new IOException("empty stream");
			}
			in.close();
		} finally {
			c.disconnect();
		}
	}

	/**
	 * Vitamio sets the player's buffer size here, but this stub ignores the value.
	 */
	public void setBufferSize(int kb) {
	}

	/**
	 * Vitamio scales the video surface to the chosen layout here, but this stub does nothing.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
	}

	/**
	 * Vitamio keeps this listener and reports buffering and other info through it, but this stub
	 * drops it and never calls it.
	 */
	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		errorListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		completionListener = l;
	}

	/** Milliseconds; 0 until prepared or when the source gives no duration. */
	public long getDuration() {
		return duration;
	}

	public long getCurrentPosition() {
		long p = playing ? position + SystemClock.uptimeMillis() - startedAt : position;
		return duration > 0 ? Math.min(p, duration) : p;
	}

	public void seekTo(long msec) {
		position = Math.max(0, msec);
		startedAt = SystemClock.uptimeMillis();
		if (prepared && duration > 0 && position >= duration) {
			position = duration;
			complete();
		}
	}

	public void start() {
		if (!prepared) {
			startWhenPrepared = true;
			return;
		}
		if (!playing) {
			if (duration > 0 && position >= duration) {
				position = 0;
			}
			playing = true;
			startedAt = SystemClock.uptimeMillis();
			handler.post(tick);
		}
	}

	public void pause() {
		startWhenPrepared = false;
		if (playing) {
			position = getCurrentPosition();
			playing = false;
			handler.removeCallbacks(tick);
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	private void complete() {
		playing = false;
		position = duration;
		handler.removeCallbacks(tick);
		if (completionListener != null) {
			completionListener.onCompletion(player);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		source++;
		pause();
	}
}
