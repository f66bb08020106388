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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetterSelectorLayoutTest {

    @Test
    public void touchAndDragReportLettersAndSkipDisabledOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LetterSelectorLayout strip = new LetterSelectorLayout(activity);
        List<String> calls = new ArrayList<>();
        LetterSelectorLayout.LetterSelectorConfig config = strip.getLetterSelectorConfig(true, false);
        config.initConfig(activity);
        // Every letter A to Z shows; C is left out, so it is disabled.
        config.setSelectorLetters(new String[] {"A", "B", "D"});
        config.registerLetterSelectorListener(
                new LetterSelectorLayout.LetterSelectorConfig.LetterSelectorListener() {
                    @Override
                    public void onTouchLetter(String letter, int i, int action, boolean enable) {
                        calls.add(letter + " " + i + " " + action + " " + enable);
                    }

                    @Override
                    public boolean enabledDrawLetters() {
                        return true;
                    }
                });
        activity.setContentView(strip, new FrameLayout.LayoutParams(400, 1200));
        shadowOf(Looper.getMainLooper()).idle();
        strip.draw(new Canvas(Bitmap.createBitmap(400, 1200, Bitmap.Config.ARGB_8888)));

        // Rows start half a row below the top padding, one row apart, each at its baseline.
        Paint paint = new Paint();
        paint.setTextSize(activity.getResources()
                .getDimensionPixelSize(R.dimen.blade_list_section_font_Size));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baselineOffset = paint.getTextSize() - ((fm.bottom - fm.top) - paint.getTextSize()) / 2f;
        int row = (int) (baselineOffset + 7);
        int top = activity.getResources().getDimensionPixelSize(R.dimen.letter_top_padding)
                + (int) (row * 0.5f);
        float x = 400 - 10;

        long downTime = SystemClock.uptimeMillis();
        float[] ys = {top, top + row, top + 2 * row, top + 2 * row};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(downTime, downTime, actions[i], x, ys[i], 0);
            strip.dispatchTouchEvent(event);
            event.recycle();
        }

        List<String> expected = new ArrayList<>();
        expected.add("A 0 " + LetterSelectorLayout.LETTER_TOUCH_ACTION_DOWN + " true");
        expected.add("B 1 " + LetterSelectorLayout.LETTER_TOUCH_MOVE + " true");
        expected.add("D 3 " + LetterSelectorLayout.LETTER_TOUCH_MOVE + " true");
        expected.add("null 0 " + LetterSelectorLayout.LETTER_TOUCH_ACTION_UP + " false");
        assertEquals(expected, calls);
    }
}
