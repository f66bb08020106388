package com.transsion.widgetslib.view.interpolators

import com.transsion.widgetslib.widget.timepicker.wheel.EaseCubicInterpolator

/**
 * curve: easeInOutQuad 0.5 0 0.5 1.0
 */
class OSEaseInOutQuadCurveInterpolator : EaseCubicInterpolator(0.5f, 0.0f, 0.5f, 1f)
