/*
 * Checks five easing curves by sampling each at three points and comparing against fixed expected
 * values within a tolerance. Every curve must start at 0 and end at 1, with its own value at a
 * quarter of the way through.
 */
package com.transsion.widgetslib.view.interpolators;

import static org.junit.Assert.assertEquals;

import android.animation.TimeInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterpolatorsTest {

    /**
     * The endpoints use a tight 0.001 tolerance, while the quarter point allows 0.01 around the
     * listed expected value.
     */
    private static void assertCurve(TimeInterpolator curve, float quarter) {
        assertEquals(0f, curve.getInterpolation(0f), 0.001f);
        assertEquals(quarter, curve.getInterpolation(0.25f), 0.01f);
        assertEquals(1f, curve.getInterpolation(1f), 0.001f);
    }

    @Test
    public void curvesGiveTheirValues() {
        assertCurve(new OSEaseInOutQuadCurveInterpolator(), 0.1059f);
        assertCurve(new OSEaseInOutQuartCurveInterpolator(), 0.0658f);
        assertCurve(new OSEaseInQuadOutCurve1Interpolator(), 0.527f);
        assertCurve(new OSEaseInQuadOutCurve2Interpolator(), 0.575f);
        assertCurve(new OSSharpCurveInterpolator(), 0.1589f);
        // The quad in-out curve is also checked at the midpoint, where it should give 0.5.
        assertEquals(0.5f, new OSEaseInOutQuadCurveInterpolator().getInterpolation(0.5f), 0.01f);
    }
}
