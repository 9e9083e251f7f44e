/*
 * Stand-in for the Nokia UI API sound class, which no package registry serves. It plays
 * nothing: it keeps the WAV bytes it is given and its own playing state, so that getState()
 * answers truly (playing after play(), stopped after stop()). Only the members GameCanvas calls.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_WAV = 5;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private final byte[] data;
    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
