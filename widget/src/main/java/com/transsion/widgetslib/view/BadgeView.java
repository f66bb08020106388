/*
 * A TextView whose text follows two fields; both setters rebuild it through updateText, so type
 * and number may be set in either order.
 */
package com.transsion.widgetslib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A red point: a plain dot (type 0), or a dot that shows a number (any other type).
 */
public class BadgeView extends TextView {
    private int mRedPointType;
    private int mNum;

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getRedPointType() {
        return mRedPointType;
    }

    public void setRedPointType(int redPointType) {
        mRedPointType = redPointType;
        updateText();
    }

    public void setNum(int num) {
        mNum = num;
        updateText();
    }

    private void updateText() {
        // Type 0 always shows empty text whatever the number; any other type shows the number,
        // e.g. type 1 with 5 gives "5".
        setText(mRedPointType == 0 ? "" : String.valueOf(mNum));
    }
}
