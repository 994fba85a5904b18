/*
 * Polls a subclass's condition every delay milliseconds, on the caller's thread or on a worker
 * thread. It runs action once the condition holds, or onTimeout once the accumulated delay exceeds
 * the limit. start stops any earlier run and resets elapsed time; stop clears the running flag and
 * interrupts the worker.
 */
package com.brilabex.aura.utils;

import android.os.SystemClock;

public abstract class AbstractRepeatingAction implements Conditional, Runnable  {

	private Thread mWorkerThread;
	private int mTimePassed;
	private int mMaxTime;
	private volatile boolean mIsRunning;
	private int mDelay;

	private static final int INFINITE = Integer.MAX_VALUE;
	private static final int DELAY = 200;

	public AbstractRepeatingAction() {
		this(INFINITE, DELAY);
	}

	public AbstractRepeatingAction(int maxTime, int delay) {
		mMaxTime = maxTime;
		mDelay = delay;
	}

	/**
	 * Elapsed time counts only sleep intervals, not time spent in condition(). With maxTime 1000
	 * and delay 200, the timeout fires after the sixth sleep, when 1200 > 1000. Returns true only
	 * when the condition was met.
	 */
	private boolean doWork() {
		while (mIsRunning) {
			if (condition()) {
				// The flag is cleared before action() runs, so the action fires once per run and
				// code inside it sees the run as finished.
				mIsRunning = false;
				action();
				return true;
			}
			SystemClock.sleep(mDelay);
			// A later start interrupted this thread: that run goes on alone.
			if (Thread.currentThread().isInterrupted())
				break;
			mTimePassed += mDelay;
			if (mTimePassed > mMaxTime) {
				mIsRunning = false;
				onTimeout();
				break;
			}
		}
		return false;
	}

	@Override
	public void run() {
		doWork();
	}

	public boolean start(boolean synchronous) {
		stop();
		mTimePassed = 0;
		if (synchronous) {
			mIsRunning = true;
			return doWork();
		} else {
			if (mWorkerThread != null) {
				mWorkerThread.interrupt();
				mWorkerThread = null;
			}
			mWorkerThread = new Thread(this);
			mIsRunning = true;
			mWorkerThread.start();
		}

		return false;
	}

	public void start() {
		start(false);
	}

	public void stop() {
		mIsRunning = false;
		if (mWorkerThread != null)
			mWorkerThread.interrupt();
	}
}
