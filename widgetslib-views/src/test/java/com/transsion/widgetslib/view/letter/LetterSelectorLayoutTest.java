/*
 * Drives LetterSelectorLayout with synthetic touches under Robolectric and checks the calls its
 * listener reports. setUp places the strip in a 400x1200 activity and configures the letters A, B
 * and D. It records every onTouchLetter call as a "letter index action enable" string in mCalls.
 * It then lays the strip out and draws it once. Finally it computes mRow, the row pitch, and mTop,
 * the centre of row 0, so that drag can aim at a row by its number. Each test compares mCalls with
 * the exact sequence expected.
 */
package com.transsion.widgetslib.view.letter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.transsion.widgetslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetterSelectorLayoutTest {
    private LetterSelectorLayout mStrip;
    private final List<String> mCalls = new ArrayList<>();
    private int mRow;
    private int mTop;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mStrip = new LetterSelectorLayout(activity);
        LetterSelectorLayout.LetterSelectorConfig config = mStrip.getLetterSelectorConfig(true, false);
        config.initConfig(activity);
        // Every letter A to Z shows; C is left out, so it is disabled.
        config.setSelectorLetters(new String[] {"A", "B", "D"});
        config.registerLetterSelectorListener(
                new LetterSelectorLayout.LetterSelectorConfig.LetterSelectorListener() {
                    @Override
                    public void onTouchLetter(String letter, int i, int action, boolean enable) {
                        mCalls.add(letter + " " + i + " " + action + " " + enable);
                    }

                    @Override
                    public boolean enabledDrawLetters() {
                        return true;
                    }
                });
        activity.setContentView(mStrip, new FrameLayout.LayoutParams(400, 1200));
        // Runs the layout pass that setContentView posts, so the strip has its 400x1200 size
        // before it is drawn and touched.
        shadowOf(Looper.getMainLooper()).idle();
        // Draws once into an off-screen bitmap of the same size, so any state the strip sets while
        // drawing exists before the first touch.
        mStrip.draw(new Canvas(Bitmap.createBitmap(400, 1200, Bitmap.Config.ARGB_8888)));

        // Rows start half a row below the top padding, one row apart, each at its baseline.
        Paint paint = new Paint();
        paint.setTextSize(activity.getResources()
                .getDimensionPixelSize(R.dimen.blade_list_section_font_Size));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline sits the text size down, less half of what the font's full height adds
        // beyond the text size; for example, a text size of 30 with fm.bottom - fm.top of 36 gives
        // 30 - 3 = 27.
        float baselineOffset = paint.getTextSize() - ((fm.bottom - fm.top) - paint.getTextSize()) / 2f;
        // With the example above, mRow is (int) 34.0 = 34; the cast truncates, so rows are a whole
        // number of pixels apart.
        mRow = (int) (baselineOffset + 7);
        // Adds half a row to the top padding, so row k is centred at mTop + k * mRow.
        mTop = activity.getResources().getDimensionPixelSize(R.dimen.letter_top_padding)
                + (int) (mRow * 0.5f);
    }

    /** Down on the first row given, a move to each of the others, up on the last. */
    private void drag(int... rows) {
        long downTime = SystemClock.uptimeMillis();
        // Runs rows.length + 1 times: i = 0 is the down, i = rows.length is the up, and the up
        // reuses the last row through Math.min; drag(0, 1, 2) sends a down on row 0, moves to rows
        // 1 and 2, and an up on row 2.
        for (int i = 0; i <= rows.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == rows.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = mTop + mRow * rows[Math.min(i, rows.length - 1)];
            // x is 390, 10 px inside the right edge of the 400 px strip; the event time equals the
            // down time for every event.
            MotionEvent event = MotionEvent.obtain(downTime, downTime, action, 400 - 10, y, 0);
            mStrip.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void touchAndDragReportLettersAndSkipDisabledOnes() {
        // Row 2 is where C would be; the strip reports D with its index 3 instead, so the disabled
        // letter never reaches the listener.
        drag(0, 1, 2);

        List<String> expected = new ArrayList<>();
        expected.add("A 0 " + LetterSelectorLayout.LETTER_TOUCH_ACTION_DOWN + " true");
        expected.add("B 1 " + LetterSelectorLayout.LETTER_TOUCH_MOVE + " true");
        expected.add("D 3 " + LetterSelectorLayout.LETTER_TOUCH_MOVE + " true");
        // On lift the listener gets a null letter, index 0 and enable false, whatever letter was
        // last touched.
        expected.add("null 0 " + LetterSelectorLayout.LETTER_TOUCH_ACTION_UP + " false");
        assertEquals(expected, mCalls);
    }

    @Test
    public void secondDragOntoTheLastLetterReportsIt() {
        drag(0, 1);
        // Clears only the record, not the strip, so the second gesture starts with whatever state
        // the first one left.
        mCalls.clear();
        drag(0, 1);

        // Entry 0 is the down on A; entry 1 must be the move onto B, so the move is reported again
        // on a repeated gesture.
        assertEquals("B 1 " + LetterSelectorLayout.LETTER_TOUCH_MOVE + " true", mCalls.get(1));
    }
}
