package com.AlsaVan;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one video file for the 360 viewer.
 */
public class AeMediaPlayer {
	public MediaPlayer mediaPlayer = null;
	private boolean mPaused = false;

	/** Opens the file and starts playing it. */
	public AeMediaPlayer(String path) throws IOException {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(path);
		mediaPlayer.prepare();
		mediaPlayer.start();
	}

	public boolean isMediaPlaying() {
		return mediaPlayer.isPlaying();
	}

	public boolean isMediaPaused() {
		return mPaused;
	}

	public void pauseMedia() {
		mediaPlayer.pause();
		mPaused = true;
	}

	public void resumeMedia() {
		mediaPlayer.start();
		mPaused = false;
	}

	/** Plays again from the start once playback has completed. */
	public void rewindMedia() {
		mediaPlayer.seekTo(0);
		mediaPlayer.start();
		mPaused = false;
	}

	public void release() {
		mediaPlayer.release();
	}
}
