/*
 * Reports each install-retention day at most once. The first call records the install time and
 * clears the per-day flags. Each later call works out which calendar day since install it is. It
 * reports day 2 or 3 always, and any other day only when the event config lists it, then marks
 * that day done. Install time and flags persist in one preferences store, and the config is
 * fetched lazily and cached once non-null.
 */
package com.cyrelia.media.statistics.event.reporter;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.util.TypeUtil;
import com.cyrelia.media.statistics.event.reporter.config.EventConfig;
import com.cyrelia.media.statistics.event.reporter.config.EventConfigManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

class RetentionHelper {
    private static final String TAG = "【Advertising】";
    private static volatile RetentionHelper sInstance;
    private final String FIRST_INSTALL_TIME = "FIRST_INSTALL_TIME";
    private final String INTRADAY2 = "INTRADAY2";
    private final String INTRADAY3 = "INTRADAY3";
    private final String INTRADAY_PREFIX = "INTRADAY";
    private EventConfig mConfig;
    private final SpUtils mSpUtils = SpUtils.getInstance();

    private RetentionHelper() {
    }

    public static RetentionHelper getInstance() {
        if (sInstance == null) {
            synchronized (RetentionHelper.class) {
                if (sInstance == null) {
                    sInstance = new RetentionHelper();
                }
            }
        }
        return sInstance;
    }

    private void saveFirstInstallTime() {
        mSpUtils.putLong("sq_prefs_sea", FIRST_INSTALL_TIME, System.currentTimeMillis(), false);
    }

    private long getFirstInstallTime() {
        return mSpUtils.getLong("sq_prefs_sea", FIRST_INSTALL_TIME, 0L);
    }

    /**
     * Every day N uses the key INTRADAY followed by N, because the 2 and 3 keys have that same
     * shape. A day counts as reported only when its key holds N as text, so an empty or absent
     * value means not reported.
     */
    private boolean hasReportDayRetention(int day) {
        switch (day) {
            case 2:
                return String.valueOf(day).equals(mSpUtils.getString("sq_prefs_sea", INTRADAY2));
            case 3:
                return String.valueOf(day).equals(mSpUtils.getString("sq_prefs_sea", INTRADAY3));
            default:
                return String.valueOf(day).equals(mSpUtils.getString("sq_prefs_sea", this.INTRADAY_PREFIX + day));
        }
    }

    private void saveHasReportDayRetention(int day) {
        switch (day) {
            case 2:
                mSpUtils.putString("sq_prefs_sea", INTRADAY2, String.valueOf(day), false);
                break;
            case 3:
                mSpUtils.putString("sq_prefs_sea", INTRADAY3, String.valueOf(day), false);
                break;
            default:
                mSpUtils.putString("sq_prefs_sea", this.INTRADAY_PREFIX + day, String.valueOf(day), false);
                break;
        }
    }

    /**
     * An empty string resets a flag because it never equals a day number. Custom entries that fail
     * to parse, or that are zero or negative, become 0 and are skipped.
     */
    private void clearReportDayRetentionRecord() {
        mSpUtils.putString("sq_prefs_sea", INTRADAY2, "", false);
        mSpUtils.putString("sq_prefs_sea", INTRADAY3, "", false);
        EventConfig config = getConfig();

        if (config.getCustomRetentionEvent() != null) {
            for (String day : config.getCustomRetentionEvent()) {
                int dayInt = TypeUtil.safeParseInteger(day, 0);
                if (dayInt > 0) {
                    mSpUtils.putString("sq_prefs_sea", this.INTRADAY_PREFIX + dayInt, "", false);
                }
            }
        }
    }

    private boolean isFirstInstall() {
        return getFirstInstallTime() <= 0;
    }

    public void reportRetention() {
        // The first launch reports nothing and only starts the clock, so day 2 is reported on a
        // later launch.
        if (isFirstInstall()) {
            SqLogUtil.i(TAG + "首次启动，存储安装时间");
            saveFirstInstallTime();
            clearReportDayRetentionRecord();
            return;
        }

        // An interval of 0 means it is still the install day, so currentDays is 1 on that day, 2
        // on the next calendar day, and so on.
        int currentDays = getRetentionDayInterval() + 1;

        if (hasReportDayRetention(currentDays)) {
            return;
        }

        EventConfig config = getConfig();
        SqLogUtil.i(TAG + "非首次启动，上报留存事件, 当前已安装" + currentDays + "天, " + config.getCustomRetentionEvent());

        switch (currentDays) {
            case 2:
            case 3:
                MediaReporter.getInstance().reportRetention(currentDays);
                saveHasReportDayRetention(currentDays);
                break;
            default:
                List<String> customEventDays = config.getCustomRetentionEvent();
                // Custom days are matched as exact text, so day 7 needs "7" in the list, and day 1
                // is reported only if "1" is listed.
                if (customEventDays != null && customEventDays.contains(String.valueOf(currentDays))) {
                    MediaReporter.getInstance().reportRetention(currentDays);
                    saveHasReportDayRetention(currentDays);
                }
                break;
        }
    }

    private EventConfig getConfig() {
        // Only a non-null config from the manager is cached; the DEFAULT fallback is not, so later
        // calls ask the manager again.
        if (mConfig != null) return mConfig;
        EventConfig config = EventConfigManager.getInstance().getEventConfig();
        if (config != null) {
            mConfig = config;
        } else {
            config = EventConfig.DEFAULT;
        }
        return config;
    }

    private int getRetentionDayInterval() {
        long time = getFirstInstallTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTimeInMillis(time);

        // Moving the install time to the last millisecond of its local day makes the count follow
        // calendar days instead of 24-hour spans.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        long nextTime = calendar.getTimeInMillis();
        long offset = System.currentTimeMillis() - nextTime;
        // Suppose the install was at 10:00 on day D. At 08:00 on D+1 the offset is 8 hours plus 1
        // ms, giving 0 + 1 = 1. At 08:00 on D+2 it is 32 hours plus 1 ms, giving 1 + 1 = 2. Any
        // time before the install day ends, including a clock set back, gives 0.
        if (offset < 0) return 0;
        return (int) (offset / TimeUnit.DAYS.toMillis(1)) + 1;
    }
}
