/*
 * Follows a target value one step per call, with no clock of its own. Callers set the start with
 * set and the target with setTargValue, then call update once per frame with a fraction and read
 * getAnimatedValue. Each step covers a share of the remaining distance, so the value slows as it
 * nears the target, and it stops once it is within SNAP_DISTANCE of it or end is called.
 */
package com.transsion.widgetslib.anim;

/**
 * A frame-stepped follower: each update moves the value a fraction of the way to its target.
 */
public class TrackAnimator {
    private static final float SNAP_DISTANCE = 0.5f;

    private float mValue;
    private float mTargValue;
    private float mMinSpeedFractor = 0f;
    private float mMaxSpeedFractor = 1f;
    private boolean mIsRunning;

    public void set(float value) {
        mValue = value;
        // The running flag is recomputed whenever either end changes, so setting the value onto
        // the target stops it.
        mIsRunning = mValue != mTargValue;
    }

    public void setTargValue(float targValue) {
        mTargValue = targValue;
        mIsRunning = mValue != mTargValue;
    }

    public void setMinSpeedFractor(float minSpeedFractor) {
        mMinSpeedFractor = minSpeedFractor;
    }

    public void setMaxSpeedFractor(float maxSpeedFractor) {
        mMaxSpeedFractor = maxSpeedFractor;
    }

    /**
     * Moves the value by the fraction, kept between the speed factors, of its distance to the
     * target, and snaps to the target once within 0.5.
     *
     * @return whether it still runs
     */
    public boolean update(float fraction) {
        if (!mIsRunning) {
            return false;
        }
        // The clamp applies the max limit first and the min limit last; with the limits 0.1 and
        // 0.3, 0.5 becomes 0.3, and if min exceeds max the min wins.
        fraction = Math.max(mMinSpeedFractor, Math.min(mMaxSpeedFractor, fraction));
        // Example from 0 toward 10 at 0.5: 5, 7.5, 8.75, 9.375, then 9.6875, which is within 0.5,
        // so the fifth call snaps to 10 and returns false.
        mValue += (mTargValue - mValue) * fraction;
        // A fraction of 0 moves nothing, so the value never snaps unless it started within 0.5;
        // end is then the only way to stop.
        if (Math.abs(mTargValue - mValue) < SNAP_DISTANCE) {
            mValue = mTargValue;
            mIsRunning = false;
        }
        return mIsRunning;
    }

    public float getAnimatedValue() {
        return mValue;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void end() {
        // Stops where the value is, without moving it to the target.
        mIsRunning = false;
    }
}
