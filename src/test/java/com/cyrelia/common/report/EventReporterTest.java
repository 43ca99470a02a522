/*
 * Drives EventReporter end to end against the SdkServer test host and checks which properties each
 * event carries when it arrives. The test sets the shared contexts, resets SdkPrivacy, and reports
 * one event before any consent exists. It then grants consent and logs a user and a role in. Later
 * steps toggle a multi-config flag and the app's debuggable flag. Because the wait helper can only
 * wait for events that do arrive, the missing events are checked only after a later event has been
 * received. Global user and role state is cleared at the end.
 */
package com.cyrelia.common.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.privacy.SdkPrivacy;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.game.host.SdkServer;
import com.sq.sdk.tool.util.SpUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Blocks until the server has recorded at least one event of this name, then returns the
     * "properties" object of the first one, so a name reported twice still yields the earliest.
     */
    private JSONObject awaitEvent(String name) throws Exception {
        SdkServer.await(() -> !SdkServer.get().events(name).isEmpty());
        return SdkServer.get().events(name).get(0).getJSONObject("properties");
    }

    @Test
    public void eventsReachTheReceiverWithUserRoleAndDeviceFields() throws Exception {
        SQContextWrapper.setApplicationContext(app);
        SpUtils.getInstance().setContext(app);
        SdkServer server = SdkServer.get();
        // The server is a shared singleton, so clearing it keeps events from earlier tests from
        // satisfying the waits below.
        server.events.clear();
        Field privacy = SdkPrivacy.class.getDeclaredField("sInstance");
        privacy.setAccessible(true);
        privacy.set(null, null);
        EventReporter reporter = EventReporter.getInstance();
        reporter.init(app);
        // Sent before any consent; the final assertions check that it never reaches the server.
        reporter.report("dropped_without_consent");
        SdkPrivacy.getInstance().setAllUserConsent();

        UserInfoManager.getInstance().login(new UserInfo.SelfUserInfo("77", "t", LoginType.GUEST));
        reporter.login("77");
        UserInfoManager.getInstance().setCurrentRoleInfo(new RoleInfoBean().setRoleId("r9").setServerId("s2"));
        Map<String, Object> params = new HashMap<>();
        params.put("uid", "caller");
        params.put("dev", "caller");
        // The caller supplies both uid and dev. The asserts show uid kept as "caller" while dev is
        // replaced by DevManager.getDev().
        reporter.report("ev_user", params);
        JSONObject props = awaitEvent("ev_user");
        assertEquals("caller", props.getString("uid"));
        assertEquals("r9", props.getString("role_id"));
        assertEquals("s2", props.getString("server_id"));
        assertEquals("true", props.getString("cp_test"));
        assertEquals(DevManager.getDev(), props.getString("dev"));
        assertTrue(props.has("event_date") && props.has("afid") && props.has("gaid") && props.has("android_id"));
        assertEquals("1001", props.getString("gid"));
        // account_id sits at the top level of the event record, not inside properties.
        assertEquals("77", server.events("ev_user").get(0).getString("account_id"));

        MultiConfigBean multi = new MultiConfigBean();
        // With cpTestEventsDisabled set, game_init_invoke arrives without uid, role_id or cp_test.
        // The config is set back to null afterwards so later reports carry those fields again.
        multi.cpTestEventsDisabled = true;
        SqSdkCommonDataRam.getInstance().setMultiConfig(multi);
        reporter.report("game_init_invoke");
        JSONObject init = awaitEvent("game_init_invoke");
        assertFalse(init.has("uid") || init.has("role_id") || init.has("cp_test"));
        SqSdkCommonDataRam.getInstance().setMultiConfig(null);

        // debug_only is reported while the app is flagged debuggable. The flag is cleared before
        // ev_after, and waiting for ev_after gives the earlier reports time to be delivered before
        // the test checks that they were not.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        reporter.report("debug_only");
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        reporter.report("ev_after");
        awaitEvent("ev_after");
        assertTrue(server.events("debug_only").isEmpty());
        assertTrue(server.events("dropped_without_consent").isEmpty());
        UserInfoManager.getInstance().logout();
        UserInfoManager.getInstance().setCurrentRoleInfo(null);
    }
}
