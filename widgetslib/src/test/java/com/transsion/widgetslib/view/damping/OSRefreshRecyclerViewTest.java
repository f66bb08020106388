/*
 * Pull-to-refresh tests for OSRefreshRecyclerView. RowAdapter puts the header rows supplied by
 * OSDampingAdapter first, then ten text rows. The list in setUp uses a linear layout and counts
 * refreshes in mRefreshes. The scenarios match the layout test: a pull of two header heights
 * refreshes until aborted, half a header height starts nothing, and without a listener a detach
 * ends the refresh. A further test checks that a three-column grid gives the header a whole row.
 */
package com.transsion.widgetslib.view.damping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.view.damping.adapter.OSDampingAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OSRefreshRecyclerViewTest {
    private Activity mActivity;
    private OSRefreshRecyclerView mList;
    private int mRefreshes;

    /** A header row, then ten rows of text. */
    private static class RowAdapter extends OSDampingAdapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // The header or content type is decided by the base class's isHeaderPosition, so
            // header rows get the base class's holder.
            return isHeaderPosition(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_HEADER) {
                return getHeaderHolder(parent);
            }
            // ViewHolder is abstract, so an empty anonymous subclass wraps the plain TextView.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Header rows are left as the base class built them; row text uses the adapter
            // position, header rows included.
            if (!isHeaderPosition(position)) {
                ((TextView) holder.itemView).setText("row " + position);
            }
        }

        @Override
        public int getItemCount() {
            // Adds the header count, so the ten content rows always come after the headers.
            return getHeaderCount() + 10;
        }
    }

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new OSRefreshRecyclerView(mActivity);
        mList.setLayoutManager(new LinearLayoutManager(mActivity));
        mList.setAdapter(new RowAdapter());
        mList.setOnRefreshListener(() -> mRefreshes++);
        mActivity.setContentView(mList);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullPastTheHeaderRefreshesUntilAborted() {
        int header = mList.getResources()
                .getDimensionPixelSize(R.dimen.os_damping_layout_loading_title);
        // Two header heights of finger travel are enough for this view.
        Drag.down(mList, header * 2);

        assertTrue(mList.isRefreshing());
        assertEquals(1, mRefreshes);
        TextView title = mList.findViewById(R.id.damping_text_loading);
        assertEquals(mList.getContext().getString(R.string.os_dampingl_refreshing),
                title.getText().toString());

        mList.abortRefreshing();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(mList.isRefreshing());
    }

    @Test
    public void refreshWithoutListenerEndsWhenDetachedBeforeItsTimedFinish() {
        mList.setOnRefreshListener(null);
        int header = mList.getResources()
                .getDimensionPixelSize(R.dimen.os_damping_layout_loading_title);
        Drag.down(mList, header * 2);
        assertTrue(mList.isRefreshing());

        mActivity.setContentView(new View(mActivity));
        // Setting the list back reattaches it, after the previous call detached it.
        mActivity.setContentView(mList);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(mList.isRefreshing());
        Drag.down(mList, header * 2);
        // A refresh can start again after the detach has ended the previous one.
        assertTrue(mList.isRefreshing());
    }

    @Test
    public void gridHeaderSpansTheWholeRow() {
        OSRefreshRecyclerView grid = new OSRefreshRecyclerView(mActivity);
        // Three columns in a 320x480 window.
        grid.setLayoutManager(new GridLayoutManager(mActivity, 3));
        grid.setAdapter(new RowAdapter());
        mActivity.setContentView(grid, new ViewGroup.LayoutParams(320, 480));
        shadowOf(Looper.getMainLooper()).idle();

        View header = grid.getLayoutManager().findViewByPosition(0);
        // The header is as wide as the whole 320 px list, and position 1 starting at left 0 shows
        // it begins a new row instead of sitting beside the header.
        assertEquals(320, header.getWidth());
        assertEquals(0, grid.getLayoutManager().findViewByPosition(1).getLeft());
    }

    @Test
    public void shortPullStartsNoRefresh() {
        int header = mList.getResources()
                .getDimensionPixelSize(R.dimen.os_damping_layout_loading_title);
        // The float division keeps an odd header size exact; half a header height of travel must
        // start no refresh.
        Drag.down(mList, header / 2f);

        assertFalse(mList.isRefreshing());
        assertEquals(0, mRefreshes);
    }
}
