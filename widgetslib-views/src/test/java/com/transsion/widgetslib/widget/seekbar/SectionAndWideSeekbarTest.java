/*
 * Tests OSSectionSeekbar and OSWideSeekbar. For the section bar it checks how touch and code
 * progress snap to sections, and which labels each section interval produces. For the wide bar it
 * checks the progress and tracking callbacks during a drag. show puts a bar 400 px wide into a
 * fresh root and runs layout. touch sends a down, any moves and an up along the bar's vertical
 * middle. labels captures the label array the bar hands its provider. mReports collects the
 * callbacks of the running test.
 */
package com.transsion.widgetslib.widget.seekbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionAndWideSeekbarTest {
    private Activity mActivity;
    private final StringBuilder mReports = new StringBuilder();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(View seekbar) {
        FrameLayout root = new FrameLayout(mActivity);
        // The fixed 400 px width is what lets a touch x stand for a fraction of the range; the
        // height comes from the bar itself.
        root.addView(seekbar, new FrameLayout.LayoutParams(400, FrameLayout.LayoutParams.WRAP_CONTENT));
        mActivity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, float... xs) {
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first x is always the down and the last the up; with a single x only a down is
            // sent and no up ever follows.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(downTime, downTime, action, xs[i],
                    view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static SparseArray<String> labels(OSSectionSeekbar seekbar) {
        // A one-element array is the holder, because the lambda can only capture effectively final
        // locals.
        SparseArray<String>[] seen = new SparseArray[1];
        // seen[0] is read right after the provider is set, so labels returns a copy only if the
        // bar calls the provider during setCustomSectionTextArray; otherwise it returns null.
        seekbar.setCustomSectionTextArray((count, array) -> {
            // The copy is taken before the array goes back to the bar, so later changes the bar
            // makes to it cannot alter what the test reads; the array is returned unchanged, so
            // the bar keeps its own labels.
            seen[0] = array.clone();
            return array;
        });
        return seen[0];
    }

    @Test
    public void sectionSeekbarSnapsToTheNearestSection() {
        OSSectionSeekbar seekbar = new OSSectionSeekbar(mActivity);
        show(seekbar);
        seekbar.setOnProgressChangedListener(new OSSectionSeekbar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(OSSectionSeekbar s, int progress, float f, boolean user) {
                mReports.append(progress).append(user ? " user " : " code ");
            }

            @Override
            public void onStartTrackingTouch(OSSectionSeekbar s) {
            }

            @Override
            public void onStopTrackingTouch(OSSectionSeekbar s) {
            }
        });

        // Five sections of 20: a tap a little past the middle lands on 60.
        touch(seekbar, 230f, 230f);
        // 230 of 400 px is about 0.57 of 0 to 100, about 57, and 60 is the nearest multiple of 20;
        // mReports must show one report only, flagged as from the user.
        assertEquals(60, seekbar.getProgress());
        assertEquals("60 user ", mReports.toString());

        seekbar.setProgress(47);
        // Code progress snaps too: 47 is 7 from 40 and 13 from 60, so it lands on 40.
        assertEquals(40, seekbar.getProgress());
    }

    @Test
    public void sectionSeekbarSnapsFromItsMinimum() {
        OSSectionSeekbar seekbar = new OSSectionSeekbar(mActivity);
        // A range of 10 to 110 keeps five sections of 20, at 10, 30, 50, 70, 90 and 110, and
        // progress starts at the minimum.
        seekbar.getConfigBuilder().min(10).max(110).build();
        assertEquals(10, seekbar.getProgress());

        // Sections of 20 from 10: 47 is nearest to 50.
        seekbar.setProgress(47);
        assertEquals(50, seekbar.getProgress());
    }

    @Test
    public void sectionLabelsFollowTheInterval() {
        OSSectionSeekbar seekbar = new OSSectionSeekbar(mActivity);
        seekbar.getConfigBuilder().sectionCount(6).build();
        // Six sections of 0 to 100 put section 1 at 16.67, which is labelled "16", so the label
        // drops the fraction.
        assertEquals("16", labels(seekbar).get(1));

        // With interval 2 only sections 0, 2, 4 and 6 get labels; section 2 is 200 / 6 = 33.3,
        // shown as "33".
        seekbar.getConfigBuilder().sectionCount(6).sectionTextInterval(2).build();
        SparseArray<String> labels = labels(seekbar);
        assertEquals("0", labels.get(0));
        assertNull(labels.get(1));
        assertEquals("33", labels.get(2));
        assertEquals("100", labels.get(6));

        // 3 does not divide 8, so every section is labelled and the bar measures.
        seekbar.getConfigBuilder().sectionCount(8).sectionTextInterval(3).build();
        // Eight sections give nine points, 0 to 8, all labelled.
        assertEquals(9, labels(seekbar).size());
        show(seekbar);
        assertTrue(seekbar.getMeasuredHeight() > 0);
    }

    @Test
    public void wideSeekbarFollowsTheDrag() {
        OSWideSeekbar seekbar = new OSWideSeekbar(mActivity);
        // The listener is set after show, so only the callbacks of the drag are recorded.
        show(seekbar);
        seekbar.setOnProgressChangedListener(new OSWideSeekbar.OnProgressChangedListener() {
            @Override
            public void onStartTrackingTouch(OSWideSeekbar s) {
                mReports.append("start ");
            }

            @Override
            public void onStopTrackingTouch(OSWideSeekbar s) {
                mReports.append("stop");
            }

            @Override
            public void onProgressChanged(OSWideSeekbar s, int progress, float f, boolean user) {
                // Appends "moved" once, so the expected string does not depend on how many user
                // updates the drag produces.
                if (user && mReports.indexOf("moved") < 0) {
                    mReports.append("moved ");
                }
            }
        });

        // Down at 100, a move to 200, and an up at 399, just inside the 400 px width, which must
        // end at the maximum of 100.
        touch(seekbar, 100f, 200f, 399f);
        assertEquals(100, seekbar.getProgress());
        assertEquals("start moved stop", mReports.toString());
    }
}
