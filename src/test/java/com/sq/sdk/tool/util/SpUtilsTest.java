/*
 * Checks that SpUtils returns each value type as it was put, both plain and encrypted, and that
 * encrypted values are stored under the key with "sqsdk_encode" appended instead of under the
 * plain key. It also checks that the newest put wins whichever form it used, and that an encrypted
 * entry that cannot be decrypted falls back to the plain one. Finally, an SpUtils with no Context
 * returns the given defaults and ignores puts.
 */
package com.sq.sdk.tool.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SpUtils sp = new SpUtils(app);

    @Test
    public void plainAndEncryptedValuesComeBackAsPut() {
        // Each pass uses its own file, "ffalse" or "ftrue", so plain and encrypted values cannot
        // read each other.
        for (boolean encrypt : new boolean[]{false, true}) {
            String f = "f" + encrypt;
            sp.putBoolean(f, "b", true, encrypt);
            sp.putString(f, "s", "hello \"world\"", encrypt);
            sp.putInt(f, "i", 42, encrypt);
            // 1L << 40 is beyond int range, so this checks that longs are not truncated.
            sp.putLong(f, "l", 1L << 40, encrypt);
            sp.putFloat(f, "x", 1.5f, encrypt);
            assertTrue(sp.getBoolean(f, "b"));
            assertEquals("hello \"world\"", sp.getString(f, "s"));
            assertEquals(42, (int) sp.getInt(f, "i"));
            assertEquals(1L << 40, (long) sp.getLong(f, "l", 0));
            assertEquals(1.5f, sp.getFloat(f, "x", 0), 0f);
        }
        // In the encrypted file, "s" exists only as "ssqsdk_encode", never under its plain name.
        assertTrue(app.getSharedPreferences("ftrue", 0).contains("ssqsdk_encode"));
        assertFalse(app.getSharedPreferences("ftrue", 0).contains("s"));
    }

    @Test
    public void latestPutWinsAndBadCipherFallsBackToPlain() {
        sp.putString("f", "k", "plain", false);
        sp.putString("f", "k", "secret", true);
        assertEquals("secret", sp.getString("f", "k", "d"));
        sp.putString("f", "k", "plain", false);
        assertEquals("plain", sp.getString("f", "k", "d"));
        // Putting null in encrypted form reads back as null, not as the text "null".
        sp.putString("f", "n", null, true);
        assertNull(sp.getString("f", "n"));
        // Replaces the encrypted copy of "k" with a value that does not decrypt; getString must
        // then return the plain "plain" rather than the default "d".
        app.getSharedPreferences("f", 0).edit().putString("ksqsdk_encode", "bm90IGNpcGhlcg==").commit();
        assertEquals("plain", sp.getString("f", "k", "d"));
        // A missing int with no default given reads as -1.
        assertEquals(-1, (int) sp.getInt("f", "missing"));
    }

    @Test
    public void noContextGivesDefaults() {
        SpUtils none = new SpUtils(null);
        assertNull(none.getString("f", "k"));
        assertEquals(7, (int) none.getInt("f", "k", 7));
        assertTrue(none.getBoolean("f", "k", true));
        // With no Context, a put must return without throwing.
        none.putString("f", "k", "v", true);
    }
}
