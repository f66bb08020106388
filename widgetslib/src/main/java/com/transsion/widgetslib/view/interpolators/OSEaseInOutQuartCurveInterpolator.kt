package com.transsion.widgetslib.view.interpolators

import com.transsion.widgetslib.widget.timepicker.wheel.EaseCubicInterpolator

/**
 * curve: easeInOutQuart 0.7 0 0.2 1.0
 */
class OSEaseInOutQuartCurveInterpolator : EaseCubicInterpolator(0.7f, 0.0f, 0.2f, 1f)
