/*
 * One shared helper whose music calls act on a held MediaPlayer.
 */
package com.nvidia.devtech;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Stand-in for NVIDIA's devtech AudioHelper: the music player's pause and resume. Nothing here
 * starts a piece of music, so until one plays these calls find no player and do nothing.
 */
public class AudioHelper {
	private static final AudioHelper instance = new AudioHelper();
	private Context context = null;
	private MediaPlayer music = null;

	public static AudioHelper getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int GetMusicDuration() {
		return music != null ? music.getDuration() : 0;
	}

	public void MusicStop() {
		if (music != null) {
			music.stop();
		}
	}

	/** A stopped player is prepared again before it starts. */
	public void MusicResume() throws IOException {
		if (music != null && !music.isPlaying()) {
			music.prepare();
			music.start();
		}
	}
}
