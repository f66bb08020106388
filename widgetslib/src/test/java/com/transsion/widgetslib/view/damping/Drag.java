/*
 * Test helper used by the damping tests. down sends a down at y 20 in the horizontal middle of the
 * view, ten equal moves that add up to distance, and an up at the end point. send advances the
 * main looper by 16 ms before each event, so animations and posted work move on between events,
 * and each event is stamped with the advanced clock.
 */
package com.transsion.widgetslib.view.damping;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * A finger that presses a view, drags it straight down in steps and lifts. The looper runs before
 * each event, so what the lift posts has not run yet when this returns.
 */
final class Drag {
    private Drag() {
    }

    static void down(View view, float distance) {
        long downTime = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = 20f;
        send(view, MotionEvent.ACTION_DOWN, downTime, x, y);
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            // For a distance of 300 the moves land at y 50, 80, and so on up to 320; the float
            // division keeps fractional steps.
            send(view, MotionEvent.ACTION_MOVE, downTime, x, y + distance * i / steps);
        }
        send(view, MotionEvent.ACTION_UP, downTime, x, y + distance);
    }

    private static void send(View view, int action, long downTime, float x, float y) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        // The event time is read after the idle has moved the clock, so events are 16 ms apart,
        // while all of them share the down time.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
