/*
 * Checks that MediaReporter.reportAppOpen logs app_open every time and each retention-day event at
 * most once, counting what the AppsFlyer instance has logged. openOnDay moves the stored
 * first-install time back so that now falls on the given day. Counts are taken first and compared
 * as deltas, because the AppsFlyer singleton keeps events from other tests. The end starts the
 * library and waits for its install-referrer log.
 */
package com.cyrelia.media.statistics.event.reporter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.media.statistics.event.reporter.config.EventConfig;
import com.cyrelia.media.statistics.event.reporter.config.EventConfigManager;
import com.game.host.SdkServer;
import com.google.gson.Gson;
import com.sq.sdk.tool.util.SpUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MediaReporterTest {

    private final AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();

    private int count(String event) {
        return appsFlyer.getLoggedEvents(event).size();
    }

    /**
     * Day N means N-1 whole days since install: day 2 stores now minus one day, and day 1 would
     * store now.
     */
    private void openOnDay(int day) {
        SpUtils.getInstance().putLong("sq_prefs_sea", "FIRST_INSTALL_TIME",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(day - 1), false);
        MediaReporter.getInstance().reportAppOpen();
    }

    @Test
    public void opensAndRetentionDaysReachAppsFlyerOnce() {
        Application app = RuntimeEnvironment.getApplication();
        SQContextWrapper.setApplicationContext(app);
        SpUtils.getInstance().setContext(app);
        // The config names only "7" as a custom retention day. The asserts show days 2 and 3
        // logged, day 5 not logged, and day 7 logged once.
        EventConfigManager.getInstance().setEventConfig(
                new Gson().fromJson("{\"custom_retention_event\":[\"7\"]}", EventConfig.class));
        int opens = count("app_open");
        int day2 = count("retention_day_2");
        int day3 = count("retention_day_3");
        int day5 = count("retention_day_5");
        int day7 = count("retention_day_7");

        MediaReporter.getInstance().reportAppOpen();
        openOnDay(2);
        openOnDay(2);
        openOnDay(3);
        openOnDay(5);
        openOnDay(7);
        openOnDay(7);
        // Seven reportAppOpen calls give seven app_open events, repeats included; retention events
        // are deduplicated per day.
        assertEquals(opens + 7, count("app_open"));
        assertEquals(day2 + 1, count("retention_day_2"));
        assertEquals(day3 + 1, count("retention_day_3"));
        assertEquals(day5, count("retention_day_5"));
        assertEquals(day7 + 1, count("retention_day_7"));

        // Waits until the library writes a log line under the "AppsFlyer" tag that mentions
        // "Install Referrer".
        appsFlyer.start(app);
        SdkServer.await(() -> ShadowLog.getLogsForTag("AppsFlyer").stream()
                .anyMatch(log -> log.msg.contains("Install Referrer")));
    }
}
