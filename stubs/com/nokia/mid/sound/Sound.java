/*
 * Stand-in for the Nokia Sound API's Sound: the phone's speaker, which the emulator does not
 * have. It plays nothing and only keeps its state, playing after play and stopped after stop or
 * release.
 */
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
	}

	public void init(byte[] data, int type) {
	}

	public void play(int loop) {
		// The state stays playing until stop or release, whereas a real Sound goes back to stopped
		// when its tone ends.
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}

	public void release() {
		state = SOUND_STOPPED;
	}

	public int getState() {
		return state;
	}
}
