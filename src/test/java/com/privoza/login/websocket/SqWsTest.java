/*
 * Checks that SqWs opens one websocket per logged-in user and closes it on the next login or on
 * logout. SdkServer.sockets records each connection's query values and an "open" flag as strings.
 * The SqWs singleton and UserInfoManager's listener list are first reset by reflection, so earlier
 * tests leave no connection or listener behind. init is then called with no multi config, with a
 * config lacking wsHost, and twice with a full one. Login connects only after wsHost is set, and
 * the repeated init does not produce a second connection.
 */
package com.privoza.login.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.game.host.SdkServer;
import com.sq.sdk.tool.util.SpUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqWsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static void login(String uid) {
        UserInfoManager.getInstance().login(new UserInfo.SelfUserInfo(uid, "t", LoginType.GUEST));
    }

    /**
     * The recorded values are strings, so the open state is compared with the text "true".
     */
    private static boolean open(Map<String, String> socket) {
        return "true".equals(socket.get("open"));
    }

    @Test
    public void loginConnectsWithTheUserLogoutDisconnects() throws Exception {
        SQContextWrapper.setApplicationContext(app);
        SpUtils.getInstance().setContext(app);
        SqWs.getInstance().disconnect();
        Field ws = SqWs.class.getDeclaredField("sInstance");
        ws.setAccessible(true);
        // Clearing sInstance makes the next getInstance build a new SqWs, after disconnect has
        // closed the old one.
        ws.set(null, null);
        Field listeners = UserInfoManager.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(UserInfoManager.getInstance())).clear();
        List<Map<String, String>> sockets = SdkServer.get().sockets;
        sockets.clear();
        SqSdkCommonDataRam.getInstance().setAppKey("game-key");
        SqSdkCommonDataRam.getInstance().setMultiConfig(null);
        SqWs.getInstance().init(app);
        // This login happens before any wsHost exists, so no socket may open; the checks below
        // rely on index 0 being u1's connection.
        login("u0");

        MultiConfigBean multi = new MultiConfigBean();
        multi.host = "api";
        SqSdkCommonDataRam.getInstance().setMultiConfig(multi);
        SqWs.getInstance().init(app);
        multi.wsHost = SdkServer.get().wsHost();
        SqWs.getInstance().init(app);
        SqWs.getInstance().init(app);
        login("u1");
        SdkServer.await(() -> !sockets.isEmpty() && open(sockets.get(0)));
        Map<String, String> first = sockets.get(0);
        assertEquals("u1", first.get("uid"));
        assertEquals("game-key", first.get("appKey"));
        assertEquals("1", first.get("pid"));
        assertEquals("1001", first.get("gid"));
        long sent = Long.parseLong(first.get("timestamp"));
        // The timestamp sent on connect must be current milliseconds, within a 10-second window.
        assertEquals(System.currentTimeMillis(), sent, 10_000);

        login("u2");
        // Switching user must open a second socket and close the first.
        SdkServer.await(() -> sockets.size() > 1 && open(sockets.get(1)) && !open(first));
        assertEquals("u2", sockets.get(1).get("uid"));
        UserInfoManager.getInstance().logout();
        SdkServer.await(() -> !open(sockets.get(1)));
        assertFalse(SqWs.getInstance().isConnected());
        // Exactly two sockets: u0 never connected, and logout closed u2's without opening another.
        assertEquals(2, sockets.size());
    }
}
