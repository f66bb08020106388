package com.transsion.widgetslib.blur;

/**
 * The blur tool of FootOperationBar. Its blur methods are empty for now, so it holds nothing.
 */
public class DynamicBlur {
}
