/*
 * Sets the hardware string through Robolectric's ShadowBuild and checks which platform constant
 * Platform.getHardwareType gives back for it.
 */
package com.transsion.os;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    @Test
    public void hardwareNameTellsThePlatform() {
        ShadowBuild.setHardware("mt6765");
        assertEquals(Platform.PLATFORM_MTK, Platform.getHardwareType());
        ShadowBuild.setHardware("sp9863a");
        assertEquals(Platform.PLATFORM_SPRD, Platform.getHardwareType());
        // An empty hardware name is expected to give PLATFORM_SPRD.
        ShadowBuild.setHardware("");
        assertEquals(Platform.PLATFORM_SPRD, Platform.getHardwareType());
    }
}
