// Stand-in for the Nokia UI API's Sound, which no registry serves: a plain
// stand-in for the phone's speaker that keeps its state and plays nothing.
package com.nokia.mid.sound;

public class Sound {

	private static final int SOUND_PLAYING = 0;
	private static final int SOUND_STOPPED = 1;
	private static final int SOUND_UNINITIALIZED = 3;

	private int state = SOUND_UNINITIALIZED;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		state = data == null ? SOUND_UNINITIALIZED : SOUND_STOPPED;
	}

	public void play(int loop) {
		if (state != SOUND_UNINITIALIZED) {
			state = SOUND_STOPPED;
		}
	}

	public int getState() {
		return state;
	}
}
