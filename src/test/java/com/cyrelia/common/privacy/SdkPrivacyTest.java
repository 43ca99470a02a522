/*
 * Checks that consent choices made through SdkPrivacy reach registered listeners, are written to
 * the "sq_prefs_sea" preferences, and are read back by a new instance. fresh() clears the
 * singleton so each getInstance() builds its state from stored preferences instead of memory.
 * setUp must point SpUtils at the application context first.
 */
package com.cyrelia.common.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sq.sdk.tool.util.SpUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkPrivacyTest {

    /**
     * Nulling the private static sInstance field makes getInstance() construct a new object, which
     * is how the test simulates a restart that has only the preferences to go on.
     */
    private static SdkPrivacy fresh() throws Exception {
        Field f = SdkPrivacy.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        return SdkPrivacy.getInstance();
    }

    @Before
    public void setUp() {
        SpUtils.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void consentIsKeptAndRestored() throws Exception {
        SdkPrivacy privacy = fresh();
        AtomicInteger told = new AtomicInteger();
        privacy.registerConsentUpdateListener(told::incrementAndGet);
        assertFalse(privacy.checkUserConsent(SdkPrivacy.Key.KEY_SDK));
        privacy.setUserConsent(SdkPrivacy.Key.KEY_SDK, true);
        privacy.setUserConsent(Collections.singletonMap(SdkPrivacy.Key.KEY_MEDIA_REPORT, false));
        // Listeners hear once per setUserConsent call, whether it takes one key or a map, so the
        // two calls above give 2.
        assertEquals(2, told.get());
        assertTrue(SpUtils.getInstance().getString("sq_prefs_sea", "privacy_map").contains("sdk_privacy"));

        SdkPrivacy restored = fresh();
        assertTrue(restored.checkUserConsent(SdkPrivacy.Key.KEY_SDK));
        assertFalse(restored.checkUserConsent(SdkPrivacy.Key.KEY_MEDIA_REPORT));
        // A key that was never set reads as not consented after the restore.
        assertFalse(restored.checkUserConsent(SdkPrivacy.Key.KEY_ADVERTISEMENT));
        restored.setAllUserConsent();
        assertTrue(restored.checkUserConsent(SdkPrivacy.Key.KEY_MEDIA_REPORT));
        // After setAllUserConsent, even a name outside the Key constants reads as consented.
        assertTrue(restored.checkUserConsent("anything"));
    }
}
