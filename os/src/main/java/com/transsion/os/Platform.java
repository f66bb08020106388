/*
 * Reports the chipset platform from Build.HARDWARE: MTK when the name starts with lowercase "mt",
 * otherwise SPRD.
 */
package com.transsion.os;

import android.os.Build;
import android.text.TextUtils;

public class Platform {
    public static final int PLATFORM_MTK = 1;
    public static final int PLATFORM_SPRD = 2;

    public static int getHardwareType() {
        String hardware = Build.HARDWARE;
        int hardwareType = PLATFORM_SPRD;

        // The match is case-sensitive, so "MT6765" stays SPRD, and a null or empty hardware name
        // also falls back to SPRD.
        if (!TextUtils.isEmpty(hardware) && hardware.startsWith("mt")) {
            hardwareType = PLATFORM_MTK;
        }

        return hardwareType;
    }
}
