/*
 * Robolectric tests that drive FootOperationBar through real touch events and read its child views
 * back by id. Each test builds a bar and attaches it as the activity's content, with a click
 * listener that records reported indices into mClicks. It then advances the main looper so posted
 * work and animations finish before it checks selection, text colors, badges, visibility and the
 * overflow popup.
 */
package com.transsion.widgetslib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.view.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FootOperationBarTest {
    private static final int[] ICONS = {android.R.drawable.ic_menu_add,
            android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_delete,
            android.R.drawable.ic_menu_share, android.R.drawable.ic_menu_send,
            android.R.drawable.ic_menu_help};
    private static final String[] TITLES = {"Add", "Edit", "Delete", "Share", "Send", "Help"};

    private Activity mActivity;
    /**
     * Indices passed to the bar's click listener, in the order reported; it starts empty in each
     * test because JUnit makes a new instance per test.
     */
    private final List<Integer> mClicks = new ArrayList<>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Passes the first count icons and titles, e.g. count 3 gives Add, Edit and Delete; a null
     * attrs passes no XML attributes.
     */
    private FootOperationBar show(AttributeSet attrs, int count) {
        FootOperationBar bar = new FootOperationBar(mActivity, attrs);
        int[] icons = new int[count];
        String[] titles = new String[count];
        System.arraycopy(ICONS, 0, icons, 0, count);
        System.arraycopy(TITLES, 0, titles, 0, count);
        bar.changeItems(icons, titles);
        return attach(bar);
    }

    private FootOperationBar attach(FootOperationBar bar) {
        bar.setOnFootOptBarClickListener(mClicks::add);
        // A fixed 720 px width gives the tabs a laid-out size, which tap needs for its touch
        // point.
        mActivity.setContentView(bar, new ViewGroup.LayoutParams(720, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.initShow(true);
        // Runs tasks already due on the main looper without moving the clock.
        idle(0);
        return bar;
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger's tap: down and up in the middle of the tab. */
    private static void tap(View view) {
        // Down and up share one timestamp and the view's centre, given in the view's own
        // coordinates because the events go straight to its dispatchTouchEvent.
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, view.getWidth() / 2f,
                    view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Advancing 500 ms lets posted clicks and running animations finish before the caller
        // asserts.
        idle(500);
    }

    private static View tab(FootOperationBar bar, int index) {
        ViewGroup container = bar.findViewById(R.id.os_foot_opt_bar_container);
        // The container's child at index is one tab's wrapper; the tapped view, with its icon and
        // text, is os_fob_layout inside it.
        return container.getChildAt(index).findViewById(R.id.os_fob_layout);
    }

    private static TextView text(FootOperationBar bar, int index) {
        return tab(bar, index).findViewById(R.id.os_foot_opt_bar_item_text);
    }

    private static boolean iconSelected(FootOperationBar bar, int index) {
        return tab(bar, index).findViewById(R.id.os_foot_opt_bar_item_icon).isSelected();
    }

    @Test
    public void tappedTabIsSelectedAndReported() {
        FootOperationBar bar = show(null, 3);
        assertEquals("Edit", text(bar, 1).getText().toString());
        int clickColor = ContextCompat.getColor(mActivity, R.color.os_platform_basic_color_hios);
        int textColor = ContextCompat.getColor(mActivity, R.color.os_text_tertiary_color);

        // Tapping 1 and then 2 checks that selecting a new tab clears the previous one, in both
        // icon state and text color.
        tap(tab(bar, 1));
        tap(tab(bar, 2));

        assertEquals(List.of(1, 2), mClicks);
        assertTrue(iconSelected(bar, 2));
        assertEquals(clickColor, text(bar, 2).getCurrentTextColor());
        assertFalse(iconSelected(bar, 1));
        assertEquals(textColor, text(bar, 1).getCurrentTextColor());
        assertFalse(iconSelected(bar, 0));
    }

    @Test
    public void inflatedMenuShowsItsTitlesAndReportsTaps() {
        FootOperationBar bar = new FootOperationBar(mActivity, null);
        // Uses a menu resource from the Android framework, looked up by name, whose two items
        // carry the titles asserted below.
        bar.inflateMenu(mActivity.getResources().getIdentifier("webview_find", "menu", "android"));
        attach(bar);

        assertEquals("Find previous", text(bar, 0).getText().toString());
        assertEquals("Find next", text(bar, 1).getText().toString());
        tap(tab(bar, 0));
        assertEquals(List.of(0), mClicks);
    }

    @Test
    public void insertedTabIsCountedInScreenOrder() {
        FootOperationBar bar = show(null, 3);
        // Inserting at 1 pushes Edit and Delete to 2 and 3; the taps must report screen positions
        // 0 to 3, not the original item order.
        bar.addSingleItemView(android.R.drawable.ic_menu_add, android.R.string.paste, 1);
        assertEquals(mActivity.getString(android.R.string.paste), text(bar, 1).getText().toString());
        for (int i = 0; i < 4; i++) {
            tap(tab(bar, i));
        }
        assertEquals(List.of(0, 1, 2, 3), mClicks);

        // After the inserted tab is removed, the titles and reported indices return to the
        // original three.
        bar.removeItemView(1);
        mClicks.clear();
        for (int i = 0; i < 3; i++) {
            assertEquals(TITLES[i], text(bar, i).getText().toString());
            tap(tab(bar, i));
        }
        assertEquals(List.of(0, 1, 2), mClicks);
    }

    @Test
    public void disabledTabTakesNoTap() {
        FootOperationBar bar = show(null, 3);
        bar.changeItemEnable(0, false);

        // A disabled tab is drawn at 0.4 alpha, and its tap must not reach the listener.
        assertEquals(0.4f, tab(bar, 0).getAlpha(), 0f);
        tap(tab(bar, 0));
        assertTrue(mClicks.isEmpty());
    }

    @Test
    public void redPointShowsItsNumberUntilCleared() {
        FootOperationBar bar = show(null, 3);
        bar.setItemRedPointState(1, true, 1, 5);
        BadgeView badge = bar.getItemRedPoint(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
        assertTrue(bar.hasItemRedPoint(1));

        // A count of 0 is expected to hide the badge once posted work has run and to clear the
        // red-point state.
        bar.updateItemRedPointNum(1, 0);
        idle(500);
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(bar.hasItemRedPoint(1));
    }

    @Test
    public void barFadesInAndOut() {
        FootOperationBar bar = show(null, 3);
        // Lets the show animation finish so that alpha has reached 1.
        idle(500);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(1f, bar.getAlpha(), 0f);

        bar.closeFootOperationBar();
        idle(500);
        assertEquals(View.GONE, bar.getVisibility());

        bar.openFootOperationBar();
        idle(500);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void actionBarMoreOpensThePopupOfTheRest() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.isFootActionBar, "true").build();
        // getItemCount still counts all six items, not only the five visible tabs.
        FootOperationBar bar = show(attrs, 6);
        idle(500);
        // Four tabs and More; Send and Help go to the popup.
        assertEquals(mActivity.getString(R.string.os_foot_opt_bar_more),
                text(bar, 4).getText().toString());
        assertEquals(6, bar.getItemCount());

        tap(tab(bar, 4));
        // Robolectric keeps the last ListPopupWindow shown in the application, which is how the
        // More popup is found.
        ListPopupWindow popup = shadowOf(mActivity.getApplication()).getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getListView();
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, list);
        assertEquals("Help", ((TextView) row.findViewById(R.id.os_foot_opt_bar_popup_item_text))
                .getText().toString());

        // Clicking Help, row 1 of the popup, reports 5, its index among all six items, and closes
        // the popup.
        row.performClick();
        assertEquals(List.of(5), mClicks);
        assertFalse(popup.isShowing());
    }
}
