/*
 * Checks that saved third-party login ids are kept in one list per provider ("gp", "fb", "line")
 * in a JSON string stored under "account_sp" in the "sq_prefs_sea" preferences. It also checks
 * that saving an id twice stores it once, that an id saved for one provider is still new for the
 * others, and that an unparsable stored value reads as an empty store and still accepts saves.
 */
package com.privoza.login.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sq.sdk.tool.util.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherLoginAccountBeanTest {

    @Before
    public void setUp() {
        // SpUtils is a shared singleton, so it must get the Robolectric application before any
        // OtherLoginAccountBean call reads or writes preferences.
        SpUtils.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedIdsAreKnownOncePerList() throws Exception {
        assertTrue(OtherLoginAccountBean.isNewGpAccount("a"));
        OtherLoginAccountBean.saveGpAccount("a");
        OtherLoginAccountBean.saveGpAccount("a");
        OtherLoginAccountBean.saveFbAccount("b");
        OtherLoginAccountBean.saveLineAccount("c");
        assertFalse(OtherLoginAccountBean.isNewGpAccount("a"));
        assertFalse(OtherLoginAccountBean.isNewFbAccount("b"));
        assertFalse(OtherLoginAccountBean.isNewLineAccount("c"));
        // Lists are kept apart: "a" saved under gp is still new for fb, and "b" saved under fb is
        // still new for line.
        assertTrue(OtherLoginAccountBean.isNewFbAccount("a"));
        assertTrue(OtherLoginAccountBean.isNewLineAccount("b"));
        JSONObject stored = new JSONObject(SpUtils.getInstance().getString("sq_prefs_sea", "account_sp"));
        // "a" was saved twice, so a single entry in the gp array shows that duplicates are
        // skipped.
        assertTrue(stored.getJSONArray("gp").length() == 1);
    }

    @Test
    public void malformedStoredJsonReadsAsEmpty() {
        SpUtils.getInstance().putString("sq_prefs_sea", "account_sp", "{not json", true);
        assertTrue(OtherLoginAccountBean.isNewGpAccount("a"));
        OtherLoginAccountBean.saveFbAccount("x");
        assertFalse(OtherLoginAccountBean.isNewFbAccount("x"));
    }
}
