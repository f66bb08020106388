/*
 * Pull-to-refresh tests on an OSDampingLayout that holds a single TextView. mRefreshes counts the
 * listener's calls. A pull of three header heights starts a refresh and shows the refreshing
 * title, and abortRefreshing ends it. A pull of one header height starts nothing. Without a
 * listener, detaching the layout ends the refresh, and a later pull can start another.
 */
package com.transsion.widgetslib.view.damping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.transsion.widgetslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OSDampingLayoutTest {
    private Activity mActivity;
    private OSDampingLayout mLayout;
    private int mRefreshes;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mLayout = new OSDampingLayout(mActivity);
        TextView content = new TextView(mActivity);
        content.setText("content");
        mLayout.addView(content);
        // The layout is built in code rather than inflated, so onFinishInflate is called by hand
        // before it is shown.
        mLayout.onFinishInflate();
        mLayout.setOnRefreshListener(() -> mRefreshes++);
        mActivity.setContentView(mLayout);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPullRefreshesUntilAborted() {
        int header = mLayout.getResources()
                .getDimensionPixelSize(R.dimen.os_damping_layout_loading_title);
        // The pull grows by half the finger's travel.
        Drag.down(mLayout, header * 3);

        assertTrue(mLayout.isRefreshing());
        assertEquals(1, mRefreshes);
        TextView title = mLayout.findViewById(R.id.damping_text_loading);
        assertEquals(mLayout.getContext().getString(R.string.os_dampingl_refreshing),
                title.getText().toString());

        mLayout.abortRefreshing();
        // abortRefreshing alone is not checked; the 500 ms idle lets any posted work run before
        // isRefreshing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(mLayout.isRefreshing());
    }

    @Test
    public void refreshWithoutListenerEndsWhenDetachedBeforeItsTimedFinish() {
        mLayout.setOnRefreshListener(null);
        int header = mLayout.getResources()
                .getDimensionPixelSize(R.dimen.os_damping_layout_loading_title);
        Drag.down(mLayout, header * 3);
        assertTrue(mLayout.isRefreshing());

        // Swapping the content view detaches the layout, and setting it back reattaches it.
        mActivity.setContentView(new View(mActivity));
        mActivity.setContentView(mLayout);
        // Three seconds is long enough for any timed finish to have run; the second pull then
        // shows a new refresh can start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(mLayout.isRefreshing());
        Drag.down(mLayout, header * 3);
        assertTrue(mLayout.isRefreshing());
    }

    @Test
    public void shortPullStartsNoRefresh() {
        int header = mLayout.getResources()
                .getDimensionPixelSize(R.dimen.os_damping_layout_loading_title);
        // One header height of travel is only half a header height of pull, and that must start no
        // refresh.
        Drag.down(mLayout, header);

        assertFalse(mLayout.isRefreshing());
        assertEquals(0, mRefreshes);
    }
}
