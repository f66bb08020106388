/*
 * Static helpers for layout direction from the default locale, waterfall cutout detection, the OS
 * family from Build.BRAND, and the platform basic colour. getOsPlatformBasicColor first asks the
 * theme, then falls back on getOsType. Both methods index mOsType, so its order must stay in step
 * with the colour chosen for each entry.
 */
package com.transsion.widgetslib.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;

import java.util.Locale;

public class Utils {
    /**
     * The OS families, in the order of the colours os_platform_basic_color_hios, _xos and _itel.
     */
    public static final String[] mOsType = {"hios", "xos", "itel"};

    /**
     * Whether the default locale lays out right to left.
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Whether the display's cutout reports waterfall insets (API 30 and up).
     */
    public static boolean isWaterfallScreen(Context context) {
        // getWaterfallInsets exists only from API 30, so older devices return false without
        // touching the cutout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        // A missing window manager or a display without a cutout both end in false.
        DisplayCutout cutout = windowManager == null ? null
                : windowManager.getDefaultDisplay().getCutout();
        // Insets.NONE is all zero, so a waterfall inset on any one side is enough for true.
        return cutout != null && !cutout.getWaterfallInsets().equals(android.graphics.Insets.NONE);
    }

    /**
     * The OS family from the phone's brand: TECNO is hios, Infinix is xos, itel is itel, any other
     * brand gives "".
     */
    public static String getOsType() {
        String brand = Build.BRAND;
        // The match ignores case; a null brand matches none of the three and gives "".
        if ("TECNO".equalsIgnoreCase(brand)) {
            return mOsType[0];
        } else if ("Infinix".equalsIgnoreCase(brand)) {
            return mOsType[1];
        } else if ("itel".equalsIgnoreCase(brand)) {
            return mOsType[2];
        }
        return "";
    }

    /**
     * The theme's os_platform_basic_color where it sets one, else the colour of the OS family.
     */
    public static int getOsPlatformBasicColor(Context context) {
        TypedValue typedValue = new TypedValue();
        // The attribute is resolved through references; if it names a colour resource, that
        // resource is loaded through ContextCompat, and if it holds a literal colour, the data
        // field is the ARGB value.
        if (context.getTheme().resolveAttribute(R.attr.os_platform_basic_color, typedValue, true)) {
            return typedValue.resourceId != 0
                    ? ContextCompat.getColor(context, typedValue.resourceId) : typedValue.data;
        }
        // The first family's colour is the default, so an unknown brand, whose family is "", gets
        // it too.
        String osType = getOsType();
        if (mOsType[1].equals(osType)) {
            return ContextCompat.getColor(context, R.color.os_platform_basic_color_xos);
        } else if (mOsType[2].equals(osType)) {
            return ContextCompat.getColor(context, R.color.os_platform_basic_color_itel);
        }
        return ContextCompat.getColor(context, R.color.os_platform_basic_color_hios);
    }
}
