/*
 * Measures an OSRefreshHeader after setFixedHeight(120) with an exact width of 400 and an
 * unspecified height; the height must equal the fixed value and the width must follow the exact
 * spec.
 */
package com.transsion.widgetslib.view.damping;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OSRefreshHeaderTest {

    @Test
    public void fixedHeightIsTheMeasuredHeight() {
        OSRefreshHeader header = new OSRefreshHeader(RuntimeEnvironment.getApplication());
        header.setFixedHeight(120);
        header.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(120, header.getMeasuredHeight());
        assertEquals(400, header.getMeasuredWidth());
    }
}
