/*
 * Robolectric test of HTTPDNS setup. It activates against SdkServer, then repeatedly changes the
 * served multi-config and reinitialises SqHttpDnsHelper. The stored version is checked through a
 * preference, and DNS use is detected from the sqsdk log lines that a real request to the API host
 * writes. The fields served and name carry the activated config and the API host into the helpers,
 * so the helpers may run only after activation.
 */
package com.cyrelia.common.net.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.bean.SqUpdateConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.SqHttpUtil;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.function.init.SqInitError;
import com.cyrelia.function.init.business.MActiveHelper;
import com.game.host.SdkServer;
import com.sq.sdk.tool.util.SpUtils;
import com.sq.tools.network.httpdns.util.VolleyRequest;

import java.util.Collections;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SqHttpDnsHelperTest {

    /**
     * Preference key in the sq_prefs_sea file that holds the last HTTPDNS config version.
     */
    private static final String VERSION_KEY = "DNS_LAST_VERSION_NAME";
    private final Context app = RuntimeEnvironment.getApplication();
    private MultiConfigBean served;
    private String name;

    /** The stand-in's activation config, with that main host and app key. */
    private void config(String mainHost, String appKey) {
        // Changes the activated config in place and publishes it again, so the ips change made
        // earlier is kept.
        served.host = mainHost;
        served.httpDns.httpDnsAppKey = appKey;
        SqSdkCommonDataRam.getInstance().setMultiConfig(served);
        SqHttpDnsHelper.getInstance().initHttpDns();
    }

    /** Makes a request to the API host; true when it was resolved by HttpDNS's answer. */
    private boolean usesHttpDns() {
        ShadowLog.clear();
        try {
            new VolleyRequest(SqHttpUtil.getInstance()).post(UrlSqPlatform.SAFETY_BIND_SEND, Collections.emptyMap(), 5000);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Matches a line that starts with the HttpDns tag, the host and an arrow. The clear above
        // keeps a line from an earlier request from matching.
        return ShadowLog.getLogsForTag("sqsdk").stream().anyMatch(l -> l.msg.startsWith("【HttpDns】" + name + " -> "));
    }

    private String version() {
        return SpUtils.getInstance().getString("sq_prefs_sea", VERSION_KEY, null);
    }

    @Test
    public void apiHostsResolvedThroughServerMainHostLeftToSystem() {
        SQContextWrapper.setApplicationContext(app);
        SpUtils.getInstance().setContext(app);
        SdkServer server = SdkServer.get();
        // The API host the request hits; usesHttpDns matches log lines against it.
        name = HttpUrl.get(UrlSqPlatform.SAFETY_BIND_SEND).host();
        new MActiveHelper().active(new MActiveHelper.ActiveListener() {
            @Override
            public void onActiveFail(SqInitError initError) {
                throw new AssertionError(initError);
            }

            @Override
            public void onActiveSuccess(SqUpdateConfigBean updateInfo) {
                served = SqSdkCommonDataRam.getInstance().getMultiConfig();
            }
        });
        // Waits until the activation listener has stored the config.
        SdkServer.await(() -> served != null);
        // nothing listens at port 1, so each query falls back to the server the stand-in named
        served.httpDns.ips.add(0, name + ":1");
        try {
            SqHttpDnsHelper.getInstance().buildDnsHost();
            SqSdkCommonDataRam.getInstance().setMultiConfig(null);
            SqHttpDnsHelper.getInstance().initHttpDns();
            config("api.main", "");
            // An empty app key stores no version.
            assertNull(version());

            config("api.main", server.httpDnsAppKey);
            // A valid key stores the served version 1.0.0, and the API host is then resolved
            // through the server's answers.
            assertEquals("1.0.0", version());
            SdkServer.await(this::usesHttpDns);
            assertTrue(server.resolved.contains(name));

            // a changed version clears the answers; a failed query is reported
            SpUtils.getInstance().putString("sq_prefs_sea", VERSION_KEY, "0.9", true);
            // With 0.9 stored and a wrong key, the version still becomes 1.0.0, the failed query
            // is logged, and the request no longer goes through HTTPDNS.
            config("api.main", "wrong");
            assertEquals("1.0.0", version());
            SdkServer.await(() -> ShadowLog.getLogsForTag("sqsdk").stream().anyMatch(l -> l.msg.startsWith("[Bugless] HTTP_DNS")));
            assertFalse(usesHttpDns());

            config("api.main", server.httpDnsAppKey);
            SdkServer.await(this::usesHttpDns);
            // While the cyrelia.httpdns.disable tag is loggable at DEBUG, reinitialising leaves
            // the request unresolved by HTTPDNS. INFO is restored right after.
            ShadowLog.setLoggable("cyrelia.httpdns.disable", Log.DEBUG);
            config("api.main", "wrong");
            assertFalse(usesHttpDns());
            ShadowLog.setLoggable("cyrelia.httpdns.disable", Log.INFO);
            // a first run clears nothing
            app.getSharedPreferences("sq_prefs_sea", 0).edit().clear().commit();
            // With no stored version, the wrong key still records 1.0.0, and the host is still
            // resolved by HTTPDNS.
            config("api.main", "wrong");
            assertEquals("1.0.0", version());
            assertTrue(usesHttpDns());

            // When the main host is the API host itself, that host is left to the system resolver.
            config(name, "wrong");
            assertFalse(usesHttpDns());
        } finally {
            // Clears the shared config so that other tests do not see this one's.
            SqSdkCommonDataRam.getInstance().setMultiConfig(null);
        }
    }
}
