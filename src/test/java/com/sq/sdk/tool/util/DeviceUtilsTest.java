/*
 * Reads device facts through DeviceUtils under Robolectric, where Build fields, Settings and the
 * default display can be set. It then checks root and emulator detection against the Build tags,
 * the product and any su binary on the host's PATH.
 */
package com.sq.sdk.tool.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheDevice() {
        ShadowBuild.setBrand("brandX");
        ShadowBuild.setModel("modelY");
        // Robolectric's default display is 320 by 470 pixels at 160 dpi, which is what the width,
        // height and density checks expect.
        assertEquals(320, DeviceUtils.getWpixels(app));
        assertEquals(470, DeviceUtils.getHpixels(app));
        assertEquals("1", DeviceUtils.getOS());
        assertEquals("android+" + Build.VERSION.RELEASE, DeviceUtils.getOver());
        assertEquals("brandX", DeviceUtils.getBrand());
        assertEquals("modelY", DeviceUtils.getModel());
        assertEquals(160, DeviceUtils.getDensity(app));
        assertTrue(DeviceUtils.getRamTotal(app) >= 0);
        // getMemoryInfo must equal getRamTotal divided by 1024 * 1024, to within 0.001.
        assertEquals(DeviceUtils.getRamTotal(app) / (1024.0 * 1024), DeviceUtils.getMemoryInfo(app), 0.001);
        // With no SIM present, both SIM queries return -1 and isSIMCardAvailable is false.
        assertEquals(-1, DeviceUtils.getSimCount(app));
        assertEquals(-1, DeviceUtils.getSimState(app));
        assertFalse(DeviceUtils.isSIMCardAvailable(app));
        assertTrue(DeviceUtils.isScreenOrientationPortrait(app));
        long boot = DeviceUtils.getBootTime();
        assertTrue(boot <= System.currentTimeMillis() && boot > 0);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        assertEquals("GMT+08:00", DeviceUtils.getCurrentTimeZone());
    }

    @Test
    public void rootAndEmulatorChecks() {
        ShadowBuild.setTags("release-keys");
        boolean suOnPath = false;
        // The expected root result depends on the machine running the test: with release-keys
        // tags, isRooted must match whether a file named su exists in any PATH directory.
        for (String p : System.getenv("PATH").split(":")) {
            suOnPath |= new java.io.File(p, "su").exists();
        }
        assertEquals(suOnPath, DeviceUtils.isRooted(app));
        android.provider.Settings.Secure.putString(app.getContentResolver(), "android_id", "abc");
        assertFalse(DeviceUtils.isEmulator(app));
        ShadowBuild.setTags("test-keys");
        // test-keys tags alone make isRooted true, even with no su on the PATH.
        assertTrue(DeviceUtils.isRooted(app));
        ShadowBuild.setProduct("sdk");
        assertTrue(DeviceUtils.isEmulator(app));
        // Once the product is "sdk" and the device counts as an emulator, the test-keys tags no
        // longer make isRooted true, and it falls back to the PATH result.
        assertEquals(suOnPath, DeviceUtils.isRooted(app));
    }
}
