package com.transsion.widgetslib.view.interpolators

import com.transsion.widgetslib.widget.timepicker.wheel.EaseCubicInterpolator

/**
 * curve: Sharp Curve 0.33 0 0.66 1.0
 */
class OSSharpCurveInterpolator : EaseCubicInterpolator(0.33f,0.0f,0.66f, 1f)
