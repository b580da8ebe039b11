package com.quanorix.fourinone;

import android.os.SystemClock;

/** Times a recording: what the capture button shows while MakeVideo records. */
public class StopWatch {

	private long startTime = 0;
	private long stopTime = 0;
	private long limit = 0;
	private boolean running = false;

	/** Starts timing; limit is the recording length in ms, 0 for none. */
	public void start(long limit) {
		this.limit = limit;
		startTime = SystemClock.elapsedRealtime();
		running = true;
	}

	public void stop() {
		stopTime = SystemClock.elapsedRealtime();
		running = false;
	}

	/** Milliseconds since start, up to stop. */
	public long getTimeDuration() {
		// While running, the clock is read live; stopTime only counts after stop().
		return (running ? SystemClock.elapsedRealtime() : stopTime) - startTime;
	}

	/** The time left to the limit, or the time elapsed when there is none, as 00:00:00. */
	@Override
	public String toString() {
		// Counts down to the limit and holds at zero after it: a limit of 6000 with 2000 ms gone
		// gives 00:00:04.
		long ms = limit == 0 ? getTimeDuration() : Math.max(limit - getTimeDuration(), 0);
		long seconds = ms / 1000;
		// Hours do not wrap; minutes and seconds wrap at 60.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
