/*
 * Plays a shrink-and-return scale pulse on the view and applies the new selected state only once
 * that pulse ends without being cancelled, so isSelected keeps the old value for the 200 ms the
 * pulse runs. Each call first cancels any running pulse, so only the latest request can set the
 * state.
 */
package com.transsion.widgetslib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon whose selection runs a short scale pulse that ends with the new selected state.
 */
public class OSMaskImageView extends ImageView {
    private static final long SELECTED_ANIM_DURATION = 200L;
    private static final float SELECTED_ANIM_SCALE = 0.8f;

    private Animator mSelectedAnim;

    public OSMaskImageView(Context context) {
        super(context);
    }

    public OSMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedAnim(boolean selected) {
        setSelectedAnim(selected, null);
    }

    /**
     * @param listener hears the animation's start and end
     */
    public void setSelectedAnim(final boolean selected, Animator.AnimatorListener listener) {
        // Cancelling the old pulse fires its cancel callback before its end callback, so that
        // pulse's flag stops it from applying a stale state.
        cancelSelectedAnimRunning();
        mSelectedAnim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(SCALE_X, 1f, SELECTED_ANIM_SCALE, 1f),
                PropertyValuesHolder.ofFloat(SCALE_Y, 1f, SELECTED_ANIM_SCALE, 1f));
        mSelectedAnim.setDuration(SELECTED_ANIM_DURATION);
        mSelectedAnim.addListener(new AnimatorListenerAdapter() {
            // Held per listener, so each pulse tracks only its own cancellation.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled pulse leaves the selected state as it was.
                if (!mCanceled) {
                    setSelected(selected);
                }
            }
        });
        if (listener != null) {
            // The caller's listener is added after the internal one, so its end callback comes
            // after setSelected has run.
            mSelectedAnim.addListener(listener);
        }
        mSelectedAnim.start();
    }

    public boolean isSelectedAnimRunning() {
        // False before the first pulse, while mSelectedAnim is still null.
        return mSelectedAnim != null && mSelectedAnim.isRunning();
    }

    public void cancelSelectedAnimRunning() {
        if (isSelectedAnimRunning()) {
            mSelectedAnim.cancel();
        }
    }
}
