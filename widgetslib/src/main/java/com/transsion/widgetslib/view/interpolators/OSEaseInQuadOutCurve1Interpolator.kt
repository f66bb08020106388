package com.transsion.widgetslib.view.interpolators

import android.view.animation.PathInterpolator

/**
 * curve: 0.2 0 0.1 1.0
 */
class OSEaseInQuadOutCurve1Interpolator : PathInterpolator(0.2f, 0.0f, 0.1f, 1f)
