/*
 * Bitmap helpers: one renders a Drawable into a new ARGB_8888 bitmap, the other makes a
 * horizontally mirrored copy.
 */
package com.transsion.widgetslib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

public class ImageUtils {

    /**
     * Draws the drawable into a bitmap of its intrinsic size.
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // A drawable with no intrinsic size reports -1, which createBitmap would reject; the floor
        // of 1 turns that into a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A left-right mirrored copy of the bitmap.
     */
    public static Bitmap convert(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Scaling x by -1 flips across the left edge; createBitmap moves the result back into
        // positive coordinates at the same width and height.
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }
}
