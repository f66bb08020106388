package com.transsion.os;

import android.os.Build;
import android.text.TextUtils;

public class Platform {
    public static final int PLATFORM_MTK = 1;
    public static final int PLATFORM_SPRD = 2;

    public static int getHardwareType() {
        String mHd = Build.HARDWARE;
        // Any empty, null or non-"mt" hardware name counts as SPRD; the prefix check is
        // case-sensitive.
        int mHdType = PLATFORM_SPRD;

        if (!TextUtils.isEmpty(mHd) && mHd.startsWith("mt")) {
            mHdType = PLATFORM_MTK;
        }

        return mHdType;
    }
}
