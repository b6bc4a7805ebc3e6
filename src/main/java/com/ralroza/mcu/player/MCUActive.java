/*
 * Callback contract for a player session. It covers frame delivery, start, finish and failure
 * events, position and length updates, and result codes for snapshots and recording. Callers get
 * the outcomes of play, snapshot and recording requests only through these methods.
 */
package com.ralroza.mcu.player;

import android.graphics.Bitmap;

/**
 * Listener of the player. cPlayerJniWrapper calls it from the play thread, so implementations must
 * move UI work to the main thread themselves.
 */
public interface MCUActive
{
	/** A new frame; the same Bitmap object is passed for every frame of one session. */
	void onUpdateDisplay(Bitmap bitmap);

	void onPlayStart();

	void onPlayFinish();

	void onPlayFailed(String msg);

	/** Playback position. */
	void onDisplayProcess(int position);

	/** Playback length. */
	void onPlayBackDuration(int duration);

	/** 0 = the snapshot was written. */
	void onSnapResult(int result);

	void onStartRecord(int result);

	void onStopRecord(int result);
}
