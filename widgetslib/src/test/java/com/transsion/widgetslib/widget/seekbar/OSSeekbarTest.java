/*
 * Drives an OSSeekbar inside a Robolectric activity with synthetic touch gestures and checks
 * progress, listener callbacks, range handling and thumb drawing. setUp lays the bar out 300 px
 * wide and registers a listener that records callback order into a shared string, which each test
 * reads. The drag helper sends one down, move, move, up gesture and advances the main looper
 * between events so queued work and animations run. The thumb test instead intercepts drawing with
 * a recording Canvas to measure the drawn shapes.
 */
package com.transsion.widgetslib.widget.seekbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OSSeekbarTest {
    private OSSeekbar mSeekbar;
    /**
     * Collects callback names in call order, so one string comparison checks both which callbacks
     * fired and their sequence.
     */
    private final StringBuilder mCalls = new StringBuilder();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mSeekbar = new OSSeekbar(activity);
        FrameLayout root = new FrameLayout(activity);
        // The fixed 300 px width sets the track ends that the drag test's pixel positions rely on.
        root.addView(mSeekbar, new FrameLayout.LayoutParams(300, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Running the looper lets layout finish, so getHeight is set before the tests compute the
        // touch y from it.
        shadowOf(Looper.getMainLooper()).idle();
        mSeekbar.setOnProgressChangedListener(new OSSeekbar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(OSSeekbar seekBar, int progress, float progressFloat,
                    boolean fromUser) {
                // Only the first user change is recorded, so any number of move updates still
                // yields the single word "changed".
                if (fromUser && mCalls.indexOf("changed") < 0) {
                    mCalls.append("changed ");
                }
            }

            @Override
            public void onStartTrackingTouch(OSSeekbar seekBar) {
                mCalls.append("start ");
            }

            @Override
            public void onStopTrackingTouch(OSSeekbar seekBar) {
                mCalls.append("stop");
            }
        });
    }

    private void drag(float fromX, float toX) {
        long downTime = SystemClock.uptimeMillis();
        float y = mSeekbar.getHeight() / 2f;
        // The first move stays at the down point, so the jump to toX arrives as a separate move
        // within the same gesture.
        float[] xs = {fromX, fromX, toX, toX};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // Every event shares one downTime, so the bar sees the four events as a single
            // gesture.
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                    actions[i], xs[i], y, 0);
            mSeekbar.dispatchTouchEvent(event);
            event.recycle();
            // Advancing 16 ms after each event runs whatever the bar posted before the next event
            // arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // A full second lets any remaining animation settle before the test reads progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dragMovesTheProgressToTheTouchedPoint() {
        // The track runs from 8 to 292 px: the thumb's largest half width is kept at each end.
        drag(150f, 150f + 142f * 0.5f);

        // 71 px is a quarter of the 284 px track; starting at its centre (150), the thumb ends at
        // 221, three quarters along from 8.
        assertEquals(75, mSeekbar.getProgress());
        assertEquals("start changed stop", mCalls.toString());
    }

    @Test
    public void disabledBarIgnoresTheDrag() {
        // With the bar disabled, the same kind of drag must leave progress at 0 and fire no start
        // callback.
        mSeekbar.setEnabled(false);
        drag(150f, 250f);

        assertEquals(0, mSeekbar.getProgress());
        assertFalse(mCalls.toString().contains("start"));
    }

    @Test
    public void reversedRangeIsSwapped() {
        // The minimum given is larger than the maximum; the assertions expect build to swap the
        // two values.
        mSeekbar.getConfigBuilder().min(50).max(10).build();

        assertEquals(10f, mSeekbar.getMin(), 0f);
        assertEquals(50f, mSeekbar.getMax(), 0f);
        // Only the new lower bound is checked, so any progress clamped into the swapped range
        // passes.
        assertTrue(mSeekbar.getProgress() >= 10);
    }

    @Test
    public void heldThumbGrowsItsRingToTheStrokeScale() {
        // A 5 px ring; held, the outer width scales by 2: (20 * 2 - 10 * 1.25) / 2 = 13.75 px.
        mSeekbar.getConfigBuilder().thumbInWidth(10).thumbOutWidth(20).thumbOutMaxScal(2).build();
        // Idling applies the rebuilt configuration before the touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        long downTime = SystemClock.uptimeMillis();
        // Down and move without an up keep the thumb held while it is drawn.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE}) {
            MotionEvent event = MotionEvent.obtain(downTime, downTime, action, 20f,
                    mSeekbar.getHeight() / 2f, 0);
            mSeekbar.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<RectF> thumbs = new ArrayList<>();
        // This canvas records each round rect's bounds instead of painting, in draw order.
        mSeekbar.draw(new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(float left, float top, float right, float bottom, float rx,
                    float ry, Paint paint) {
                thumbs.add(new RectF(left, top, right, bottom));
            }
        });
        // The outer ring is drawn first, then the inner thumb at 1.25 times its 10 px.
        assertEquals(12.5f, thumbs.get(1).height(), 0.01f);
        // The outer ring extends 13.75 px past the inner thumb on both top and bottom.
        assertEquals(12.5f + 2 * 13.75f, thumbs.get(0).height(), 0.01f);
    }
}
