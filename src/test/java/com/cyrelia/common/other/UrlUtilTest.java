/*
 * Robolectric tests of UrlUtil against the test app's settings. They cover web and pay URLs with
 * the common parameters appended, the common parameter map with and without a current role,
 * customer-service URL detection, and buildWebUrl's query encoding. setUp points SQContextWrapper
 * and SpUtils at the test application, and tearDown logs out so that one test's login does not
 * carry into the next.
 */
package com.cyrelia.common.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.sq.sdk.tool.util.SpUtils;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SQContextWrapper.setApplicationContext(app);
        SpUtils.getInstance().setContext(app);
    }

    @After
    public void tearDown() {
        UserInfoManager.getInstance().logout();
    }

    @Test
    public void webAndPayUrlsCarryTheSettingsAndReplaceKeys() {
        // An existing pid is replaced rather than duplicated, while other existing keys such as x
        // stay.
        Uri web = Uri.parse(UrlUtil.constructWebUrlParam(app, "https://h.example/p?pid=old&x=1"));
        assertEquals("1", web.getQueryParameter("pid"));
        assertEquals(1, web.getQueryParameters("pid").size());
        assertEquals("1", web.getQueryParameter("x"));
        assertEquals("1001", web.getQueryParameter("gid"));
        assertEquals("gp_game_default", web.getQueryParameter("refer"));
        assertEquals("1.0.0", web.getQueryParameter("version"));
        assertEquals("3.0.0", web.getQueryParameter("sversion"));
        assertEquals("en-US", web.getQueryParameter("locale"));
        // No user is logged in yet, so token is present but empty.
        assertEquals("", web.getQueryParameter("token"));
        // Only the length of dev, 32 characters, is checked.
        assertEquals(32, web.getQueryParameter("dev").length());
        // time is in seconds and must lie within five seconds of now.
        assertTrue(Math.abs(Long.parseLong(web.getQueryParameter("time")) - System.currentTimeMillis() / 1000) < 5);

        // After login, the next URL carries that user's token.
        UserInfoManager.getInstance().login(new UserInfo.SelfUserInfo("42", "tk", LoginType.GUEST));
        Uri pay = Uri.parse(UrlUtil.constructInlinePayUrlParam(app, "https://h.example/pay", "prod", "o-1"));
        assertEquals("tk", pay.getQueryParameter("token"));
        assertEquals("prod", pay.getQueryParameter("product_id"));
        assertEquals("o-1", pay.getQueryParameter("moid"));
        assertEquals("com.game", pay.getQueryParameter("package_name"));
        assertFalse(pay.getQueryParameter("afid").isEmpty());

        // A URL with a non-http scheme still gets a ? and &-joined parameters.
        String raw = UrlUtil.constructWebUrlParam(app, "game://open");
        assertTrue(raw.startsWith("game://open?") && raw.contains("gid=1001") && raw.contains("&"));
    }

    @Test
    public void commonParamsWithAndWithoutRole() {
        // Without a role, the role fields are empty strings, not missing.
        UserInfoManager.getInstance().setCurrentRoleInfo(null);
        Map<String, String> none = UrlUtil.getCommonParam(app);
        assertEquals("", none.get("drid"));
        assertEquals("", none.get("uname"));
        assertEquals("1", none.get("version"));
        assertEquals("1", none.get("os"));
        UserInfoManager.getInstance().setCurrentRoleInfo(new RoleInfoBean().setRoleId("r1").setRoleName("hero")
                .setServerId("s1").setServerName("east"));
        Map<String, String> role = UrlUtil.getCommonParam(app);
        assertEquals("r1", role.get("drid"));
        assertEquals("r1", role.get("role_id"));
        assertEquals("hero", role.get("drname"));
        assertEquals("east", role.get("server_name"));
        // Resets the role so later tests start without one, since tearDown only logs out.
        UserInfoManager.getInstance().setCurrentRoleInfo(null);
    }

    @Test
    public void customerServiceUrlsAndBuildWebUrl() {
        assertTrue(UrlUtil.isCustomerServiceUrl("https://user.support-one.example/service?a=1"));
        assertTrue(UrlUtil.isCustomerServiceUrl("http://www.support-two.example/wap/CustomerService"));
        // A URL matches only when it starts with a known customer-service address. The same
        // address later in the path does not match, and null gives false.
        assertFalse(UrlUtil.isCustomerServiceUrl("https://x.example/https://user.support-one.example/service"));
        assertFalse(UrlUtil.isCustomerServiceUrl(null));
        // The name is formatted into %s. A pair without =, such as junk, is dropped, and an =
        // inside a value is encoded as %3D.
        assertEquals("https://m.example/bob?a=1&b=x%3Dy",
                UrlUtil.buildWebUrl("https://m.example/%s", "bob", "a=1&b=x=y&junk"));
        // An empty query gives the formatted URL with no ?.
        assertEquals("https://m.example/bob", UrlUtil.buildWebUrl("https://m.example/%s", "bob", ""));
    }
}
