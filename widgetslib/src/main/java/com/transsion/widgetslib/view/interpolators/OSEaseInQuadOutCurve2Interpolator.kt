package com.transsion.widgetslib.view.interpolators

import android.view.animation.PathInterpolator

/**
 * curve: 0.25 0 0 1.0
 */
class OSEaseInQuadOutCurve2Interpolator : PathInterpolator(0.25f, 0.0f, 0f, 1f)
