package com.dalvanix.framework.widget.togglebutton;

import com.facebook.rebound.SpringLooper;

/**
 * Looper driven by explicit step calls instead of a frame clock, so springs advance only as far as
 * the deltas passed in.
 */
public class SteppingLooper extends SpringLooper {

    private boolean mStarted;
    private long mLastTime;

    @Override
    public void start() {
        mStarted = true;
        // Resets the virtual clock so time counts from zero again after each start.
        mLastTime = 0L;
    }

    /**
     * Your looper should call this method each time it should advance the physics solver by 1 frame
     * of time. Note that if your looper calls this method repeatedly without any time elapsing, the
     * physics solver will not advance. SpringSystems advance at the same rate as the looper so this
     * method must be called on a regular basis to keep springs in motion.
     */
    public boolean step(long timeDelta) {
        // Before start, or with no spring system attached, time does not advance and false is
        // returned.
        if (mSpringSystem == null || !mStarted) {
            return false;
        }
        // Time is the running total of all deltas, so a delta of 0 calls loop with the same time
        // as before.
        long time = mLastTime + timeDelta;

        mSpringSystem.loop(time);

        mLastTime = time;

        return mSpringSystem.getIsIdle();
    }

    @Override
    public void stop() {
        mStarted = false;
    }

}
